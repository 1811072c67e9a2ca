/*
 * Runs when a DownloadManager download finishes. It looks up the finished id, and on success shows
 * a completion notification and hands the saved file to the installer.
 */
package com.daltedex.adservice.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/**
 * <pre>
 *  Receive broadcast of ACTION_DOWNLOAD_COMPLETE.
 * </pre>
 */
final class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields -1, which matches no row, so moveToFirst fails and nothing
        // happens.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        // Relies on DownloadHelper.register having set downloadManager.
        Cursor c = DownloadHelper.downloadManager.query(query);
        if (c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);

            if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                String filename = Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
                // Notification id 100 is the one PackageInstallReceiver cancels after the app is
                // installed.
                NotificationHelper.showDownloadComplete(100, filename);
                IntentHelper.installApk(Uri.parse("file://" + filename));
            }
        }
        // Closed whether or not a row was found or the download succeeded.
        c.close();
    }

}
