/*
 * Shows an introduction text for message type 7, first from a local database cache and then
 * refreshed from the server. onCreate fills the text view from getLocalMsg, which also loads the
 * cached version string, then calls getMsg to post a signed form request. FormRequestTask calls
 * back postExecute, which dismisses the progress dialog, shows the new text and writes it into the
 * cache row for the same type, reusing the version read earlier. The type field keys the database
 * reads and writes, while the request sends the literal "7".
 */
package com.valrotec;

import android.app.Activity;
import android.app.ProgressDialog;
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
import java.util.Map;

public class NewFavourableActivity extends Activity implements RequestTaskInterface {
	private TextView mText, mTitleView;
	private String introMsg = "";

	private ProgressDialog progressDialog = null;
	/**
	 * mInfo keeps the last text received from the server, stored raw with its escaped line breaks.
	 */
	private String mInfo = "", mReturnMSG;
	/**
	 * Starts as "1.0" and is replaced by the cached version when a row exists; postExecute writes
	 * it back unchanged.
	 */
	private String version = "1.0";
	/**
	 * Selects the cache row; getLocalMsg and postExecute both look up by this value.
	 */
	private int type = 7;// 介绍信息

	private Button title_btn_ok;

	private View title_btn_back;
	private Handler mHandler;
	private String TAG = "NewFavourableActivity";

	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newfavourable);
		mTitleView = (TextView) findViewById(R.id.app_title_center);
		mTitleView.setText(R.string.app_newfavourable_title);
		mText = (TextView) findViewById(R.id.newfavourable_msg);
		// 从本地数据库获取信息
		introMsg = getLocalMsg();
		if (introMsg != null && introMsg.length() > 0) {
			// The stored text holds line breaks as a backslash followed by n, so "a\\nb" is shown
			// as two lines.
			mText.setText(introMsg.replace("\\n", "\n"));
		}
		
		title_btn_back = findViewById(R.id.title_btn1);
		title_btn_back.setVisibility(1);
		title_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title_btn_ok = (Button) findViewById(R.id.title_btn4);
		title_btn_ok.setVisibility(1);
		title_btn_ok.setText(R.string.app_close_tip);
		
		title_btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The close button is set up and then hidden, so only the back button finishes this
		// screen.
		title_btn_ok.setVisibility(View.GONE);
		
		// 从网络获取信息
		getMsg();
	}

	private String getLocalMsg() {
		String s = null;
		DatabaseHelper dbHelper = new DatabaseHelper(NewFavourableActivity.this, "msg_db",
				null, 1);
		// Only the first row for the type is read, from the columns "version" and "string".
		Cursor cursor = dbHelper.getCursor(type);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			version = cursor.getString(cursor.getColumnIndex("version"));
			s = cursor.getString(cursor.getColumnIndex("string"));
			cursor.close();
			dbHelper.close();
		} else {
			cursor.close();
			dbHelper.close();
		}
		return s;
	}
	private void getMsg() {

		mProgressDialog = ProgressDialog.show(this, getString(R.string.app_progress_title),
				getString(R.string.app_progress_tip), true, false);
		// The dialog is created non-cancelable and then made cancelable, so the back key can
		// dismiss it while the request runs.
		mProgressDialog.setCancelable(true);
		
		String url = Common.getMsgPathNew();
		Map<String, String> send = new HashMap<String, String>();
		send.put("mobile", Common.iMyPhoneNumber);
		send.put("softid", Common.iAgentId);
		send.put("type", "7");
		send.put("platform", "android");
		send.put("multiAgent",Common.iMultiAgent);

		/* 添加MD5 */
		String tmpStr = "";
		try	{
			// The digest covers the phone number, the literal type "7", the agent id and a fixed
			// suffix, in that order; if MD5 is unavailable, the request is still sent without an
			// md5 field.
			tmpStr = MD5.getMD5(Common.iMyPhoneNumber + "7" + Common.iAgentId + "ysw");
			send.put("md5", tmpStr);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Request type 0 and the tag "getmsg" go with the call; the reply comes back through
		// postExecute, which ignores requestType.
		new FormRequestTask(this, url, send, "POST", this, 0, "getmsg").execute(new String[] { url });

	    Log.i(TAG, " submitGetMsg send ==== " + send);
	    Log.i(TAG, " submitGetMsg url ==== " + url);
		
	}

	@Override
	public void postExecute(String result, int requestType) {
		if(mProgressDialog!=null)
		{
			mProgressDialog.dismiss();
		}
		if (result != null) {
			Log.i("NewFavourable", result);
			// The reply is pipe-separated: field 0 equal to "1" means success and field 1 carries
			// the text, so "1|Hi\\nthere" shows two lines and caches "Hi\\nthere" as is.
			String tmp[] = Common.split(result, "|");
			if (tmp[0].equals("1")) {
				if (tmp[1].length() != 0) {
					mInfo = tmp[1];
					if (mInfo != null && mInfo.length() > 0) {
						mText.setText(mInfo.replace("\\n", "\n"));// 获取信息并显示
					}
					DatabaseHelper dbHelper = new DatabaseHelper(NewFavourableActivity.this,
							"msg_db", null, 1);
					Cursor cursor = dbHelper.getCursor(type);
					if (cursor != null) {
						// An existing row is updated and otherwise one is inserted, which keeps a
						// single cached row per type.
						if (cursor.getCount() > 0)

						{
							dbHelper.update(type, version, mInfo);
							Log.i("newFAV", "update");
						} else {
							dbHelper.insert(type, version, mInfo);
							Log.i("newFAV", "insert");
						}
					}
					cursor.close();
					dbHelper.close();
				}

			}

		}

	}

}
