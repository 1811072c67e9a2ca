/*
 * Drives the home tab and the screens reached from it end to end under Robolectric, with every
 * request answered by StandIns.server. Each test starts from setUp, which resets the server and
 * saves a logged-in user into Common, and ends with tearDown, which drains background work so no
 * late answer reaches the next test. The home helper builds VIVOActivity, waits for the settings
 * answer and then switches to the more tab; openFromMore goes on from that screen through
 * MoreActivity to a list row. Expected texts are read back from the server's JSON data, so the
 * assertions follow whatever its data file seeds.
 */
package com.garnofen;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrotec.AgentActivity;
import com.valrotec.AgentDetail;
import com.valrotec.BrowserActivity;
import com.valrotec.ChargeIntroActivity;
import com.valrotec.CommendActivity;
import com.valrotec.CommendNowActivity;
import com.valrotec.Common;
import com.valrotec.HomeActivity;
import com.valrotec.MoreActivity;
import com.valrotec.NewFavourableActivity;
import com.valrotec.VIVOActivity;
import com.valrotec.db.DatabaseHelper;
import com.valrotec.service.GetAdertService;
import com.valrotec.setting.AbountIntroActivity;
import com.valrotec.setting.HelpIntroActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import static com.garnofen.StandIns.count;
import static com.garnofen.StandIns.follow;
import static com.garnofen.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab, the server's texts, recommending a friend and the agent pages: from the app's start, through the home tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private Application app;
	private VIVOActivity main;

	@Before
	public void setUp() throws Exception {
		StandIns.setUp();
		app = RuntimeEnvironment.getApplication();
		// Credentials are saved before any activity is built, so the app's start reads a logged-in
		// user from its stored info.
		Common.iMyPhoneNumber = "13800138000";
		Common.iPassword = "123456";
		// The subtitle flag is a static field and would keep a value from an earlier test;
		// resetting it to 0 means a later wait for 1 proves that this run's settings answer
		// arrived.
		Common.iSubTitle = 0;
		Common.saveUserInfo(app);
	}

	@After
	public void tearDown() throws Exception {
		// Runs after every test, including failed ones, so requests still in flight are answered
		// here and not in the next test's start.
		StandIns.drain();
	}

	/**
	 * Waits until a getsetting request has been counted and the subtitle flag has turned 1, then
	 * clicks the more-tab button and returns the activity of whichever tab is now current; the
	 * cast holds only while that tab hosts HomeActivity.
	 */
	private HomeActivity home() throws Exception {
		main = Robolectric.buildActivity(VIVOActivity.class).setup().get();
		assertTrue(waitFor(() -> count("/getsetting.php") > 0 && Common.iSubTitle == 1));
		main.findViewById(R.id.main_tab_more).performClick();
		return (HomeActivity) main.getLocalActivityManager().getActivity(main.getTabHost().getCurrentTabTag());
	}

	/**
	 * Clicks the home screen's account_chongzhi view, opens the MoreActivity it starts, clicks the
	 * given row of the given list and opens what that row starts; follow throws if the started
	 * class is not target. getView with a null convertView builds a fresh row to pass as the
	 * clicked view.
	 */
	private <T extends Activity> T openFromMore(HomeActivity home, int list, int position, Class<T> target) {
		home.findViewById(R.id.account_chongzhi).performClick();
		MoreActivity more = follow(MoreActivity.class);
		ListView lv = (ListView) more.findViewById(list);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		return follow(target);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The type number is turned into a string key of the server's messages object, so each
	 * expectation tracks the seeded text and not a literal.
	 */
	private String server(int type) {
		return StandIns.server.data.getAsJsonObject("messages").get(String.valueOf(type)).getAsString();
	}

	@Test
	public void bannerShowsTheServersAdvertsAndTheSubtitle() throws Exception {
		// The activity is built here instead of through home() because the advert service has to
		// be run by hand before the subtitle wait.
		main = Robolectric.buildActivity(VIVOActivity.class).setup().get();
		// runService passes over any other services the start asked for and runs only
		// GetAdertService.
		GetAdertService service = StandIns.runService(GetAdertService.class);
		assertTrue(waitFor(() -> shadowOf(service).isStoppedBySelf()));
		// Counted only after the service has stopped itself, so all of its advert requests have
		// been made by this point.
		assertEquals(2, count("act=getadvert"));
		assertTrue(waitFor(() -> Common.iSubTitle == 1));
		main.findViewById(R.id.main_tab_more).performClick();
		HomeActivity home = (HomeActivity) main.getLocalActivityManager().getActivity(main.getTabHost().getCurrentTabTag());
		// The pager gets its adapter only after the advert answer is handled, so the test waits
		// for it; two pages and two indicator dots then match the two adverts served.
		assertTrue(waitFor(() -> ((ViewPager) home.findViewById(R.id.home_ad)).getAdapter() != null));
		assertEquals(2, ((ViewPager) home.findViewById(R.id.home_ad)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) home.findViewById(R.id.home_circle_images)).getChildCount());
		// before any swipe, the first page opens the first advert's link
		((ViewGroup) ((ViewPager) home.findViewById(R.id.home_ad)).getChildAt(0)).getChildAt(0).performClick();
		assertEquals("http://www.vivo-call.example/offer1", shadowOf(app).getNextStartedActivity().getDataString());
		// The rolling text fills in asynchronously with message type 9 from the server, hence the
		// wait.
		assertTrue(waitFor(() -> text(home, R.id.home_rolltext).equals(server(9))));
	}

	@Test
	public void homeLinksOpenTheirScreens() throws Exception {
		HomeActivity home = home();
		// The pay button opens BrowserActivity on the pay page under Common.iOfficeWebUrl.
		home.findViewById(R.id.home_setting).performClick();
		BrowserActivity pay = follow(BrowserActivity.class);
		assertEquals(Common.iOfficeWebUrl + "wap/pay/pay.html", shadowOf((WebView) pay.findViewById(R.id.webView1)).getLastLoadedUrl());

		home.findViewById(R.id.home_shared).performClick();
		// The share button starts a chooser; the real share intent rides inside it as
		// EXTRA_INTENT, and its text must equal the server's share setting.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(StandIns.server.data.getAsJsonObject("settings").get("share").getAsString(),
				share.getStringExtra(Intent.EXTRA_TEXT));

		home.findViewById(R.id.home_binding).performClick();
		// The binding button opens a dialog; getLatestDialog picks it up so its card number and
		// password fields can be filled.
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.czs1_edit1)).setText("1000000002");
		((EditText) dialog.findViewById(R.id.czs1_edit2)).setText("222222");
		// The account is set in Common just before the confirm click, which is when the dialog
		// sends the request.
		Common.iAccount = "80001";
		dialog.findViewById(R.id.btn_chongzhi_confirm).performClick();
		// Waiting for the dialog to close ensures the answer has been handled before the toast and
		// the server's stored balance are checked.
		assertTrue(waitFor(() -> !dialog.isShowing()));
		assertEquals(app.getString(R.string.app_chongzhi_success), ShadowToast.getTextOfLatestToast());
		assertEquals("112.50", StandIns.server.accounts.get("13800138000").get("balance").getAsString());
	}

	@Test
	public void eachTextScreenShowsTheCachedTextThenTheServers() throws Exception {
		// Opens the app's msg_db directly at version 1, so cached texts can be written before the
		// app starts and read back afterwards.
		DatabaseHelper db = new DatabaseHelper(app, "msg_db", null, 1);
		// Each row holds the list id, the row position in that list, the message type and the
		// screen's text view id; classes holds the matching activity at the same index, so both
		// arrays must stay in step. For example, row 1 of more_list2 opens NewFavourableActivity,
		// which shows type 7.
		int[][] screens = { { R.id.more_list2, 1, 7, R.id.newfavourable_msg }, { R.id.more_list2, 2, 2, R.id.chargeintro_msg },
				{ R.id.more_list3, 2, 5, R.id.about_msg }, { R.id.more_list2, 3, 8, R.id.commend_msg },
				{ R.id.more_list3, 1, 3, R.id.help_msg } };
		Class<?>[] classes = { NewFavourableActivity.class, ChargeIntroActivity.class, AbountIntroActivity.class,
				CommendActivity.class, HelpIntroActivity.class };
		for (int[] s : screens) {
			// Caches the text "cached" plus the type number, with version 1.0, under each type
			// before the app starts.
			db.insert(s[2], "1.0", "cached " + s[2]);
		}
		HomeActivity home = home();
		// with the server's texts gone the screens show the cached ones, then with them back the server's
		com.google.gson.JsonObject messages = StandIns.server.data.getAsJsonObject("messages");
		// A deep copy is kept because the entries are removed from the live object and must be put
		// back afterwards.
		com.google.gson.JsonObject saved = messages.deepCopy();
		for (int[] s : screens) {
			messages.remove(String.valueOf(s[2]));
		}
		try {
			for (int i = 0; i < screens.length; i++) {
				int[] s = screens[i];
				// The request count is taken before opening the screen, so the wait sees this
				// screen's own getmsg request.
				long asked = count("act=getmsg");
				Activity screen = openFromMore(home, s[0], s[1], classes[i].asSubclass(Activity.class));
				assertTrue(waitFor(() -> count("act=getmsg") > asked));
				// Gives a late answer 300 ms to overwrite the text, so a pass really means the
				// cached text stayed.
				StandIns.settle(300);
				assertEquals("cached " + s[2], text(screen, s[3]));
			}
		} finally {
			// Restored in finally so that the second pass, and any later code in this test, sees
			// the server's texts even when an assertion above fails.
			for (int[] s : screens) {
				messages.add(String.valueOf(s[2]), saved.get(String.valueOf(s[2])));
			}
		}
		for (int i = 0; i < screens.length; i++) {
			int[] s = screens[i];
			Activity screen = openFromMore(home, s[0], s[1], classes[i].asSubclass(Activity.class));
			// The class name is the failure message, telling which screen did not show the
			// server's text.
			assertTrue(classes[i].getName(), waitFor(() -> text(screen, s[3]).equals(server(s[2]))));
			// The server's answer must also have replaced the cache: column 1 of that type's
			// cursor holds the stored text.
			android.database.Cursor c = db.getCursor(s[2]);
			c.moveToFirst();
			assertEquals(server(s[2]), c.getString(1));
			c.close();
		}
	}

	@Test
	public void recommendationReachesTheServerAndTheSmsIsSent() throws Exception {
		// Row 3 of more_list2 opens the recommend screen; its send button opens CommendNowActivity
		// with the server's share text already filled in.
		CommendActivity commend = openFromMore(home(), R.id.more_list2, 3, CommendActivity.class);
		commend.findViewById(R.id.title_btn4).performClick();
		CommendNowActivity now = follow(CommendNowActivity.class);
		assertEquals(StandIns.server.data.getAsJsonObject("settings").get("share").getAsString(),
				text(now, R.id.comend_now_edit2));
		now.findViewById(R.id.commend_now_address).performClick();
		// The address button starts a pick for result, and Robolectric records that request
		// instead of opening a picker.
		Intent pick = shadowOf(now).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// the phone's contact picker answers with a seeded contact
		android.database.Cursor c = app.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { "contact_id" }, "data1=?", new String[] { "13512345678" }, null);
		c.moveToFirst();
		String contactId = c.getString(0);
		c.close();
		shadowOf(now).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId)));
		// The app resolves the returned contact URI to its phone number and writes it into the
		// number field.
		assertEquals("13512345678", text(now, R.id.comend_now_edit1));

		now.findViewById(R.id.title_btn4).performClick();
		// One send makes one recom request and an SMS to the number in the field; the server
		// records the pair as sender, a greater-than sign and friend.
		assertTrue(waitFor(() -> count("act=recom") == 1));
		ShadowSmsManager sms = shadowOf(android.telephony.SmsManager.getDefault());
		assertTrue(waitFor(() -> sms.getLastSentTextMessageParams() != null));
		assertEquals(text(now, R.id.comend_now_edit1), sms.getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(StandIns.server.data.getAsJsonArray("recommends").toString().contains("13800138000>13512345678"));
		assertEquals(app.getString(R.string.commend_now_3), ShadowToast.getTextOfLatestToast());

		// a second send: its result shows once
		int toasts = ShadowToast.shownToastCount();
		now.findViewById(R.id.title_btn4).performClick();
		// The request's answer adds exactly one toast.
		assertTrue(waitFor(() -> count("act=recom") == 2 && ShadowToast.shownToastCount() == toasts + 1));
		// Firing the SMS's sent intent with RESULT_OK and idling the looper delivers the sent
		// broadcast, which adds a second toast, app_commend_7, for a total of toasts + 2.
		sms.getLastSentTextMessageParams().getSentIntent().send(app, Activity.RESULT_OK, null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals(app.getString(R.string.app_commend_7), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anAgentTopicShowsItsText() throws Exception {
		// Row 6 of more_list2 opens the agent screen, which lists three topics; row 2 opens
		// AgentDetail, whose message is formatted with Common.iAgentId in all three places.
		AgentActivity agent = openFromMore(home(), R.id.more_list2, 6, AgentActivity.class);
		ListView topics = (ListView) agent.findViewById(R.id.agent_list);
		assertEquals(3, topics.getAdapter().getCount());
		topics.performItemClick(topics.getAdapter().getView(2, null, topics), 2, 2);
		AgentDetail detail = follow(AgentDetail.class);
		assertEquals(app.getString(R.string.agent_zhuce), text(detail, R.id.app_title_center));
		assertEquals(app.getString(R.string.agent_zhuce_msg, Common.iAgentId, Common.iAgentId, Common.iAgentId),
				text(detail, R.id.agent_msg));
	}
}
