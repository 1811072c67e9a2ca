package com.garnofen;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import phone.PhoneProvider;
import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The one place where runs and tests set up what the phone and the network would give the app: the server
 * stand-in, on the port of the JVM's proxy settings (set by pom.xml before the app starts, so Common's proxy fields
 * read them too), the contacts and call-log
 * providers with a few entries, and the manifest's permissions granted as an install would.
 */
public class StandIns {
	public static StandInServer server;

	public static StandInServer setUp() throws Exception {
		if (server == null) {
			server = StandInServer.start(Integer.getInteger("http.proxyPort"));
		}
		server.reset(); // each test meets the server as its data file seeds it
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(PhoneProvider.class, "com.android.contacts");
		Robolectric.setupContentProvider(PhoneProvider.class, "call_log");
		PhoneProvider.seed(app.getContentResolver());
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		return server;
	}

	/**
	 * Lets the app's background requests finish and their answers run in the test that made them, so that none lands
	 * in the next test's start; every test that sets up with setUp ends with this.
	 */
	public static void drain() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 5000;
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper and the app's background work run until the condition holds (at most 10 s). */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/**
	 * Opens the activity that the app last asked to start, as Android would (Robolectric only records the intent),
	 * and checks that it is the one expected.
	 */
	public static <T extends Activity> T follow(Class<T> expected) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/**
	 * Runs the service that the app asked to start, as Android would (Robolectric only records the intent; others
	 * asked for before it are passed over), and returns it.
	 */
	public static <T extends Service> T runService(Class<T> expected) {
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (intent != null && !expected.getName().equals(intent.getComponent().getClassName()));
		if (intent == null) {
			throw new AssertionError("expected " + expected.getName() + " to start");
		}
		return Robolectric.buildService(expected, intent).create().startCommand(0, 1).get();
	}

	/** Requests that reached the server stand-in whose line holds the given text. */
	public static long count(String text) {
		synchronized (server.requests) {
			return server.requests.stream().filter(r -> r.contains(text)).count();
		}
	}

	public static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

}
