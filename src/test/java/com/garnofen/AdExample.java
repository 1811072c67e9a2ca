/*
 * Builds one vertical screen of three ad views and initializes the ad library before any of them
 * is created. Each view is passed through show, which picks its slot, attaches the host activity
 * and a listener, and starts it. Every listener callback becomes one line in reports, tagged with
 * the ad's name, so a test can read the order of events. onDismissed also hides the dismissed
 * view.
 */
package com.garnofen;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.daltedex.adservice.ads.AdManager;
import com.daltedex.adservice.ads.ISplashAdStateListener;
import com.daltedex.adservice.ads.view.AbsAdLayout;
import com.daltedex.adservice.ads.view.BannerAdView;
import com.daltedex.adservice.ads.view.FeedsAdView;
import com.daltedex.adservice.ads.view.SplashAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad library's example (README): an app's screen that initializes the library and shows a banner, a splash and
 * a feeds ad, each on its slot (intent extras banner/splash/feeds override the slots), printing what their listeners
 * report. The splash is hidden once it is dismissed, as an app would.
 */
public class AdExample extends Activity {
	/**
	 * One line per callback, in arrival order, such as splash onClick; public so tests can read
	 * it.
	 */
	public final List<String> reports = new ArrayList<String>();
	public BannerAdView banner;
	public SplashAdView splash;
	public FeedsAdView feeds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdManager.initialize(getApplicationContext());
		LinearLayout screen = new LinearLayout(this);
		screen.setOrientation(LinearLayout.VERTICAL);
		screen.setBackgroundColor(Color.WHITE);

		banner = new BannerAdView(this);
		// Banner and splash get fixed heights of 100 and 160 pixels; the feeds view, with height 0
		// and weight 1, takes the rest of the screen.
		screen.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
		splash = new SplashAdView(this);
		screen.addView(splash, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 160));
		feeds = new FeedsAdView(this);
		// The location is given to the feeds ad before show is called.
		feeds.setAddress("北京", "海淀区中关村", 116.31f, 39.98f);
		screen.addView(feeds, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(screen);

		show(banner, "banner", "1001");
		show(splash, "splash", "1002");
		show(feeds, "feeds", "1003");
	}

	private void show(AbsAdLayout ad, String name, String slot) {
		String extra = getIntent().getStringExtra(name);
		// An intent extra named after the ad overrides its default slot: an extra splash=2002
		// makes the splash use slot 2002.
		ad.setAdId(extra != null ? extra : slot);
		ad.setHostActivity(this);
		// The listener is attached before show, so callbacks raised during show are reported.
		ad.setAdListener(new Listener(ad, name));
		ad.show();
	}

	void report(String line) {
		reports.add(line);
		System.out.println("ad " + line);
	}

	/**
	 * One listener per ad that tags each report with that ad's name; the same splash listener type
	 * serves all three views.
	 */
	private class Listener implements ISplashAdStateListener {
		final View ad;
		final String name;

		Listener(View ad, String name) {
			this.ad = ad;
			this.name = name;
		}

		@Override
		public void onValidShow(int code) {
			report(name + " onValidShow " + code);
		}

		@Override
		public void onReady(int code, int n) {
			report(name + " onReady " + code + " " + n);
		}

		@Override
		public void onShow(int code) {
			report(name + " onShow " + code);
		}

		@Override
		public void onClick() {
			report(name + " onClick");
		}

		@Override
		public void onDismissed() {
			report(name + " onDismissed");
			// GONE removes the dismissed view from the layout, which lets the weighted feeds view
			// grow into its space.
			ad.setVisibility(View.GONE);
		}
	}
}
