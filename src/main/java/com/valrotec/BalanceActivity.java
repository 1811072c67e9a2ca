/*
 * Shows the user's account, phone and balance from Common and refreshes the balance from the
 * server. On creation and on each refresh tap, a network check must return 3 before submitQuery
 * runs. submitQuery shows a progress dialog and posts a form through FormRequestTask. The reply
 * comes back through postExecute, which dismisses the dialog, parses the "|"-separated answer, and
 * updates Common.iBalance and the views. How the balance is shown depends on Common.iBaoyue,
 * iBycontent, iShowMin and iRate.
 */
package com.valrotec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.http.FormRequestTask;
import com.valrotec.http.RequestTaskInterface;
import com.valrotec.utils.MD5;
import com.garnofen.R;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class BalanceActivity extends Activity implements RequestTaskInterface 
{
	private Handler mHandler;
	private String mTime;
	TextView mTitleView;
	private View title_btn_back;
	private Button title_btn_refresh;
	TextView accountView;
	TextView phoneView;
	TextView balanceView;
	TextView validDateView;
	TextView noteView;
	TextView textView6;
	private String mQueryFailMSG;
	private String TAG       = "BalanceActivity";
	ProgressDialog mProgressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance);
		mTitleView = (TextView) findViewById(R.id.app_title_center);
		mTitleView.setText(R.string.balance_title);
		accountView = (TextView)findViewById(R.id.balance_textVew1);
		phoneView = (TextView)findViewById(R.id.balance_textVew2);
		balanceView = (TextView)findViewById(R.id.balance_textVew3);
		validDateView = (TextView)findViewById(R.id.balance_textVew4);
		noteView = (TextView)findViewById(R.id.balance_textVew5);
		phoneView.setText(Common.iMyPhoneNumber);
		accountView.setText(Common.iAccount);
		if(Common.iBaoyue==1){//读取包月标记   1为包月  0为计时
			if(Common.iBycontent==null){
				// In monthly mode, a null package text falls back to the numeric balance;
				// otherwise the package text replaces it.
				balanceView.setText(Common.iBalance);
		 	}else{
		 		balanceView.setText(Common.iBycontent);	
		 	}
			
		}else{
			balanceView.setText(Common.iBalance);
		}
		title_btn_back = this.findViewById(R.id.title_btn1);
		title_btn_back.setVisibility(View.VISIBLE);
		title_btn_back.setOnClickListener(new Button.OnClickListener(){				
		    public void onClick(View v){
		    	BalanceActivity.this.finish();	
		    	}
		});
		title_btn_refresh = (Button) this.findViewById(R.id.title_btn4);
		title_btn_refresh.setVisibility(View.VISIBLE);
		title_btn_refresh.setText(R.string.app_refurbish_tip);
		title_btn_refresh.setOnClickListener(new Button.OnClickListener(){				
		    public void onClick(View v){
		    	// Any result of Common.isConnNetWork other than 3 shows the no_network toast and
		    	// sends nothing.
		    	if(Common.isConnNetWork(BalanceActivity.this)!=3)
				{
					//Not connected to network or a network problem
					// Toast our error message
					Toast.makeText(BalanceActivity.this,R.string.no_network,3000).show();
				}
				else
				{
					submitQuery();
				}
			}
		});
		if(Common.isConnNetWork(BalanceActivity.this)!=3)
		{
			//Not connected to network or a network problem
			// Toast our error message
			Toast.makeText(BalanceActivity.this,R.string.no_network,3000).show();
		}
		else
		{
			submitQuery();
		}
	}
	  /**
	   * 提交查询请求
	   */
	  private void submitQuery()
	  {
		  // The dialog is created indeterminate and not cancelable, then setCancelable(true) lets
		  // Back dismiss it while the request runs.
		  mProgressDialog = ProgressDialog.show(this,getString(R.string.app_progress_title),getString(R.string.app_progress_tip),true,false);
		  mProgressDialog.setCancelable(true);
		  
		  String _Path= Common.queryBalancePath();
		  Map<String, String> _Map= new HashMap<String, String>();
		  _Map.put("mobile",Common.iMyPhoneNumber);
		  _Map.put("account", Common.iAccount);
		  _Map.put("softid", Common.iAgentId);
		  _Map.put("platform", "android");
		  _Map.put("multiAgent", Common.iMultiAgent);
			try {
				// The signature is the MD5 of phone, agent id and a fixed suffix. If the algorithm
				// is unavailable, "md5" is left out of the form and the request is still sent.
				_Map.put("md5",MD5.getMD5(Common.iMyPhoneNumber + Common.iAgentId
						+ "ysw"));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		  // Sends the form by POST with request type 0. The reply arrives in postExecute on this
		  // activity.
		  new FormRequestTask(this,_Path,_Map,"POST",this,0,"balance").execute(_Path);
			
		  Log.i(TAG,"send = "+_Map);
		  Log.i(TAG,"send url = "+_Path);
	  }


	///结果处理
	@Override
	public void postExecute(String _ResponseValue, int request_type) {
		// The progress dialog is dismissed before the reply is inspected, so every outcome below
		// runs without it.
		if(mProgressDialog!=null){
			mProgressDialog.dismiss();
		}
		if (_ResponseValue == null) {
			Toast.makeText(this,R.string.balance_18,3000).show();
		} else {
			Log.i(TAG, "query return = " + _ResponseValue);
			String[] _Values = Common.split(_ResponseValue, "|");
			// Success needs at least three fields and status "1". Field 1 becomes the stored
			// balance and field 2 the valid-date text; for example, "1|25.5|x" saves balance 25.5
			// and shows "x" as the date.
			if (_Values.length >= 3 && _Values[0].equals("1")) {
				
				Common.iBalance = _Values[1];
				Common.saveUserInfo(this);
				if(Common.iBaoyue == 1){
					// In monthly mode, package text longer than one character is shown; otherwise
					// the refreshed balance is shown.
					if(Common.iBycontent.length()>1){
						balanceView.setText(Common.iBycontent);
				 	}else{
				 		balanceView.setText(Common.iBalance);	
				 	}
				}else{
					if(Common.iShowMin !=1){
						balanceView.setText(Common.iBalance+"元");
					}else{
						// Minute display divides the balance by Common.iRate and truncates to int.
						// A balance of "25.5" with a rate of 0.5 shows "51分钟". A non-numeric
						// balance makes Float.valueOf throw NumberFormatException.
						float mfloat = Float.valueOf(Common.iBalance);
						mfloat = mfloat/Common.iRate;
						int mInt = new Float(mfloat).intValue();
						balanceView.setText(String.valueOf(mInt)+"分钟");
					}
					
				}
				validDateView.setText(_Values[2]);
				Toast.makeText(this,R.string.balance_17,3000).show();
			} else if (_Values.length >= 2 && _Values[0].equals("0")) {
				Toast.makeText(this, R.string.balance_18, 2000).show();

				Toast.makeText(this, _Values[1], 3000).show();
			} else {
				// 异常情况
				Toast.makeText(this, R.string.balance_18, 2000).show();

				Toast.makeText(this, _ResponseValue, 3000).show();
			}

		}

	}
}
