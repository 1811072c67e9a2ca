/*
 * Wraps android.util.Log at four levels under one fixed tag, so all of the app's lines can be
 * filtered together.
 */
package com.valrotec.utils;

import android.util.Log;

/**
 * 日志工具：所有日志用同一个 TAG 输出到 android.util.Log。
 */
public class LogUtil {
	private static final String TAG = "VIVO";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
