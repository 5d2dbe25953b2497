/*
 * Runs as a started service that watches the device's position and alerts when it moves beyond a
 * configured radius from the punch-in point. onCreate reads the radius and the punch-in
 * coordinates from SharePrefs and registers a local receiver for the bio-break flag. It then
 * subscribes MyLocationListener to the network provider, or to GPS only when the network provider
 * is off. Each update is measured against the punch-in point with distance. A toast and a
 * notification follow when the rounded distance exceeds the radius while no bio break is active.
 * onDestroy unsubscribes both the listener and the receiver.
 */
package com.melbelor.drs.helper;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.DecimalFormat;

public class LocationBackService extends Service{


    /*************** For BroadCast Receiver **************/
    String geoFencingMeters = "0";

    /**
     * Handles CUSTOM_BIOBREAK broadcasts. A missing DATA extra reads as 0, and any non-zero value
     * suppresses the geofence alert until a later broadcast sets it back to 0.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int data = intent.getIntExtra("DATA", 0);
            Log.d(TAG, "RECEIVEDDATE :" + data);
            isBioBreakActive=data;

        }
    };


    /*************** End BroadCast Receiver ***************/

    private final String TAG = "LocationBackService";
    public MyLocationListener listener;

    /**
     * Together with the time limit below, updates are requested at most every 10 seconds (1000*10
     * ms) and only after at least 1 metre of movement.
     */
    private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1;
    private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000*10;

    Location location; // location
    Double latitude; // latitude
    Double longitude; // longitude
    /**
     * Punch-in coordinates from the "punchin_location" preference; every distance is measured from
     * this point.
     */
    Double sitelat; // sitelatitude
    Double sitelog; // sitelongitude
    /**
     * Set only by the receiver; 0 means no break is active and the geofence check applies.
     */
    int isBioBreakActive = 0;

    // flag for GPS Status
    boolean isGPSEnabled = false;
    // flag for network status
    boolean isNetworkEnabled = false;

    // Declaring a Location Manager
    protected LocationManager locationManager;
    private String provider;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        Log.d(TAG, "GPS Service created ...");
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        listener = new MyLocationListener();

        // getting GPS status
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // getting network status
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // geofence radius in metres from shared preferences
        geoFencingMeters=SharePrefs.getSharePrefStringValue("geo_fencing_meters");
        Log.d(TAG, "onCreate2121: "+geoFencingMeters);



        Criteria crta = new Criteria();



        provider = locationManager.getBestProvider(crta, false);

