package com.garnofen;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.daltedex.adservice.ads.AdManager;
import com.daltedex.adservice.util.VolleyQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The ad library's example command (README): the server stand-in, then AdExample as Android starts it; lets it run
 * -Dseconds=N (3 by default) with the main looper's clock kept in step with real time (the splash counts down and
 * dismisses after 5 s), then prints the screen's texts and saves a PNG as Start does. Run with
 * `-Dtest=AdExampleStart`; `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdExampleStart {
	@Test
	public void start() throws Exception {
		StandIns.setUp();
		AdExample activity = open(new Intent(RuntimeEnvironment.getApplication(), AdExample.class));
		long end = System.currentTimeMillis() + Long.getLong("seconds", 3) * 1000;
		for (long last = System.currentTimeMillis(), now; (now = System.currentTimeMillis()) < end; last = now) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			Thread.sleep(50);
		}
		Start.show(activity);
	}

	/** Earlier tests' library singletons, kept so that their finalize never resets the library's preferences. */
	private static final List<AdManager> earlier = new ArrayList<AdManager>();

	/**
	 * As in a new app process, the library's singletons start again with this test's application: Robolectric gives
	 * each test a new application in the same JVM, where an earlier test's Volley queue may be left stuck.
	 */
	static void newProcess() {
		earlier.add(AdManager.getInstance());
		ReflectionHelpers.setStaticField(AdManager.class, "sInstance", null);
		ReflectionHelpers.setStaticField(VolleyQueue.class, "instance", null);
	}

	/**
	 * Opens the example as Android shows an activity, with what Robolectric leaves out that the library's visibility
	 * check reads: the window's focus and the activity's task on top.
	 */
	static AdExample open(Intent intent) {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, AdExample.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		return Robolectric.buildActivity(AdExample.class, intent).setup().windowFocusChanged(true).get();
	}
}
