/*
 * Serves as the home screen for the RM role. It shows the signed-in user's name, role and today's
 * date, and sends taps on five report tiles to their report activities, but only when
 * HelperManager.isConnected reports a connection. On start it runs two independent update checks:
 * a POST that reads a version number from the server and may open a dialog linking to the Play
 * Store, and a Play Core flexible in-app update whose progress reaches
 * installStateUpdatedListener. That listener is registered in initlayout, removed in onStop and
 * onDestroy, and registered again in onRestart, so install events reach this screen only between
 * creation or restart and the next stop.
 */
package com.melbelor.drs.activity.rm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.melbelor.drs.AppController;
import com.melbelor.drs.R;
import com.melbelor.drs.helper.DatabaseHelper;
import com.melbelor.drs.helper.HelperManager;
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

public class RMHomePage extends Activity implements View.OnClickListener {
    TextView
            logout,
            curDate,
            tvAnikWebsite,
            userIdtxt,
            roletxt,
            changePwd;
    LinearLayout
            llFoSiteReport,
            llFoClosing,
            llAccumulatedReport,
            llThreeMonthReport,
            llSiteReport;
    String
            username,
            userId,
            fullName,
            today,
            role;

    /**
     * Request code attached to the flexible update flow started in startUpdateFlow, so its result
     * can be told apart from other activity results.
     */
    private static final int FLEXIBLE_APP_UPDATE_REQ_CODE = 123;
    private AppUpdateManager appUpdateManager;
    /**
     * The same instance is passed to registerListener in initlayout, checkForAppUpdate and
     * onRestart and to unregisterListener, which needs that identical object to detach it.
     */
    private InstallStateUpdatedListener installStateUpdatedListener;
    DatabaseHelper db;
    /**
     * Kept as a field so the Cancel button's listener can dismiss the dialog it belongs to.
     */
    AlertDialog success_alertDialog;

