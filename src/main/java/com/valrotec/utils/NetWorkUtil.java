/*
 * Tells whether the device is on a connected Wi-Fi network.
 */
package com.valrotec.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具（选择直拨还是回拨时用）。
 */
public class NetWorkUtil {

	/** 当前连接的网络是否是 WIFI */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, which is reported as not Wi-Fi; a connected mobile network
		// also gives false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
