/*
 * Builds and starts Intents for the ad service: pending activity intents, explicit component
 * starts, APK installs, app launches, URL views and phone calls. Starts made through AdManager's
 * application context get FLAG_ACTIVITY_NEW_TASK, because a non-activity context needs it to start
 * an activity, while other contexts start the activity in their own task.
 */
package com.daltedex.adservice.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.daltedex.adservice.ads.AdManager;

public class IntentHelper {
	
	private static final String TAG = "IntentUtil";
	
	public static PendingIntent createPendingActivityIntent(int flags) {
		// Uses request code 1 and an empty Intent; the caller chooses only the flags.
		return PendingIntent.getActivity(AdManager.getInstance().getAppContext(), 1, new Intent() , flags);
	}
	
	public static void startActivityByClassName(Context context, String clsPkgName, String clsName){
		if (clsPkgName == null || clsName == null)
			return;
		Intent clsIntent = new Intent();
		clsIntent.setClassName(clsPkgName, clsName);
        // A reference comparison, so only that exact application context instance gets the flag.
        if (context == AdManager.getInstance().getAppContext()) {
		    clsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
		context.startActivity(clsIntent);
	}
	
	public static void installApk(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW)
					.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AdManager.getInstance().getAppContext().startActivity(intent);
	}
    
    /**
     * Returns false when the package has no launch intent, for example when it is not installed;
     * otherwise it starts the app and returns true.
     */
    public static boolean launchApp(Context context, String packageName) {
    	boolean launchRlt = false;
    	Intent launch = AppInfoUtil.getLaunchIntent(packageName);
        if (launch != null && context == AdManager.getInstance().getAppContext()) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (launch != null) {
        	context.startActivity(launch);
        	launchRlt = true;
        }
        return launchRlt;
    }
    
    public static void openUrl(Context context, String url) {
        AdLog.debug(TAG, String.format("click url is : %s", url));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }    
    
    public static void dialPhone(Context context, String phoneNumber) {
        Intent intent;
        // These four numbers open the dialer with the number filled in; any other number uses
        // ACTION_CALL, which places the call at once and needs the CALL_PHONE permission.
        if (phoneNumber.equals("110") || phoneNumber.equals("119") || phoneNumber.equals("122") || phoneNumber.equals("120")) {
            intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.fromParts("tel", phoneNumber, null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.fromParts("tel", phoneNumber, null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
