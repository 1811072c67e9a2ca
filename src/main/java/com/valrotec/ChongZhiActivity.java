/*
 * Collects a recharge card's number, password and amount, checks them, and posts them with the
 * bound account to the server. The card type and title come from the "KEY" bundle set by the
 * caller. The type decides the intro text, whether the amount is fixed, which amounts are allowed
 * and whether the second-agent field is sent. onCreate must run initVariable before initView and
 * hideAmount, since both read the type or intro it sets. The server's reply reaches postExecute,
 * which on success stores the returned certificate number in Common and saves the user info.
 */
package com.valrotec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.http.FormRequestTask;
import com.valrotec.http.RequestTaskInterface;
import com.valrotec.utils.MD5;
import com.garnofen.R;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * 各类充值卡充值，按传入的卡类型配置，本类通用
 *
 * 类型1、2的充值数额：30、50、100
 */

public class ChongZhiActivity extends Activity implements RequestTaskInterface {
	private String TAG = "ChongZhiActivity";
	/**
	 * Overwritten from the bundle in initVariable; Bundle.getInt returns 0 when TYPE is absent,
	 * which matches none of the types 1 to 4.
	 */
	private int miType = 10;		//卡类型
	private EditText metCardNumber;
	private EditText metCardPassword;
	private EditText metChongZhiAmount;
	private EditText metCert;			//证书
	private TextView mtvPhoneNumber;
	private TextView mtvChongZhiTip,mTitleView,mtvCert;
	private ProgressDialog mProgressDialog=null;
	private String mChongZhiFailMSG;
	private String mCardIntro;		//卡介绍说明
	private String mCardName;
	private String _CertNumber;
	private View mSubmit,mbtnBack;
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chongzhi);
		initVariable();
		initView();
		initListener();
		hideAmount();
	}
	
	private void initVariable(){
		// The caller must put a Bundle under "KEY" holding TYPE and NAME, as ChongZhiListActivity
		// does.
		Bundle _Bundle = this.getIntent().getBundleExtra("KEY");
		mCardName = _Bundle.getString("NAME");
		miType = _Bundle.getInt("TYPE");
		// Types 1 to 4 each get their own intro string; any other type leaves mCardIntro null, so
		// the tip view shows no text.
		if (miType==1){
			mCardIntro = this.getString(R.string.chongzhi_intro1);
		}else if (miType==2){
			mCardIntro = this.getString(R.string.chongzhi_intro2);
		}else if (miType==4){
			mCardIntro = this.getString(R.string.chongzhi_intro4);
		}else if (miType==3){
			mCardIntro = this.getString(R.string.chongzhi_intro3);
		}
	}
	
	/**
	 * 初始化view
	 */
	private void initView(){
		mSubmit = this.findViewById(R.id.recharge_submit);
		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chongZhi();
			}
		});
		mtvPhoneNumber = (TextView) findViewById(R.id.czs1_tip1);
		mtvPhoneNumber.setText(getString(R.string.app_telephone_tip)+Common.iMyPhoneNumber);
		metCardNumber = (EditText) findViewById(R.id.czs1_edit1);
		metCardPassword = (EditText) findViewById(R.id.czs1_edit2);
		metChongZhiAmount = (EditText) findViewById(R.id.czs1_edit3);
		metCert = (EditText)findViewById(R.id.czs1_cert_edit);
		// Prefills the certificate box only with a non-empty, numeric stored value, such as the
		// one postExecute saves after a successful recharge.
		if(Common.iCertification.length()!=0&&Common.isNumeric(Common.iCertification)){
			metCert.setText(Common.iCertification);
		}
		mtvCert = (TextView)findViewById(R.id.czs1_cert_tip);
		mTitleView = (TextView) findViewById(R.id.app_title_center);
		mTitleView.setText(mCardName);
		mbtnBack = this.findViewById(R.id.title_btn1);
		mbtnBack.setVisibility(View.VISIBLE);
		mtvChongZhiTip = (TextView) this.findViewById(R.id.czs1_tip2);
		mtvChongZhiTip.setText(mCardIntro);
	}

	/**
	 * 根据充值卡类型，隐藏充值金额编辑框
	 */
	private void hideAmount(){
		// Type 3 cards have a fixed amount of 5, written into the hidden field so that chongZhi's
		// empty-amount check passes and 5 is sent.
		if (miType==3){		//金额固定，不需要用户输入
			metChongZhiAmount.setText("5");
			metChongZhiAmount.setVisibility(View.GONE);
		}
	}

	private void initListener(){
		mbtnBack.setOnClickListener(new OnChongZhiClickListener());
	}
	
	/**
	 * 点击提交按钮
	 */
	private void chongZhi(){
        // Checks run in order and stop at the first failure with a toast: bound phone number,
        // account, card number, password, non-empty amount, then the allowed amounts.
        if(null!=Common.iMyPhoneNumber&&Common.iMyPhoneNumber.length()!=0){
        	if(Common.iAccount.length()!=0){
        		_CertNumber = metCert.getText().toString();
                String _CardNumber = metCardNumber.getText().toString();
                if (0 == _CardNumber.length()) {
                     Toast.makeText(ChongZhiActivity.this, this.getString(R.string.chongzhi_4), 3000).show();
                }else{
                	String _Password = metCardPassword.getText().toString();
                	if (0 == _Password.length()) {
                		Toast.makeText(getApplicationContext(), this.getString(R.string.chongzhi_5),3000).show();
                	}else{
                		String _Amount = metChongZhiAmount.getText().toString();
                		if (0 == _Amount.length()) {
                			Toast.makeText(ChongZhiActivity.this, this.getString(R.string.chongzhi_6), 3000).show();
                		}else{
                			// Only types 1 and 2 are limited to 30, 50 or 100; for example, type 1
                			// with "40" is refused, while type 4 accepts any non-empty amount.
                			if((miType == 1||miType == 2)&&!(_Amount.equals("30")||_Amount.equals("50")||_Amount.equals("100"))){
                				Toast.makeText(ChongZhiActivity.this, this.getString(R.string.app_chongzhi_351), 3000).show();
		    			     }else{
		    			    	 // The second-agent value is sent only for type 3 when
		    			    	 // Common.iSecondAgent is "1"; in every other case agentAd is
		    			    	 // null.
		    			    	 if (miType==3&&Common.iSecondAgent.equals("1")){
		    			    		 submitChongzhi(_CardNumber, _Password, _Amount, null,Common.iSecondAgent);
		    			    	 }else{
		    			    		 submitChongzhi(_CardNumber, _Password, _Amount, null,null);
		    			    	 }
		    			     }
                		}
                	}
                }
        	}else{
        		Toast.makeText(ChongZhiActivity.this, this.getString(R.string.app_tip_bangding), 3000).show();
        	}
        }else{
        	Toast.makeText(ChongZhiActivity.this, this.getString(R.string.app_tip_bangding), 3000).show();
        }
	}
	
	private class OnChongZhiClickListener implements View.OnClickListener {
		public OnChongZhiClickListener() {
		}
		public void onClick(View view) {
			 // Only the back button is registered with this listener, and it closes the activity;
			 // other ids fall through to the default branch.
			 switch (view.getId()) {
			 case R.id.title_btn1:
				 ChongZhiActivity.this.finish();
				 break;
			 default:
				 break;
			 }
		}
	}

	/**
	 * 提交充值卡信息到后台
	 * 存在证书编号，服务器端会传来
	 * @param pCertNumber   证书编号
	 */
	private void submitChongzhi(String pCardNumber,String pCardPassword,String pAmount,String pCertNumber,String pSecondAgent){
	    mProgressDialog = ProgressDialog.show(ChongZhiActivity.this, this.getString(R.string.app_progress_title), this.getString(R.string.app_progress_tip), true, false);
	    mProgressDialog.setCancelable(true); 
	    String url = Common.chongZhiPathNew();
	    HashMap<String, String> arrayParams = new HashMap<String, String>();
	    arrayParams.put("account",Common.iAccount);
        arrayParams.put("password", pCardPassword);
        arrayParams.put("pin", pCardNumber);
        arrayParams.put("softid", Common.iAgentId);
        arrayParams.put("platform", "android");
        toString();
        arrayParams.put("type", miType+"");
        arrayParams.put("money", pAmount);
        // Both calls in chongZhi pass null here, so cert is put as null rather than the text read
        // into _CertNumber.
        arrayParams.put("cert",pCertNumber);
        arrayParams.put("mobile", Common.iMyPhoneNumber);
        arrayParams.put("agentAd",pSecondAgent);
        arrayParams.put("multiAgent", Common.iMultiAgent);
        try {
			// The md5 field digests the account, agent id, card password and a fixed suffix,
			// joined in that order; on NoSuchAlgorithmException the request goes out without it.
			arrayParams.put("md5",MD5.getMD5(Common.iAccount+Common.iAgentId+pCardPassword+"ysw"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
        // Request code 0 and the tag go to FormRequestTask, which reports back through
        // postExecute.
        new FormRequestTask(ChongZhiActivity.this, url, arrayParams, "POST", this, 0,"chongzhi").execute(url);
		Log.i(TAG, "send url = " + url);
	}
		 
	 @Override
	 public void postExecute(String ret, int requestType) {
	    if(mProgressDialog!=null){
	 	   mProgressDialog.dismiss();
	    } 
	    // A null or empty reply counts as failure and gets the generic fail toast.
	    if (ret != null &&ret.length() != 0 ) {
	 		Log.i(TAG, "chongzhi = " + ret);
	 		String[] results = Common.split(ret, "|");
	 		String success = results[0];
	 		// On status "1", field 6 of the "|"-separated reply holds the certificate number; it
	 		// is stored in Common and saved, so initView can prefill it next time.
	 		if (success != null && success.equals("1")) {
	 			Toast.makeText(ChongZhiActivity.this, R.string.app_chongzhi_success, 3000).show();
	 			Common.iCertification = results[6];		//[6]证书号
	 			Log.i(TAG, "证书号："+results[6]);
				Common.saveUserInfo(ChongZhiActivity.this);
	 		} else if(results.length >=2){
	 			Toast.makeText(ChongZhiActivity.this, results[1], 3000).show();
	 		}
	 	}else{
	 		//当充值反馈信息为空
	 		Toast.makeText(ChongZhiActivity.this, R.string.app_chongzhi_fail, 2000).show();
	 	}
	 }

	 @Override
	protected void onResume() {
		super.onResume();
		// Re-reads Common.iMyPhoneNumber each time the activity returns to the foreground, so a
		// number changed elsewhere in the meantime is shown.
		mtvPhoneNumber.setText(getString(R.string.app_telephone_tip)+Common.iMyPhoneNumber);
	}
}
