/*
 * Passing the handler to ContentObserver makes onChange run on the handler's thread. Each change
 * sends message 4, and with once set the observer unregisters itself after the first change.
 */
package com.valrotec.service;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * 通话记录变化监听：通话结束写入通话记录时，向等待页的 Handler 发消息 4（通话结束处理）。
 * once 为 true 时只通知一次，之后自行注销。
 */
public class CallLogChangeContentObserver extends ContentObserver {

	private static final int MSG_CALL_END = 4;

	private Context mContext;
	private Handler mHandler;
	private boolean mOnce;

	public CallLogChangeContentObserver(Context context, Handler handler, boolean once) {
		super(handler);
		mContext = context;
		mHandler = handler;
		mOnce = once;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		mHandler.sendEmptyMessage(MSG_CALL_END);
		if (mOnce) {
			mContext.getContentResolver().unregisterContentObserver(this);
		}
	}
}
