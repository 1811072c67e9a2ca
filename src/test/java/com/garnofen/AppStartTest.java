package com.garnofen;

import android.app.Application;

import com.valrotec.Common;
import com.valrotec.VIVOActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.garnofen.StandIns.count;
import static com.garnofen.StandIns.settle;
import static com.garnofen.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app opens on its dial tab and its start requests reach the server. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Before
	public void setUp() throws Exception {
		StandIns.setUp();
	}

	@After
	public void tearDown() throws Exception {
		StandIns.drain();
	}

	private VIVOActivity startWith(String phone, String password) {
		Application app = RuntimeEnvironment.getApplication();
		Common.iMyPhoneNumber = phone;
		Common.iPassword = password;
		// The save must come before the activity is built, because setup() runs the activity's
		// creation.
		Common.saveUserInfo(app);
		return Robolectric.buildActivity(VIVOActivity.class).setup().get();
	}

	@Test
	public void savedPhoneLogsInAndStartChainRuns() throws Exception {
		VIVOActivity activity = startWith("13800138000", "123456");
		assertEquals("dial_tab", activity.getTabHost().getCurrentTabTag());
		assertTrue(String.valueOf(StandIns.server.requests), waitFor(() -> count("/update.php") > 0));
		// The update request is awaited first, and the pause before exact counts gives later
		// requests time to arrive, so a count of 1 shows each request went out once.
		settle(500);
		assertEquals(1, count("/getsetting.php"));
		assertEquals(1, count("/login.php"));
		assertEquals(1, count("act=getmsg"));
		assertEquals(1, count("/update.php"));
	}

	@Test
	public void wrongPasswordDoesNotLogIn() throws Exception {
		startWith("13800138000", "000000");
		assertTrue(String.valueOf(StandIns.server.requests), waitFor(() -> count("/update.php") > 0));
		settle(500);
		assertEquals(1, count("/login.php"));
		assertEquals(0, count("act=getmsg"));
	}
}
