/*
 * Turns each incoming push message into a local notification through NotificationHelper, and
 * stores each refreshed push token in SharePrefs.
 */
package com.melbelor.drs.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melbelor.drs.helper.NotificationHelper;
import com.melbelor.drs.helper.SharePrefs;

import java.util.Map;

/**
 * Receives push messages and shows each as a notification. A message without a notification part
 * uses its data entries "title" and "message".
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        String title;
        String message;
        // When a notification part is present, its title and body are used and the data entries
        // are ignored. Without one, a missing "title" or "message" key gives null.
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            message = remoteMessage.getNotification().getBody();
        } else {
            Map<String, String> data = remoteMessage.getData();
            title = data.get("title");
            message = data.get("message");
        }
        new NotificationHelper(getApplicationContext()).createNotification(title, message);
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        // Replaces any token already stored under SharePrefs.GETTOKEN.
        SharePrefs.savesharePrefStringValue(SharePrefs.GETTOKEN, token);
    }
}
