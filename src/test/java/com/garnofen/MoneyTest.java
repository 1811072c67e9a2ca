/*
 * Checks the balance, card recharge and data-plan screens end to end under Robolectric against
 * StandIns.server. Assertions cover both the screen texts and the account JSON that the server
 * keeps for the saved phone number. start saves a bound user into Common, builds VIVOActivity and
 * waits for its update request; tab switches the tab host by its radio button, and follow opens
 * each screen a click starts. setUp resets the server before every test, so a test may change its
 * cards, settings or account before calling start and the app will see the change.
 */
package com.garnofen;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valrotec.BalanceActivity;
import com.valrotec.ChongZhiActivity;
import com.valrotec.ChongZhiListActivity;
import com.valrotec.Common;
import com.valrotec.FlowRechargeActivity;
import com.valrotec.MoreActivity;
import com.valrotec.VIVOActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.garnofen.StandIns.count;
import static com.garnofen.StandIns.follow;
import static com.garnofen.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Balance, recharge and data plans, from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		StandIns.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		StandIns.drain();
	}

	/** Starts the app as the bound user of 13800138000 and waits for its start requests. */
	private VIVOActivity start() throws Exception {
		// Saved before VIVOActivity is built, because the app reads the stored user while
		// starting.
		Common.iMyPhoneNumber = "13800138000";
		Common.iPassword = "123456";
		Common.iAccount = "80001";
		Common.saveUserInfo(app);
		VIVOActivity main = Robolectric.buildActivity(VIVOActivity.class).setup().get();
		// The update request is taken as the sign that the start requests have gone out.
		assertTrue(waitFor(() -> count("/update.php") > 0));
		return main;
	}

	/**
	 * Returns the activity started for the given tag, or null if the click started none for it.
	 */
	private static Activity tab(VIVOActivity main, int radio, String tag) {
		((RadioButton) main.findViewById(radio)).performClick();
		return main.getLocalActivityManager().getActivity(tag);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * A fresh row from getView with a null convertView is passed as the clicked view.
	 */
	private static void clickRow(Activity a, int listId, int position) {
		ListView list = a.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private JsonObject account() {
		return StandIns.server.accounts.get("13800138000");
	}

	/**
	 * Only the latest toast is compared, so a wait on this passes as soon as the expected message
	 * is the newest one.
	 */
	private static boolean toasted(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void balanceShownIsTheServers() throws Exception {
		// Set before start so that the first balance query already returns it.
		account().addProperty("balance", "12.50");
		VIVOActivity main = start();
		tab(main, R.id.main_tab_more, "more_tab").findViewById(R.id.home_scanning).performClick();
		BalanceActivity balance = follow(BalanceActivity.class);
		// The screen appends the currency sign to the server's balance string, giving "12.50元".
		assertTrue(waitFor(() -> text(balance, R.id.balance_textVew3).equals("12.50元")));
		assertEquals(account().get("valid").getAsString(), text(balance, R.id.balance_textVew4));

		// the server's balance changes; refresh shows it
		account().addProperty("balance", "20.00");
		// title_btn4 refreshes, sending a new balance query that picks up the changed value.
		balance.findViewById(R.id.title_btn4).performClick();
		assertTrue(waitFor(() -> text(balance, R.id.balance_textVew3).equals("20.00元")));
	}

	@Test
	public void monthlyPlanShowsItsPlanAtOpeningAndAfterRefresh() throws Exception {
		JsonObject settings = StandIns.server.data.getAsJsonObject("settings");
		// With baoyue at "1", the balance field shows the plan text from bycontent instead of a
		// balance.
		settings.addProperty("baoyue", "1");
		settings.addProperty("bycontent", "包月畅打");
		VIVOActivity main = start();
		tab(main, R.id.main_tab_more, "more_tab").findViewById(R.id.home_scanning).performClick();
		BalanceActivity balance = follow(BalanceActivity.class);
		assertEquals("包月畅打", text(balance, R.id.balance_textVew3));
		// The query count taken before the refresh lets the wait see the refresh's own request.
		long queries = count("/balance.php");
		balance.findViewById(R.id.title_btn4).performClick();
		assertTrue(waitFor(() -> count("/balance.php") > queries));
		// Gives the answer 300 ms to overwrite the field, so the check proves the plan text
		// survives a refresh.
		StandIns.settle(300);
		assertEquals("包月畅打", text(balance, R.id.balance_textVew3));
	}

	@Test
	public void goodCardRaisesBalanceAndSpentCardIsRefused() throws Exception {
		// An unused card worth 50 is added to the server's cards before the app starts.
		JsonObject card = new JsonObject();
		card.addProperty("pin", "1000000101");
		card.addProperty("password", "101101");
		card.addProperty("value", "50");
		card.addProperty("used", false);
		StandIns.server.data.getAsJsonArray("cards").add(card);
		double before = account().get("balance").getAsDouble();

		VIVOActivity main = start();
		tab(main, R.id.main_tab_grsc, "mgrsc_tab").findViewById(R.id.id_find_ly_recharge).performClick();
		ChongZhiActivity recharge = follow(ChongZhiActivity.class);
		// The amount field is hidden when recharge is opened from this tab.
		assertEquals(View.GONE, recharge.findViewById(R.id.czs1_edit3).getVisibility());
		type(recharge, R.id.czs1_edit1, "1000000101");
		type(recharge, R.id.czs1_edit2, "101101");
		recharge.findViewById(R.id.recharge_submit).performClick();
		assertTrue(waitFor(() -> toasted(app.getString(R.string.app_chongzhi_success))));
		// Doubles are compared within 0.001, so a balance of 12.50 must become 62.50 after the
		// card.
		assertEquals(before + 50, account().get("balance").getAsDouble(), 0.001);
		// The cert value the server keeps for the account must have been copied into
		// Common.iCertification.
		assertEquals(account().get("cert").getAsString(), Common.iCertification);

		// the same card again is refused, and the balance stays
		recharge.findViewById(R.id.recharge_submit).performClick();
		assertTrue(waitFor(() -> toasted("该卡已使用")));
		assertEquals(before + 50, account().get("balance").getAsDouble(), 0.001);
	}

	@Test
	public void cardTypeListAndItsAmountRule() throws Exception {
		VIVOActivity main = start();
		tab(main, R.id.main_tab_more, "more_tab").findViewById(R.id.account_chongzhi).performClick();
		MoreActivity more = follow(MoreActivity.class);
		clickRow(more, R.id.more_list1, 0);
		ChongZhiListActivity list = follow(ChongZhiListActivity.class);
		// the server's settings turn on all four card types
		assertEquals(4, ((ListView) list.findViewById(R.id.chongzhi_list)).getAdapter().getCount());
		clickRow(list, R.id.chongzhi_list, 0);
		ChongZhiActivity recharge = follow(ChongZhiActivity.class);
		// Row 0 of the list is card type 1, and the title names it.
		assertEquals(app.getString(R.string.app_chongzhika_1), text(recharge, R.id.app_title_center));

		// type 1 takes only 30, 50 or 100: another amount is stopped before the server; a wrong card fails there
		long asked = count("act=chongzhi");
		type(recharge, R.id.czs1_edit1, "1000000999");
		type(recharge, R.id.czs1_edit2, "999999");
		type(recharge, R.id.czs1_edit3, "20");
		recharge.findViewById(R.id.recharge_submit).performClick();
		// Checked without a wait because the amount rule is applied before any request is sent.
		assertTrue(toasted(app.getString(R.string.app_chongzhi_351)));
		type(recharge, R.id.czs1_edit3, "30");
		recharge.findViewById(R.id.recharge_submit).performClick();
		assertTrue(waitFor(() -> toasted("卡号或密码错误")));
		// Exactly one new request proves that only the amount of 30 reached the server.
		assertEquals(asked + 1, count("act=chongzhi"));
	}

	@Test
	public void dataPackageOfThePhonesCarrierIsListedAndBought() throws Exception {
		// The balance is read before the purchase, to compare against the price afterwards.
		double before = account().get("balance").getAsDouble();
		VIVOActivity main = start();
		Activity find = tab(main, R.id.main_tab_grsc, "mgrsc_tab");
		find.findViewById(R.id.id_find_ly_flowConversion).performClick();
		// 138 is China Mobile's: the carrier lookup says so, and the list asked for is that carrier's
		assertTrue(waitFor(() -> find.findViewById(R.id.fragment_flow_lv) != null
				&& ((ListView) find.findViewById(R.id.fragment_flow_lv)).getAdapter().getCount() == 2));
		// Exactly one list request carries that type parameter, the one for the phone number's
		// carrier.
		assertEquals(1, count("/lyb/tel/list.php {type=0,"));

		ListView list = find.findViewById(R.id.fragment_flow_lv);
		View row = list.getAdapter().getView(0, null, list);
		// Each row shows the plan's name and its price.
		assertEquals("移动30M流量包 5元", ((TextView) row.findViewById(R.id.id_tv_flow_list_item)).getText().toString());
		row.findViewById(R.id.id_tv_flow_list_item).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("中国移动流量包:", ((TextView) dialog.findViewById(R.id.flowcharge_tv_intro_title)).getText().toString());
		dialog.findViewById(R.id.flowcharge_dialog_ok).performClick();
		// The server deducts the 5 shown in the plan name from the balance.
		assertTrue(waitFor(() -> toasted("订购成功：移动30M流量包 5元")));
		assertEquals(before - 5, account().get("balance").getAsDouble(), 0.001);
	}

	@Test
	public void dataCardRechargesOnce() throws Exception {
		// A card that succeeds once must be refused the second time with the "card already used"
		// message.
		VIVOActivity main = start();
		tab(main, R.id.main_tab_grsc, "mgrsc_tab").findViewById(R.id.id_find_ly_flow_recharge).performClick();
		FlowRechargeActivity flow = follow(FlowRechargeActivity.class);
		type(flow, R.id.id_et_card_number, "2000000001");
		type(flow, R.id.id_et_card_pwd, "888888");
		flow.findViewById(R.id.id_bt_recharge).performClick();
		assertTrue(waitFor(() -> toasted("充值成功，500M流量已充入13800138000")));
		flow.findViewById(R.id.id_bt_recharge).performClick();
		assertTrue(waitFor(() -> toasted("该卡已使用")));
	}
}
