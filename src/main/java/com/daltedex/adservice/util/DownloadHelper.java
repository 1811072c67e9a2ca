/*
 * Holds the single DownloadManager and the completion receiver in static fields. register() must
 * run before enqueue(), which otherwise returns -1 and queues nothing. unregister() clears both
 * fields again. DownloadCompleteReceiver reads downloadManager directly.
 */
package com.daltedex.adservice.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * <pre>
 *  A helper for {@link DownloadManager}.
 * </pre>
 */
public class DownloadHelper {

    private static final String MSG_ADDED = "应用已加入下载，可在通知栏查看";
    private static final String MSG_DATA_USAGE = "下载可能产生流量";
    private static final String MSG_NO_NETWORK = "无网络，无法下载";
    private static final String MSG_ALREADY_DOWNLOADED = "应用已经下载";
    /**
     * Package-private so that DownloadCompleteReceiver can query it; null before register and
     * after unregister.
     */
    static DownloadManager downloadManager;
    private static BroadcastReceiver completeReceiver;

    /**
     * Enqueue a download request
     */
    public static long enqueue(DownloadManager.Request request) {
        if (downloadManager != null) {
            // Returns the id DownloadManager assigns. ApkDownloader stores it, and a negative
            // value means not queued.
            return downloadManager.enqueue(request);
        } else {
            return -1L;
        }
    }

    /**
     * Register download complete receiver
     */
    public static void register(Context context) {
        // Fetched from the application context, so it does not hold the caller.
        downloadManager = (DownloadManager) context.getApplicationContext().getSystemService(
                Context.DOWNLOAD_SERVICE);
        completeReceiver = new DownloadCompleteReceiver();
        // Registered on the context passed in, not the application context, so unregister must get
        // that same context.
        context.registerReceiver(completeReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Unregister download complete receiver
     */
    public static void unregister(Context context) {
        context.unregisterReceiver(completeReceiver);
        completeReceiver = null;
        // After this, enqueue returns -1 until register runs again.
        downloadManager = null;
    }

}
