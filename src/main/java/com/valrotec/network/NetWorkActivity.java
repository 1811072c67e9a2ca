/*
 * Checks the connection in onResume, which runs on first display and again on return from the
 * system settings screens. This lets the page close itself as soon as a network is up. Two buttons
 * open system settings screens, and the close button ends the page without a connection.
 */
package com.valrotec.network;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.valrotec.Common;
import com.garnofen.R;

/**
 * 无网络提示页（拨号页离线时 startActivityForResult(..., 1) 打开）：显示网络状态，
 * 可进入系统的 WLAN 或移动网络设置；联网后以 RESULT_OK 关闭，点关闭以 RESULT_CANCELED 关闭。
 */
public class NetWorkActivity extends Activity implements View.OnClickListener {

	private TextView mtvType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_network);
		mtvType = (TextView) findViewById(R.id.text_type);
		findViewById(R.id.switch_wifi).setOnClickListener(this);
		findViewById(R.id.switch_liuliang).setOnClickListener(this);
		findViewById(R.id.but_close).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从系统设置回来时刷新状态，已联网则关闭本页
		switch (Common.isConnNetWork(this)) {
		case 3:
			mtvType.setText(R.string.network_connected);
			setResult(RESULT_OK);
			finish();
			break;
		case 2:
			mtvType.setText(R.string.network_connecting);
			break;
		default:
			mtvType.setText(R.string.network_no_connect);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_wifi:
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			break;
		case R.id.switch_liuliang:
			// The mobile button opens the data roaming settings screen.
			startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
			break;
		case R.id.but_close:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}
}
