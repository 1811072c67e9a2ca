/*
 * Builds three menu lists from parallel arrays: for each group the name, icon and target at the
 * same index form one row. The three arrays of a group must therefore keep the same length and
 * order. createListView turns names and icons into SimpleAdapter rows and starts the tapped row's
 * target activity. The title button just closes the page.
 */
package com.valrotec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.setting.AbountIntroActivity;
import com.valrotec.setting.CallSettingActivity;
import com.valrotec.setting.HelpIntroActivity;
import com.garnofen.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 更多：首页“账户充值”进入，三组列表分别进入账户、服务和设置类的已有页面。
 */
public class MoreActivity extends Activity {

	// 账户：充值、余额查询、最近通话、账户管理、我的
	private int[] menu_name_array1 = { R.string.chongzhi_zhcz, R.string.balance_title, R.string.bar_zjth,
			R.string.more_title_15, R.string.more_title_17 };
	/**
	 * Index i here is the icon for name i above, so entries must be added to both arrays together.
	 */
	private int[] menu_image_array1 = { R.drawable.more_recharge_info, R.drawable.more_balance_inquiry,
			R.drawable.more_calldisp, R.drawable.more_change_accout, R.drawable.more_change_accout1 };
	private Class<?>[] menu_target_array1 = { ChongZhiListActivity.class, BalanceActivity.class,
			LatestActivity.class, AccountManagerActivity.class, MeActivity.class };

	// 服务：百宝箱（more_title_16）、优惠活动、资费说明、推荐好友、会员中心、微商城、代理加盟
	private int[] menu_name_array2 = { R.string.more_title_16, R.string.app_newfavourable_title,
			R.string.app_chargeintro, R.string.app_commend_3, R.string.bar_huiyuan, R.string.weishop_tab,
			R.string.agent_tab };
	private int[] menu_image_array2 = { R.drawable.more_check_list, R.drawable.more_new_info,
			R.drawable.more_tariff, R.drawable.more_share, R.drawable.more_change_accout1, R.drawable.grsc,
			R.drawable.jiameng_zhuce };
	/**
	 * The loop in createListView runs over the names, so a shorter icon array throws while
	 * building the list, and a shorter target array throws when an unmatched row is tapped.
	 */
	private Class<?>[] menu_target_array2 = { ToolBoxActivity.class, NewFavourableActivity.class,
			ChargeIntroActivity.class, CommendActivity.class, HuiYuanCenterActivity.class,
			FindsWebViewActivity.class, AgentActivity.class };

	// 设置：呼叫设置、帮助、关于
	private int[] menu_name_array3 = { R.string.more_hjsz, R.string.app_help, R.string.app_about };
	private int[] menu_image_array3 = { R.drawable.more_bindcall, R.drawable.more_help, R.drawable.more_about };
	private Class<?>[] menu_target_array3 = { CallSettingActivity.class, HelpIntroActivity.class,
			AbountIntroActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		((TextView) findViewById(R.id.app_title_center)).setText(R.string.bar_more);
		findViewById(R.id.title_btn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each call binds one list from the layout to one group of arrays.
		createListView(R.id.more_list1, menu_name_array1, menu_image_array1, menu_target_array1);
		createListView(R.id.more_list2, menu_name_array2, menu_image_array2, menu_target_array2);
		createListView(R.id.more_list3, menu_name_array3, menu_image_array3, menu_target_array3);
	}

	private void createListView(int listId, int[] menuNameArray, int[] imageResourceArray,
			final Class<?>[] targets) {
		// One map per row; the adapter binds key "title" to the row's text view and "img" to its
		// image view.
		ArrayList<HashMap<String, Object>> _ArrayList = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < menuNameArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Names are resolved to text here, while the icon stays a resource id, which
			// SimpleAdapter sets on the ImageView.
			map.put("title", getString(menuNameArray[i]));
			map.put("img", imageResourceArray[i]);
			_ArrayList.add(map);
		}
		// The layout must declare these lists as CornerListView or the cast fails.
		CornerListView listView = (CornerListView) findViewById(listId);
		listView.setAdapter(new SimpleAdapter(this, _ArrayList, R.layout.more_list_item,
				new String[] { "title", "img" }, new int[] { R.id.title, R.id.img }));
		// position indexes targets directly, which holds only while the list has no header rows.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 余额查询需要已绑定号码（同首页）
				if (targets[position] == BalanceActivity.class && Common.iMyPhoneNumber.length() == 0) {
					Toast.makeText(MoreActivity.this, R.string.app_tip_bangding, 3000).show();
					return;
				}
				// Every other entry opens its activity with no extras.
				startActivity(new Intent(MoreActivity.this, targets[position]));
			}
		});
	}
}
