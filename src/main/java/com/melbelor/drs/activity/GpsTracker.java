/*
 * The constructor does all the setup by calling getLocation once. That call checks which providers
 * are on and whether a location permission is held, registers this object for updates from each
 * enabled provider, and seeds the fields from their last known fixes, with GPS winning over
 * network. After that, onLocationChanged replaces the stored fix, and the getters read from
 * whatever fix is newest. A caller reads canGetLocation and can call showSettingsAlert when it is
 * false.
 */
package com.melbelor.drs.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

/**
 * The device position for the screens: the last known fix of the network or GPS provider, kept
 * current by location updates while location permission is granted. Latitude and longitude are
 * 0 while no fix is known.
 */
public class GpsTracker implements LocationListener {

    private static final String TAG = "GpsTracker";

    // Updates at most every minute and after 10 metres of movement.
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;

    private final Context mContext;

    /**
     * Set only by getLocation; nothing later updates them when a provider is switched on or off.
     */
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    /**
     * Becomes true as soon as either provider is enabled, before the permission check, so it can
     * be true while both coordinates stay 0.
     */
    boolean canGetLocation = false;

    /**
     * Most recent fix, from a last-known lookup or an update callback; null until one arrives, and
     * the getters fall back to the plain fields then.
     */
    Location location;
    double latitude;
    double longitude;

    protected LocationManager locationManager;

    /**
     * Creating an instance immediately registers it for updates, so the context must be ready to
     * give the location service.
     */
    public GpsTracker(Context context) {
        this.mContext = context;
        getLocation();
    }

    /**
     * The order matters: providers, then permission, then network registration, then GPS, so a GPS
     * fix overwrites a network one set just before.
     */
    private void getLocation() {
        try {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Returning here leaves canGetLocation false and latitude and longitude at 0.
            if (!isGPSEnabled && !isNetworkEnabled) {
                Log.d(TAG, "No location provider is enabled");
                return;
            }
            this.canGetLocation = true;

            // Either fine or coarse permission is enough to go on; with neither, no updates are
            // registered and the coordinates stay 0.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "Location Permission is declined");
                return;
            }

            if (isNetworkEnabled) {
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                // May be null when the provider has no cached fix, in which case the coordinates
                // stay 0 until an update arrives.
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
            }
            // GPS gives the better fix when it has one.
            if (isGPSEnabled) {
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // A null GPS fix keeps the network fix from above, so the result is GPS if cached,
                // else network, else 0.
                if (gpsLocation != null) {
                    location = gpsLocation;
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads the stored fix each time, so the value follows the latest update; returns 0 when no
     * fix has arrived.
     */
    public double getLatitude() {
        if (location != null) {
            latitude = location.getLatitude();
        }
        return latitude;
    }

    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }
        return longitude;
    }

    /** True when the GPS or the network provider is enabled. */
    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    /** Asks the user to turn location on, offering the location settings screen. */
    public void showSettingsAlert() {
        // The builder needs a context that can show a dialog, such as an Activity, since it uses
        // mContext directly.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("GPS settings");
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each callback replaces the stored fix, so later getter calls return the newest position.
        this.location = location;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    /**
     * The provider callbacks do nothing; canGetLocation and the provider flags keep the values
     * read in getLocation.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
