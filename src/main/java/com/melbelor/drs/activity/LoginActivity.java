/*
 * Checks the two fields and the network on the UI thread, reads a one-off position, then runs
 * LoginTask. LoginTask calls the login service and, only if that succeeds, the posts service. Its
 * onPostExecute then stores the user in the prefs and in the database, replaces the stored posts,
 * logs the login with the position, and picks the next screen. An inactive account goes to
 * password change first; otherwise the role decides between the FO home, the RM home and the
 * welcome page.
 */
package com.melbelor.drs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melbelor.drs.R;
import com.melbelor.drs.activity.crew.WelcomePage;
import com.melbelor.drs.activity.fo.FOHomePage;
import com.melbelor.drs.activity.rm.RMHomePage;
import com.melbelor.drs.helper.DatabaseHelper;
import com.melbelor.drs.helper.HelperManager;
import com.melbelor.drs.helper.SharePrefs;
import com.melbelor.drs.helper.serverInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: signs the user in with URN and password, keeps the session in the prefs and the
 * local database, and opens the home of the user's role.
 */
public class LoginActivity extends Activity {

    EditText etUserId, etPassword;
    Button btnLogin;
    TextView errorMsg;
    private View bar;
    DatabaseHelper db;
    /**
     * Stay 0.0 when no provider is on, so the server and the tracking row then get "0.0".
     */
    double lat = 0.0;
    double log = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        db = new DatabaseHelper(LoginActivity.this);
        etUserId = findViewById(R.id.etUserId);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);
        errorMsg = findViewById(R.id.errorMsg);
        bar = findViewById(R.id.progressBar);

        // Checks run in order and show only the first failing message: empty ID, empty password,
        // then no connection.
        btnLogin.setOnClickListener(v -> {
            String urn = etUserId.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            errorMsg.setText("");
            if (urn.equals("")) {
                errorMsg.setText("Enter User ID");
            } else if (password.equals("")) {
                errorMsg.setText("Enter Password");
            } else if (!HelperManager.isConnectedToInternet(LoginActivity.this)) {
                errorMsg.setText("No internet connection");
            } else {
                // A new tracker per click, read right away, so only a cached last-known fix can
                // count here; a fix that arrives later is not used.
                GpsTracker gpsTracker = new GpsTracker(LoginActivity.this);
                if (gpsTracker.canGetLocation()) {
                    lat = gpsTracker.getLatitude();
                    log = gpsTracker.getLongitude();
                }
                // Argument order urn, password matches strings[0] and strings[1] in
                // doInBackground.
                new LoginTask().execute(urn, password);
            }
        });
    }

    /**
     * The result holds two slots: index 0 is the login reply and index 1 is the posts reply, which
     * is null when login failed.
     */
    private class LoginTask extends AsyncTask<String, Integer, JSONObject[]> {
        private String urn, password, deviceId;

        @Override
        protected void onPreExecute() {
            bar.setVisibility(View.VISIBLE);
            btnLogin.setEnabled(false);
            // The device ID is read on the UI thread before the background call and is sent both
            // to the server and into the prefs.
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        @Override
        protected JSONObject[] doInBackground(String... strings) {
            urn = strings[0];
            password = strings[1];
            try {
                JSONObject login = serverInterface.getLoginDetails(urn, password, String.valueOf(lat),
                        String.valueOf(log), "LOGIN", String.valueOf(deviceId));
                JSONObject posts = null;
                // Posts are fetched only after a successful login, using the same credentials.
                if (login != null && "true".equalsIgnoreCase(login.getJSONArray("result").getJSONObject(0).getString("success")))
                    posts = serverInterface.getPostData(urn, password);
                return new JSONObject[]{login, posts};
            } catch (Exception e) {
                System.out.println("Exception Is : " + e.getMessage());
                return new JSONObject[]{null, null};
            }
        }

        @Override
        protected void onPostExecute(JSONObject[] replies) {
            bar.setVisibility(View.GONE);
            btnLogin.setEnabled(true);
            // A null login reply covers both a failed call and an exception in doInBackground.
            if (replies[0] == null) {
                errorMsg.setText("Can not communicate to server!");
                return;
            }
            try {
                String success = replies[0].getJSONArray("result").getJSONObject(0).getString("success");
                if (!success.equalsIgnoreCase("true")) {
                    // On failure the server's own message is shown and nothing is stored.
                    errorMsg.setText(replies[0].getJSONArray("result_text").getJSONObject(0).getString("success_message"));
                    return;
                }
                JSONObject user = replies[0].getJSONArray("userDetails").getJSONObject(0);
                // Uppercased so that "fo" or "rm" match the role checks below and are stored the
                // same way.
                String role = user.getString("role").toUpperCase();
                String activated = user.getString("activated");
                // The prefs are written before any database work, so a JSON error further down
                // leaves them written while the screen stays on login.
                SharePrefs.savesharePrefStringValue(SharePrefs.USERID, urn);
                SharePrefs.savesharePrefStringValue(SharePrefs.PASSWORD, password);
                SharePrefs.savesharePrefStringValue(SharePrefs.FULLNAME, user.getString("fullName"));
                SharePrefs.savesharePrefStringValue(SharePrefs.ROLE, role);
                SharePrefs.savesharePrefStringValue(SharePrefs.MOBILENO, user.getString("mobileNo"));
                SharePrefs.savesharePrefStringValue(SharePrefs.DEVICEID, String.valueOf(deviceId));

                // Each table is emptied before its insert, so only the current user and their
                // posts remain.
                db.deleteOldData("sg_usermaster");
                db.insertUseDetails(urn, password, activated, user.getString("mobileNo"), role, user.getString("fullName"));
                db.deleteOldData("sg_postmaster");
                // A missing posts reply or a missing "postDetails" array both lead to no post
                // rows; optJSONArray returns null for the latter, which the loop condition
                // handles.
                JSONArray posts = replies[1] == null ? new JSONArray() : replies[1].optJSONArray("postDetails");
                for (int i = 0; posts != null && i < posts.length(); i++) {
                    JSONObject post = posts.getJSONObject(i);
                    db.insertPostDetails(post.getString("postid"), post.getString("postname"), post.getString("siteid"),
                            post.getString("post_geolocation"), post.getString("enteredby"));
                }
                // Records this login with the coordinates read at click time.
                db.insertLogingTracking(urn, "LOGIN", lat, log);

                Intent intent;
                // Activation is checked before role: any value other than "yes" sends the user to
                // password change with CODE "ACTIVATION" plus the role, for example
                // "ACTIVATIONFO".
                if (!activated.equalsIgnoreCase("yes")) {
                    intent = new Intent(LoginActivity.this, ChangePasswordActivity.class);
                    intent.putExtra("CODE", "ACTIVATION" + role);
                } else if (role.equals("FO")) {
                    intent = new Intent(LoginActivity.this, FOHomePage.class);
                } else if (role.equals("RM")) {
                    intent = new Intent(LoginActivity.this, RMHomePage.class);
                } else {
                    intent = new Intent(LoginActivity.this, WelcomePage.class);
                }
                startActivity(intent);
                // Finishing the activity keeps the login screen off the back stack once the user
                // is signed in.
                finish();
            } catch (JSONException e) {
                errorMsg.setText("Invalid response from server");
            }
        }
    }
}
