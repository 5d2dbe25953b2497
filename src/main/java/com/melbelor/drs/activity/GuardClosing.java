/*
 * Shows a Google map of either a guard's position against their site or a field officer's
 * position, as picked by the KEY intent extra. onCreate fills the header from SharePrefs, reads
 * the device location once, checks GPS and Google Play services and, only when Play services are
 * available, registers three map callbacks. The activity's own onMapReady stores the map in
 * googleMap1 and centres it. The other two callbacks attach a marker-click dialog and call
 * drawMarker, both using googleMap1 and the values read from the intent. drawMarker counts its
 * calls in count, so the device-location marker is added at most once.
 */
package com.melbelor.drs.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melbelor.drs.R;
import com.melbelor.drs.helper.serverInterface;
import com.melbelor.drs.helper.DatabaseHelper;
import com.melbelor.drs.helper.HelperManager;
import com.melbelor.drs.helper.SharePrefs;
import com.melbelor.drs.model.SiteLocation_Model;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

public class GuardClosing extends FragmentActivity implements OnMapReadyCallback {

    View bar;
    /**
     * key becomes "GUARD" or "FO" from the KEY extra and stays "" for any other value, in which
     * case onMapReady stores no map.
     */
    String guardid, key = "";
    String username;
    String userId, role, fullName;
    /**
     * distance arrives as text and is parsed with Double.valueOf; above 100 both the site and
     * guard markers are drawn.
     */
    String sitelat, sitelong, guardlat, guardlong, distance = "0";
    String folat, folong, mobile;

    /**
     * Device coordinates, left at 0.0 when GpsTracker cannot get a location.
     */
    double lat = 0.0;
    double log = 0.0;
    String pwd;

    TextView userIdtxt, roletxt, logout, changePwd, curDate;

    DatabaseHelper db;

    String userid;

    private GpsTracker gpsTracker;
    String currentTime;

    final String latitude = "lat";
    final String longitude = "lon";

    /**
     * Assigned only in onMapReady, and only when key is GUARD or FO.
     */
    GoogleMap googleMap1;
    List<SiteLocation_Model> postloclist;
    /**
     * Number of markers drawMarker has added; the first non-FO call raises it by two because the
     * device marker is added as well.
     */
    int count = 0;

