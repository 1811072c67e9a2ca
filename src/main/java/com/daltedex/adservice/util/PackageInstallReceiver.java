/*
 * Follows one download to its install. For ACTION_PACKAGE_ADDED of the owner's package, it
 * unregisters itself and reports the install event. It then launches the app and cancels the
 * completion notification, and reports STATE_DONE if the launch worked. Other packages are ignored
 * and the receiver stays registered. Removals are only logged.
 */
package com.daltedex.adservice.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.daltedex.adservice.ads.UrlReporter;

/**
 * <pre>
 *  Receive broadcast of ACTION_PACKAGE_ADDED and ACTION_PACKAGE_REMOVED.
 * </pre>
 */
class PackageInstallReceiver extends BroadcastReceiver {

    final ApkDownloader owner;

    PackageInstallReceiver(ApkDownloader owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            Uri uri = intent.getData();
            // For a "package:" data URI, the scheme-specific part is the package name itself.
            String packageName = uri.getSchemeSpecificPart();
            if (!packageName.equals(owner.packageName)) {
                return;
            }
            // Unregistered only on a match, so each download's receiver handles at most one
            // install.
            context.unregisterReceiver(this);

            AdLog.error("APKDownloadUtil", String.format("install success, package name : %s", packageName));
            UrlReporter.report(UrlBuilder.appendParams(
                    "http://ws2.ads.example/ad/transform?", owner.buildEventParams(ApkDownloader.EVENT_INSTALL)));

            boolean launched = IntentHelper.launchApp(context, packageName);
            // Id 100 is the completion notification shown by DownloadCompleteReceiver.
            NotificationHelper.cancelNotification(100);

            if (launched) {
                // STATE_DONE (3) is sent as the event id, in place of an EVENT_ value.
                UrlReporter.report(UrlBuilder.appendParams(
                        "http://ws2.ads.example/ad/transform?", owner.buildEventParams(ApkDownloader.STATE_DONE)));
            }

        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            Uri uri = intent.getData();
            String packageName = uri.getSchemeSpecificPart();
            AdLog.error("APKDownloadUtil", String.format("uninstall success, package name : %s", packageName));
        }
    }
}
