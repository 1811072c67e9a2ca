/*
 * Covers calls placed from the dial pad: keypad search, the callback call, the direct SIP call,
 * the rule that chooses between them and the SIP test screen. start() saves an account and call
 * mode in Common, opens the tab screen and waits for the contact list; tests then type digits
 * through the keypad buttons and follow each launched screen with open(). Results are checked
 * against the request counts and stored calls of StandIns.server, the telephony and audio shadows,
 * and outgoing rows in the call log provider. The SIP stack outlives each test, so unregisterSip
 * runs both before and after every test.
 */
package com.garnofen;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.valrotec.CallLogData;
import com.valrotec.CallWaitActivity;
import com.valrotec.Common;
import com.valrotec.DialActivity;
import com.valrotec.VIVOActivity;
import com.valrotec.VIVOApplication;
import com.valrotec.sip.CallWaitSipActivity;
import com.valrotec.sip.SipConfig;
import com.vivo.sip.SipAccountModel;
import com.vivo.sip.SipTestActivity;
import com.vivo.sip.VIVOSipCallActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;

import static com.garnofen.StandIns.count;
import static com.garnofen.StandIns.settle;
import static com.garnofen.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dial pad, the callback call, the SIP call and the call-mode rules, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
	/**
	 * The test application; its shadow holds the queue of started activities that open() reads.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		StandIns.setUp();
		app = RuntimeEnvironment.getApplication();
		unregisterSip();
	}

	@After
	public void tearDown() throws Exception {
		StandIns.drain();
	}

	/** The SIP stack and its flag live as long as the process: each test here starts and ends unregistered. */
	@After
	public void unregisterSip() throws Exception {
		// Destroys the SIP stack and gives its threads time to stop, then clears the registered
		// flag and saved SIP address so the next start must register again.
		pjsua.pjsuaDestroy();
		settle(300);
		SipConfig.g_RegisterSuc = false;
		Common.g_SipIp = "";
	}

	private DialActivity start(String phone, int callModel) throws Exception {
		// All three values are static and saved before the tab screen is built, which is when the
		// app reads them; the tests' comments treat mode 0 as auto, 1 as ask and 2 as callback
		// only.
		Common.iMyPhoneNumber = phone;
		Common.iPassword = "123456";
		Common.Call_Model = callModel;
		Common.saveUserInfo(app);
		Robolectric.buildActivity(VIVOActivity.class).setup();
		// The dial pad is taken from its static instance, set once the tab screen has created it.
		DialActivity dial = DialActivity.getInstance();
		// the tab screen loads the contacts in the background and tells the dial pad
		assertTrue(waitFor(() -> VIVOApplication.contactList != null && !VIVOApplication.contactList.isEmpty()));
		// Lets the dial pad's lists catch up after being told of the loaded contacts.
		settle(200);
		return dial;
	}

	private static void type(DialActivity dial, String digits) {
		for (char c : digits.toCharArray()) {
			// Each character becomes a button id by name: '7' gives popup_key_btn7, '*' gives
			// popup_key_btn_star and '#' gives popup_key_btn_hash.
			String name = c == '*' ? "star" : c == '#' ? "hash" : String.valueOf(c);
			int id = dial.getResources().getIdentifier("popup_key_btn" + (Character.isDigit(c) ? "" : "_") + name, "id",
					"com.garnofen");
			dial.findViewById(id).performClick();
		}
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void wifi(boolean on) {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// A connected network of type Wi-Fi or mobile; the automatic call mode reads this type
		// when the call button is pressed.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Outgoing call-log rows of a number, with their durations. */
	private int[] callLogRows(String number) {
		ContentResolver resolver = app.getContentResolver();
		// Only the DURATION column is read, for rows of this number whose type is outgoing, so
		// incoming calls and other numbers are ignored; the array holds one duration per row in
		// cursor order and is empty when none match.
		try (Cursor c = resolver.query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.DURATION },
				CallLog.Calls.NUMBER + "=? AND " + CallLog.Calls.TYPE + "=?",
				new String[] { number, String.valueOf(CallLog.Calls.OUTGOING_TYPE) }, null)) {
			int[] d = new int[c.getCount()];
			for (int i = 0; c.moveToNext(); i++) {
				d[i] = c.getInt(0);
			}
			return d;
		}
	}

	private static <T extends android.app.Activity> ActivityController<T> open(Class<T> cls) {
		// Pops the next started activity and checks it names cls; a missing intent compares as
		// null so the failure shows that nothing started.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent == null ? null : intent.getComponent().getClassName());
		// The activity is built from the very intent that was started, so its extras reach
		// onCreate; setup runs create, start and resume.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	@Test
	public void typedDigitsFindContactByPinyin() throws Exception {
		DialActivity dial = start("13800138000", 0);
		ListView list = dial.findViewById(R.id.lv_diallog);
		type(dial, "9264"); // wang f... on the keypad: 王芳
		assertEquals("9264", text(dial, R.id.ed_number_insert));
		// Exactly one row matches the four digits.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("王芳", ((CallLogData) list.getAdapter().getItem(0)).getName());

		// The delete key drops only the last digit: 9264 becomes 926, and typing 0 then gives
		// 9260.
		dial.findViewById(R.id.latest_sd_del).performClick();
		type(dial, "0"); // 9260: no pinyin or number holds it
		assertEquals("9260", text(dial, R.id.ed_number_insert));
		assertEquals(0, list.getAdapter().getCount());

		// A long press on the delete key clears the whole field.
		dial.findViewById(R.id.latest_sd_del).performLongClick();
		assertEquals("", text(dial, R.id.ed_number_insert));
		// nothing typed: the recent calls, 张伟's two calls on one row
		assertEquals("张伟(2)", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.TextName)).getText().toString());
		type(dial, "1861");
		assertEquals("刘洋", ((CallLogData) list.getAdapter().getItem(0)).getName());
	}

	@Test
	@Config(shadows = Telecom.class)
	public void callbackCallReachesServerAndWritesCallLogRow() throws Exception {
		DialActivity dial = start("13800138000", 0);
		wifi(false); // auto: on mobile data the call goes as a callback
		type(dial, "13700001111");
		dial.findViewById(R.id.popup_key_btn_call).performClick();
		ActivityController<CallWaitActivity> screen = open(CallWaitActivity.class);
		CallWaitActivity call = screen.get();
		assertEquals("13700001111", text(call, R.id.cw_tv_number));
		// The call request runs off the main thread, so the status text is polled; the count then
		// shows a single call request reached the server.
		assertTrue(waitFor(() -> text(call, R.id.cw_status_tip).equals(call.getString(R.string.cw_call_success))));
		assertEquals(1, count("act=call"));
		assertEquals("13700001111", StandIns.server.data.getAsJsonArray("calls").get(0).getAsJsonObject()
				.get("called").getAsString());
		assertEquals(0, callLogRows("13700001111").length); // written when the call ends, with its length

		// the server rings this phone; the user answers, turns the speaker on, then hangs up on the call screen
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		// Ringing then off-hook on the telephony shadow plays the server's call being answered;
		// the timer must then show a nonzero seconds field, as in 0:0:1.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "02088886666");
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "02088886666");
		call.findViewById(R.id.cw_btn_voice).performClick();
		assertTrue(app.getSystemService(AudioManager.class).isSpeakerphoneOn());
		assertTrue(waitFor(() -> text(call, R.id.cw_callTimer).matches("0:0:[1-9]\\d*")));
		// Ending the call goes through TelecomManager.endCall, which the Telecom shadow below
		// turns into an idle call state.
		call.findViewById(R.id.cw_btn_end).performClick();
		assertTrue(call.isFinishing());
		assertEquals(TelephonyManager.CALL_STATE_IDLE, tm.getCallState());
		// The call-log row is written on destroy, with a duration of at least one second.
		screen.destroy();
		int[] rows = callLogRows("13700001111");
		assertEquals(1, rows.length);
		assertTrue(rows[0] >= 1);
	}

	/** The phone's telecom service: ending the call puts the phone back on hook (Robolectric's own does nothing). */
	@Implements(TelecomManager.class)
	public static class Telecom extends ShadowTelecomManager {
		@Implementation
		@Override
		public boolean endCall() {
			// Puts the telephony shadow back to idle, the state the callback test checks after its
			// end button, and reports the call as ended.
			shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
					.setCallState(TelephonyManager.CALL_STATE_IDLE);
			return true;
		}
	}

	@Test
	public void callbackErrorsCloseTheScreenWithoutCallLogRow() throws Exception {
		// The server's accounts are shared by all tests, so the zero balance is put back to 0.30
		// in finally even when an assertion fails.
		StandIns.server.accounts.get("13900139000").addProperty("balance", "0.00");
		try {
			DialActivity dial = start("13900139000", 2);
			type(dial, "13700002222");
			dial.findViewById(R.id.popup_key_btn_call).performClick();
			CallWaitActivity call = open(CallWaitActivity.class).get();
			// The screen closes itself after the server's error, shows the server's message as a
			// toast and writes no call-log row.
			assertTrue(waitFor(call::isFinishing));
			assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
			assertEquals(0, callLogRows("13700002222").length);
		} finally {
			StandIns.server.accounts.get("13900139000").addProperty("balance", "0.30");
		}
	}

	@Test
	public void sipCallRegistersConnectsHangsUpAndWritesCallLogRow() throws Exception {
		DialActivity dial = start("13800138000", 0);
		// the dial pad fetches the SIP account from the server and registers it with the SIP stack
		assertTrue(waitFor(() -> SipConfig.g_RegisterSuc));
		// One SIP account request reached the server, and its address was saved under sip_ip in
		// the userinfo preferences.
		assertEquals(1, count("/sipapi.php"));
		assertEquals("127.0.0.1", app.getSharedPreferences("userinfo", 0).getString("sip_ip", ""));

		wifi(true); // auto: on Wi-Fi with SIP registered the call goes direct
		type(dial, "13700003333");
		dial.findViewById(R.id.popup_key_btn_call).performClick();
		ActivityController<VIVOSipCallActivity> controller = open(VIVOSipCallActivity.class);
		VIVOSipCallActivity call = controller.get();
		// The status text and the one-second timer are polled because the SIP stack reports its
		// state off the main thread.
		assertTrue(waitFor(() -> text(call, R.id.cw_status_tip).equals("呼叫接通")));
		assertTrue(waitFor(() -> text(call, R.id.cw_callTimer).equals("0:0:1")));

		AudioManager audio = app.getSystemService(AudioManager.class);
		// Mute and speaker are turned on here so that the checks after destroy can show the screen
		// turned both off again.
		call.findViewById(R.id.cw_btn_mt).performClick();
		call.findViewById(R.id.cw_btn_voice).performClick();
		assertTrue(audio.isMicrophoneMute());
		assertTrue(audio.isSpeakerphoneOn());

		// The balance request count before hanging up; a higher count afterwards shows the balance
		// was requested again after the call.
		long balance = count("act=balance");
		call.findViewById(R.id.cw_btn_end).performClick();
		assertTrue(call.isFinishing());
		// The full pause, stop and destroy sequence runs the screen's teardown, where the audio is
		// reset and the call-log row written.
		controller.pause().stop().destroy();
		assertFalse(audio.isMicrophoneMute());
		assertFalse(audio.isSpeakerphoneOn());
		int[] rows = callLogRows("13700003333");
		assertEquals(1, rows.length);
		assertTrue(rows[0] >= 1);
		assertTrue(waitFor(() -> count("act=balance") > balance));

		// the plain SIP wait screen counts the call once the stack starts timing it
		CallWaitSipActivity.actionStart(dial, "13700005555", "");
		ActivityController<CallWaitSipActivity> waiting = open(CallWaitSipActivity.class);
		assertTrue(waitFor(() -> text(waiting.get(), R.id.cw_callTimer).equals("0:0:1")));
		waiting.pause().stop().destroy();
		// Only the first row's duration is read; the SIP wait screen's call must have lasted at
		// least a second.
		assertTrue(callLogRows("13700005555")[0] >= 1);
	}

	@Test
	public void callModeRules() throws Exception {
		// no bound number: only the bind prompt
		DialActivity dial = start("", 0);
		type(dial, "13700004444");
		dial.findViewById(R.id.popup_key_btn_call).performClick();
		assertEquals(app.getString(R.string.app_tip_bangding), ShadowToast.getTextOfLatestToast());
		// No screen opened and nothing registered, because there is no account number to call
		// from.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(SipConfig.g_RegisterSuc);

		// a number the server has no SIP account for: on Wi-Fi, auto still takes the callback
		Common.iMyPhoneNumber = "13700000000";
		wifi(true);
		dial.findViewById(R.id.popup_key_btn_call).performClick();
		assertEquals(CallWaitActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// ask: the bottom dialog, direct call greyed while SIP isn't registered; callback chosen
		Common.Call_Model = 1;
		dial.findViewById(R.id.popup_key_btn_call).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Choosing callback closes the bottom dialog and opens the callback wait screen.
		dialog.findViewById(R.id.cus_dialog_callback).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(CallWaitActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sipTestScreenRegistersAndStopsItsStackWhenClosed() throws Exception {
		// A SIP account built locally on the loopback address, handed to the test screen through
		// actionStart.
		SipAccountModel account = new SipAccountModel();
		account.setIp("127.0.0.1");
		account.setPort(5060);
		account.setSipphone("8100001");
		account.setSippwd("secret");
		wifi(true);
		// A bare activity only serves as the context that launches the SIP test screen.
		SipTestActivity.actionStart(Robolectric.buildActivity(android.app.Activity.class).setup().get(), account);
		ActivityController<SipTestActivity> screen = open(SipTestActivity.class);
		assertTrue(waitFor(() -> SipConfig.g_RegisterSuc));
		File log = new File(app.getFilesDir(), "siplog.txt");
		screen.destroy();
		// Destroying the screen stops the stack, which writes pjsua stopped into siplog.txt in the
		// files directory.
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("pjsua stopped"));
	}
}
