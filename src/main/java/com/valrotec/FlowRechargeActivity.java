/*
 * Lets the user redeem a recharge card, identified by card number and password, for the phone
 * number held in Common.iMyPhoneNumber. onCreate takes a synchronous carrier type and starts a
 * background thread that replaces it. The submit button checks that both fields are filled. It
 * then posts mobile, card, pass and an MD5 signature through InterfaceServer while a progress
 * dialog is shown. The reply text is split on a pipe and its second part is shown as a toast.
 */
package com.valrotec;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valrotec.find.CusProgressDialog;
import com.valrotec.http.InterfaceServer;
import com.valrotec.utils.LogUtil;
import com.valrotec.utils.MD5;
import com.valrotec.utils.MobileUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.garnofen.R;

public class FlowRechargeActivity extends Activity implements View.OnClickListener {

	/**
	 * Stays at its default until getMobileTypeTh maps mMobileType to a name.
	 */
	private String mOperator = "未知";
	private int mMobileType = -1;

	/**
	 * Built as a field but started only in onCreate. It overwrites the synchronous mMobileType
	 * from a second lookup.
	 */
	Thread getMobileTypeTh = new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				mMobileType = MobileUtil
						.getMobileTypeByTaoBao(Common.iMyPhoneNumber);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This also runs when the lookup throws, so mOperator is then derived from the value
			// mMobileType already held (the synchronous guess, or -1).
			mOperator = MobileUtil.getMobileTypeByInt(mMobileType);
		}
	});
	private View mBack;
	private EditText mCard;
	private EditText mPwd;
	private View mSubmit;
	private View mTips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_rechager);

		// Synchronous first guess, which the background thread may replace later.
		mMobileType = MobileUtil.getMobileType(Common.iMyPhoneNumber);
		LogUtil.i("MobileType:" + mMobileType);
		getMobileTypeTh.start();
		mBack = findViewById(R.id.title_btn1);
		mBack.setOnClickListener(this);

		mTips = findViewById(R.id.id_ly_flow_tip);
		mTips.setVisibility(View.VISIBLE);

		mCard = (EditText) findViewById(R.id.id_et_card_number);
		mPwd = (EditText) findViewById(R.id.id_et_card_pwd);

		mSubmit = findViewById(R.id.id_bt_recharge);
		mSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only mBack and mSubmit have this listener, so the else branch is always the submit
		// button.
		if (v == mBack) {
			finish();
		} else {
			String mTxtCardNum = mCard.getText().toString();
			String mTxtCardPwd = mPwd.getText().toString();
			// TextUtils.isEmpty checks only for null or zero length, so a field of spaces passes.
			if (TextUtils.isEmpty(mTxtCardPwd) || TextUtils.isEmpty(mTxtCardNum)) {
				toast("请填写卡号和密码");
			} else {
				submitFlowRecharge(mTxtCardNum, mTxtCardPwd);
			}

		}
	}

	private void submitFlowRecharge(String cardNum, String cardPwd) {

		// Dismissed in both onSuccess and onFailure, so every finished request closes it.
		final CusProgressDialog dialog = new CusProgressDialog(this,
				R.style.dialogBase);
		dialog.show();

		String url = "http://203.0.113.10:8008/lyb/tel/cardpay.php";

		String md5 = null;
		try {
			// The phone, card, password and a fixed suffix are concatenated in that order, so
			// changing the order changes the hash.
			md5 = MD5.getMD5(Common.iMyPhoneNumber + cardNum + cardPwd + "SIGN_SALT_PLACEHOLDER");
		} catch (Exception e) {

		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", Common.iMyPhoneNumber);
		params.addBodyParameter("card", cardNum);
		params.addBodyParameter("pass", cardPwd);
		params.addBodyParameter("md5", md5);
		LogUtil.i("cardNum:" + cardNum + "|md5:" + md5);

		RequestCallBack<String> handler = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				LogUtil.i("New Submit onStart...");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				dialog.dismiss();
				LogUtil.i("onSuccess Result:" + responseInfo.result);
				if (responseInfo.result == null) {
					toast("流量充值暂时无法使用");
					return;
				}
				// For example, "0|text" splits into two parts and the toast shows "text".
				String[] str = responseInfo.result.split("\\|");
				// Any reply that splits into one part or into three or more parts shows nothing.
				if (str.length == 2) {
					toast(str[1]);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				// A failure is only logged, and the user sees just the dialog closing.
				LogUtil.w("onFailure :" + msg);
			}
		};
		InterfaceServer.getInstance().requestInterface(params, handler, url);

	}

	private void toast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

}
