package com.daltedex.adservice.ads.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltedex.adservice.util.AdLog;
import com.daltedex.adservice.util.PrefUtil;

/**
 * Waits for the install of one third-party ad's app and reports it through the ad layout
 * (sspstat type 5).
 */
class PackageInstallReceiver extends BroadcastReceiver {

    final AbsAdLayout owner;
    final String packageName;

    PackageInstallReceiver(AbsAdLayout owner, String packageName) {
        this.owner = owner;
        this.packageName = packageName;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                && packageName.equals(intent.getData().getSchemeSpecificPart())) {
            AdLog.debug("PackageInstallReceiver", "installed: " + packageName);
            // The layout is not told which platform's ad led to the install, so no ssp id is sent.
            owner.reportSSPInstall(packageName, PrefUtil.getString("key_token"),
                    Long.toString(System.currentTimeMillis()), "");
        }
    }
}
