package com.garnofen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.daltedex.adservice.web.CTWebPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A click on the example's banner ads opens the landing page or downloads the app. */
@RunWith(RobolectricTestRunner.class)
public class AdLandingTest {
	@Before
	public void setUp() throws Exception {
		StandIns.setUp();
		AdExampleStart.newProcess();
	}

	@After
	public void tearDown() throws Exception {
		StandIns.drain();
	}

	/** The example's banner on a fresh slot (its first ads: ad1 opens a page, ad2 downloads), its ads shown. */
	private static AdExample banner(String slot) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdExample.class).putExtra("banner", slot);
		AdExample ad = AdExampleStart.open(intent);
		assertTrue(ad.reports.toString(), run(() -> ad.reports.contains("banner onReady 1 1")));
		return ad;
	}

	/** Runs the main looper with its clock in step with real time until the condition holds (at most 10 s). */
	private static boolean run(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		return condition.getAsBoolean();
	}

	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40, 40, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What a WebView does for a page load: start, progress, an error if it fails, finish. */
	private static void load(WebView web, String url, boolean fails) {
		ShadowWebView shadow = shadowOf(web);
		WebViewClient client = shadow.getWebViewClient();
		WebChromeClient chrome = shadow.getWebChromeClient();
		client.onPageStarted(web, url, null);
		chrome.onProgressChanged(web, 40);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, web.getRootView().findViewById(R.id.progress_bar).getVisibility());
		if (fails) {
			client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
		}
		chrome.onProgressChanged(web, 100);
		client.onPageFinished(web, url);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static int shown(Activity page, int id) {
		return page.findViewById(id).getVisibility();
	}

	/** The example's first banner ad (ad1) tapped: its landing page opens and starts to load. */
	private static CTWebPageActivity landingPage(String slot) throws Exception {
		tap(banner(slot).banner);
		CTWebPageActivity page = StandIns.follow(CTWebPageActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return page;
	}

	@Test
	public void landingPageLoadsFailsRetriesAndReportsOnLeaving() throws Exception {
		CTWebPageActivity page = landingPage("1211");
		WebView web = (WebView) page.findViewById(R.id.websearch_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://www.adserver.example/landing/ad1.html?adid=ad1&x=40&y=40&ts="));
		assertEquals(View.VISIBLE, shown(page, R.id.daltedex_loading_container));
		// the load fails: the error view with its retry button
		load(web, url, true);
		assertEquals(View.VISIBLE, shown(page, R.id.daltedex_error_container));
		assertEquals(View.INVISIBLE, shown(page, R.id.webview_container));
		assertEquals(page.getString(R.string.daltedex_websearch_failed),
				((TextView) page.findViewById(R.id.daltedex_error_hint)).getText().toString());
		// Retry loads the page again, which now comes; the progress bar fades once it is done
		page.findViewById(R.id.daltedex_error_retry).performClick();
		assertEquals(View.VISIBLE, shown(page, R.id.daltedex_loading_container));
		assertEquals(View.INVISIBLE, shown(page, R.id.daltedex_error_container));
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		load(web, url, false);
		assertEquals(View.VISIBLE, shown(page, R.id.websearch_webview));
		assertEquals(View.INVISIBLE, shown(page, R.id.daltedex_error_container));
		assertEquals(View.INVISIBLE, shown(page, R.id.daltedex_loading_container));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, shown(page, R.id.progress_bar));
		// leaving with back sends the visit's transform report
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
		assertTrue(run(() -> StandIns.count("/ad/transform") == 1));
		String report = StandIns.server.requests.stream().filter(r -> r.contains("/ad/transform")).findFirst().get();
		assertTrue(report, report.contains("type=1") && report.contains("adid=ad1") && report.contains("adslotid=1211")
				&& report.contains("url=" + url) && report.contains("tsin=") && report.contains("flts=") && report.contains("tsout="));
	}

	@Test
	public void landingPageOnOldPlatformKeepsTheNativeBridgeFromScripts() throws Exception {
		tap(banner("1214").banner);
		// Android 4.1, where a page's scripts would reach every public method of a bridge, getClass() too
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
		try {
			CTWebPageActivity page = StandIns.follow(CTWebPageActivity.class);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			WebView web = (WebView) page.findViewById(R.id.websearch_webview);
			assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://www.adserver.example/landing/ad1.html"));
			assertNull(shadowOf(web).getJavascriptInterface("CTKJavaScriptHandler"));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
		}
	}

	@Test
	public void landingPageLinksHistoryDialogsPhoneAndDownloads() throws Exception {
		CTWebPageActivity page = landingPage("1212");
		WebView web = (WebView) page.findViewById(R.id.websearch_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		load(web, url, false);
		WebViewClient client = shadowOf(web).getWebViewClient();
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		// a page the user moves to in place fails; back goes back through the history and the page shows again
		load(web, "http://www.adserver.example/landing/ad1-form.html", true);
		shadowOf(web).setCanGoBack(true);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		load(web, url, false);
		assertEquals(View.VISIBLE, shown(page, R.id.webview_container));
		assertEquals(View.VISIBLE, shown(page, R.id.websearch_webview));
		shadowOf(web).setCanGoBack(false);
		// a ctlocal: link loads in place without its prefix
		assertTrue(client.shouldOverrideUrlLoading(web, "ctlocal:file:///android_asset/a.html"));
		assertEquals("file:///android_asset/a.html", shadowOf(web).getLastLoadedUrl());
		// JavaScript dialogs: OK confirms, a dismissal cancels, a prompt answers with the typed text
		List<String> results = new ArrayList<String>();
		chrome.onJsAlert(web, url, "欢迎", new JsResult(r -> results.add("alert " + r.getResult())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		JsResult confirm = new JsResult(r -> results.add("confirm " + r.getResult()));
		chrome.onJsConfirm(web, url, "确定吗", confirm);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(confirm).wasCancelled());
		chrome.onJsPrompt(web, url, "号码", "", new JsPromptResult(r -> results.add("prompt " + ((JsPromptResult) r).getStringResult())));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(prompt).getView()).setText("13800138000");
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("alert true", "prompt 13800138000"), results);
		// a tel: link dials; a download goes to another app
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:4008001234"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());
		shadowOf(web).getDownloadListener().onDownloadStart("http://dl.adserver.example/app/ad2.apk", "", "", "application/vnd.android.package-archive", 20);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://dl.adserver.example/app/ad2.apk", view.getDataString());
		// a link opens the next page in the stack, titled with its address; back slides to the first, close finishes
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.adserver.example/landing/more.html"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		ViewPager pager = (ViewPager) page.findViewById(R.id.ViewPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("http://www.adserver.example/landing/more.html",
				((TextView) page.findViewById(R.id.titlebar_text)).getText().toString());
		page.findViewById(R.id.titlebar_back).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertFalse(page.isFinishing());
		page.findViewById(R.id.titlebar_back_close).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void downloadAdIsConfirmedDownloadedInstalledAndReported() throws Exception {
		AdExample ad = banner("1213");
		ViewFlipper flipper = (ViewFlipper) ad.banner.getChildAt(1);
		assertTrue(run(() -> flipper.getDisplayedChild() == 1)); // ad2, a download, after ad1's 6 s turn
		tap(ad.banner);
		// on mobile data the user confirms first, on the example's screen; a first No leaves it to a later tap
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		tap(ad.banner);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		assertEquals("下载可能产生流量", shadowOf(confirm).getMessage().toString());
		assertEquals(ad, ((ContextWrapper) confirm.getContext()).getBaseContext());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(run(() -> StandIns.count("/ad/transform") == 1 && StandIns.count("eventid=1") == 1));
		// the download may use the mobile data the user agreed to
		Application app = RuntimeEnvironment.getApplication();
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor all = dm.query(new DownloadManager.Query());
		assertEquals(1, all.getCount());
		all.moveToFirst();
		long id = all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID));
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
		assertTrue(request.getUri().toString().startsWith("http://dl.adserver.example/app/ad2.apk?adid=ad2&x="));
		assertTrue((request.getAllowedNetworkTypes() & DownloadManager.Request.NETWORK_MOBILE) != 0);
		// the system downloads the file from the server and tells the app it is done
		File file = new File(request.getDestination().getPath());
		file.getParentFile().mkdirs();
		try (InputStream in = new URL(request.getUri().toString()).openStream()) {
			Files.copy(in, file.toPath());
		}
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, StandIns.count("GET dl.adserver.example/app/ad2.apk"));
		NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(file.getName(), shadowOf(notes).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// the user installs it: the system adds the package and tells the apps; the app is launched
		install(app, "com.example.lifehelper");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", "com.example.lifehelper", null)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.example.lifehelper", shadowOf(app).getNextStartedActivity().getPackage());
		assertTrue(run(() -> StandIns.count("eventid=2") == 1 && StandIns.count("eventid=3") == 1));
		assertTrue(StandIns.server.requests.stream().filter(r -> r.contains("eventid=")).allMatch(
				r -> r.contains("ws2.ads.example/ad/transform") && r.contains("adid=ad2") && r.contains("type=2")));
		// a later install of another app is none of the ad's business
		install(app, "com.example.other");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", "com.example.other", null)));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		StandIns.settle(300);
		assertEquals(1, StandIns.count("eventid=2"));
	}

	/** Installs a package with a launcher activity, as the package installer would. */
	private static void install(Application app, String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
	}
}
