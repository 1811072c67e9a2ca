/*
 * Reads Wi-Fi state and connection details through a WifiManager that is fetched once and kept in
 * a static field. Each getter returns a fallback (false, WIFI_STATE_UNKNOWN or null) when no
 * manager is available.
 */
package com.daltedex.adservice.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Locale;

public class WifiUtils {
    private static WifiManager wifiManager = null;
    
    public static final boolean isWifiEnabled(Context context)
    {
       WifiManager wm =  getWifiManager(context);
       if (wm == null) {
           return false;
       } 
       
       return wm.isWifiEnabled();
    }
    
    public static final int getWifiState(Context context)
    {
    	WifiManager wm = getWifiManager(context);
    	if (wm == null) {
            return WifiManager.WIFI_STATE_UNKNOWN;
        } 
    	
        return wm.getWifiState();
    }
    
    public static final String getIpAddress(Context context)
    {
    	String ipAddress = null;
    	
    	WifiManager wm = getWifiManager(context);
    	if (null != wm) {
    		WifiInfo info = wm.getConnectionInfo();
    	    if (null != info) {
    	    	int _addr = info.getIpAddress();
    	    	ipAddress = String.format(Locale.US, "%d.%d.%d.%d", 
    	    			(_addr & 0xff), (_addr >> 8 & 0xff), (_addr >> 16 & 0xff), (_addr >> 24 & 0xff));
    	    }
    	}
    	
    	return ipAddress;
    }
    
    public static final String getMacAddress(Context context)
    {
    	String macAddress = null;
    	
    	WifiManager wm = getWifiManager(context);
     	if (null != wm) {
     		WifiInfo info = wm.getConnectionInfo();
     	    if (null != info) {
     	    	macAddress = info.getMacAddress();
     	    }
     	}
     	
     	return macAddress;
    }
    
    public static final String getSsid(Context context)
    {
    	String ssid = null;
    	
    	WifiManager wm = getWifiManager(context);
     	if (null != wm) {
     		WifiInfo info = wm.getConnectionInfo();
     	    if (null != info) {
     	    	// Android returns the SSID in double quotes when it decodes as UTF-8.
     	    	ssid = info.getSSID();
     	    }
     	}
     	
     	return ssid;
    }
    
    private static WifiManager getWifiManager(Context context)
    {
    	// The first non-null manager is kept and later contexts are ignored. A null context before
    	// that throws NullPointerException, and a null getSystemService result is retried on the
    	// next call.
    	if (null == wifiManager) {
    		if (null != context) {
    	        wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);        
    	    } else {
    	    	throw new NullPointerException();
    	    }
    	}
    	
        return wifiManager;
    }
}
