/*
 * On creation, requests position updates from the network provider, or from GPS when network is
 * off, and passes each fix to CurrentLocationService.sendLocation. Each start command sends the
 * last known position right away, before any update arrives. If neither location permission is
 * granted, no updates are requested, but start commands still send the last known position.
 * onDestroy removes the listener so updates stop with the service.
 */
package com.melbelor.drs.helper;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;

/**
 * Tracks the user's position while it runs: every new fix (at most every 15 minutes) is kept and
 * sent to locationTracking.jsp as CurrentLocationService does. WelcomePage stops it at punch-out
 * and logout.
 */
public class MyService extends Service implements LocationListener {

    private static final String TAG = "MyService";
    /**
     * 15 minutes in milliseconds: 1000 × 60 × 15 = 900000.
     */
    private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000 * 60 * 15;
    /**
     * Zero means distance never holds an update back; only the time gate applies.
     */
    private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 0;

    private LocationManager locationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Either permission is enough; updates are skipped only when both fine and coarse are
        // missing.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Location Permission is declined");
            return;
        }
        // The network provider wins when both are on. If neither is on, nothing is requested and
        // only onStartCommand sends a position.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, this);
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The current position goes out at once; the updates follow.
        Location location = CurrentLocationService.getLastLocation(this);
        // When no last location is returned, nothing is sent until the first update arrives.
        if (location != null) {
            CurrentLocationService.sendLocation(this, location);
        }
        // START_STICKY asks the system to recreate the service after it is killed. The intent may
        // then be null, which is fine because this method never reads it.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        CurrentLocationService.sendLocation(this, location);
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the location manager would keep calling onLocationChanged after the
        // service is gone.
        locationManager.removeUpdates(this);
    }
}
