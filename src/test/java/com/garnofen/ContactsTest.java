/*
 * Exercises the contacts and call-log screens reached from the tab screen: search and the contact
 * detail's actions, deleting one contact, the letter bar, the call-log detail and the recent-calls
 * screen with its delete menu. setUp empties the app's static contact and call-log lists and saves
 * a callback-only account, so start() waits for the lists to be reread from the phone's providers.
 * The helpers read each row's text through the ListView shadow, press the latest dialog's positive
 * button and build long-press menu items that carry a row. Each result is checked both on screen
 * and in the content providers.
 */
package com.garnofen;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrotec.CallLogActivity;
import com.valrotec.CallLogDetail;
import com.valrotec.CallWaitActivity;
import com.valrotec.Common;
import com.valrotec.ContactDetail;
import com.valrotec.ContactsActivity;
import com.valrotec.LatestActivity;
import com.valrotec.MoreActivity;
import com.valrotec.VIVOActivity;
import com.valrotec.VIVOApplication;
import com.valrotec.contacts.MyLetterListView;
import com.valrotec.db.DatabaseHelper;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.garnofen.StandIns.follow;
import static com.garnofen.StandIns.settle;
import static com.garnofen.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contacts and the call log: the two tabs, their detail screens and the recent-calls screen. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/**
	 * The test application, used for started-activity intents and content provider queries.
	 */
	private Application app;
	/**
	 * Kept so a test can pause and resume the tab screen, which makes it read the call log again.
	 */
	private ActivityController<VIVOActivity> controller;
	private VIVOActivity main;

	@Before
	public void setUp() throws Exception {
		StandIns.setUp();
		app = RuntimeEnvironment.getApplication();
		// These static lists survive between tests in one process; without clearing, start() would
		// find the call log already filled and stop waiting at once.
		VIVOApplication.contactList.clear();
		VIVOApplication.callLogData.clear();
		Common.iMyPhoneNumber = "13800138000";
		Common.iPassword = "123456";
		Common.Call_Model = 2; // callback only
		Common.saveUserInfo(app);
	}

	@After
	public void tearDown() throws Exception {
		StandIns.drain();
	}

	/** The app's start, as a user opens it: the tab screen, once it has read the phone's contacts and calls. */
	private void start() throws Exception {
		controller = Robolectric.buildActivity(VIVOActivity.class).setup();
		main = controller.get();
		// Waits until the tab screen has read the call log off the main thread, then lets the
		// lists catch up.
		assertTrue(waitFor(() -> !VIVOApplication.callLogData.isEmpty()));
		settle(200);
	}

	private ContactsActivity contactsTab() {
		// The tab click makes the local activity manager create the child, which is then fetched
		// by its tab id.
		main.findViewById(R.id.main_tab_txl).performClick();
		return (ContactsActivity) main.getLocalActivityManager().getActivity("mtxl_tab");
	}

	private CallLogActivity callLogTab() {
		main.findViewById(R.id.main_tab_calllog).performClick();
		return (CallLogActivity) main.getLocalActivityManager().getActivity("calllog_tab");
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The texts of one view in each of the list's rows. */
	private static List<String> rows(ListView list, int id) {
		// populateItems lays out the adapter's rows as child views, so the child count covers the
		// rows the list shows.
		shadowOf(list).populateItems();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(text(list.getChildAt(i), id));
		}
		return texts;
	}

	private static void tapRow(ListView list, String name) {
		// The name must be among the shown rows; its index is used as position and id of the
		// click.
		int i = rows(list, R.id.tv_name).indexOf(name);
		list.performItemClick(list.getChildAt(i), i, i);
	}

	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the confirm click posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The long-press menu's item as Android hands it over: with the pressed row. */
	private static MenuItem rowMenuItem(int id, ListView list, int position) {
		// The menu info carries the row's view with the position used as both position and id; the
		// overridden getMenuInfo returns it, as the screen's onContextItemSelected expects.
		ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, position);
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}

	private int count(android.net.Uri uri, String selection, String... args) {
		// Counts rows matching the selection, reading all columns.
		try (Cursor c = app.getContentResolver().query(uri, null, selection, args, null)) {
			return c.getCount();
		}
	}

	@Test
	public void searchFindsContactByNameNumberAndPinyinAndOpensIt() throws Exception {
		start();
		ContactsActivity contacts = contactsTab();
		ListView list = contacts.findViewById(R.id.contactsView);
		EditText search = contacts.findViewById(R.id.ev_search);
		// The top row is a fixed entry shown before the phone's contacts.
		assertEquals("客服电话", rows(list, R.id.tv_name).get(0));

		// Each search, by name, pinyin letters, part of a number or a number prefix, leaves
		// exactly one row.
		search.setText("王芳");
		assertEquals(List.of("王芳"), rows(list, R.id.tv_name));
		search.setText("wangf");
		assertEquals(List.of("王芳"), rows(list, R.id.tv_name));
		search.setText("62123456");
		assertEquals(List.of("张伟"), rows(list, R.id.tv_name));
		search.setText("1351234");
		assertEquals(List.of("王芳"), rows(list, R.id.tv_name));

		tapRow(list, "王芳");
		ContactDetail detail = follow(ContactDetail.class);
		assertEquals("王芳", text(detail.getWindow().getDecorView(), R.id.contact_detail_dispname));
		assertEquals("13512345678", text(detail.getWindow().getDecorView(), R.id.contact_detail_number_no));

		// call, through the call mode (callback only here)
		detail.findViewById(R.id.contact_detail_num_call_layout).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(CallWaitActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("13512345678", call.getStringExtra("callnum"));
		assertEquals("王芳", call.getStringExtra("callname"));

		// SMS invite with the server's invite text (kept in msg_db at start), then a plain SMS
		detail.findViewById(R.id.contact_detail_sms_button).performClick();
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals("smsto:13512345678", sms.getDataString());
		// The invite text is read from column 1 of the cursor from msg_db and must match the body
		// put in the SMS intent.
		try (Cursor c = new DatabaseHelper(app, "msg_db", null, 1).getCursor(10)) {
			assertTrue(c.moveToFirst());
			assertEquals(c.getString(1), sms.getStringExtra("sms_body"));
		}
		detail.findViewById(R.id.contact_detail_sms_normal).performClick();
		assertEquals(Intent.ACTION_SENDTO, shadowOf(app).getNextStartedActivity().getAction());

		// edit in the phone's contacts app
		detail.findViewById(R.id.title_btn4).performClick();
		Intent edit = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		// The edit intent's data URI is queried directly and must resolve to the same contact.
		try (Cursor c = app.getContentResolver().query(edit.getData(), null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("王芳", c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
		}

		// 陈静 is stored as +86 189 2222 3333: after a call (which dials 18922223333) edit still finds her
		search.setText("陈静");
		tapRow(list, "陈静");
		detail = follow(ContactDetail.class);
		detail.findViewById(R.id.contact_detail_num_call_layout).performClick();
		assertEquals("18922223333", shadowOf(app).getNextStartedActivity().getStringExtra("callnum"));
		detail.findViewById(R.id.title_btn4).performClick();
		assertEquals(Intent.ACTION_EDIT, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void deletingContactRemovesThatContactOnly() throws Exception {
		start();
		ContactsActivity contacts = contactsTab();
		ListView list = contacts.findViewById(R.id.contactsView);
		tapRow(list, "李娜");
		ContactDetail detail = follow(ContactDetail.class);
		detail.findViewById(R.id.contact_detail_del_button).performClick();
		confirm();
		assertTrue(detail.isFinishing());
		// 李娜's contact id is not her raw contact's id (张伟 has two raw contacts)
		assertEquals(0, count(Phone.CONTENT_URI, Phone.DISPLAY_NAME + "=?", "李娜"));
		assertEquals(2, count(Phone.CONTENT_URI, Phone.DISPLAY_NAME + "=?", "张伟"));
		assertEquals(1, count(Phone.CONTENT_URI, Phone.DISPLAY_NAME + "=?", "王芳"));
		// back on the contacts tab (the tab screen resumes it), the list no longer holds her
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(contacts);
		List<String> names = rows(list, R.id.tv_name);
		assertFalse(names.contains("李娜"));
		assertTrue(names.contains("王芳"));
	}

	@Test
	public void letterBarJumpsToTouchedLetter() throws Exception {
		start();
		ContactsActivity contacts = contactsTab();
		ListView list = contacts.findViewById(R.id.contactsView);
		MyLetterListView bar = contacts.findViewById(R.id.MyLetterListView01);
		shadowOf(Looper.getMainLooper()).idle(); // lays the tab out

		// "★" then A to Z: the middle of the W band
		float y = bar.getHeight() * (1 + ('W' - 'A') + 0.5f) / 27;
		long now = SystemClock.uptimeMillis();
		// A single down event at x 5 is enough for the bar to select the letter's first contact.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("王芳", ((com.valrotec.contacts.KaguPhones) list.getAdapter()
				.getItem(list.getSelectedItemPosition())).getDisplayName());
		// the big letter shows in its own window over the list, then hides 1.5 s after the last touch
		TextView letter = (TextView) ((ShadowWindowManagerImpl) Shadow.extract(contacts.getWindowManager())).getViews().stream()
				.filter(v -> v instanceof TextView).findFirst().get();
		assertEquals("W", letter.getText().toString());
		assertEquals(View.VISIBLE, letter.getVisibility());
		// Advancing the main looper's clock by 1.5 s runs the delayed hide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(View.GONE, letter.getVisibility());
	}

	@Test
	public void callLogRowOpensItsNumbersCallsAndDeletingThemEmptiesIt() throws Exception {
		// 13912345678 is logged once bare and once with +86: one row of two calls, like 张伟's two calls
		start();
		ListView list = callLogTab().findViewById(R.id.lv_calllog);
		assertEquals(List.of("张伟  (2)", "李娜  (2)", "02087654321", "刘洋"), rows(list, R.id.TextName));

		// a number without a contact: its own detail, not the name of a screen opened before
		Common.iCallName = "王芳";
		// The row's call button opens the number's call-log detail rather than placing a call.
		list.getChildAt(2).findViewById(R.id.latest_btn_call).performClick();
		CallLogDetail detail = follow(CallLogDetail.class);
		assertEquals("02087654321", text(detail.getWindow().getDecorView(), R.id.callogdetail_name));
		assertEquals("1", text(detail.getWindow().getDecorView(), R.id.callogdetail_times));
		detail.findViewById(R.id.title_btn1).performClick();

		list.getChildAt(1).findViewById(R.id.latest_btn_call).performClick();
		detail = follow(CallLogDetail.class);
		assertEquals("李娜", text(detail.getWindow().getDecorView(), R.id.callogdetail_name));
		assertEquals("2", text(detail.getWindow().getDecorView(), R.id.callogdetail_times));
		// Both calls of the number are listed, the bare one and the one with +86.
		assertEquals(2, ((ListView) detail.findViewById(R.id.calllogdetail_list)).getAdapter().getCount());
		detail.findViewById(R.id.calllogdetail_num_layout).performClick();
		// Calling from the detail uses the bare number.
		assertEquals("13912345678", shadowOf(app).getNextStartedActivity().getStringExtra("callnum"));

		detail.findViewById(R.id.calllogdetail_button_del).performClick();
		confirm();
		assertTrue(detail.isFinishing());
		// No call-log rows remain under the deleted number's cached name.
		assertEquals(0, count(CallLog.Calls.CONTENT_URI, CallLog.Calls.CACHED_NAME + "=?", "李娜"));
		// back on the tab screen, the list is read again
		controller.pause().resume();
		assertTrue(waitFor(() -> VIVOApplication.callLogData.size() == 3));
		settle(200);
		assertEquals(List.of("张伟  (2)", "02087654321", "刘洋"), rows(list, R.id.TextName));
	}

	@Test
	public void recentCallsScreenDeletesOneNumberThenAll() throws Exception {
		// the home tab's account link, then 最近通话 in the More screen's account list
		start();
		main.findViewById(R.id.main_tab_more).performClick();
		main.getLocalActivityManager().getActivity("more_tab").findViewById(R.id.account_chongzhi).performClick();
		ListView links = follow(MoreActivity.class).findViewById(R.id.more_list1);
		// The third link of the account list opens the recent-calls screen.
		links.performItemClick(links.getAdapter().getView(2, null, links), 2, 2);
		LatestActivity latest = follow(LatestActivity.class);
		ListView list = latest.getListView();
		assertEquals(List.of("张伟  (2)", "李娜  (2)", "02087654321", "刘洋"), rows(list, R.id.TextName));

		// The menu handler is called directly with an item for row 1, which removes only that
		// number's calls.
		latest.onContextItemSelected(rowMenuItem(LatestActivity.MENU_ITEM_DELETE_CALL, list, 1));
		assertEquals(List.of("张伟  (2)", "02087654321", "刘洋"), rows(list, R.id.TextName));

		// Deleting all asks for confirmation first; afterwards the provider holds no call-log rows
		// at all.
		latest.onContextItemSelected(rowMenuItem(LatestActivity.MENU_ITEM_DELETE_ALL, list, 0));
		confirm();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, count(CallLog.Calls.CONTENT_URI, null));
	}
}
