package com.garnofen;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.daltedex.adservice.ads.view.FeedsAdView;
import com.daltedex.adservice.web.CTWebPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad library's example against the ad-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdLibraryTest {
	@Before
	public void setUp() throws Exception {
		StandIns.setUp();
		AdExampleStart.newProcess();
	}

	@After
	public void tearDown() throws Exception {
		StandIns.drain();
	}

	/** The example with the slots given (banner, splash, feeds). */
	private static AdExample start(String... slots) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdExample.class);
		for (int i = 0; i < slots.length; i += 2) {
			intent.putExtra(slots[i], slots[i + 1]);
		}
		return AdExampleStart.open(intent);
	}

	/** Runs the main looper with its clock in step with real time until the condition holds (at most 10 s). */
	private static boolean run(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		return condition.getAsBoolean();
	}

	/** Requests that reached the stand-in holding every part. */
	private static long count(String... parts) {
		synchronized (StandIns.server.requests) {
			return StandIns.server.requests.stream().filter(r -> Arrays.stream(parts).allMatch(r::contains)).count();
		}
	}

	private static int indexOf(List<String> requests, String... parts) {
		for (int i = 0; i < requests.size(); i++) {
			if (Arrays.stream(parts).allMatch(requests.get(i)::contains)) {
				return i;
			}
		}
		return -1;
	}

	private static void texts(View v, List<String> out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Drags the list up with a finger, slowly (no fling), until its last row shows, noting the rows' texts. */
	private static void scrollToEnd(RecyclerView list, List<String> seen) throws InterruptedException {
		int end = list.getAdapter().getItemCount() - 1;
		float x = list.getWidth() / 2f, y = list.getHeight() * 0.9f;
		long t = SystemClock.uptimeMillis();
		for (int drag = 0; drag < 20 && lastRow(list) < end; drag++, t += 20000) {
			texts(list, seen);
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 1; i <= 10; i++) {
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, x, y - i * y / 12, 0));
				shadowOf(Looper.getMainLooper()).idle();
				texts(list, seen);
			}
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 12000, MotionEvent.ACTION_UP, x, y - 10 * y / 12, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(lastRow(list) >= end); // a next page may already have come in
	}

	/** The same slow drag, the main looper left alone. */
	private static void dragUp(RecyclerView list) {
		float x = list.getWidth() / 2f, y = list.getHeight() * 0.9f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, x, y - i * y / 12, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 12000, MotionEvent.ACTION_UP, x, y - 10 * y / 12, 0));
	}

	private static int lastRow(RecyclerView list) {
		return ((LinearLayoutManager) list.getLayoutManager()).findLastCompletelyVisibleItemPosition();
	}

	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void bannerShowsServerAdsAndReportsExposureAndClick() throws Exception {
		AdExample ad = start("banner", "1201");
		assertTrue(ad.reports.toString(), run(() -> ad.reports.contains("banner onValidShow 0")));
		assertTrue(ad.reports.contains("banner onReady 1 1"));
		// the flipper holds the two ads the server answered for the slot, their images loaded
		ViewGroup flipper = (ViewGroup) ad.banner.getChildAt(1);
		assertEquals(2, flipper.getChildCount());
		assertEquals(1, count("/ad/sspstat", "type=3", "tu=1201", "rank=1"));

		tap(ad.banner, 40, 40);
		assertTrue(run(() -> count("/monitor/clk {adid=ad1}") == 1 && count("/ad/sspstat", "type=4", "tu=1201") == 1));
		assertTrue(ad.reports.contains("banner onClick"));
		assertEquals(CTWebPageActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// scrolled out and back in, the flipper still turns to the next ad after the first's 6 s
		ad.banner.removeView(flipper);
		ad.banner.addView(flipper, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(1, ((ViewFlipper) flipper).getDisplayedChild());
	}

	@Test
	public void splashCountsDownAndDismisses() throws Exception {
		AdExample ad = start("splash", "1202");
		assertTrue(ad.reports.toString(), run(() -> ad.reports.contains("splash onReady 1 1")));
		List<String> seen = new ArrayList<String>();
		assertTrue(run(() -> {
			texts(ad.splash, seen);
			return seen.contains("3");
		}));
		assertTrue(ad.splash.getVisibility() == View.VISIBLE && !ad.reports.contains("splash onDismissed"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(ad.reports.contains("splash onDismissed"));
		assertEquals(View.GONE, ad.splash.getVisibility());
	}

	@Test
	public void feedsListNewsWithAdsLoadNextPageAndReportImpressions() throws Exception {
		// the server may send more images than a row of three shows
		StandIns.server.data.getAsJsonObject("adserver").getAsJsonArray("news").get(3).getAsJsonObject()
				.getAsJsonArray("img_src").add("http://img.adserver.example/ad/news/n3d.png");
		AdExample ad = start("feeds", "1203");
		assertTrue(ad.reports.toString(), run(() -> ad.reports.contains("feeds onReady 1 2")));
		RecyclerView list = (RecyclerView) ad.feeds.getChildAt(1);
		assertEquals(7, list.getAdapter().getItemCount()); // six news places and the end row
		// a tapped news row opens its article on the landing page
		View row = list.getChildAt(0);
		tap(ad.feeds, row.getLeft() + 10, list.getTop() + row.getTop() + 10);
		Intent article = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CTWebPageActivity.class.getName(), article.getComponent().getClassName());
		assertTrue(article.getStringExtra("EXTRA_URL_STRING").startsWith("http://news.adserver.example/article/n1.html"));
		List<String> seen = new ArrayList<String>();
		texts(list, seen);
		// to the end and on pulling there, the main looper held so the next page can't come in meanwhile: it is asked for once
		for (int drag = 0; drag < 20 && lastRow(list) < list.getAdapter().getItemCount() - 1; drag++) {
			dragUp(list);
			texts(list, seen);
		}
		// the minute timer binds the fully visible rows' times again, the end row among them
		Method refreshTime = FeedsAdView.class.getDeclaredMethod("refreshTime");
		refreshTime.setAccessible(true);
		refreshTime.invoke(ad.feeds);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		dragUp(list);
		dragUp(list);
		assertTrue(run(() -> list.getAdapter().getItemCount() == 13)); // the next page: six more places
		StandIns.settle(300);
		assertEquals(2, count("/news/feeds"));
		scrollToEnd(list, seen);
		// the bottom of the first page brought the session's next news, ads 3 and 4 in its places
		assertTrue(seen.toString(), seen.containsAll(Arrays.asList("本市今日起调整公交线路", "夏季话费充值优惠，充50送20",
				"下载VIVO生活助手，查话费更方便", "地铁新线路将于月底试运行", "新用户专享：国内通话每分钟0.08元", "免费下载天气通，出门早知道")));
		// each ad's exposure once, each news item's monitor once, news dwell reports as rows leave
		assertEquals(4, count("/ad/sspstat", "type=3", "tu=1203"));
		assertEquals(8, count("/monitor/news"));
		assertTrue(count("/news/transform", "closetype=7", "tu=1203") > 0);
	}

	@Test
	public void feedsPageWhoseAdsFailShowsItsNewsWithoutTheEarlierAds() throws Exception {
		AdExample ad = start("feeds", "1204"); // the slot's second ad page fails
		assertTrue(ad.reports.toString(), run(() -> ad.reports.contains("feeds onReady 1 2")));
		RecyclerView list = (RecyclerView) ad.feeds.getChildAt(1);
		scrollToEnd(list, new ArrayList<String>());
		// the next page's four news items come, its two ad places dropped, not filled with the first page's ads
		assertTrue(run(() -> list.getAdapter().getItemCount() == 11));
	}

	@Test
	public void baiduFirstFallsOverToOwnAds() throws Exception {
		AdExample ad = start("banner", "1100");
		assertTrue(ad.reports.toString(), run(() -> ad.reports.contains("banner onReady 1 1")));
		// the control data put Baidu first: its stand-in had no ad, its view was cleared, the slot's own ads followed
		List<String> requests = new ArrayList<String>(StandIns.server.requests);
		int control = indexOf(requests, "/advertise/platform/get", "\"tu\":1100");
		int union = indexOf(requests, "/ad/union", "adslotid=1100");
		assertTrue(requests.toString(), control >= 0 && union > control);
		assertEquals(0, ((ViewGroup) ad.banner.getChildAt(0)).getChildCount());
		assertEquals(2, ((ViewGroup) ad.banner.getChildAt(1)).getChildCount());
	}
}
