/*
 * Shows the recommend-a-friend text with the same cache-then-refresh scheme as the charge intro
 * screen, but with cache key and request type 8. onCreate shows the cached text from "msg_db",
 * then getMsg posts a request. Its reply reaches postExecute, which shows the new text and updates
 * or inserts the cache row with the version read earlier. getShareMsg reads a separate cached row,
 * key 10, into the share message and falls back to a string resource when that row's text is
 * empty.
 */
package com.valrotec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrotec.db.DatabaseHelper;
import com.valrotec.http.FormRequestTask;
import com.valrotec.http.RequestTaskInterface;
import com.valrotec.utils.MD5;
import com.garnofen.R;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class CommendActivity extends Activity implements RequestTaskInterface {

	private View title_btn_back;
	private Button title_btn_ok;
	private TextView mTitleView;
	private String SendSmsMsg = "";
	private String mShareContent = "";
	private String introMsg = "";
	private String mInfo;
	private TextView mText;
	private Handler mHandler;
	private ProgressDialog mProgressDialog;
	private ProgressDialog progressDialog = null;
	private String version = "1.0";
	/**
	 * Cache row key; getMsg sends the matching literal "8" as its type, so the two must change
	 * together.
	 */
	private int type = 8;
	private String TAG = "CommendActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commend);
        
		mTitleView = (TextView)findViewById(R.id.app_title_center);
		mTitleView.setText(R.string.app_commend_3);
		mText = (TextView)findViewById(R.id.commend_msg);
    	introMsg = getLocalMsg();
    	if(introMsg != null && introMsg.length()>0){
    		// Turns literal backslash-n pairs in the stored text into real line breaks.
    		mText.setText(introMsg.replace("\\n", "\n"));
    	}
		title_btn_back = findViewById(R.id.title_btn1);
		title_btn_back.setVisibility(1);
		title_btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		title_btn_ok = (Button) findViewById(R.id.title_btn4);
		title_btn_ok.setVisibility(1);
		title_btn_ok.setText(R.string.app_commend_1);
		title_btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(CommendActivity.this,CommendNowActivity.class));
			}
		});
		
		// The OK button is wired to open CommendNowActivity, but this later GONE call leaves it
		// hidden when the screen opens.
		title_btn_ok.setVisibility(View.GONE);
		getMsg();
	}

	//获取推荐好友的短信内容
	 private void getShareMsg(){
			DatabaseHelper _DatabaseHelper = new DatabaseHelper(CommendActivity.this,"msg_db", null, 1);
			// Row 10 holds the share text; an empty string there falls back to
			// R.string.app_commend_5, while a missing row leaves SendSmsMsg at its initial empty
			// value.
			Cursor _Cursor =  _DatabaseHelper.getCursor(10);
			if (_Cursor != null && _Cursor.getCount()>0){
				_Cursor.moveToFirst();
				mShareContent = _Cursor.getString(_Cursor.getColumnIndex("string"));
				if(mShareContent != null && mShareContent.length()>0){
					SendSmsMsg = mShareContent;
				}else{
					SendSmsMsg = CommendActivity.this.getString(R.string.app_commend_5);
				}
				_Cursor.close();
				_DatabaseHelper.close();
			}else{
				_Cursor.close();
				_DatabaseHelper.close();
			}
	 }
	 
	 //缓存
	private String getLocalMsg(){
		DatabaseHelper _DatabaseHelper = new DatabaseHelper(this, "msg_db", null, 1);
		// The cached row also supplies version, which postExecute stores back with the fresh text;
		// without a row the default "1.0" is used.
		Cursor _Cursor = _DatabaseHelper.getCursor(type);
		String _string;
        if (_Cursor != null && _Cursor.getCount()>0) {
        	_Cursor.moveToFirst();
        	this.version = _Cursor.getString(_Cursor.getColumnIndex("version"));
        	_string = _Cursor.getString(_Cursor.getColumnIndex("string"));
        	_Cursor.close();
        	_DatabaseHelper.close();
        }else{
        	_Cursor.close();
    		_DatabaseHelper.close();
    		_string = "";
        }
        return _string;
	}
	 /**
     * 从服务器拿数据
     */
	private void getMsg(){
		 mProgressDialog = ProgressDialog.show(this, getString(R.string.app_progress_title), getString(R.string.app_progress_tip), true, false);
	     mProgressDialog.setCancelable(true);
	     
	     String url = Common.getMsgPathNew();
	     HashMap<String, String> arrayParams = new HashMap<String, String>();
	     arrayParams.put("mobile", Common.iMyPhoneNumber);
         arrayParams.put("softid", Common.iAgentId);
         arrayParams.put("type", "8");
         arrayParams.put("platform", "android");
         arrayParams.put("multiAgent", Common.iMultiAgent);
        try {
			// Digest of the phone number, the type digit, the agent id and a fixed suffix, joined
			// in that order; the digit matches the type parameter above.
			arrayParams.put("md5",MD5.getMD5(Common.iMyPhoneNumber+"8"+Common.iAgentId+"ysw"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	
         // This activity is the callback, so FormRequestTask delivers the reply to postExecute.
         new FormRequestTask(CommendActivity.this, url, arrayParams, "POST", this, 0,"getmsg").execute(url);
 		 Log.i(TAG, " submitGetMsg send ==== " + arrayParams);
 		 Log.i(TAG, " submitGetMsg url ==== " + url);
    }
	
	@Override
	public void postExecute(String ret, int requType) {
		if(mProgressDialog!=null){
			mProgressDialog.dismiss();
		}
		if (ret != null) {
			Log.i("推荐好友",ret);
			// Field 0 is the status and field 1 the text; only status "1" with non-empty text
			// changes the screen and the cache.
			String[] results = Common.split(ret, "|");
			String success = results[0];
			if(success.equals("1") && results[1].length() !=0){
				mInfo = results[1];
				if(mInfo != null && mInfo.length()>0){
					mText.setText(mInfo.replace("\\n", "\n"));
		    	}
				DatabaseHelper _DatabaseHelper = new DatabaseHelper(CommendActivity.this, "msg_db", null, 1);
				Cursor _Cursor = _DatabaseHelper.getCursor(type);
		        // Updates the existing row for type 8, or inserts one when none exists.
		        if (_Cursor != null) {
		        	if(_Cursor.getCount()>0){
		        		_DatabaseHelper.update(type, version, mInfo);
		        	}else{
		        		_DatabaseHelper.insert(type, version, mInfo);
		        	}
		        }
		        _Cursor.close();
		        _DatabaseHelper.close();
			}
		}
	}
}
