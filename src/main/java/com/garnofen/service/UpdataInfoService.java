/*
 * Reloads the contact list on a background thread each time the service is started. It stores the
 * contacts in the application class and broadcasts "fresh_contact_ui" so screens can redraw. It
 * then stamps the update time in Common, persists it through saveUserInfo, and stops itself.
 */
package com.garnofen.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valrotec.Common;
import com.valrotec.VIVOApplication;
import com.valrotec.utils.MobileUtil;

/**
 * 联系人信息更新（主界面每 7 天启动一次）：重新读取联系人到 VIVOApplication，
 * 记下更新时间 Common.iUpdateContactInfoTime 并保存，然后停止。
 */
public class UpdataInfoService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Reading every contact can be slow, so the work runs off the main thread and
		// onStartCommand returns at once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				VIVOApplication.setContactList(MobileUtil.getAllContacts(UpdataInfoService.this));
				sendBroadcast(new Intent("fresh_contact_ui"));
				Common.iUpdateContactInfoTime = System.currentTimeMillis();
				Common.saveUserInfo(UpdataInfoService.this);
				stopSelf();
			}
		}).start();
		// If the process is killed the service is not recreated; the next start does the whole
		// reload again.
		return START_NOT_STICKY;
	}
}
