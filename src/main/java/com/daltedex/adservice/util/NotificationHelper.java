/*
 * Posts and removes download notifications on one channel. showDownloadComplete registers the
 * channel on Android O and later and wraps an install intent for the given path in a
 * PendingIntent. It then posts the notification under the caller's id, and cancelNotification
 * removes it by that same id. Both take their context from AdManager, so AdManager must be set up
 * before either runs.
 */
package com.daltedex.adservice.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.daltedex.adservice.ads.AdManager;

import java.io.File;

/**
 * Notifications of the APK downloads, posted through the context AdManager keeps.
 */
public class NotificationHelper {

    /**
     * Used both to register the channel and to build every notification, so the two must match.
     */
    private static final String CHANNEL_ID = "daltedex_download";

    /**
     * Posts a notification for a finished download; tapping it opens the installer for the file.
     */
    public static void showDownloadComplete(int id, String file) {
        Context context = AdManager.getInstance().getAppContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registering a channel whose id already exists does not create a second one, so doing it
        // on every call is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse("file://" + file), "application/vnd.android.package-archive");
        // Required because the activity is launched from a notification, outside any Activity's
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the notification id as request code gives each download its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes an earlier one with the same id.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(new File(file).getName())
                .setContentText("下载完成，点击安装")
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // The same id later passed to cancelNotification removes it; auto-cancel also clears it
        // once tapped.
        manager.notify(id, builder.build());
    }

    public static void cancelNotification(int id) {
        Context context = AdManager.getInstance().getAppContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }
}
