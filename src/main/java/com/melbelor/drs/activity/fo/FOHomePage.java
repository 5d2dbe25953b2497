/*
 * Runs the FO home screen. It reads the logged-in user's name and role from shared preferences and
 * connects each dashboard tile to its activity, most of them only when a network connection
 * exists. It also uploads visit reports stored in DatabaseHelper to the server. onResume reads the
 * unsynced count, and that count decides whether the sync button uploads anything; each successful
 * upload deletes its local row and reads the count again. Two update checks run side by side: a
 * server call compares a published version number with a fixed value and may open a Play Store
 * dialog, while the Play in-app update API runs a flexible update whose listener follows the
 * activity lifecycle.
 */
package com.melbelor.drs.activity.fo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.melbelor.drs.AppController;
import com.melbelor.drs.R;
import com.melbelor.drs.fcm.MyFirebaseMessagingService;
import com.melbelor.drs.helper.DatabaseHelper;
import com.melbelor.drs.helper.HelperManager;
import com.melbelor.drs.helper.MyService;
import com.melbelor.drs.helper.SharePrefs;
import com.melbelor.drs.helper.serverInterface;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FOHomePage extends Activity {
    private static final String TAG = "FOHomePage";
    /**
     * Request code under which startUpdateFlow launches the flexible update prompt from this
     * activity.
     */
    private static final int FLEXIBLE_APP_UPDATE_REQ_CODE = 123;
    DatabaseHelper db;
    TextView userIdtxt, roletxt;
    TextView curDate;
    TextView logout, changePwd;
    LinearLayout  guardClosingLyt, guardReport, AddSite, viewSite,llGuardSiteDetails;
    /**
     * These views are static, so they are held at class level rather than per instance and can be
     * reached through the class name.
     */
    public static TextView mUnsyncedText, mUnsyncedImages;
    static ImageButton mSyncBtn;
    String userId, role;
    String username;
    String fullName, today;
    String fositeLocation = "0";
    AlertDialog success_alertDialog;
    MyFirebaseMessagingService myFirebaseMessagingService;
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateUpdatedListener;
    /**
     * Number of unsynced reports, set only by showUnsyncedCount; the sync button starts an upload
     * only while this is above zero.
     */
    int synccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fo_main_activity);
        db = new DatabaseHelper(getApplicationContext());
        myFirebaseMessagingService = new MyFirebaseMessagingService();
        userIdtxt = (TextView) findViewById(R.id.loginUserName);
        curDate = (TextView) findViewById(R.id.curDate);
        roletxt = (TextView) findViewById(R.id.userRole);
        logout = (TextView) findViewById(R.id.logout);
        changePwd = (TextView) findViewById(R.id.changePwd);
        mSyncBtn = (ImageButton) findViewById(R.id.btnSync);
        mUnsyncedText = (TextView) findViewById(R.id.fo_Unsynced_text);
        mUnsyncedImages = (TextView) findViewById(R.id.fo_Unsynced_images);
        guardClosingLyt = (LinearLayout) findViewById(R.id.guardClosingLyt);
        guardReport = (LinearLayout) findViewById(R.id.guardReport);
        AddSite = (LinearLayout) findViewById(R.id.AddSite);
        viewSite = (LinearLayout) findViewById(R.id.viewSite);
        llGuardSiteDetails = findViewById(R.id.llGuardSiteDetails);
        // Identity comes from shared preferences, not from the launching intent; role is
        // upper-cased before display.
        userId = SharePrefs.getSharePrefStringValue("userid");
        role = SharePrefs.getSharePrefStringValue("role");
        fullName = SharePrefs.getSharePrefStringValue("fullName");

        userIdtxt.setText(fullName);
        roletxt.setText(role.toUpperCase());
        TextView mVersion = findViewById(R.id.tvVersion);
        mVersion.setText("Ver - 3.0.4");
        TextView tvAnikWebsite = findViewById(R.id.tvAnikWebsite);
        tvAnikWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverInterface.openAnikWebsite(FOHomePage.this);
            }
        });
        Date c = Calendar.getInstance().getTime();
        System.out.println("Current time => " + c);
        // The pattern gives a two-digit day, an abbreviated month name and a four-digit year,
        // using the device's default locale.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        today = df.format(c);
        // The version check runs only when a connection exists, and it shows a ProgressDialog
        // until the server answers.
        if (HelperManager.isConnectedToInternet(FOHomePage.this)){
            getPlaystoreLiveVersion();
        }

        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
        // Create a listener to track request state updates.
        installStateUpdatedListener = state -> {
            // DOWNLOADED asks the user to restart into the new build, INSTALLED stops listening,
            // and every other status such as PENDING or DOWNLOADING only appears as a toast.
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                // After the update is downloaded, show a notification
                // and request user confirmation to restart the app.
                popupSnackBarForCompleteUpdate();
            } else if (state.installStatus() == InstallStatus.INSTALLED) {
                removeInstallStateUpdateListener();
            } else {
                Toast.makeText(getApplicationContext(), "InstallStateUpdatedListener: state: " + state.installStatus(), Toast.LENGTH_SHORT).show();
            }
        };

        // The listener is registered before checkForAppUpdate, so progress from an update flow
        // that check starts or resumes is seen from its first state.
        appUpdateManager.registerListener(installStateUpdatedListener);
        checkForAppUpdate();
        Intent intent = new Intent(getApplicationContext(), MyService.class);
        // On API 23 and above, the intent's action and data depend on whether the app is already
        // exempt from battery optimizations. When it is not, the intent carries this package as a
        // package: URI. The same intent object, which names MyService, is then passed to
        // startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            System.out.println(Build.VERSION.SDK_INT);
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm.isIgnoringBatteryOptimizations(packageName))
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            else {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
            }
        }
        startService(intent);

        curDate.setText(HelperManager.displayDate());
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperManager.Logout(FOHomePage.this);
            }
        });
        changePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperManager.resetPassword(FOHomePage.this);
            }
        });



        // Each tile except AddSite checks the connection first and shows a network message instead
        // of opening its screen.
        guardClosingLyt.setOnClickListener(v -> {
            if (HelperManager.isConnected(FOHomePage.this)) {
                Intent intent2 = new Intent(FOHomePage.this, GuardClosingReport.class);
                startActivity(intent2);
            } else {
                HelperManager.showCustomNetwork("Please TurnOn Internet", FOHomePage.this);
            }
        });

        guardReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HelperManager.isConnected(FOHomePage.this)) {
                    Intent intent = new Intent(FOHomePage.this, ViewGuardRepotData.class);
                    startActivity(intent);
                    // Disabling the tile stops a second tap from opening another report screen;
                    // onResume enables it again when the user returns.
                    guardReport.setEnabled(false);
                } else {
                    HelperManager.showCustomNetwork("Please TurnOn Internet", FOHomePage.this);
                }
            }
        });

        AddSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FOHomePage.this, FO_AddSiteDetailsActivity.class);
                startActivity(intent);
            }
        });

        viewSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HelperManager.isConnected(FOHomePage.this)) {
                    Intent intent = new Intent(FOHomePage.this, FO_ViewSiteDetailsActivity.class);
                    startActivity(intent);
                } else {
                    HelperManager.showCustomNetwork("Please TurnOn Internet", FOHomePage.this);
                }
            }
        });

        llGuardSiteDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HelperManager.isConnected(FOHomePage.this)) {
                    Intent intent = new Intent(FOHomePage.this, FO_ViewGuardDetails.class);
                    startActivity(intent);
                } else {
                    HelperManager.showCustomNetwork("Please TurnOn Internet", FOHomePage.this);
                }
            }
        });

        mSyncBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HelperManager.isConnected(FOHomePage.this)) {
// With nothing pending, no request is sent. Otherwise the rotate animation repeats once, so it
// plays twice. The button stays unclickable until a response, an error or onResume makes it
// clickable again.
if (synccount>0){
    System.out.println("btnSync Clicked");
    Animation startAnimation = AnimationUtils.loadAnimation(FOHomePage.this, R.anim.button_rotator);
    startAnimation.setRepeatCount(1);
    mSyncBtn.startAnimation(startAnimation);
    mSyncBtn.setClickable(false);
    syncdata();
}else{
    HelperManager.showCustomError("No data Available To Sync",FOHomePage.this);
}
                }
                else {
                    HelperManager.showCustomNetwork("Internet is Not Available", FOHomePage.this);
                }
            }
        });
    }

    /**
     * The null check lets this run from onStop and onDestroy even if the manager was never
     * created.
     */
    private void removeInstallStateUpdateListener() {
        if (appUpdateManager != null)
            appUpdateManager.unregisterListener(installStateUpdatedListener);
    }

    /**
     * LENGTH_INDEFINITE keeps the prompt on screen until the user acts. Install calls
     * completeUpdate, which applies the downloaded update and restarts the app.
     */
    private void popupSnackBarForCompleteUpdate() {
        Snackbar.make(
                findViewById(android.R.id.content).getRootView(),
                "New app is ready!",
                Snackbar.LENGTH_INDEFINITE)
                .setAction("Install", view -> {
                    if (appUpdateManager != null) {
                        appUpdateManager.completeUpdate();
                    }
                })
                .setActionTextColor(getResources().getColor(R.color.colorPrimaryDark))
                .show();
    }

    private void checkForAppUpdate() {
        // Asks Play for the current update info.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            // Three cases are handled, in this order. A developer-triggered update already in
            // progress is resumed. A new version that allows a FLEXIBLE update starts a fresh
            // flow. An update that finished downloading while the app was away prompts for
            // install. Any other state does nothing.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // If an in-app update is already running, resume the update.
                startUpdateFlow(appUpdateInfo);
            } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                // Checks that the platform will allow the specified type of update.
                appUpdateManager.registerListener(installStateUpdatedListener);
                startUpdateFlow(appUpdateInfo);
            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackBarForCompleteUpdate();
            }
        });
    }

    /**
     * The flow is always FLEXIBLE, so the app stays usable while the update downloads. A
     * SendIntentException is only logged, and no prompt appears.
     */
    private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.FLEXIBLE,
                    FOHomePage.this,
                    FLEXIBLE_APP_UPDATE_REQ_CODE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping the notification reopens FOHomePage, and CLEAR_TOP removes any activities stacked
     * above an existing instance. The notification id is a fixed 0, so each call replaces the
     * previous notification rather than adding another one.
     */
    public void sendNotification(String messageBody) {

        Intent intent = new Intent(this, FOHomePage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 together with FLAG_IMMUTABLE means every call produces an equivalent,
            // unmodifiable PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            NotificationChannel mChannel = null;
            // The id of the channel.
            String id = "my_channel_01";
            // mChannel stays null below API 26, but it is only used inside the matching version
            // check further down.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence channelName = "imp";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                mChannel = new NotificationChannel(id, channelName, importance);
            }
        // Create a notification sound
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // setChannelId is ignored below API 26, where channels do not exist.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.cisb_logo)
                .setContentTitle("DRS NOTIFICATION")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setContentIntent(pendingIntent)
                .setChannelId(id);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel has to exist before a notification is posted to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(mChannel);
        }
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Every stored report is posted as its own request. The requests are asynchronous, so the loop
     * ends before any response arrives, and each response removes its own row by the srno it
     * carries.
     */
    private void syncdata() {
        Cursor c = db.getFoResponseDetails();
        c.moveToFirst();
        int reportCount = c.getCount();
        // moveToFirst comes before the loop, so column reads start at the first row; with zero
        // rows the loop body never runs.
        for (int i = 0; i < reportCount; i++) {
            Log.d(TAG, "syncdata: " + c.getString(8));
            Log.d(TAG, "syncdata: " + c.getString(9));
            Log.d(TAG, "syncdata: " + c.getString(10));
            // The column order differs from the parameter order. Column 0 becomes srno, 1 site, 2
            // remarks, 3 the first image, 4 datetime, 5 foId, 6 lat, 7 lon, and 8 to 10 the
            // remaining images. All values are copied into Strings here, which is why closing the
            // cursor after the loop does not affect the queued requests.
            insertdetails(c.getString(1), c.getString(2),
                    c.getString(3), c.getString(5),
                    c.getString(6), c.getString(7),
                    c.getString(4), c.getString(0), c.getString(8), c.getString(9), c.getString(10));
            c.moveToNext();
        }
        c.close();
    }

    /**
     * Returning from any launched screen re-enables the report tile and the sync button and
     * reloads the pending count. Reports saved elsewhere therefore appear here without restarting
     * the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        guardReport.setEnabled(true);
        mSyncBtn.setClickable(true);
        showUnsyncedCount();
    }

    /**
     * The text turns red while at least one report is waiting and black at zero, and synccount is
     * refreshed so the sync button sees the same number.
     */
    private void showUnsyncedCount() {
        synccount = db.isFoSyncDataAvailable();
        if(synccount>0){
            mUnsyncedText.setText("Unsync No of Report " + synccount);
            mUnsyncedText.setTextColor(getResources().getColor(R.color.error_red));
        }else{
            mUnsyncedText.setText("Unsync No of Report 0");
            mUnsyncedText.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Posts one stored visit report to the server and shows a ProgressDialog for that single
     * request. On a true result, the local row matching srno is deleted. On false, an error is
     * shown, and the user is logged out if the server's message matches the inactive-user text.
     */
    public void insertdetails(final String site, final String remarks, final String image_str,
                              final String foId, final String lat, final String lon,
                              final String datetime, final String srno, final String image2Str,
                              final String image3Str, final String image4Str) {
// Tag used to cancel the request
        String cancel_req_tag = "string_req";
        // The endpoint path comes from a string resource and is appended to the shared server
        // domain.
        String url = serverInterface.DOMAIN_NAME + getResources().getString(R.string.insertFoVisitDetails);
        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Loading...");
        loading.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {

                    loading.dismiss();
                    try {
                        JSONObject object = new JSONObject(response);
                        // All three arrays must be present; if any is missing, parsing jumps to
                        // the catch block and no local row is deleted.
                        JSONArray resultResponseJsonArray = object.getJSONArray("result");
                        JSONArray foDetailsArray = object.getJSONArray("foDetails");
                        JSONArray messageJsonArray = object.getJSONArray("result_text");

                        JSONObject resultResponseJsonObj = resultResponseJsonArray.getJSONObject(0);
                        String success = resultResponseJsonObj.getString("success");
                        // The result is compared case-insensitively, so "True" counts as success.
                        // Any value other than true or false changes nothing locally.
                        if (success.equalsIgnoreCase("true")) {
                            HelperManager.showCustomToast("Report Submitted Successfully", FOHomePage.this);
                            // srno must parse as an integer. Deleting the row before recounting
                            // makes the counter drop by one for each confirmed upload.
                            db.deleteFoResponseDetails(Integer.valueOf(srno));
                            showUnsyncedCount();
                            mSyncBtn.setClickable(true);
                        } else if (success.equalsIgnoreCase("false")) {
                            HelperManager.showCustomError("Error", FOHomePage.this);
                            mSyncBtn.setClickable(true);
                            //Incase Inactive User
                            String message = messageJsonArray.getJSONObject(0).getString("success_message");
                            // An exact match against the user_inactive_msg resource is what
                            // triggers the logout; any other failure message leaves the user
                            // signed in.
                            if (message.equals(getString(R.string.user_inactive_msg))){
                                HelperManager.Logout(FOHomePage.this);
                            }
                        }
                        // This is read after both result branches, so a missing foDetails entry
                        // still reaches the catch block once the row has already been handled.
                        JSONObject foDetailsObj = foDetailsArray.getJSONObject(0);
                        String replyFoId = foDetailsObj.getString("foId");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        loading.dismiss();
                        mSyncBtn.setClickable(true);
                    }
                }, error -> {
                    // Any network or HTTP error only closes the dialog and re-enables sync. The
                    // report stays in the database for the next attempt.
                    if (loading != null && loading.isShowing()) {
                        loading.dismiss();
                    }
                    mSyncBtn.setClickable(true);
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The body carries the stored userid and password from SharePrefs alongside the
                // report fields. The lat and long values are sent exactly as they were stored.
                Map<String, String> params = new HashMap<>();
                params.put("userId", SharePrefs.getSharePrefStringValue("userid"));
                params.put("password", SharePrefs.getSharePrefStringValue("password"));
                params.put("postId", site);
                params.put("image1", image_str);
                params.put("image2", image2Str);
                params.put("image3", image3Str);
                params.put("image4", image4Str);
                params.put("remarks", remarks);
                params.put("lat", String.valueOf(lat));
                params.put("long", String.valueOf(lon));
                params.put("dateOfEntry", datetime);
                // The fixed value marks the entry as uploaded from local storage rather than
                // submitted directly.
                params.put("sync", "offline");
                return params;


            }
        };


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, cancel_req_tag);
    }

    @Override
    public void onBackPressed() {
        // The superclass call already finishes the activity; finish() then runs on an activity
        // that is already finishing.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener here as well as in onStop means it is unregistered however the
        // activity ends.
        removeInstallStateUpdateListener();
    }

    private void showDialogToSendToPlayStore() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        // The content view is passed as the parent only so the layout's parameters resolve;
        // attachToRoot is false, and the dialog holds the view.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_versionupdate, viewGroup, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(FOHomePage.this);
        builder.setView(dialogView);
        success_alertDialog = builder.create();
        success_alertDialog.show();
        Button cbUpdate = dialogView.findViewById(R.id.cbUpdate);
        Button cbCancel = dialogView.findViewById(R.id.cbCancel);

        cbUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = getPackageName();
                // The market: URI opens the Play Store app. If no app can handle it, the same
                // listing opens as a web page through the https URL.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        cbCancel.setOnClickListener(v -> success_alertDialog.dismiss());
        // Because the dialog is not cancelable, back presses and outside taps do nothing, so only
        // Cancel dismisses it. Update opens the store but leaves the dialog shown.
        success_alertDialog.setCancelable(false);
    }

    /**
     * Asks the server for the published version and, on a true result, shows the store dialog when
     * that version is newer than the fixed local value of 24. The request body is empty.
     */
    public void getPlaystoreLiveVersion() {

        String cancel_req_tag = "string_req";
        String url = serverInterface.DOMAIN_NAME + getResources().getString(R.string.fetchPlayStoreVersion);
        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Loading...");
        loading.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {

                    loading.dismiss();
                    try {
                        JSONObject object = new JSONObject(response);
                        JSONArray resultResponseJsonArray = object.getJSONArray("result");
                        JSONArray playstoreVersionDetails = object.getJSONArray("playstoreVersionDetails");

                        JSONObject resultResponseJsonObj = resultResponseJsonArray.getJSONObject(0);
                        Log.d(TAG, "onResponse: " + response);

                        String success = resultResponseJsonObj.getString("success");
                        if (success.equalsIgnoreCase("true")) {

                            JSONObject versionDetails = playstoreVersionDetails.getJSONObject(0);
                            try {
                                // version_name must be a plain integer. For example, "25" gives 25
                                // and opens the dialog, "24" opens nothing, and "3.1" throws
                                // NumberFormatException, which is only logged.
                                int latestVersionCode = Integer.valueOf(versionDetails.getString("version_name"));
                                Log.d(TAG, "latestVersionCode: " + latestVersionCode);
                                Log.d(TAG, "installversionName: " + 24);
                                // Any value above 24 is already non-zero, so the comparison with
                                // 24 alone decides the outcome.
                                if (latestVersionCode != 0 && latestVersionCode > 24) {
                                    showDialogToSendToPlayStore();
                                }
                                Log.d("update", "Current version code 24, Playstore version code " + latestVersionCode);

                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }


                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                // The error path also makes the sync button clickable, because this callback
                // shares that button state with the upload requests.
                mSyncBtn.setClickable(true);
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                return params;


            }
        };


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, cancel_req_tag);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs after onStop when the user comes back, so this restores the listener that
        // onStop removed.
        appUpdateManager.registerListener(installStateUpdatedListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The listener is removed whenever the screen leaves view; onRestart adds it again when
        // the screen returns.
        removeInstallStateUpdateListener();
    }
}
