package com.melbelor.drs.helper;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.melbelor.drs.R;

import org.json.JSONObject;

/**
 * Started by LocationBroadcast (in the foreground from Android O on): takes the device's last
 * known position once, keeps it in the GuardLocation table and sends it to locationTracking.jsp,
 * then stops.
 */
public class CurrentLocationService extends Service {

    private static final String TAG = "CurrentLocation";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From Android O on LocationBroadcast starts this as a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    LocationForegroundService.CHANNEL_ID, "Location Service Channel", NotificationManager.IMPORTANCE_DEFAULT));
            startForeground(2, new NotificationCompat.Builder(this, LocationForegroundService.CHANNEL_ID)
                    .setContentTitle("DRS")
                    .setContentText("Sending your position")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .build());
        }
        Location location = getLastLocation(this);
        if (location != null) {
            sendLocation(this, location);
        } else {
            Log.d(TAG, "No location known");
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * The last known fix of the network provider, or else of GPS; null without location
     * permission or without any fix.
     */
    static Location getLastLocation(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Location Permission is declined");
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        return location;
    }

    /**
     * Keeps the logged-in user's position in GuardLocation and sends it, with the device id, to
     * the server. Nothing is done while nobody is logged in.
     */
    static void sendLocation(Context context, Location location) {
        String userId = SharePrefs.getSharePrefStringValue("userid");
        if (userId.equals("")) {
            Log.d(TAG, "No user logged in");
            return;
        }
        String lat = String.valueOf(location.getLatitude());
        String lang = String.valueOf(location.getLongitude());
        String deviceId = SharePrefs.getSharePrefStringValue("deviceid");
        Log.d(TAG, "sendLocation: " + lat + "," + lang);

        new DatabaseHelper(context).insertGuardLocation(userId, lat, lang);

        new InsertLocationTracking(context) {
            @Override
            public void performDbOpration(JSONObject jsonObject) {
                Log.d(TAG, "locationTracking reply: " + jsonObject);
            }
        }.execute(deviceId, lat, lang, userId);
    }
}
