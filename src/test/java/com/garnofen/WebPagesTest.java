/*
 * Checks the web-backed screens. Each test saves a logged-in user and opens a screen, then reads
 * the URL its webView1 last loaded through Robolectric's WebView shadow. Back presses go straight
 * to onKeyDown. openFromMore builds VIVOActivity, moves to the more tab, opens MoreActivity and
 * clicks a row of more_list2; it keeps the tab screen in main so tests can check whether that
 * screen finishes too.
 */
package com.garnofen;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valrotec.BrowserActivity;
import com.valrotec.Common;
import com.valrotec.FindsWebViewActivity;
import com.valrotec.HuiYuanCenterActivity;
import com.valrotec.MoreActivity;
import com.valrotec.ToolBoxActivity;
import com.valrotec.VIVOActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.garnofen.StandIns.follow;
import static com.garnofen.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tool box's sites, the member centre and the web shop (home tab, more), the shop tab. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	private VIVOActivity main;

	@Before
	public void setUp() throws Exception {
		StandIns.setUp();
		Common.iMyPhoneNumber = "13800138000";
		Common.iPassword = "123456";
		Common.saveUserInfo(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws Exception {
		StandIns.drain();
	}

	/**
	 * The position is the row of more_list2; 0 opens the tool box, 4 the member centre and 5 the
	 * web shop.
	 */
	private <T extends Activity> T openFromMore(int position, Class<T> target) {
		main = Robolectric.buildActivity(VIVOActivity.class).setup().get();
		main.findViewById(R.id.main_tab_more).performClick();
		main.getLocalActivityManager().getActivity(main.getTabHost().getCurrentTabTag()).findViewById(R.id.account_chongzhi).performClick();
		MoreActivity more = follow(MoreActivity.class);
		ListView lv = (ListView) more.findViewById(R.id.more_list2);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		return follow(target);
	}

	private static String loaded(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadedUrl();
	}

	private static void back(Activity a) {
		// Calls onKeyDown directly so the activity's own back handling runs.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void aToolBoxSiteOpensInTheBrowserScreen() throws Exception {
		ToolBoxActivity toolbox = openFromMore(0, ToolBoxActivity.class);
		toolbox.findViewById(R.id.tt1).performClick();
		BrowserActivity browser = follow(BrowserActivity.class);
		assertEquals("http://www.kuaidi100.com/", loaded(browser));
		back(browser);
		// One back closes the browser screen.
		assertTrue(browser.isFinishing());
	}

	@Test
	public void memberCentreAndTheAppCloseOnASecondBack() throws Exception {
		HuiYuanCenterActivity centre = openFromMore(4, HuiYuanCenterActivity.class);
		assertEquals("http://www.member-portal.example", loaded(centre));
		back(centre);
		// The first back only shows the exit tip and leaves the tab screen running; the second
		// finishes both the centre and main.
		assertEquals(centre.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back(centre);
		assertTrue(main.isFinishing());
		assertTrue(centre.isFinishing());
	}

	@Test
	public void webShopClosesOnASecondBack() throws Exception {
		FindsWebViewActivity shop = openFromMore(5, FindsWebViewActivity.class);
		assertEquals("http://shop.example/", loaded(shop));
		// a download whose address no app opens leaves the shop open
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf((WebView) shop.findViewById(R.id.webView1)).getDownloadListener()
				.onDownloadStart("blob:http://shop.example/1", "", "", "application/octet-stream", 1);
		assertFalse(shop.isFinishing());
		// As with the member centre, the first back does not close the shop, and the second one
		// does.
		back(shop);
		assertFalse(shop.isFinishing());
		back(shop);
		assertTrue(shop.isFinishing());
	}

	@Test
	public void theShopTabShowsTheShopTheServerNames() throws Exception {
		JsonObject settings = StandIns.server.data.getAsJsonObject("settings");
		// The original value is kept so the finally block can put it back.
		String vipurl = settings.get("vipurl").getAsString();
		// vipurl holds a name and a URL joined by @; the name becomes the tab's label and the URL
		// is what that tab loads.
		settings.addProperty("vipurl", "微店@http://shop.example/weidian");
		try {
			main = Robolectric.buildActivity(VIVOActivity.class).setup().get();
			// The shop tab's frame appears only once the settings answer has been handled, hence
			// the wait.
			assertTrue(waitFor(() -> main.findViewById(R.id.flay_weishop).getVisibility() == View.VISIBLE));
			assertEquals("微店", ((TextView) main.findViewById(R.id.main_tab_weishop)).getText().toString());
			main.findViewById(R.id.main_tab_weishop).performClick();
			assertEquals("weishop_tab", main.getTabHost().getCurrentTabTag());
			assertEquals("http://shop.example/weidian", loaded(main.getLocalActivityManager().getActivity(main.getTabHost().getCurrentTabTag())));
		} finally {
			settings.addProperty("vipurl", vipurl);
			// These static Common fields outlive the test and are not touched by the server's
			// reset, so they are cleared here to keep the shop tab from carrying over.
			Common.iWeiShopName = "";
			Common.iWeiShopUrl = "";
		}
	}
}
