/*
 * Drives the app end to end under Robolectric. Each test starts from the main screen, clicks
 * through real activities and dialogs, and then checks what was shown, what was saved and what
 * reached the server. Accounts, requests and sent SMS texts are read from StandIns.server, which
 * StandIns.setUp prepares before each test and StandIns.drain is called on after it. Asynchronous
 * replies are awaited with waitFor, and assertions on background work run only once the condition
 * it polls for holds. Screens opened by a click are picked up with follow.
 */
package com.garnofen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valrotec.AccountManagerActivity;
import com.valrotec.CallWaitActivity;
import com.valrotec.Common;
import com.valrotec.DialActivity;
import com.valrotec.HomeActivity;
import com.valrotec.LoginMainActivity;
import com.valrotec.MeActivity;
import com.valrotec.MoreActivity;
import com.valrotec.VIVOActivity;
import com.valrotec.service.FloatWindowService;
import com.valrotec.setting.BangDingActivity;
import com.valrotec.setting.CallSettingActivity;
import com.valrotec.setting.ChangePasswordActivity;
import com.valrotec.setting.FindPasswordActivity;
import com.valrotec.sip.CustomDialog;
import com.valrotec.sip.SipConfig;
import com.valrotec.utils.PreferencesWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.garnofen.StandIns.count;
import static com.garnofen.StandIns.follow;
import static com.garnofen.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding and logging in, the account screen, the call settings, and the Me screen with its update, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		StandIns.setUp();
		app = RuntimeEnvironment.getApplication();
		// Loads the saved user into Common before each test, so every test begins from whatever is
		// persisted.
		Common.getUserInfo(app);
	}

	@After
	public void tearDown() throws Exception {
		StandIns.drain();
	}

	@After
	public void restorePassword() {
		// Runs after every test, because changedPasswordLogsInAfterLogout changes this account's
		// password on the server; the next test must see the original one.
		StandIns.server.accounts.get("13900139000").addProperty("password", "654321");
	}

	private VIVOActivity start(String phone, String password) {
		// The user is saved before the main screen is built, so the main screen starts as that
		// user.
		Common.iMyPhoneNumber = phone;
		Common.iPassword = password;
		Common.saveUserInfo(app);
		return Robolectric.buildActivity(VIVOActivity.class).setup().get();
	}

	/** The home tab's account link opens the More lists. */
	private MoreActivity more(VIVOActivity main) {
		((RadioButton) main.findViewById(R.id.main_tab_more)).performClick();
		// The more tab hosts HomeActivity inside the tab host. drain discards starts made while
		// switching tabs, so follow gets the screen that the account link opens.
		HomeActivity home = (HomeActivity) main.getLocalActivityManager().getActivity("more_tab");
		drain();
		home.findViewById(R.id.account_chongzhi).performClick();
		return follow(MoreActivity.class);
	}

	private void drain() {
		// Discards every activity start recorded so far, so the next getNextStartedActivity sees
		// only what follows.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
	}

	private static void row(Activity a, int list, int position) {
		ListView l = (ListView) a.findViewById(list);
		// Simulates tapping a row: the row view is built from the adapter and passed with its
		// position and id to performItemClick, which fires the list's item-click listener.
		l.performItemClick(l.getAdapter().getView(position, null, l), position, l.getItemIdAtPosition(position));
	}

	private static AlertDialog dialog() {
		// Re-read on each call, so after a confirm it can return a dialog that replaced the
		// previous one.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Confirms a dialog; its button handler runs on the main looper. */
	private static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static boolean toasted(String text) throws InterruptedException {
		// True once the latest toast shows exactly this text, as polled by waitFor.
		return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void bind(Activity b, String phone, String password) {
		// Fills in the bind form's phone and password and submits it.
		type(b, R.id.bangding_edit1, phone);
		type(b, R.id.bangding_edit2, password);
		b.findViewById(R.id.bangding_submit).performClick();
	}

	@Test
	public void newUserBindsFromTheStartTip() throws Exception {
		// With no user saved, the start shows a tip dialog; confirming it opens the bind screen.
		Robolectric.buildActivity(VIVOActivity.class).setup();
		AlertDialog tip = dialog();
		assertEquals(app.getString(R.string.app_update_tip3), shadowOf(tip).getMessage().toString());
		ok(tip);
		BangDingActivity b = follow(BangDingActivity.class);

		// A dashed number with a wrong password is refused: the screen stays open and no number is
		// stored.
		bind(b, "138-0013-8000", "000000");
		assertTrue(toasted("密码错误"));
		assertFalse(b.isFinishing());
		assertEquals("", Common.iMyPhoneNumber);

		bind(b, "13800138000", "123456");
		assertTrue(waitFor(b::isFinishing));
		// The fields are cleared and reloaded to prove that the number, account and certification
		// were persisted, not just set in memory.
		Common.iMyPhoneNumber = Common.iAccount = Common.iCertification = "";
		Common.getUserInfo(app);
		assertEquals("13800138000", Common.iMyPhoneNumber);
		assertEquals("80001", Common.iAccount);
		assertEquals("700001", Common.iCertification);
	}

	@Test
	public void changedPasswordLogsInAfterLogout() throws Exception {
		VIVOActivity main = start("13900139000", "654321");
		MoreActivity more = more(main);
		HomeActivity home = (HomeActivity) main.getLocalActivityManager().getActivity("more_tab");
		// Row 3 of the first More list opens account management, and its row 0 opens the password
		// form, prefilled with the user's number.
		row(more, R.id.more_list1, 3);
		AccountManagerActivity account = follow(AccountManagerActivity.class);
		row(account, R.id.account_list1, 0);
		ChangePasswordActivity change = follow(ChangePasswordActivity.class);
		assertEquals("13900139000", ((TextView) change.findViewById(R.id.changepassword_edit0)).getText().toString());

		// The new password is typed twice; a wrong old password is refused and the form stays
		// open.
		type(change, R.id.changepassword_edit1, "111111");
		type(change, R.id.changepassword_edit2, "abc123");
		type(change, R.id.changepassword_edit3, "abc123");
		change.findViewById(R.id.change_submit).performClick();
		assertTrue(toasted("原密码错误"));
		assertFalse(change.isFinishing());

		// Only the old password is retyped, so the new fields still hold abc123, which success
		// stores in Common.
		type(change, R.id.changepassword_edit1, "654321");
		change.findViewById(R.id.change_submit).performClick();
		assertTrue(waitFor(change::isFinishing));
		assertEquals("abc123", Common.iPassword);

		assertTrue("SIP registers for the bound number", waitFor(() -> SipConfig.g_RegisterSuc));
		// log out: user and SIP account cleared, SIP stopped, the home tab closed, the login screen opened
		row(account, R.id.account_list1, 2);
		assertEquals("", Common.iMyPhoneNumber);
		assertEquals(null, Common.g_SipIp);
		assertFalse(SipConfig.g_RegisterSuc);
		assertTrue(waitFor(home::isFinishing));
		// Logout leaves the login screen as the next started activity. That screen is then built
		// from this very intent.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginMainActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<LoginMainActivity> login = Robolectric.buildActivity(LoginMainActivity.class, next).setup();
		login.get().findViewById(R.id.btn_login).performClick();
		BangDingActivity b = follow(BangDingActivity.class);
		// asking for a password's SMS code puts the typed number in the user's place: still no way in
		b.findViewById(R.id.btn_find_pwd).performClick();
		FindPasswordActivity find = follow(FindPasswordActivity.class);
		type(find, R.id.findpassword_edit1, "13900139000");
		find.findViewById(R.id.findpasswod_code).performClick();
		// Waits until the server has recorded the SMS before the login screen is resumed.
		assertTrue(waitFor(() -> !StandIns.server.sms.isEmpty()));
		// Pausing and resuming replays the check the login screen makes when returned to; no
		// activity may start yet.
		login.pause().resume();
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		// The old password now fails and the changed one succeeds, after which a resumed login
		// screen opens the main screen.
		bind(b, "13900139000", "654321");
		assertTrue(toasted("密码错误"));
		bind(b, "13900139000", "abc123");
		assertTrue(waitFor(b::isFinishing));
		login.pause().resume();
		assertEquals(VIVOActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void findPasswordWithTheSmsCode() throws Exception {
		// Row 1 of account management opens the recovery form, prefilled with the current number.
		row(more(start("13800138000", "123456")), R.id.more_list1, 3);
		row(follow(AccountManagerActivity.class), R.id.account_list1, 1);
		FindPasswordActivity find = follow(FindPasswordActivity.class);
		assertEquals("13800138000", ((TextView) find.findViewById(R.id.findpassword_edit1)).getText().toString());

		// A code submitted before any SMS was sent is rejected with the findpassword_10 toast.
		type(find, R.id.findpassword_edit2, "000000");
		find.findViewById(R.id.finpwd_submit).performClick();
		assertTrue(toasted(app.getString(R.string.findpassword_10)));

		// Counting the messages first lets the wait and the get below look only at the new SMS,
		// whatever was sent earlier.
		int sent = StandIns.server.sms.size();
		find.findViewById(R.id.findpasswod_code).performClick();
		assertTrue(waitFor(() -> StandIns.server.sms.size() > sent));
		// The SMS must start with the number and a colon and end in six digits; the capture group
		// is that code.
		Matcher sms = Pattern.compile("^13800138000:.*?(\\d{6})$").matcher(StandIns.server.sms.get(sent));
		assertTrue(sms.matches());

		type(find, R.id.findpassword_edit2, sms.group(1));
		find.findViewById(R.id.finpwd_submit).performClick();
		// On success the dialog shows findpassword_9 followed by the recovered password, and
		// confirming it closes the form.
		String shown = app.getString(R.string.findpassword_9) + "123456";
		assertTrue(waitFor(() -> shown.equals(String.valueOf(shadowOf(dialog()).getMessage()))));
		ok(dialog());
		assertTrue(find.isFinishing());
	}

	/** Opens a setting's row, picks an item and confirms. */
	private AlertDialog pick(CallSettingActivity settings, int position, int item) {
		row(settings, R.id.callsetting_list1, position);
		AlertDialog d = dialog();
		// clickOnItem selects the list item, then ok presses the positive button.
		shadowOf(d).clickOnItem(item);
		ok(d);
		return d;
	}

	@Test
	public void callSettingsAreSavedAndHonoured() throws Exception {
		VIVOActivity main = start("13800138000", "123456");
		row(more(main), R.id.more_list3, 0);
		CallSettingActivity settings = follow(CallSettingActivity.class);

		// Drops earlier service starts, so the next check sees only the one caused by the first
		// pick.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		// Row 1 toggles the floating-window service: item 0 starts it and item 1 stops it.
		pick(settings, 1, 0);
		assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		pick(settings, 1, 1);
		assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// These picks set the values that are checked after the reload below.
		pick(settings, 2, 1);
		pick(settings, 4, 0);
		pick(settings, 7, 1);

		// The area-code row refuses 755, leaving iZone empty, and accepts 0755; dialog() is read
		// again for the second try.
		row(settings, R.id.callsetting_list1, 6);
		((EditText) dialog().findViewById(R.id.et_zone_edit)).setText("755");
		ok(dialog());
		assertEquals("", Common.iZone);
		((EditText) dialog().findViewById(R.id.et_zone_edit)).setText("0755");
		ok(dialog());

		// read back from where they were saved
		Common.iZone = "";
		// Clearing the in-memory values first makes getUserInfo prove they were persisted.
		Common.Call_Model = Common.iDialerTipSound = 0;
		Common.getUserInfo(app);
		assertEquals("0755", Common.iZone);
		assertEquals(1, Common.Call_Model);
		assertEquals(1, Common.iDialerTipSound);
		assertEquals(1, Common.iDesktopFloat);
		assertTrue(new PreferencesWrapper(app).getPreferenceBooleanValue("autoanswer"));

		// the dial pad asks how to call (call mode "ask"); the callback call adds the area code to 7 digits
		DialActivity dial = (DialActivity) main.getLocalActivityManager().getActivity("dial_tab");
		// Seven digits plus area code 0755 give called=07558881234, and the wait requires exactly
		// one request with it.
		type(dial, R.id.ed_number_insert, "8881234");
		drain();
		dial.findViewById(R.id.popup_key_btn_call).performClick();
		// The ask call mode shows the CustomDialog, and its callback option leads to the call-wait
		// screen.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof CustomDialog);
		ask.findViewById(R.id.cus_dialog_callback).performClick();
		follow(CallWaitActivity.class);
		assertTrue(String.valueOf(StandIns.server.requests), waitFor(() -> count("called=07558881234") == 1));
	}

	@Test
	public void meScreenLinksAndUpdateDownloadedToTheInstaller() throws Exception {
		MoreActivity more = more(start("13800138000", "123456"));
		// Waits until the update check made on reaching the More screen has reached the server.
		assertTrue(waitFor(() -> count("/update.php") > 0));
		row(more, R.id.more_list1, 4);
		MeActivity me = follow(MeActivity.class);
		assertEquals("13800138000", ((TextView) me.findViewById(R.id.me_tv_caraccount)).getText().toString());
		// the screen asks for the balance and shows it with its validity
		assertTrue(waitFor(() -> "12.50元".equals(((TextView) me.findViewById(R.id.tv_yu_e)).getText().toString())));
		assertEquals("有效期：2027/12/31", ((TextView) me.findViewById(R.id.tv_valiable_date)).getText().toString());
		// Parallel arrays pair each link id with the activity it must open; they are checked in
		// order after drain clears earlier starts.
		int[] links = { R.id.me_bindcall, R.id.me_Account_Management, R.id.me_callseeting };
		Class<?>[] targets = { BangDingActivity.class, AccountManagerActivity.class, CallSettingActivity.class };
		drain();
		for (int i = 0; i < links.length; i++) {
			me.findViewById(links[i]).performClick();
			assertEquals(targets[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}

		// With iVersionCode 2 the update button only toasts app_update_tip1. finally restores 1
		// even if the assertion fails, so the next click gets the update dialog.
		Common.iVersionCode = 2;
		try {
			me.findViewById(R.id.btn_update).performClick();
			assertTrue(toasted(app.getString(R.string.app_update_tip1)));
		} finally {
			Common.iVersionCode = 1;
		}

		me.findViewById(R.id.btn_update).performClick();
		String title = app.getString(R.string.soft_update_tip);
		assertTrue(waitFor(() -> title.equals(String.valueOf(shadowOf(dialog()).getTitle()))));
		ok(dialog());
		ProgressBar bar = (ProgressBar) dialog().findViewById(R.id.progressBar1);
		// A one-element array lets the lambda keep the intent it finds.
		Intent[] install = new Intent[1];
		assertTrue(waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null));
		// The download must be complete when the installer opens, and the file handed to it must
		// hold exactly the apk content from the server data.
		assertEquals(100, bar.getProgress());
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(StandIns.server.data.getAsJsonObject("update").get("apk").getAsString(),
				new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()), StandardCharsets.UTF_8));
	}
}