    private static final String TAG = "RMHomePage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rmhomepage);
        // initlayout resolves views, reads shared preferences and starts the network and update
        // checks, so it must run after setContentView, when findViewById can find the views.
        initlayout();
        db = new DatabaseHelper(getApplicationContext());

    }

    private void initlayout() {

        userIdtxt = findViewById(R.id.loginUserName);
        curDate = findViewById(R.id.curDate);
        roletxt = findViewById(R.id.userRole);
        logout = findViewById(R.id.logout);
        changePwd = findViewById(R.id.changePwd);
        llFoSiteReport = findViewById(R.id.llFoSiteReport);
        llFoClosing = findViewById(R.id.llFoClosing);
        llAccumulatedReport = findViewById(R.id.llAccumulatedReport);
        llThreeMonthReport = findViewById(R.id.llThreeMonthReport);
        llSiteReport = findViewById(R.id.llSiteReport);

        // These values come from SharePrefs; role.toUpperCase() below needs role to be non-null.
        userId = SharePrefs.getSharePrefStringValue("userid");
        role = SharePrefs.getSharePrefStringValue("role");
        fullName = SharePrefs.getSharePrefStringValue("fullName");

        userIdtxt.setText(fullName);
        roletxt.setText(role.toUpperCase());

        llFoSiteReport.setOnClickListener(this);
        llFoClosing.setOnClickListener(this);
        llAccumulatedReport.setOnClickListener(this);
        llThreeMonthReport.setOnClickListener(this);
        llSiteReport.setOnClickListener(this);

        //current date

        SimpleDateFormat dateFormat = new SimpleDateFormat("E dd MMMM yyyy");
        // Uses an abbreviated weekday, a two-digit day, the full month name and a four-digit year,
        // all in the device's default locale.
        String reportDate = dateFormat.format(new Date());
        curDate.setText(reportDate);

        Date c = Calendar.getInstance().getTime();
        System.out.println("Current time => " + c);

        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        // today uses the dd-MMM-yyyy form, which is what gets compared case-insensitively with the
        // stored "syncdate" below.
        today = df.format(c);

        // The version fetch and the syncdate lookup are skipped when offline, but the Play Core
        // check below still runs either way.
        boolean connected = HelperManager.isConnectedToInternet(this);
        if (connected) {
            getPlaystoreLiveVersion();
            String synctoday = SharePrefs.getSharePrefStringValue("syncdate");
            if (synctoday.equalsIgnoreCase(today)) {
            }
        }

        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());

        // Create a listener to track request state updates.
        installStateUpdatedListener = state -> {
            // Log state or install the update.
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                // After the update is downloaded, show a notification
                // and request user confirmation to restart the app.
                popupSnackBarForCompleteUpdate();
            } else if (state.installStatus() == InstallStatus.INSTALLED) {
                // Once the update is installed no more events are needed, so the listener is
                // detached.
                removeInstallStateUpdateListener();
            } else {
                // Any other status, such as downloading or pending, is shown in a toast as its raw
                // numeric InstallStatus value.
                Toast.makeText(getApplicationContext(), "InstallStateUpdatedListener: state: " + state.installStatus(), Toast.LENGTH_SHORT).show();
            }
        };

        // Add listener
        appUpdateManager.registerListener(installStateUpdatedListener);

        // The lookup is asynchronous, so its callback can run after onCreate returns; it relies on
        // installStateUpdatedListener having been built above.
        checkForAppUpdate();

        TextView tvVersion = findViewById(R.id.tvVersion);
        tvVersion.setText("Ver - 3.0.4");


        tvAnikWebsite = findViewById(R.id.tvAnikWebsite);
        tvAnikWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverInterface.openAnikWebsite(RMHomePage.this);
            }
        });


        //logout

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HelperManager hm = new HelperManager();
                hm.Logout(RMHomePage.this);

            }
        });

        changePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperManager.resetPassword(RMHomePage.this);
            }
        });
    }

    /**
     * Asks Play Core for AppUpdateInfo asynchronously and, on success, takes one of three
     * branches: resume a flow already in progress, start a flexible update when one is available
     * and allowed, or offer the restart snackbar when a download has already finished. Only a
     * success listener is attached, so a failed lookup leaves the screen as it is.
     */
    private void checkForAppUpdate() {

        // Requests the current update info.
        com.google.android.play.core.tasks.Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // If an in-app update is already running, resume the update.
                startUpdateFlow(appUpdateInfo);

            } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {

                appUpdateManager.registerListener(installStateUpdatedListener);
                // Request the update.
                startUpdateFlow(appUpdateInfo);

            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {

                popupSnackBarForCompleteUpdate();
                // After the update is downloaded, show a notification
                // and request user confirmation to restart the app.

            }
        });
    }

    /**
     * Launches the flexible-update UI for the given info. A SendIntentException is only printed,
     * so the app stays on its current version and the user sees no message.
     */
    private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, FLEXIBLE_APP_UPDATE_REQ_CODE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }


    /**
     * The null check guards against appUpdateManager not having been created yet.
     */
    private void removeInstallStateUpdateListener() {
        if (appUpdateManager != null)
            appUpdateManager.unregisterListener(installStateUpdatedListener);
    }

    /**
     * Displays the snackbar notification and call to action.
     */
    private void popupSnackBarForCompleteUpdate() {
        // The snackbar is anchored to the root of the content view and shown with
        // LENGTH_INDEFINITE, so it stays until the user taps Install or it is dismissed some other
        // way. Install calls completeUpdate, which applies the downloaded flexible update and
        // restarts the app.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content).getRootView(), "New app is ready!", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Install", view -> {
            if (appUpdateManager != null)
                appUpdateManager.completeUpdate();
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimaryDark));
        snackbar.show();
    }

    /**
     * Posts an empty parameter map to the fetchPlayStoreVersion endpoint while a progress dialog
     * is shown; the success path and the error path both dismiss it. The response needs a "result"
     * array whose first object holds "success", plus a "playstoreVersionDetails" array. If any key
     * is missing, a JSONException is thrown and only printed, and no dialog appears.
     */
    private void getPlaystoreLiveVersion() {
        String url = serverInterface.DOMAIN_NAME + getResources().getString(R.string.fetchPlayStoreVersion);
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                response -> {
                    pDialog.dismiss();
                    try {
                        JSONObject jObj = new JSONObject(response);
                        JSONArray resultArray = jObj.getJSONArray("result");
                        JSONArray playstoreVersionDetails = jObj.getJSONArray("playstoreVersionDetails");

                        JSONObject resultObj = resultArray.getJSONObject(0);

                        Log.d(TAG, "onResponse: " + response);
                        String success = resultObj.getString("success");
                        if (success.equalsIgnoreCase("true")) {

                            JSONObject versionDetails = playstoreVersionDetails.getJSONObject(0);
                            try {
                                // version_name must be an integer string. For example, "25" gives
                                // 25, which is above installedVersionCode 24, so the update dialog
                                // opens; "24" or "0" does not open it. A non-numeric value throws
                                // NumberFormatException, which is only printed.
                                int latestVersionCode = Integer.valueOf(versionDetails.getString("version_name"));
                                Log.d(TAG, "latestVersionCode: " + latestVersionCode);
                                int installedVersionCode = 24;
                                Log.d(TAG, "installversionName: " + installedVersionCode);
                                if (latestVersionCode != 0) {
                                    if (latestVersionCode > installedVersionCode) {
                                        showDialogToSendToPlayStore();
                                    }
                                }
                                Log.d("update", "Current version code " + installedVersionCode + ", Playstore version code " + latestVersionCode);

                            } catch (NumberFormatException ex) {
                                ex.printStackTrace();
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, error -> pDialog.dismiss()) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;

            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "string_req");
    }

    /**
     * Every tile follows the same rule: open its activity when HelperManager.isConnected is true,
     * otherwise toast "Please TurnOn Internet". The two site-report tiles pass empty strings for
     * their FO or site extras, and the accumulated report gets KEY "1".
     */
    @Override
    public void onClick(View view) {

        Intent intent = null;
        int id = view.getId();
        if (id == R.id.llFoSiteReport) {
            if (HelperManager.isConnected(this)) {
                intent = new Intent(RMHomePage.this, RM_ViewFoSiteReport.class);
                intent.putExtra("FO_URN", "");
                intent.putExtra("FO_NAME", "");
                startActivity(intent);
            } else {
                Toast.makeText(RMHomePage.this, "Please TurnOn Internet", Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.llFoClosing) {
            if (HelperManager.isConnected(this)) {
                startActivity(new Intent(RMHomePage.this, FOClosingReport.class));
            } else {
                Toast.makeText(RMHomePage.this, "Please TurnOn Internet", Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.llAccumulatedReport) {
            if (HelperManager.isConnected(this)) {
                intent = new Intent(RMHomePage.this, RMAccumulatedReport.class);
                intent.putExtra("KEY", "1");
                startActivity(intent);
            } else {
                Toast.makeText(RMHomePage.this, "Please TurnOn Internet", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.llThreeMonthReport) {
            if (HelperManager.isConnected(this)) {
                startActivity(new Intent(RMHomePage.this, RMThreeMonthAccumulatedReport.class));
            } else {
                Toast.makeText(RMHomePage.this, "Please TurnOn Internet", Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.llSiteReport) {
            if (HelperManager.isConnected(this)) {
                intent = new Intent(RMHomePage.this, RM_ViewFoSiteReport_SiteWise.class);
                intent.putExtra("SITEID", "");
                intent.putExtra("SITENAME", "");
                intent.putExtra("CLICK", "");
                startActivity(intent);
            } else {
                Toast.makeText(RMHomePage.this, "Please TurnOn Internet", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Builds the version dialog from dialog_versionupdate, inflated against the content view only
     * for layout parameters and not attached to it. Update opens this package's Play Store page
     * through the market scheme, falling back to the web page when no app handles that scheme.
     * Update does not close the dialog.
     */
    private void showDialogToSendToPlayStore() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_versionupdate, viewGroup, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        success_alertDialog = builder.create();
        success_alertDialog.show();

        Button cbUpdate;
        Button cbCancel;
        cbUpdate = dialogView.findViewById(R.id.cbUpdate);
        cbCancel= dialogView.findViewById(R.id.cbCancel);

        cbUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }

            }
        });
        cbCancel.setOnClickListener(v -> success_alertDialog.dismiss());
        // Applying setCancelable(false) after show() still blocks back-press and outside-touch
        // dismissal, so the Cancel button is the only way to close the dialog.
        success_alertDialog.setCancelable(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-adds the listener that onStop removed, because onRestart runs when a stopped activity
        // comes back into view.
        appUpdateManager.registerListener(installStateUpdatedListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaches the listener while the activity is not visible, so install events are not
        // delivered to a stopped screen.
        removeInstallStateUpdateListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches again on destroy, covering the case where the listener was registered after the
        // last onStop.
        removeInstallStateUpdateListener();
    }
}
