/*
 * Builds and posts a high-priority, auto-cancelling notification with the given title and text. On
 * Android O and later it first creates the alerts channel the notification needs. Every call posts
 * with the same id, so a new alert replaces one still on screen.
 */
package com.melbelor.drs.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.melbelor.drs.R;

/**
 * Shows an alert (geofence exceeded, break time up, a pushed message) as a notification.
 */
public class NotificationHelper {

    /**
     * The channel is created and the notification built under this same id; on O and later the two
     * must match for the notification to show.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    private static final String NOTIFICATION_CHANNEL_NAME = "DRS Alerts";

    private Context mContext;

    public NotificationHelper(Context context) {
        mContext = context;
    }

    public void createNotification(String title, String message) {
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating a channel that already exists keeps the user's settings for it, so this
            // can run on every call.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);

        // Fixed id 0 means the latest alert overwrites the previous one rather than stacking.
        notificationManager.notify(0, builder.build());
    }
}
