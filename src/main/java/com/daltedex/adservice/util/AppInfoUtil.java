/*
 * Reads facts about this app and the device through Android system services, mostly through the
 * application context held by AdManager's singleton: package info, version code, launch intents,
 * install checks, screen and keyguard state, and whether this app is in front. getPackageName and
 * getVersionCode both build on getPackageInfo, and getLaunchActivityName builds on
 * getLaunchIntent, so those lookups share one path that can return null. Every method is static,
 * and only isAppForeground takes a caller's Context.
 */
package com.daltedex.adservice.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.text.TextUtils;

import com.daltedex.adservice.ads.AdManager;

import java.util.List;

public class AppInfoUtil {
    public static final String TAG = "InfoUtil";

    /**
     * @return packageName
     */
    public static String getPackageName() {
        PackageInfo info = getPackageInfo();
        return (info != null) ? info.packageName : null;
    }

    /**
     * @param packageName make sure the package is installed!
     */
    public static String getLaunchActivityName(String packageName) {
        Intent launch = getLaunchIntent(packageName);
        return launch.getComponent().getClassName();
    }

    // true when this app's process has foreground importance
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo>
                appProcesses = am.getRunningAppProcesses();
        // Only the first process whose name equals the package name decides the result, and a list
        // with no match gives false.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // -1 marks that the package info lookup returned null.
        return (info != null) ? info.versionCode : -1;
    }

    public static Intent getLaunchIntent(String packageName) {
        return AdManager.getInstance().getAppContext().getPackageManager().getLaunchIntentForPackage(packageName);
    }

    public static String getVersionName() {
        // A fixed string that is not read from PackageInfo, so it can differ from the installed
        // versionName.
        return "2.0.1";
    }

    public static boolean isPackageInstalled(String packageName) {
        AdLog.debug(TAG, String.format("judge %s install", packageName));
        try {
            // Flags 0 asks for no extra data; only whether the lookup throws NameNotFoundException
            // matters.
            AdManager.getInstance().getAppContext().getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // Package doesn't exist, do nothing here
            return false;
        }
    }

    /**
     * Overwritten with AdManager's application context on every getPackageInfo call; no other
     * method in this class reads it.
     */
    private static Context appContext;

    public static PackageInfo getPackageInfo() {
        appContext = AdManager.getInstance().getAppContext();
        PackageManager manager = appContext.getPackageManager();
        PackageInfo info = null;
        try {
            // GET_ACTIVITIES also fills the activities list, though the callers in this class read
            // only packageName and versionCode.
            info = manager.getPackageInfo(appContext.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is logged and null is returned, which the callers turn into null
            // or -1.
            e.printStackTrace();
        }
        return info;
    }

    public static boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) AdManager.getInstance().getAppContext().getSystemService(Context.POWER_SERVICE);

        return powerManager.isScreenOn();
    }

    public static boolean isKeyguardLocked() {
        KeyguardManager km = (KeyguardManager) AdManager.getInstance().getAppContext().getSystemService(Context.KEYGUARD_SERVICE);

        //判断是否锁屏
        return km.inKeyguardRestrictedInputMode();
    }

    // 判断当前应用程序处于前台还是后台
    public static boolean isAppInBackground() {
        ActivityManager activityManager = (ActivityManager) AdManager.getInstance().getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested, and the package of its top activity decides the answer.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        String backTopApp = tasks.get(0).topActivity.getPackageName();
        AdLog.debug(TAG, "detect background: " + backTopApp);
        // Background means the top package is empty or belongs to any other package than this app;
        // a top package equal to this app's name gives false.
        if (TextUtils.isEmpty(backTopApp) || !backTopApp.equals(AdManager.getInstance().getAppContext().getPackageName())) {
            return true;
        }

        return false;
    }

}
