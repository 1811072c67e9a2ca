/*
 * Shows the about text: cached text for the row keyed by `type` is loaded from the local `msg_db`
 * database and shown at once, then a signed POST is sent through `FormRequestTask`. The reply
 * arrives in `postExecute` as a "|"-separated string. When its first field is "1" and its second
 * is non-empty, the new text replaces the displayed one and is written back to the same row with
 * the cached `version`. Literal backslash-n pairs in stored or received text become real line
 * breaks before display.
 */
package com.valrotec.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrotec.Common;
import com.valrotec.db.DatabaseHelper;
import com.valrotec.http.FormRequestTask;
import com.valrotec.http.RequestTaskInterface;
import com.valrotec.utils.MD5;
import com.garnofen.R;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 关于我们介绍界面
 */
public class AbountIntroActivity extends Activity implements RequestTaskInterface{

	private TextView mTitleView = null;
	private static final String tag = "ChargeInfoActivity";
	private Button title_btn_ok;
	private View title_btn_back;
	private TextView mText = null;
	
	private Handler mHandler;
	private String mInfo;
	private ProgressDialog mProgressDialog;
	private String mReturnErrMSG;
	
	private String introMsg = "";
	private ProgressDialog progressDialog = null;
	/**
	 * Key of the cached row in `DatabaseHelper`; the request in `getMsg` sends the same value as
	 * the literal "5", so changing one needs the other changed too.
	 */
	private int type = 5;
	/**
	 * Stays "1.0" unless `getLocalMsg` finds a cached row; whichever value is held is stored again
	 * alongside new text in `postExecute`.
	 */
	private String version = "1.0";
	private String TAG = "AbountIntroActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		mTitleView = (TextView) findViewById(R.id.app_title_center);
		mTitleView.setText(R.string.app_about);
		mText = (TextView) findViewById(R.id.about_msg);
		// Cached text is shown before the request starts, so the screen has content while the
		// reply is pending or if it never succeeds.
		introMsg = getLocalMsg();
		if(introMsg != null && introMsg.length() > 0){
			mText.setText(introMsg.replace("\\n", "\n"));
		}
		title_btn_back = findViewById(R.id.title_btn1);
		title_btn_back.setVisibility(View.VISIBLE);
		title_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_btn_ok = (Button)findViewById(R.id.title_btn4);
		title_btn_ok.setVisibility(View.VISIBLE);
		title_btn_ok.setText(R.string.app_close_tip);
		title_btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The close button is set up and then hidden, so only the back button can close the
		// screen.
		title_btn_ok.setVisibility(View.GONE);
		getMsg();

	}

	/*
	 * 读取本地存储的数据
	 */
	private String getLocalMsg() {
		// Returns "" when there is no row; as a side effect it overwrites `version` with the
		// cached row's value.
		DatabaseHelper _DatabaseHelper = new DatabaseHelper(this,"msg_db",null,1);
		Cursor _Cursor = _DatabaseHelper.getCursor(type);
		String _string = "";
		if(_Cursor != null && _Cursor.getCount() > 0){
			_Cursor.moveToFirst();
			version = _Cursor.getString(_Cursor.getColumnIndex("version"));
			_string = _Cursor.getString(_Cursor.getColumnIndex("string"));
			_Cursor.close();
			_DatabaseHelper.close();
		}else{
			_Cursor.close();
			_DatabaseHelper.close();
		}
		return _string;
	}
	
	/**
	 * 获取关于我们信息
	 */
	private void getMsg() {
		// Dismissed in `postExecute` when the reply arrives.
		mProgressDialog = ProgressDialog.show(AbountIntroActivity.this,getString(R.string.app_progress_title),getString(R.string.app_progress_tip), true, false);
		mProgressDialog.setCancelable(true);
		String url = Common.getMsgPathNew();
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", Common.iMyPhoneNumber);
		params.put("softid", Common.iAgentId);
		params.put("type", "5");
		params.put("platform", "android");
		params.put("multiAgent", Common.iMultiAgent);
		try {
			// Digest of phone number, "5", agent id and a fixed suffix, joined in that order; if
			// MD5 is unavailable the field is left out and the request is still sent.
			params.put("md5",
					MD5.getMD5(Common.iMyPhoneNumber + "5" + Common.iAgentId + "ysw"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Request code 0 is not examined by `postExecute`, which handles every reply the same way.
		new FormRequestTask(this, url, params, "POST",this,0,"getmsg").execute(url);
		Log.i(TAG, " submitGetMsg send ==== " + params);
		Log.i(TAG, " submitGetMsg url ==== " + url);
	}

	@Override
	public void postExecute(String ret, int requType) {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		if(ret != null){
			Log.i("TAG", "关于我们"+ret);
			String[] temp = Common.split(ret, "|");
			// For example, "1|Line one\\nLine two" shows two lines and is cached; a reply starting
			// with any other first field leaves the cached text on screen.
			if (temp[0].equals("1")&& temp[1].length()!=0) {//需要更新
				mInfo = temp[1];
				if(mInfo != null && mInfo.length() > 0){
					mText.setText(mInfo.replace("\\n", "\n"));
				}
				DatabaseHelper _DatabaseHelper = new DatabaseHelper(this,"msg_db",null,1);
				Cursor _Cursor = _DatabaseHelper.getCursor(type);
				// Updating an existing row, otherwise inserting one, keeps at most one cached row
				// per `type`.
				if(_Cursor != null){
					if(_Cursor.getCount() > 0){
						_DatabaseHelper.update(type,version,mInfo);
					}else{
						_DatabaseHelper.insert(type,version,mInfo);
					}
				}
				_Cursor.close();
				_DatabaseHelper.close();
			}
		}
	}

}
