/*
 * Answers connection questions from the platform's active NetworkInfo. getNetworkType maps the
 * connection's type and mobile subtype to a short label, using AdManager's stored context.
 * isNetworkAvailable and isWifiConnected take the caller's context instead. All three go through
 * getActiveNetworkInfo, and a missing or unconnected network counts as "none" or false.
 */
package com.daltedex.adservice.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.daltedex.adservice.ads.AdManager;

/**
 * Connection state queries. {@link #getNetworkType()} uses the context AdManager keeps, so
 * AdManager must be initialized first.
 */
public class NetworkUtil {

    /**
     * @return "wifi", "2g", "3g", "4g", "5g" or "mobile" for the active connection, "none" without
     * one
     */
    public static String getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo(AdManager.getInstance().getAppContext());
        // A network that exists but is still connecting is treated the same as no network.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Only non-Wi-Fi connections get here; the subtype is a TelephonyManager network type, so
        // for example NETWORK_TYPE_HSPAP gives "3g" and NETWORK_TYPE_NR gives "5g".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is grouped with LTE and so reports "4g".
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            // Any subtype not listed above, such as NETWORK_TYPE_UNKNOWN, is reported as "mobile".
            default:
                return "mobile";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Both conditions are required: a Wi-Fi network that is only connecting, or a connected
        // mobile network, gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // getActiveNetworkInfo returns null when there is no default network, which every caller
        // here checks before use.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
