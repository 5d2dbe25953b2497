// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud
// Messaging runs inside Google Play services, which is not on these machines): a plain Service whose
// onMessageReceived / onNewToken the app overrides; tests deliver a message by calling
// onMessageReceived with a RemoteMessage they build.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
