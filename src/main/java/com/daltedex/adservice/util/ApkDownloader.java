/*
 * Starts APK downloads for an ad and reports each stage as a tracking event. download() is the
 * entry point: an ad id already in the shared set gets a toast, an installed package is launched,
 * no network gets a message dialog, and mobile data first needs the user to confirm. Otherwise
 * startDownload() records the ad id, queues the request through DownloadHelper, and registers a
 * PackageInstallReceiver. DownloadHelper.register must have run first, or nothing is queued.
 * DownloadCompleteReceiver later starts the install, and the receiver reports it.
 */
package com.daltedex.adservice.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.daltedex.adservice.ads.UrlReporter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * <pre>
 *  Utility class for APK downloading.
 *  A wrapper of {@link DownloadHelper}.
 * </pre>
 */
public class ApkDownloader {

    /**
     * Sent as the "eventid" parameter. EVENT_DOWNLOAD is reported when a request is built and
     * EVENT_INSTALL when PackageInstallReceiver sees the package added.
     */
    public static final int EVENT_DOWNLOAD = 1;
    public static final int EVENT_INSTALL = 2;
    public static final int STATE_IDLE = 1;
    public static final int STATE_ACTIVE = 2;
    /**
     * PackageInstallReceiver also sends this value as an event id, after it has launched the
     * installed app.
     */
    public static final int STATE_DONE = 3;
    /**
     * Static, so every instance in the process shares it. It holds ad ids, which download()
     * checks. Entries are only ever added, so once an ad has started downloading, later download()
     * calls for it show the toast.
     */
    private static Set downloadingUrls = new HashSet();

    private final String LOG_TAG = "APKDownloadUtil";

    private Context context;
    private String adId;
    private String sourceId;
    /**
     * Package-private so that PackageInstallReceiver can compare it with the package named in the
     * install broadcast.
     */
    String packageName;
    /**
     * -1 means this instance has not queued a request yet. It stays negative when
     * DownloadHelper.enqueue returns -1 because no DownloadManager is registered.
     */
    private long downloadId = -1L;

    /**
     * @param appContext The context.
     */
    public ApkDownloader(Context appContext) {
        this.context = appContext;
    }

    /**
     * @param appContext  The context.
     * @param sourceId    The source id.
     * @param adId        The ad id.
     * @param packageName The package name.
     */
    public ApkDownloader(Context appContext,
                         String sourceId,
                         String adId,
                         String packageName) {
        this.context = appContext;
        this.sourceId = sourceId;
        this.adId = adId;
        this.packageName = packageName;
    }

    /**
     * The "type" value is fixed at "2". For example, buildEventParams(EVENT_DOWNLOAD) gives
     * type=2, s=sourceId, adid=adId and eventid=1. With the one-argument constructor, s and adid
     * are null values in the map.
     */
    Map buildEventParams(int eventType) {
        Map params = new HashMap();
        params.put("type", String.valueOf(2));
        params.put("s", sourceId);
        params.put("adid", adId);
        params.put("eventid", String.valueOf(eventType));

        return params;
    }

    /**
     * Each call registers a new receiver, and the receiver unregisters itself once the matching
     * package is added. It is registered on the application context so that it outlives the
     * activity that started the download.
     */
    private void registerInstallReceiver() {
        AdLog.debug(LOG_TAG, "register install receiver");

        PackageInstallReceiver installReceiver = new PackageInstallReceiver(this);
        IntentFilter iFilter = new IntentFilter();
        iFilter.addDataScheme("package");
        iFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        iFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        context.getApplicationContext().registerReceiver(installReceiver, iFilter);
        AdLog.debug(LOG_TAG, "register success");
    }

    /**
     * The ad id is recorded before the request is queued, so a repeated tap hits the toast branch
     * in download() instead of queuing again.
     */
    final void startDownload(String url) {
        downloadingUrls.add(adId);
        enqueueDownload(url);
        registerInstallReceiver();
    }

    private void enqueueDownload(String url) {
        AdLog.debug(LOG_TAG, "download url is : %s", url);
        // The download event is reported before the request is built, so it goes out even when the
        // downloadId guard below skips the enqueue.
        UrlReporter.report(UrlBuilder.appendParams(
                "http://ws2.ads.example/ad/transform?", buildEventParams(EVENT_DOWNLOAD)));

        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Only WIFI, unless the user confirmed mobile data
        request.setAllowedNetworkTypes(NetworkUtil.isWifiConnected(context) ? DownloadManager.Request.NETWORK_WIFI
                : DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        // Notification
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // Destination directory
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                                                  String.format("%s-%d.apk", packageName, System.currentTimeMillis()));
        request.setTitle(String.format("%s.apk", packageName));

        request.setDescription("下载完后请点击打开");
        request.setMimeType("application/vnd.android.package-archive");

        // Only the first successful enqueue per instance is kept; a later call on the same
        // instance rebuilds the request but does not queue it.
        if (downloadId < 0) {
            downloadId = DownloadHelper.enqueue(request);
            AdLog.error(LOG_TAG, String.format("Download Id is : %d", downloadId));
        }
    }

    /**
     * Confirming starts the download through ConfirmDownloadListener. Cancelling only dismisses
     * the dialog, so nothing is queued.
     */
    public void confirmMobileDownload(String url, Context context) {
        DialogUtil.showConfirm(context, "下载可能产生流量", new ConfirmDownloadListener(this, url), new IgnoreClickListener(this));
    }

    /**
     * Downloads the apk, or launches the app if it is already installed.
     *
     * @param url The download url
     */
    public void download(String url, Context context) {

        // The set is keyed by ad id, so two ads for the same package each pass this check.
        if (downloadingUrls.contains(adId)) {
            Toast.makeText(context, "应用已经下载", Toast.LENGTH_SHORT).show();
            return;

        } else {
            if (AppInfoUtil.isPackageInstalled(packageName)) {
                IntentHelper.launchApp(context, packageName);

            } else {
                /** apk is not install*/
                if (NetworkUtil.isNetworkAvailable(context)) {
                    // The confirmation dialog runs startDownload itself, so the mobile branch
                    // shows no "added" toast here.
                    if (!NetworkUtil.isWifiConnected(context)) {
                        confirmMobileDownload(url, context);
                    } else {
                        Toast.makeText(context, "应用已加入下载，可在通知栏查看", Toast.LENGTH_SHORT).show();
                        startDownload(url);
                    }

                } else {
                    /**  no network        */
                    DialogUtil.showMessage(context, "无网络，无法下载");
                }

            }
        }
    }

}
