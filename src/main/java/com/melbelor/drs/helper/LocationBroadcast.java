package com.melbelor.drs.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

/**
 * Receiver that starts the current-location service when its broadcast arrives.
 */
public class LocationBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CurrentLocation","Broadcastcalled");

        // On Android O (API 26) and above, CurrentLocationService is started as a foreground
        // service (a receiver in the background may not start a plain one); below O the periodic
        // worker sends the position.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            context.startForegroundService(new Intent(context, CurrentLocationService.class));
        }

        else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                PeriodicWorkRequest periodicWorkRequest =
                        new PeriodicWorkRequest.Builder(CurrentLocation_Worker.class, 24, TimeUnit.HOURS)
                                .build();
                // enqueue the work in Work manager
                WorkManager.getInstance().enqueue(periodicWorkRequest);
            }

        }

    }
}
