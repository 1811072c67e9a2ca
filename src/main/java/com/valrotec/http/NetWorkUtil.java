/*
 * Reads the active network from ConnectivityManager. Wifi maps to "wifi" and mobile to its
 * lowercased extra info. Any other type, or mobile with no extra info, gives the empty string.
 */
package com.valrotec.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前接入点类型：wifi 时为 "wifi"，移动网络时为小写的接入点名（如 cmnet、cmwap、3gnet），无网络为 ""。
 */
public class NetWorkUtil {

	public static String getAPNType(Context context) {
		String netType = "";
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return netType;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			netType = "wifi";
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE && info.getExtraInfo() != null) {
			netType = info.getExtraInfo().toLowerCase();
		}
		return netType;
	}
}
