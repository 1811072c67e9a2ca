/*
 * Drives the app from its tab screen under Robolectric to check three background behaviours: the
 * floating window toggled by clicks and switched off through the call settings, a crash report and
 * log file uploaded at the next start, and the network prompt shown when no connection is active.
 * Each test begins with StandIns.setUp and a logged-in account in Common, and ends with
 * StandIns.drain. The two private helpers read results from Robolectric shadows: the views the
 * service added to its window manager, and the queue of services the application was asked to
 * start.
 */
package com.garnofen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.valrotec.Common;
import com.valrotec.MoreActivity;
import com.valrotec.VIVOActivity;
import com.valrotec.network.NetWorkActivity;
import com.valrotec.service.FloatWindowService;
import com.valrotec.setting.CallSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;

import static com.garnofen.StandIns.follow;
import static com.garnofen.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The float window and its setting; the crash report and the log file sent at the next start; the offline prompt. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	/**
	 * The test application from RuntimeEnvironment; its shadow holds the started and stopped
	 * service queues and its files directory receives crash reports.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		StandIns.setUp();
		app = RuntimeEnvironment.getApplication();
		// Common's account fields are static, so they are set here before any test saves them and
		// builds the tab screen that reads them.
		Common.iMyPhoneNumber = "13800138000";
		Common.iPassword = "123456";
	}

	@After
	public void tearDown() throws Exception {
		StandIns.drain();
	}

	/**
	 * Searches each view the service added through its window manager and returns the first match
	 * for id; null means no window holds it, which is how the tests tell that a window was
	 * removed.
	 */
	private View window(FloatWindowService service, int id) {
		ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			if (v.findViewById(id) != null) {
				return v.findViewById(id);
			}
		}
		return null;
	}

	private Intent startedService(Class<?> cls) {
		// Pops started-service intents off the shadow's queue until one names cls; intents for
		// other services are consumed on the way, and null means the queue ran out.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (i.getComponent().getClassName().equals(cls.getName())) {
				return i;
			}
		}
		return null;
	}

	@Test
	public void floatWindowFollowsItsSetting() throws Exception {
		// Overlay permission is granted so the service is allowed to add its windows.
		ShadowSettings.setCanDrawOverlays(true);
		Common.iDesktopFloat = 0;
		Common.saveUserInfo(app);
		VIVOActivity main = Robolectric.buildActivity(VIVOActivity.class).setup().get();
		FloatWindowService service = StandIns.runService(FloatWindowService.class);
		// Clicking the small window replaces it with another: afterwards no view has the small
		// window's id, and that window's close button brings the small one back.
		window(service, R.id.small_window_layout).performClick();
		assertNull(window(service, R.id.small_window_layout));
		window(service, R.id.close).performClick();
		assertTrue(window(service, R.id.small_window_layout) != null);

		// turned off in the call settings: the service is stopped and the next start leaves it off
		main.findViewById(R.id.main_tab_more).performClick();
		// The More tab's child activity is looked up by the tab host's current tag, which the tab
		// click just changed.
		main.getLocalActivityManager().getActivity(main.getTabHost().getCurrentTabTag()).findViewById(R.id.account_chongzhi).performClick();
		ListView lv = (ListView) follow(MoreActivity.class).findViewById(R.id.more_list3);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		ListView settings = (ListView) follow(CallSettingActivity.class).findViewById(R.id.callsetting_list1);
		settings.performItemClick(settings.getAdapter().getView(1, null, settings), 1, 1);
		// Choosing item 1 of the dialog and pressing its positive button is the off choice the
		// comment above describes.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Gives the stop request time to run before the stopped-service queue is read.
		StandIns.settle(100);
		assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// With the started queue emptied, any FloatWindowService intent found afterwards can only
		// come from the second start.
		shadowOf(app).clearStartedServices();
		Robolectric.buildActivity(VIVOActivity.class).setup();
		assertNull(startedService(FloatWindowService.class));
	}

	@Test
	public void crashReportAndLogFileAreSentAtTheNextStart() throws Exception {
		Common.saveUserInfo(app);
		StandIns.server.uploads.clear();
		Robolectric.buildActivity(VIVOActivity.class).setup();
		// Waits for the first start's background work to set g_Uploadlog to "1" before any crash
		// is made.
		assertTrue(waitFor(() -> "1".equals(Common.g_Uploadlog)));
		// The uncaught exception goes to the thread's default handler; after join exactly one file
		// whose name starts with crash- must exist.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("stand-in crash");
		});
		crashing.start();
		crashing.join();
		File[] reports = app.getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
		assertEquals(1, reports.length);

		Robolectric.buildActivity(VIVOActivity.class).setup();
		// Each upload is a pair: u[0] is the account number, a space and the file name, u[1] the
		// content; the crash report and the log file make two.
		assertTrue(waitFor(() -> StandIns.server.uploads.size() >= 2));
		String crash = null, log = null;
		for (String[] u : StandIns.server.uploads) {
			if (u[0].equals("13800138000 " + reports[0].getName())) {
				crash = u[1];
			} else if (u[0].equals("13800138000 test.txt")) {
				log = u[1];
			}
		}
		assertTrue(crash, crash.contains("IllegalStateException: stand-in crash"));
		assertTrue(log, log.contains("13800138000|Start("));
		// The report is deleted off the main thread after it is sent, so the test polls for it.
		assertTrue(waitFor(() -> !reports[0].exists()));
	}

	@Test
	public void anOfflineStartShowsTheNetworkPrompt() throws Exception {
		Common.saveUserInfo(app);
		// A null active network means the device has no connection at start.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(VIVOActivity.class).setup();
		assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
		NetWorkActivity prompt = follow(NetWorkActivity.class);
		assertEquals(app.getString(R.string.network_no_connect),
				((TextView) prompt.findViewById(R.id.text_type)).getText().toString());
		// Offline, the start never requested the settings page from the server.
		assertEquals(0, StandIns.count("/getsetting.php"));
		prompt.findViewById(R.id.but_close).performClick();
		assertTrue(prompt.isFinishing());
		// Closing the prompt finishes it with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(prompt).getResultCode());
	}
}
