/*
 * Recovers a forgotten password with two requests to the same endpoint. The get-code button sends
 * the phone number with an empty auth_code so that the server issues a verification code. The
 * submit button sends the code the user entered to get the password back. The isGetCode flag is
 * set before each request and read in postExecute to tell which reply has arrived: a code reply
 * only shows the server's message, while a recovery reply shows the returned password in a dialog
 * that closes the activity.
 */
package com.valrotec.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.Common;
import com.valrotec.http.FormRequestTask;
import com.valrotec.http.RequestTaskInterface;
import com.valrotec.utils.MD5;
import com.garnofen.R;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class FindPasswordActivity extends Activity implements RequestTaskInterface
{
	// *****控件*****//
	/** 确定 */
	private Button title_btn_ok;
	/** 返回 */
	private ImageButton title_btn_back;
	/** 标题 */
	TextView mTitleView;
	Button btn_GetCode;
	EditText numberText;
	EditText codeText;
	private Button mBtnSubmit;// 提交

	private final int REQUEST_SMS = 1;

	// *****数据*****//
	private String code = "";
	/** 短信下发请求发送计数 */
	private int mSendSMSErrorCount = 0;
	private String m_Code = "";
	private String myPhoneNumber = "";
	String passwordText = "";

	ProgressDialog progressDialog = null;

	private String TAG = "FindPasswordActivity";

	/** 是否获取 验证码 */
	private boolean isGetCode = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpassword);

		// header view
		mTitleView = (TextView) findViewById(R.id.app_title_center);
		mTitleView.setText(R.string.findpassword_1);

		myPhoneNumber = Common.iMyPhoneNumber;
		// 手机号码
		numberText = (EditText) findViewById(R.id.findpassword_edit1);
		numberText.setText(myPhoneNumber);
		// 验证码
		codeText = (EditText) findViewById(R.id.findpassword_edit2);
		btn_GetCode = (Button) findViewById(R.id.findpasswod_code);
		btn_GetCode.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// An empty code marks this as a code request; no connectivity check is made on
				// this path.
				isGetCode = true;
				submitFindPassword("");

			}
		});

		title_btn_back = (ImageButton) findViewById(R.id.title_btn1);
		title_btn_back.setVisibility(1);
		title_btn_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				FindPasswordActivity.this.finish();

			}
		});
		title_btn_ok = (Button) findViewById(R.id.title_btn4);
		// Hidden, but it has the same handler as mBtnSubmit, so both submit the same way.
		title_btn_ok.setVisibility(View.GONE);
		title_btn_ok.setText(R.string.app_ok_tip);
		title_btn_ok.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				int isConnection = Common.isConnNetWork(FindPasswordActivity.this);

				if (isConnection == 3)
				{
					String code = codeText.getText().toString();
					if (TextUtils.isEmpty(code))
					{
						Toast.makeText(FindPasswordActivity.this, "请输入验证码！", 3000).show();
					}
					else
					{
						isGetCode = false;
						submitFindPassword(code);
					}
				}
				else
				{
					Toast.makeText(FindPasswordActivity.this, R.string.no_network, 3000).show();
				}
			}

		});

		mBtnSubmit = (Button) findViewById(R.id.finpwd_submit);
		mBtnSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int isConnection = Common.isConnNetWork(FindPasswordActivity.this);

				// Only 3 from isConnNetWork allows sending, and an empty code is refused here
				// before any request is made.
				if (isConnection == 3)
				{
					String code = codeText.getText().toString();
					if (TextUtils.isEmpty(code))
					{
						Toast.makeText(FindPasswordActivity.this, "请输入验证码！", 3000).show();
					}
					else
					{
						isGetCode = false;
						submitFindPassword(code);
					}
				}
				else
				{
					Toast.makeText(FindPasswordActivity.this, R.string.no_network, 3000).show();
				}
			}
		});
	}

	/**
	 * 提交找回密码
	 * 
	 * @param code
	 *            验证码
	 */
	private void submitFindPassword(String code)
	{
		// The number is read from the field on every call, and an edited number is written into
		// the shared Common.iMyPhoneNumber before sending, which changes the number that other
		// code reads. An empty field stops with a toast and no request.
		myPhoneNumber = numberText.getText().toString();
		if (myPhoneNumber == null || myPhoneNumber.length() == 0)
		{
			String message = getString(R.string.findpassword_12);
			Toast.makeText(this, message, 3000).show();
		}
		else
		{
			String title = getString(R.string.app_progress_title);
			String message = getString(R.string.app_progress_tip);
			Common.iMyPhoneNumber = myPhoneNumber;
			progressDialog = ProgressDialog.show(this, title, message, true, false);
			progressDialog.setCancelable(true);
			String getpwd_Server = Common.getpwdPath();
			Map<String, Object> mps = new HashMap<String, Object>();
			mps.put("mobile", Common.iMyPhoneNumber);// 电话号码
			mps.put("softid", Common.iAgentId);
			mps.put("platform", "android");
			mps.put("auth_code", code);
			mps.put("multiAgent", Common.iMultiAgent);
			try
			{
				// Same signature scheme as the password-change request; if MD5 throws, "md5" is
				// left out and the request is still sent.
				mps.put("md5", MD5.getMD5(Common.iMyPhoneNumber + Common.iAgentId + "ysw"));
			}
			catch (NoSuchAlgorithmException e)
			{

				e.printStackTrace();
			}
			new FormRequestTask(this, getpwd_Server, mps, "POST", this, 0, "getpass").execute(getpwd_Server);
		}
	}

	@Override
	public void postExecute(String pResult, int pRequestType)
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
		// A null reply only dismisses the progress dialog, with no message shown.
		if (pResult != null)
		{
			// the response carries the recovered password, so it is not logged
			Log.i("TAG", "找回密码");
			String ret[] = Common.split(pResult, "|");
			// Success needs "1" as the first piece and a non-empty second piece. During recovery,
			// "1|abc" shows findpassword_9 followed by abc. A reply such as "0|x" or "1|" shows
			// findpassword_10 in either phase.
			if (ret[0].equals("1") && ret[1].length() != 0)
			{
				if (isGetCode)
				{
					Toast.makeText(getApplicationContext(), ret[1], Toast.LENGTH_SHORT).show();
				}
				else
				{
					passwordText = ret[1];
					String title = getString(R.string.app_tip);
					String positive = getString(R.string.app_ok);
					String message = getString(R.string.findpassword_9) + passwordText;

					new AlertDialog.Builder(this).setTitle(title).setMessage(message)
							.setPositiveButton(positive, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int i)
								{
									// The activity closes only from this button, so the password
									// stays on screen until the user confirms it.
									FindPasswordActivity.this.finish();
								}

							}).show();
				}
			}
			else
			{
				String message = getString(R.string.findpassword_10);
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
