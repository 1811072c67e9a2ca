/*
 * Sends three requests at once: ads for types 9 and 1, and the roll text. mPending counts them,
 * each finished request calls finishOne, and the service stops when the count reaches zero. A
 * start while requests are still pending does nothing. Ad replies are handled on a new thread
 * because image downloads block, while the roll text is written directly in its callback.
 */
package com.valrotec.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.valrotec.Common;
import com.valrotec.db.AdvertBaseHelper;
import com.valrotec.db.DatabaseHelper;
import com.valrotec.http.HttpOperation;
import com.valrotec.http.FormRequestTask;
import com.valrotec.http.RequestTaskInterface;
import com.valrotec.utils.LogUtil;
import com.valrotec.utils.MD5;

import java.io.ByteArrayOutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 后台取广告：按类型（9 首页/拨号页轮播，1 通话等待页）向服务器 act=getadvert 请求，
 * 答复 "1|图片地址@链接|图片地址@链接..."；下载每张图片存入 advert_db（替换该类型的旧广告）。
 * 同时 act=getmsg 取滚动字幕（类型 9）存入 msg_db，首页和拨号页在设置 subtitle 打开时显示。全部完成后停止。
 */
public class GetAdertService extends Service implements RequestTaskInterface {

	private static final int[] TYPES = { 9, 1 };
	private static final int ROLLTEXT_TYPE = 9;
	/**
	 * Count of outstanding requests, read and changed only inside synchronized methods, since
	 * finishOne is called from worker threads as well as the UI thread.
	 */
	private int mPending;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		if (mPending == 0) {
			for (int type : TYPES) {
				mPending++;
				submitGetAdvert(type);
			}
			mPending++;
			submitGetRollText();
		}
		return START_NOT_STICKY;
	}

	private void submitGetAdvert(int type) {
		String url = Common.getMsgPathNew();
		// The ad type is passed as the request type, so postExecute gets it back and knows which
		// ads it is saving.
		new FormRequestTask(this, url, params(type), "POST", this, type, "getadvert").execute(url);
	}

	/** 与其他请求相同的参数：号码、软件、平台、代理和签名 */
	private Map<String, String> params(int type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", Common.iMyPhoneNumber);
		params.put("softid", Common.iAgentId);
		params.put("type", String.valueOf(type));
		params.put("platform", "android");
		params.put("multiAgent", Common.iMultiAgent);
		try {
			// The signature covers the number, type and agent id plus a fixed suffix; if MD5 is
			// unavailable, the md5 entry is left out.
			params.put("md5", MD5.getMD5(Common.iMyPhoneNumber + type + Common.iAgentId + "ysw"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return params;
	}

	private void submitGetRollText() {
		String url = Common.getMsgPathNew();
		new FormRequestTask(new RequestTaskInterface() {
			@Override
			public void postExecute(String result, int type) {
				String[] tmp = result == null ? new String[] { "" } : Common.split(result, "|");
				// Only a reply starting with "1" that has non-empty text is stored, and a single
				// row is kept by updating when one exists.
				if (tmp[0].equals("1") && tmp.length > 1 && tmp[1].length() != 0) {
					DatabaseHelper dbHelper = new DatabaseHelper(GetAdertService.this, "msg_db", null, 1);
					Cursor cursor = dbHelper.getCursor(ROLLTEXT_TYPE);
					if (cursor.getCount() > 0) {
						dbHelper.update(ROLLTEXT_TYPE, "1.0", tmp[1]);
					} else {
						dbHelper.insert(ROLLTEXT_TYPE, "1.0", tmp[1]);
					}
					cursor.close();
					dbHelper.close();
				}
				finishOne();
			}
		}, url, params(ROLLTEXT_TYPE), "POST", this, ROLLTEXT_TYPE, "getmsg").execute(url);
	}

	@Override
	public void postExecute(final String result, final int type) {
		LogUtil.i("getadvert " + type + ": " + result);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// finishOne runs even when the reply is null, so a failed request still lets the
				// service stop.
				if (result != null) {
					saveAdverts(type, Common.split(result, "|"));
				}
				finishOne();
			}
		}).start();
	}

	/** 下载答复中的图片，成功取到的替换该类型的旧广告 */
	private void saveAdverts(int type, String[] items) {
		if (!items[0].equals("1")) {
			return;
		}
		AdvertBaseHelper dbHelper = new AdvertBaseHelper(this, "advert_db", null, 8);
		// Old rows of this type are deleted before any download, so if every image fails the type
		// is left with no ads.
		dbHelper.deleteByType(type);
		for (int i = 1; i < items.length; i++) {
			if (items[i].length() == 0) {
				continue;
			}
			int at = items[i].indexOf('@');
			// Example: "a.png@page1" gives image a.png and link "page1"; an item without '@' is
			// all image address with an empty link.
			String imageUrl = at < 0 ? items[i] : items[i].substring(0, at);
			String link = at < 0 ? "" : items[i].substring(at + 1);
			Bitmap bitmap = HttpOperation.getHttpBitmap(imageUrl);
			if (bitmap != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				dbHelper.insert(type, out.toByteArray(), link);
			}
		}
		dbHelper.close();
	}

	private synchronized void finishOne() {
		mPending--;
		if (mPending == 0) {
			stopSelf();
		}
	}
}
