/*
 * Sends one location per WorkManager run. It reads the logged-in user id and the last known
 * position, keeps the position through DatabaseHelper, posts it with the stored device id, and
 * turns the reply into success or retry.
 */
package com.melbelor.drs.helper;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.json.JSONObject;

/**
 * Periodic work (LocationBroadcast before Android O) that sends the device's last known position
 * to locationTracking.jsp. doWork already runs off the main thread, so the request is made
 * directly.
 */
public class CurrentLocation_Worker extends Worker {

    private static final String TAG = "CurrentLocation";

    public CurrentLocation_Worker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        String userId = SharePrefs.getSharePrefStringValue("userid");
        Location location = CurrentLocationService.getLastLocation(context);
        // An empty user id or no known position returns success, so WorkManager does not retry;
        // only a later scheduled run tries again.
        if (userId.equals("") || location == null) {
            Log.d(TAG, "doWork: no user or no location");
            return Result.success();
        }
        String lat = String.valueOf(location.getLatitude());
        String lang = String.valueOf(location.getLongitude());
        // Stored before the server call; a retry runs doWork again, including this insert.
        new DatabaseHelper(context).insertGuardLocation(userId, lat, lang);

        JSONObject reply = serverInterface.insertLocationTracking(
                SharePrefs.getSharePrefStringValue("deviceid"), lat, lang, userId);
        Log.d(TAG, "locationTracking reply: " + reply);
        // A null reply is retried by WorkManager under its backoff policy; any non-null reply
        // counts as success, whatever it contains.
        return reply != null ? Result.success() : Result.retry();
    }
}
