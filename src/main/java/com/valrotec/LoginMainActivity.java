/*
 * Both buttons share onClick, which tells them apart by view id. onResume checks Common.iAccount
 * each time the page comes to the front. So returning from BangDingActivity after a successful
 * login moves on to VIVOActivity and closes this page.
 */
package com.valrotec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valrotec.setting.BangDingActivity;
import com.garnofen.R;

/**
 * 注销后的登录页：登录、注册都进入 BangDingActivity（extra "from" 0 登录，1 注册），
 * 登录成功（BangDingActivity 成功后才有的 Common.iAccount）后回到主界面。
 */
public class LoginMainActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_regsit).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Common.iAccount != null && Common.iAccount.length() > 0) {
			startActivity(new Intent(this, VIVOActivity.class));
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		Intent _Intent = new Intent(this, BangDingActivity.class);
		// Any view other than the register button, which here means the login button, sends 0.
		_Intent.putExtra("from", v.getId() == R.id.btn_regsit ? 1 : 0);
		startActivity(_Intent);
	}
}
