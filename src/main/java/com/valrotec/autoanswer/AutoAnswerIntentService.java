/*
 * Answers the ringing call once per start. IntentService runs onHandleIntent on a worker thread
 * and stops itself after the intent is handled, so each start of the service is one answer
 * attempt.
 */
package com.valrotec.autoanswer;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;

import com.valrotec.utils.LogUtil;

/**
 * 自动接听：回拨等待页在服务器回拨的来电响铃时启动，接听正在响铃的来电。
 */
public class AutoAnswerIntentService extends IntentService {

	public AutoAnswerIntentService() {
		super("AutoAnswerIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
		try {
			telecomManager.acceptRingingCall();
		} catch (SecurityException e) {
			// 没有接听电话权限（ANSWER_PHONE_CALLS）时只记录
			LogUtil.e("auto answer: " + e);
		}
	}
}