    private static final String TAG = "GuardClosing";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guard_closing);

        db = new DatabaseHelper(getApplicationContext());

        userIdtxt = (TextView) findViewById(R.id.loginUserName);
        curDate = (TextView) findViewById(R.id.curDate);
        roletxt = (TextView) findViewById(R.id.userRole);
        logout = (TextView) findViewById(R.id.logout);

        changePwd = (TextView) findViewById(R.id.changePwd);
        bar = findViewById(R.id.progressBar);

        // Get detail From USER-Preference
        userId = SharePrefs.getSharePrefStringValue("userid");
        role = SharePrefs.getSharePrefStringValue("role");
        fullName = SharePrefs.getSharePrefStringValue("fullName");

        userIdtxt.setText(fullName);
        roletxt.setText(role.toUpperCase());

        postloclist = new ArrayList<SiteLocation_Model>();

        // Abbreviated weekday, two-digit day, full month name and four-digit year, in the default
        // locale.
        SimpleDateFormat df = new SimpleDateFormat("E dd MMMM yyyy");
        String today = df.format(new Date());
        curDate.setText(today);

        // The location is read once here and not refreshed, so the device marker and the GUARD
        // camera position reflect the moment of creation.
        gpsTracker = new GpsTracker(GuardClosing.this);
        if (gpsTracker.canGetLocation()) {
            lat = this.gpsTracker.getLatitude();
            log = this.gpsTracker.getLongitude();
            System.out.println("lat : " + lat);
        }

        // Takes the password column from the first matching user row; pwd stays null if no row
        // exists.
        Cursor cursor = db.getuserDetails(userId);
        if (cursor.moveToFirst()) {
            pwd = cursor.getString(cursor.getColumnIndex("password"));
        }
        cursor.close();

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperManager.Logout(GuardClosing.this);
            }
        });

        changePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperManager.resetPassword(GuardClosing.this);
            }
        });

        // check if GPS enabled
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // A disabled GPS provider only raises the prompt; the rest of onCreate continues either
        // way.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        }
        /// Getting status
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
        System.out.println("status : " + status);

        // Without Play services, the error dialog appears with request code 10 and no map
        // callbacks are registered.
        if (status != ConnectionResult.SUCCESS) {
            // The update-required case gets an extra toast before the same error dialog.
            if (status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                HelperManager.showCustomToast("Please udpate your google play services", getBaseContext());
            }
            int requestCode = 10;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status,
                    this, requestCode);
            dialog.show();

        } else {// Google Play Services are available

            // Getting reference to the SupportMapFragment of the layout
            SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);

            // Registers the activity itself; its onMapReady is what assigns googleMap1.
            fm.getMapAsync(this);

            // Attach the marker click listener once the map is ready
            fm.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            googleMap1.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                                @Override
                                public boolean onMarkerClick(Marker marker) {
                                    final Dialog dialog = new Dialog(GuardClosing.this);
                                    dialog.setContentView(R.layout.custom);
                                    dialog.setTitle("Guard Site Details");
                                    TextView name = (TextView) dialog.findViewById(R.id.tvGuardName);
                                    final TextView tvcontact = (TextView) dialog.findViewById(R.id.tvMobileNo);
                                    TextView tvaddress = (TextView) dialog.findViewById(R.id.text4);
                                    ImageView imageView = (ImageView) dialog.findViewById(R.id.image);

                                    // mobile comes from the intent only under the GUARD key and is
                                    // null under FO.
                                    tvcontact.setText(mobile);

                                    Button button = (Button) dialog.findViewById(R.id.button1);
                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });

                                    // The photo URL is CREW_KYC_PROFILEIMAGES + guardid +
                                    // "_1.jpg"; memory and disk caching are both off, so each open
                                    // fetches it again, and ic_guard shows while loading or on
                                    // failure.
                                    Glide.with(GuardClosing.this)
                                            .load(serverInterface.CREW_KYC_PROFILEIMAGES + guardid + "_1.jpg")
                                            .apply(new RequestOptions()
                                                    .placeholder(R.drawable.ic_guard)
                                                    .error(R.drawable.ic_guard)
                                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                    .skipMemoryCache(true)
                                            ).into(imageView);

                                    tvcontact.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                        }
                                    });

                                    // Back and outside taps do not close the dialog; only button1
                                    // does.
                                    dialog.setCancelable(false);
                                    dialog.show();
                                    // Returning false lets the map also run its default
                                    // marker-click behaviour, moving the camera and showing any
                                    // info window.
                                    return false;
                                }
                            });
                        }
                    });
                }
            });
        }

        // The KEY extra must be present, because equalsIgnoreCase is called on it directly.
        String key_rev = getIntent().getStringExtra("KEY");
        // Matched ignoring case, but key is stored in upper case, which is how onMapReady and the
        // marker callback compare it.
        if (key_rev.equalsIgnoreCase("GUARD")) {
            key = "GUARD";
            sitelat = getIntent().getStringExtra("sitelat");
            sitelong = getIntent().getStringExtra("sitelong");

            guardlat = getIntent().getStringExtra("guardlat");
            guardlong = getIntent().getStringExtra("guardlong");
            distance = getIntent().getStringExtra("distance");
            guardid = getIntent().getStringExtra("guardid");
            mobile = getIntent().getStringExtra("mobile");

        } else if (key_rev.equalsIgnoreCase("FO")) {
            key = "FO";
            folat = getIntent().getStringExtra("FOlat");
            folong = getIntent().getStringExtra("FOlong");
        }

        // Draw the markers once the map is ready (there is none without Play services)
        if (status == ConnectionResult.SUCCESS) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // FO shows a single green type-3 marker at the officer's coordinates, with
                    // distance 0.
                    if (key.equalsIgnoreCase("FO")) {
                        drawMarker(new LatLng(Double.parseDouble(folat), Double.parseDouble(folong)), Double.valueOf("0.0"), 3);
                    } else if (Double.valueOf(distance) > 100.0) {
                        drawMarker(new LatLng(Double.parseDouble(sitelat), Double.parseDouble(sitelong)), Double.valueOf(distance), 1);
                        drawMarker(new LatLng(Double.parseDouble(guardlat), Double.parseDouble(guardlong)), Double.valueOf(distance), 2);
                    } else if (Double.valueOf(distance) <= 100.0) {
                        drawMarker(new LatLng(Double.parseDouble(guardlat), Double.parseDouble(guardlong)), Double.valueOf(distance), 2);
                    }
                }
            });
        }

    }

    /**
     * Non-cancelable prompt: Yes opens the system location settings and No just closes it.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(GuardClosing.this);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Type 1 is red, types 2 and 3 are green, and any other value keeps the default marker colour;
     * googleMap1 must already be set.
     */
    private void drawMarker(LatLng point, double distance, int markerType) {
        count += 1;

        // Creating an instance of MarkerOptions
        MarkerOptions markerOptions = new MarkerOptions();
        // Setting latitude and longitude for the marker
        markerOptions.position(point);

        if (markerType == 1) {
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
            Log.d(TAG, "123");
        } else if (markerType == 2) {
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
            Log.d(TAG, "124");
        } else if (markerType == 3) {
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
            Log.d(TAG, "124");
        }

        // Adding marker on the Google Map
        googleMap1.addMarker(markerOptions);

        // Tracing GUARD with two markers: the first call sets count to 1, adds the azure device
        // marker at lat/log and bumps count to 2, and the second call makes it 3, so no further
        // device marker is added; FO calls use type 3 and never add one.
        if (count == 1 && markerType != 3) {
            LatLng point1 = new LatLng(lat, log);
            MarkerOptions markerOptions1 = new MarkerOptions();
            markerOptions1.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
            markerOptions1.position(point1);
            googleMap1.addMarker(markerOptions1);
            count++;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    /**
     * Its run only prints a line to standard output.
     */
    private class LogOutTimerTask extends TimerTask {

        @Override
        public void run() {
            System.out.println("LOGOUTT");
        }

    }

    /**
     * GUARD centres on the device location and FO on the officer's coordinates, both at zoom 11
     * with zoom controls; enabling the my-location layer needs location permission granted, or
     * Maps throws SecurityException.
     */
    @Override
    public void onMapReady(GoogleMap googlemap) {
        if (key.equalsIgnoreCase("GUARD")) {
            googleMap1 = googlemap;
            googleMap1.setMyLocationEnabled(true);
            googleMap1.getUiSettings().setZoomControlsEnabled(true);
            googleMap1.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, log)));
            googleMap1.animateCamera(CameraUpdateFactory.zoomTo(11));
        } else if (key.equalsIgnoreCase("FO")) {

            googleMap1 = googlemap;
            googleMap1.setMyLocationEnabled(true);
            googleMap1.getUiSettings().setZoomControlsEnabled(true);
            googleMap1.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(folat), Double.parseDouble(folong))));
            googleMap1.animateCamera(CameraUpdateFactory.zoomTo(11));

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
}
