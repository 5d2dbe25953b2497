package com.melbelor.drs.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.melbelor.drs.R;

/**
 * The geofence watch of LocationBackService run as a foreground service, as Android O and later
 * require for location work in the background. WelcomePage starts it at punch-in with the action
 * "ACTION_STARTFOREGROUND_ACTION" and the notification text in "inputExtra", and stops it with
 * stopService. The position updates, the radius check, the "You have exceed ... metres" alert and
 * the CUSTOM_BIOBREAK handling are LocationBackService's.
 */
public class LocationForegroundService extends LocationBackService {

    private static final String TAG = "LocationForegroundSvc";
    public static final String CHANNEL_ID = "ForegroundServiceChannel";
    public static final String ACTION_STARTFOREGROUND_ACTION = "ACTION_STARTFOREGROUND_ACTION";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        String input = "You are Punch in";
        if (intent != null && intent.getStringExtra("inputExtra") != null) {
            input = intent.getStringExtra("inputExtra");
        }
        Log.d(TAG, "onStartCommand: " + (intent != null ? intent.getAction() : null));

        if (intent == null || ACTION_STARTFOREGROUND_ACTION.equals(intent.getAction())) {
            createNotificationChannel();
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle("DRS")
                    .setContentText(input)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setOngoing(true)
                    .build();
            startForeground(NOTIFICATION_ID, notification);
        }
        return super.onStartCommand(intent, flag, startId);
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Location Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }
}