        // Only local broadcasts with this action reach the receiver; it stays registered until
        // onDestroy.
        IntentFilter iff = new IntentFilter("CUSTOM_BIOBREAK");
        //register broadcast to LOCAL BROADCASTER
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, iff);

        HelperManager.showCustomToast("Service Started",this);

        //SiteLat and log from the punch-in location
        String strvalue = SharePrefs.getSharePrefStringValue("punchin_location");

        // The preference must hold "latitude,longitude". Without a comma, splitStr[1] throws, and
        // a non-numeric part makes Double.valueOf throw, so onCreate fails. For example,
        // "12.5,77.6" gives sitelat 12.5 and sitelog 77.6.
        String[] splitStr = strvalue.split(",");
        String strsitelat = splitStr[0];
        String strsitelog = splitStr[1];

        sitelat = Double.valueOf(strsitelat);
        sitelog = Double.valueOf(strsitelog);

        Log.d(TAG, "strsitelat " + strsitelat + " " + strsitelat);
        Log.d(TAG, " " + isGPSEnabled + " " + isNetworkEnabled);


        // Updates are requested if either fine or coarse permission is granted. With neither, the
        // service keeps running but never receives a position.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Location Permission is declined");
        } else {


            // The network provider takes precedence and GPS is used only when it is off. If both
            // are off, no listener is registered and no alert can ever fire.
            if (isNetworkEnabled) {

                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        MINIMUM_TIME_BETWEEN_UPDATES,
                        MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, listener);
                Log.d("Network", "Network Enabled");
                if (locationManager != null) {
                    // The last known fix only seeds latitude and longitude; the geofence check
                    // happens only in onLocationChanged.
                    location = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        Log.d(TAG, "NETWORK"+location+latitude+longitude);


                    }
                }
            } else if (isGPSEnabled) {
                if (location == null) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            MINIMUM_TIME_BETWEEN_UPDATES,
                            MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, listener);
                    Log.d(TAG, "GPS Enabled");
                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            Log.d(TAG, "" + location + latitude + longitude);
                            HelperManager.ShowToast("VIA GPS PROVIDER"+ latitude + "  "+ longitude, LocationBackService.this);

                        }
                    }
                }
            }
        }




    }

    /**
     * No work is done here because all setup runs once in onCreate, so starting an already running
     * service again does not reread the preferences.
     */
    @Override
    public int onStartCommand(Intent intent,int flag, int startId) {

        return super.onStartCommand(intent,flag,startId);
    }
    /**
     * Receives the updates requested in onCreate and performs the geofence check; the provider
     * status callbacks are left empty.
     */
    private class MyLocationListener implements LocationListener {


        @Override
        public void onLocationChanged(final Location loc) {
            String Text = String.format("New Location \n Longitude: %1$s \n Latitude: %2$s",
                    loc.getLongitude(), loc.getLatitude());
            Log.d(TAG, "OnChanged Called : " + loc.getLatitude() + " " + loc.getLongitude());

            Log.d(TAG, Text);

            Toast.makeText(LocationBackService.this, Text, Toast.LENGTH_SHORT).show();
            if (loc != null) {

                Double currentLat = loc.getLatitude();
                Double currentLng = loc.getLongitude();


                //Distance between
                Float distance = distance(sitelat, sitelog, currentLat, currentLng);

                Log.d(TAG, "Distance = " + distance);
                // geoFencingMeters is parsed on every update, so a non-integer preference throws
                // here. The alert repeats on each update while the device stays outside the
                // radius.
                if (distance > (Integer.valueOf(geoFencingMeters)) && isBioBreakActive==0) {
                    Log.d(TAG, "RECEIVEDDATE :" + "You have exceed" + distance + "metres mark");
                    HelperManager.ShowToast("You have exceed" + distance + "metres mark",LocationBackService.this);

                    NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
                    notificationHelper.createNotification("ALERT", "You have exceed" + distance + "metres mark from your Post");

                }
                Toast.makeText(getApplicationContext(), "" + currentLat + "  " + currentLng, Toast.LENGTH_SHORT).show();
            }

        }
        @Override
        public void onProviderDisabled(String s) {
        }


        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Service Stopped");

        HelperManager.showCustomError("Service Stopped",LocationBackService.this);
        // Stops delivery to the listener and the bio-break receiver once the service is destroyed.
        locationManager.removeUpdates(listener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

    }

    /**
     * Haversine great-circle distance between two points given in degrees, in metres on a sphere
     * of radius 6371000 m, rounded to a whole number.
     */
    public static float distance(double lat_a, double lng_a, double lat_b, double lng_b) {

        Log.d("DIstancecalled","DIstancecalledinlocabackservicce");
        double earthRadius = 6371000;
        double latDiff = Math.toRadians(lat_b - lat_a);
        double lngDiff = Math.toRadians(lng_b - lng_a);
        double a = Math.sin(latDiff / 2) * Math.sin(latDiff / 2) +
                Math.cos(Math.toRadians(lat_a)) * Math.cos(Math.toRadians(lat_b)) *
                        Math.sin(lngDiff / 2) * Math.sin(lngDiff / 2);
        // c is the central angle in radians. A latitude step of 0.001 degrees gives about 1.745e-5
        // rad, which times the radius is about 111.19 m.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        float distance = (float) (earthRadius * c);
        // The "##" pattern keeps no fraction and rounds half to even, so 111.19 becomes 111 and
        // 2.5 becomes 2 before the text is parsed back into a float.
        return Float.valueOf(new DecimalFormat("##").format(distance));

    }


}
