/*
 * Changes the user's password in two steps. First the three password fields are checked locally.
 * Then a POST is sent through FormRequestTask, which calls back into postExecute with the server's
 * reply. The new password is kept in a field between the two steps so that postExecute can store
 * it in Common.iPassword and persist it once the server reports success.
 */
package com.valrotec.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.Common;
import com.valrotec.http.FormRequestTask;
import com.valrotec.http.RequestTaskInterface;
import com.valrotec.utils.MD5;
import com.garnofen.R;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordActivity extends Activity implements RequestTaskInterface
{

	// *****控件*****//
	/** 返回 */
	private View title_btn_back;
	/** 确定 */
	private Button title_btn_ok;
	/** 标题 */
	private TextView mTitleView;
	/** 原密码 */
	private EditText oldPasswordText;
	/** 新密码 */
	private EditText passwordText;
	/** 验证新密码 */
	private EditText passwordText2;
	/**
	 * Prefilled from Common.iMyPhoneNumber. The request sends Common.iMyPhoneNumber rather than
	 * this field's text, so edits here are not submitted.
	 */
	private EditText numberText;

	private String TAG = "ChangePasswordActivity";

	private Handler mHandler;

	private ProgressDialog progressDialog = null;

	private String mOldPWD;
	private String mNewPWD;
	private String mReturnErrMSG;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepassword);
		initView();
		initListener();
	}

	/**
	 * 初始化控件
	 */
	private void initView()
	{
		// 提交
		mSubmit = findViewById(R.id.change_submit);
		mTitleView = (TextView) findViewById(R.id.app_title_center);
		mTitleView.setText(R.string.changepassword_title);
		// 号码
		numberText = (EditText) findViewById(R.id.changepassword_edit0);
		numberText.setText(Common.iMyPhoneNumber);
		// 原密码
		oldPasswordText = (EditText) findViewById(R.id.changepassword_edit1);
		// 新密码
		passwordText = (EditText) findViewById(R.id.changepassword_edit2);
		// 验证密码
		passwordText2 = (EditText) findViewById(R.id.changepassword_edit3);
		// 返回 监听
		title_btn_back = findViewById(R.id.title_btn1);
		title_btn_back.setVisibility(1);
		// 提交 监听
		title_btn_ok = (Button) findViewById(R.id.title_btn4);
		title_btn_ok.setVisibility(1);
		title_btn_ok.setText(R.string.app_ok_tip);

	}

	/**
	 * 初始化监听事件
	 */
	private void initListener()
	{
		title_btn_back.setOnClickListener(new OnChangePasswordClickListener());
		title_btn_ok.setOnClickListener(new OnChangePasswordClickListener());
		// The title-bar confirm button is hidden after getting its listener, so submission goes
		// through mSubmit.
		title_btn_ok.setVisibility(View.GONE);
		mSubmit.setOnClickListener(new OnChangePasswordClickListener());
	}

	View mSubmit;// 提交

	/**
	 * 按钮点击事件监听回调函数
	 */
	private class OnChangePasswordClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			// Only the back and submit ids are handled; any other id, title_btn4 included, matches
			// no case and does nothing.
			switch (v.getId())
			{
			case R.id.title_btn1:// 返回
				finish();
				break;

			case R.id.change_submit:// 提交

				int isConnection = Common.isConnNetWork(ChangePasswordActivity.this);

				// Only a return value of 3 from isConnNetWork lets the change go ahead; every
				// other value shows the no-network toast.
				if (isConnection == 3)
				{
					changepassword();// 修改密码
				}
				else
				{

					Toast.makeText(ChangePasswordActivity.this, R.string.no_network, 3000).show();
				}
				break;
			}
		}
	}

	/**
	 * 修改密码
	 */
	private void changepassword()
	{

		// The checks run in order: old, then new, then confirm, and the first failure shows its
		// toast and stops. Each field must be 1 to 16 characters long, and the new password must
		// equal the confirmation exactly, so "abc" against "abd" stops with changepassword_7.
		mOldPWD = oldPasswordText.getText().toString();
		if (mOldPWD.length() == 0)
		{
			Toast.makeText(this, R.string.changepassword_5, 3000).show();
		}
		else if (mOldPWD.length() > 16)
		{
			Toast.makeText(this, R.string.changepassword_6, 3000).show();
		}
		else
		{
			mNewPWD = passwordText.getText().toString();
			if (mNewPWD.length() == 0)
			{
				Toast.makeText(this, R.string.changepassword_5, Toast.LENGTH_SHORT).show();
			}
			else if (mNewPWD.length() > 16)
			{
				Toast.makeText(getApplicationContext(), R.string.changepassword_6, Toast.LENGTH_SHORT).show();
			}
			else
			{
				String confirmPwd = passwordText2.getText().toString();

				if (confirmPwd.length() == 0)
				{
					Toast.makeText(this, R.string.changepassword_5, 3000).show();
				}
				else if (confirmPwd.length() > 16)
				{
					Toast.makeText(this, R.string.changepassword_6, Toast.LENGTH_SHORT).show();
				}
				else if (!mNewPWD.equals(confirmPwd))
				{
					Toast.makeText(this, R.string.changepassword_7, Toast.LENGTH_SHORT).show();
				}
				else
				{

					submitChangePwd(mOldPWD, mNewPWD);
				}
			}
		}
	}

	/**
	 * 提交修改密码
	 * 
	 * @param pOldPwd
	 *            原密码
	 * @param pNewPwd
	 *            新密码
	 */
	private void submitChangePwd(String pOldPwd, String pNewPwd)
	{
		String title = getString(R.string.app_progress_title);
		String message = getString(R.string.app_progress_tip);

		// Created non-cancelable and then made cancelable, so back can dismiss it while the
		// request is still running.
		progressDialog = ProgressDialog.show(this, title, message, true, false);
		progressDialog.setCancelable(true);
		String url = Common.modifyPath();
		Map<String, Object> requestParamMap = new HashMap<String, Object>();
		requestParamMap.put("softid", Common.iAgentId);// 注册ID
		requestParamMap.put("mobile", Common.iMyPhoneNumber);// 电话号码
		requestParamMap.put("oldpass", pOldPwd);
		requestParamMap.put("newpass", pNewPwd);
		requestParamMap.put("platform", "android");
		requestParamMap.put("multiAgent", Common.iMultiAgent);
		try
		{
			// Signs the phone number, agent id and a fixed suffix. If MD5 throws, the request is
			// still sent, just without an "md5" entry.
			requestParamMap.put("md5", MD5.getMD5(Common.iMyPhoneNumber + Common.iAgentId + "ysw"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// This activity is passed as the callback, so the reply arrives in postExecute.
		new FormRequestTask(this, url, requestParamMap, "POST", this, 0,
				"modipass").execute(url);
		Log.i(TAG, "Modity PWD Url = " + url);
		// only the parameter names, the values hold the passwords
		Log.i(TAG, "MODItu = " + requestParamMap.keySet());
	}

	@Override
	public void postExecute(String pResult, int pRequestType)
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
		// A null or empty reply counts as a failed submission. Otherwise the reply is split on
		// "|". "1|message" shows the message, saves the new password and closes the screen.
		// "0|message" shows the message and stays open. A reply in one piece other than "1" shows
		// nothing.
		if (pResult != null && pResult.length() != 0)
		{
			Log.i(TAG, "return =" + pResult);
			String ret[] = Common.split(pResult, "|");
			if (ret[0] != null && ret[0].equals("1"))
			{
				Toast.makeText(this, ret[1], 3000).show();
				Common.iPassword = mNewPWD;
				Common.saveUserInfo(this);
				finish();
			}
			// 密码不对
			else if (ret.length > 1)
			{
				Toast.makeText(this, ret[1], 2000).show();
			}

		}
		else
		{
			// 提交失败
			Toast.makeText(this, R.string.app_chongzhi_fail, 2000).show();
		}
	}
}
