/*
 * Shows the help text in two steps. The cached copy in the local msg_db table appears at once,
 * then a signed POST asks the server for the latest text. postExecute is the callback the request
 * task calls with the reply. On a 1|text reply it shows that text and writes it back to the cache
 * with the version that onCreate read. onCreate must therefore read the cache before getMsg runs.
 */
package com.valrotec.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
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
 * 使用帮助：先显示 msg_db 中缓存的帮助文字（类型 3），再向服务器 getmsg 取最新的并存回。
 */
public class HelpIntroActivity extends Activity implements RequestTaskInterface {

	private TextView mText;
	private ProgressDialog mProgressDialog;
	/**
	 * Selects both the cached row and the kind of message asked of the server, and is also part of
	 * the md5 signature.
	 */
	private int type = 3;// 帮助信息
	/**
	 * Stays 1.0 when nothing is cached; otherwise it holds the cached row's version, which
	 * postExecute stores unchanged alongside the new text.
	 */
	private String version = "1.0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		((TextView) findViewById(R.id.app_title_center)).setText(R.string.app_help);
		mText = (TextView) findViewById(R.id.help_msg);
		findViewById(R.id.title_btn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 从本地数据库获取信息
		DatabaseHelper dbHelper = new DatabaseHelper(this, "msg_db", null, 1);
		Cursor cursor = dbHelper.getCursor(type);
		if (cursor.moveToFirst()) {
			version = cursor.getString(cursor.getColumnIndex("version"));
			// The stored text holds literal backslash-n pairs, which are turned into real line
			// breaks before display.
			mText.setText(cursor.getString(cursor.getColumnIndex("string")).replace("\\n", "\n"));
		}
		cursor.close();
		dbHelper.close();

		// 从网络获取信息
		getMsg();
	}

	private void getMsg() {
		mProgressDialog = ProgressDialog.show(this, getString(R.string.app_progress_title),
				getString(R.string.app_progress_tip), true, false);
		// The dialog is created non-cancelable and then made cancelable, so Back can close it
		// while the request keeps running.
		mProgressDialog.setCancelable(true);
		String url = Common.getMsgPathNew();
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", Common.iMyPhoneNumber);
		params.put("softid", Common.iAgentId);
		params.put("type", String.valueOf(type));
		params.put("platform", "android");
		params.put("multiAgent", Common.iMultiAgent);
		try {
			// Signs the MD5 of phone number, type and agent id followed by a fixed suffix, in that
			// order. If MD5 is unavailable, the request goes out without an md5 field.
			params.put("md5", MD5.getMD5(Common.iMyPhoneNumber + type + Common.iAgentId + "ysw"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Passes request code 0 and the tag getmsg; postExecute does not look at requType because
		// this screen sends only one request.
		new FormRequestTask(this, url, params, "POST", this, 0, "getmsg").execute(url);
	}

	@Override
	public void postExecute(String ret, int requType) {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		// A null reply leaves the cached text on screen and the cache untouched.
		if (ret == null)
			return;
		String[] temp = Common.split(ret, "|");
		// Only a reply of the form 1|text with non-empty text replaces the screen and the cache.
		// For example, 1|One\nTwo shows two lines, while 0|x or 1| changes nothing.
		if (temp[0].equals("1") && temp.length > 1 && temp[1].length() != 0) {
			mText.setText(temp[1].replace("\\n", "\n"));
			DatabaseHelper dbHelper = new DatabaseHelper(this, "msg_db", null, 1);
			Cursor cursor = dbHelper.getCursor(type);
			// If a row for this type already exists it is updated, otherwise a new row is
			// inserted.
			if (cursor.getCount() > 0) {
				dbHelper.update(type, version, temp[1]);
			} else {
				dbHelper.insert(type, version, temp[1]);
			}
			cursor.close();
			dbHelper.close();
		}
	}
}
