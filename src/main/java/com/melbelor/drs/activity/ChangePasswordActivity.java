/*
 * Lets the signed-in user replace their password, either as a routine change or as the last step
 * of account activation, and then opens the home screen for their role. onCreate reads the user
 * id, role, name and stored password from SharePrefs, fills the header and wires the submit
 * button. Submit checks the fields in a fixed order and shows only the first failing message. With
 * no CODE extra, the change runs through a ChangePassword subclass whose performDbOpration handles
 * the reply; with a CODE extra, insertdetails posts to the activation endpoint instead. On a
 * successful reply, both paths write the new password to SharePrefs and to the local user table.
 */
package com.melbelor.drs.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.melbelor.drs.AppController;
import com.melbelor.drs.R;
import com.melbelor.drs.activity.crew.WelcomePage;
import com.melbelor.drs.activity.fo.FOHomePage;
import com.melbelor.drs.activity.rm.RMHomePage;
import com.melbelor.drs.helper.ChangePassword;
import com.melbelor.drs.helper.DatabaseHelper;
import com.melbelor.drs.helper.HelperManager;
import com.melbelor.drs.helper.SharePrefs;
import com.melbelor.drs.helper.serverInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends Activity {

    private static final String TAG = ChangePasswordActivity.class.getSimpleName();
    EditText newPwdETxt, oldPassword, confirmPwdETxt;
    Button submitBtn;
    TextView errorMsg, changePwd, logout, curDate, loginUserName, userRole;
    /**
     * Read once in onCreate; lat and log keep 0.0 when canGetLocation returns false.
     */
    private GpsTracker gpsTracker;

    private View bar;
    /**
     * Holds the return of updateUserMaster: -1 is treated as a failure, while 0 and any other
     * value carry on as a success.
     */
    long isUpdated;

    DatabaseHelper db;
    private ChangePassword cp;

    /**
     * Static, and set to the application context, which is handed to the ChangePassword task.
     */
    private static Context mContext;
    /**
     * password is the value saved in SharePrefs and is compared with the old-password field; it is
     * reloaded on every submit.
     */
    String userId, role, fullName, password, loginActivetionStatus;

    // Reg EX
    String pwdregex = "^(?=(.*[A-Za-z]){2})(?=(?:\\D*\\d){2})(?=\\S+$)[^<>%$].{7}$";

    double lat = 0.0;
    double log = 0.0;
    /**
     * Stays null for an ordinary change; a non-null value selects the activation request, and
     * ACTIVATIONFO, ACTIVATIONGUARD or ACTIVATIONRM chooses where to go afterwards.
     */
    String CODE = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_activity);

        mContext = getApplicationContext();
        db = new DatabaseHelper(getApplicationContext());

        newPwdETxt = (EditText) findViewById(R.id.newPassword);
        oldPassword = (EditText) findViewById(R.id.oldPassword);
        confirmPwdETxt = (EditText) findViewById(R.id.ConfirmPassword);
        submitBtn = (Button) findViewById(R.id.btnSubmit);
        errorMsg = (TextView) findViewById(R.id.errorMsg);
        userRole = (TextView) findViewById(R.id.userRole);
        changePwd = (TextView) findViewById(R.id.changePwd);
        logout = (TextView) findViewById(R.id.logout);
        curDate = (TextView) findViewById(R.id.curDate);
        loginUserName = (TextView) findViewById(R.id.loginUserName);
        bar = findViewById(R.id.progressBar);

        // A missing extra gives null, which sends submit down the ChangePassword path rather than
        // insertdetails.
        CODE = getIntent().getStringExtra("CODE");
        Log.d(TAG, "onCreate: " + CODE);

        // Get detail From USER-Preference
        userId = SharePrefs.getSharePrefStringValue("userid");
        role = SharePrefs.getSharePrefStringValue("role");
        fullName = SharePrefs.getSharePrefStringValue("fullName");
        password = SharePrefs.getSharePrefStringValue("password");

        loginUserName.setText(fullName);
        userRole.setText(role);

        // Set Submit background with default color
        GradientDrawable drawable = (GradientDrawable) submitBtn.getBackground();
        // The cast needs the button's background to be a GradientDrawable, or it throws
        // ClassCastException.
        drawable.setColor(Color.parseColor("#0e74b4"));

        // Formats as abbreviated weekday, two-digit day, full month name and four-digit year, in
        // the default locale.
        SimpleDateFormat df = new SimpleDateFormat("E dd MMMM yyyy");
        String today = df.format(new Date());
        curDate.setText(today);

        TextView appversion = (TextView) findViewById(R.id.tvVersion);
        appversion.setText("Ver - 3.0.4");

        TextView tvanik = (TextView) findViewById(R.id.tvAnikWebsite);
        tvanik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverInterface.openAnikWebsite(ChangePasswordActivity.this);
            }
        });
        // Hidden right after being filled, so the date text is not shown.
        curDate.setVisibility(View.GONE);

        gpsTracker = new GpsTracker(ChangePasswordActivity.this);
        if (gpsTracker.canGetLocation()) {
            lat = this.gpsTracker.getLatitude();
            log = this.gpsTracker.getLongitude();
            System.out.println("latitude : " + lat);
            System.out.println("longitude : " + log);
        }

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperManager helperManager = new HelperManager();
                helperManager.Logout(ChangePasswordActivity.this);
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-read on each tap, so a password saved by an earlier successful change on this
                // screen becomes the one the old-password field must match.
                password = SharePrefs.getSharePrefStringValue("password");

                errorMsg.setText("");

                // The checks run top to bottom and stop at the first failure; later fields are not
                // examined until the earlier ones pass.
                if (oldPassword.getText().toString().equals("")) {
                    errorMsg.setText("Enter old password");
                } else if (!oldPassword.getText().toString().equalsIgnoreCase(password)) {
                    errorMsg.setText("Old password is Incorrect");
                } else if (newPwdETxt.getText().toString().equals("")) {
                    errorMsg.setText("Enter new password");
                } else if (!isNumeric(newPwdETxt.getText().toString().trim())) {
                    errorMsg.setText("Confirm password should have only 4 characters and all Numeric");
                } else if (confirmPwdETxt.getText().toString().equals("")) {
                    errorMsg.setText("Enter confirm password");
                } else if (!isNumeric(confirmPwdETxt.getText().toString().trim())) {
                    errorMsg.setText("Confirm password should have only 4 characters and all Numeric");
                } else if (!newPwdETxt.getText().toString().equals(confirmPwdETxt.getText().toString())) {
                    errorMsg.setText("New password should same as confirm password");
                }
                else {
                    if(CODE==null)
                    {
                        Log.d(TAG, "onClick");
                        // The override receives the reply as a JSONObject and reads a "result"
                        // array whose first element carries "success".
                        cp = new ChangePassword(bar, mContext) {
                            @Override
                            public void performDbOpration(JSONObject jObj) {
                                Log.d(TAG, "performDbOpration: " + jObj);
                                try {
                                    JSONArray jsonArray = jObj.getJSONArray("result");
                                    // The value is stringified, trimmed and compared ignoring
                                    // case, so true, "true" and "TRUE" all count as success.
                                    String response = jsonArray.getJSONObject(0).get("success").toString().trim();

                                    if (response.equalsIgnoreCase("true")) {
                                        // true
                                        isUpdated = db.updateUserMaster(userId, newPwdETxt.getText().toString().toUpperCase());
                                        SharePrefs.savesharePrefStringValue("password", newPwdETxt.getText().toString().trim());
                                        // -1 shows an error and does not navigate; 0 (the else
                                        // branch) and any other value do the same lookup, toast
                                        // and navigation.
                                        if (isUpdated != 0) {
                                            if (isUpdated == -1) {
                                                HelperManager.showCustomError("Error while updatating password", getApplicationContext());
                                            } else {
                                                // The lookup uses the same upper-cased password that
                                                // was just stored, so it finds the updated row;
                                                // login_activation is read only if a row comes back.
                                                Cursor cursor = db.checkUserExist(userId, newPwdETxt.getText().toString().toUpperCase());

                                                if (cursor.moveToFirst()) {
                                                    loginActivetionStatus = cursor.getString(cursor.getColumnIndex("login_activation"));
                                                }
                                                cursor.close();
                                                HelperManager.showCustomToast("New password updated succesfully", getApplicationContext());

                                                Intent intent = new Intent(ChangePasswordActivity.this, homeOf(role));
                                                // The flags clear any activities above the target
                                                // and let it start from the application context's
                                                // task.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);
                                            }
                                        } else {
                                            Cursor cursor = db.checkUserExist(userId, newPwdETxt.getText().toString().toUpperCase());

                                            if (cursor.moveToFirst()) {
                                                loginActivetionStatus = cursor.getString(cursor.getColumnIndex("login_activation"));
                                            }
                                            cursor.close();
                                            HelperManager.showCustomToast("New password updated succesfully", getApplicationContext());

                                            Intent intent = new Intent(ChangePasswordActivity.this, homeOf(role));
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                                            startActivity(intent);

                                        }


                                        // Runs on every successful reply, including when the local
                                        // update returned -1.
                                        oldPassword.setText("");
                                        newPwdETxt.setText("");
                                        confirmPwdETxt.setText("");
                                    } else {
                                        HelperManager.showCustomError("Error while updatating password", getApplicationContext());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // Sends the untrimmed new password to the server, while SharePrefs above
                        // stores the trimmed one.
                        cp.execute(userId, newPwdETxt.getText().toString());
                    }
                    else
                    {
                        // Activation path; on success it stores the password and navigates
                        // according to CODE.
                        insertdetails(userId,newPwdETxt.getText().toString());
                    }

                }
            }
        });
    }

    /** The home screen of a role: GUARD, FO or RM. */
    private static Class<?> homeOf(String role) {
        // "FO" goes to FOHomePage, "RM" to RMHomePage, and anything else, null included, to
        // WelcomePage; putting the literal first keeps a null role from throwing.
        return "FO".equalsIgnoreCase(role) ? FOHomePage.class : "RM".equalsIgnoreCase(role) ? RMHomePage.class : WelcomePage.class;
    }

    /**
     * True for any text Double.parseDouble parses, such as "-1", "3.5" or "NaN"; an empty string
     * throws NumberFormatException and gives false.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Posts the user id as "urn" and the new password to DOMAIN_NAME plus the accountactivation
     * string resource, showing a progress dialog until either the response or the error listener
     * dismisses it.
     */
    public void insertdetails( String userId, String pass) {
        String tag_string_req = "string_req";

        String url = serverInterface.DOMAIN_NAME + getResources().getString(R.string.accountactivation);

        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, response -> {
            progressDialog.dismiss();
            Log.d(TAG, "onResponse: " + response);
            try {
                JSONObject jObj = new JSONObject(response);
                JSONArray jsonArray = jObj.getJSONArray("result");

                // Only "true" or "false", ignoring case, leads to an action; any other value does
                // nothing beyond dismissing the dialog.
                String res = jsonArray.getJSONObject(0).getString("success");
                if (res.equalsIgnoreCase("true")) {
                    // true
                    SharePrefs.savesharePrefStringValue("password", pass);
                    isUpdated = db.updateUserMaster(userId, newPwdETxt.getText().toString().toUpperCase());
                    // True for every value except -1, so a result of 0 still reads the user row.
                    if (isUpdated == 0 || isUpdated != -1) {
                        Cursor cursor = db.checkUserExist(userId, newPwdETxt.getText().toString().toUpperCase());

                        if (cursor.moveToFirst()) {
                            loginActivetionStatus = cursor.getString(cursor.getColumnIndex("login_activation"));
                        }
                        cursor.close();
                    }

                    // CODE is matched ignoring case; a value outside the three known codes leaves
                    // the user on this screen after a successful reply.
                    if (CODE.equalsIgnoreCase("ACTIVATIONFO")){
                        HelperManager.showCustomToast("New password updated succesfully", getApplicationContext());

                        // Records the activation in SharePrefs before moving to the FO home
                        // screen.
                        SharePrefs.savesharePrefStringValue("accountactivated","true");
                        Intent intent = new Intent(ChangePasswordActivity.this, FOHomePage.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    }else if (CODE.equalsIgnoreCase("ACTIVATIONGUARD")){
                        HelperManager.showCustomToast("New password updated succesfully", getApplicationContext());

                        SharePrefs.savesharePrefStringValue("accountactivated","true");
                        // Unlike the FO and RM branches, the destination depends on the stored
                        // role, through homeOf, rather than on the code.
                        Intent intent = new Intent(ChangePasswordActivity.this, homeOf(role));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    }else if (CODE.equalsIgnoreCase("ACTIVATIONRM")){
                        HelperManager.showCustomToast("New password updated succesfully", getApplicationContext());

                        SharePrefs.savesharePrefStringValue("accountactivated","true");
                        Intent intent = new Intent(ChangePasswordActivity.this, RMHomePage.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    }

                }else if (res.equalsIgnoreCase("false")){
                    // Uses the activity as context here, where the other messages use the
                    // application context.
                    HelperManager.showCustomError("Error", this);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> progressDialog.dismiss())
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("urn", userId);
                params.put("password", pass);
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
}
