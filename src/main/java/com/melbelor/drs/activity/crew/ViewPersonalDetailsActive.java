/*
 * Shows the logged-in user's profile on one screen: name, mobile, current and permanent address,
 * email, PAN, bank and next-of-kin details. onCreate reads session values from SharePrefs and
 * looks up the stored password through DatabaseHelper. It passes the user id and password to
 * FetchGuardDetails, whose performDbOpration callback fills the views from the first guardDetails
 * entry. The callback then inserts or updates the local personal-details row, depending on whether
 * a PAN is already stored. The edit rows and buttons open PersonalDetailsActive with a section
 * key, or open ValidateMobileNo or AddProfileImage. onResume re-reads the mobile number so a
 * preference change made on another screen shows on return.
 */
package com.melbelor.drs.activity.crew;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melbelor.drs.AppController;
import com.melbelor.drs.R;
import com.melbelor.drs.helper.serverInterface;
import com.melbelor.drs.activity.AddProfileImage;
import com.melbelor.drs.activity.GpsTracker;
import com.melbelor.drs.activity.ValidateMobileNo;
import com.melbelor.drs.helper.DatabaseHelper;
import com.melbelor.drs.helper.FetchGuardDetails;
import com.melbelor.drs.helper.HelperManager;
import com.melbelor.drs.helper.SharePrefs;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewPersonalDetailsActive extends Activity {
    TextView tvMobileNo, tvNameOfKin,tvCuraddress,tvPeraddress;
    TextView logout,changePwd;
    String username, pwd;
    Button btnEdit, btnBack, viewImage;
    /**
     * The activity itself, fixed at construction; it is the Context given to DatabaseHelper in
     * onCreate.
     */
    final Context context = this;
    String userId, role, fullNamestr;
    String panStr, mobileNo;
    TextView fullName, pancard, bankACNo, bankNameTxt, bankCityTxt,
            bankBranchTxt, bankIFSC, emailId, curDate,kinMobile,kinRelation;
    LinearLayout fullNameLyt,nextOfKinLyt,permanentAddress1Lyt,permanentAddress2Lyt,permanentStateLyt,permanentCityLyt,permanentPincodeLyt
            ,pancardLyt,emailIdLyt, bankACNoLyt, bankNameLyt, bankCityLyt, bankBranchLyt, bankIFSCLyt,currentAddress2Lyt,currentStateLyt,currentCityLyt,currentPincodeLyt ,lleditBankDetails,lleditPersonalDetails,lleditNomineeDetails,lleditMobileDetails,kinMobileLyt,kinRelationLyt;

    CheckBox checkBox1;
    String currentAddr1, currentAddr2, currentState, currentCity, currentPincode,currentState_name,permanentState_name;
    /**
     * Compared with the server's success_message, shown as an error, and written into errorMsg;
     * the viewImage listener later reads errorMsg back and treats this text as meaning no profile
     * exists yet.
     */
    private final String no_data = "No data found";
    String permanentAddr1,permanentAddress1Str, permanentAddr2,permanentAddress2Str, permanentState, permanentCity,permanentCitystr,permanentPincode;
    TextView loginUserName, userRole, errorMsg;
    DatabaseHelper db;
    /**
     * Filled only in the fetch callback from the guardDetails response, then shown in the views
     * and passed to the local insert or update.
     */
    String emailid, photo, panno, bankAcctNo, bankName, bankBranch, IFSCCode, bankCity, nextofkin, relation, kinPhno;

    Cursor c = null;
    int permanentStateId=-1;

    /**
     * Holds whatever insertPersonalDetails or UpdatePersonalDetails returned, depending on which
     * branch ran.
     */
    long isInserted;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, or they return null.
        setContentView(R.layout.personal_details_view);
        db = new DatabaseHelper(context);

        fullName = (TextView) findViewById(R.id.fullName);
        emailId = (TextView) findViewById(R.id.emailId);
        pancard = (TextView) findViewById(R.id.pancard);
        bankACNo = (TextView) findViewById(R.id.bankACNo);
        bankNameTxt = (TextView) findViewById(R.id.bankName);
        bankCityTxt = (TextView) findViewById(R.id.bankCity);
        tvCuraddress = (TextView) findViewById(R.id.tvCuraddress);
        tvPeraddress = (TextView) findViewById(R.id.tvPeraddress);
        bankBranchTxt = (TextView) findViewById(R.id.bankBranch);
        bankIFSC = (TextView) findViewById(R.id.bankIFSC);
        tvMobileNo = findViewById(R.id.tvMobileNo);
        tvNameOfKin = findViewById(R.id.tvNameOfKin);
        kinMobile = findViewById(R.id.kinMobile);

// layout rows and edit buttons
        fullNameLyt = (LinearLayout) findViewById(R.id.fullNameLyt);
        pancardLyt = (LinearLayout) findViewById(R.id.pancardLyt);
        bankACNoLyt = (LinearLayout) findViewById(R.id.bankACNoLyt);
        lleditBankDetails = (LinearLayout) findViewById(R.id.lleditBankDetails);
        lleditPersonalDetails = (LinearLayout) findViewById(R.id.lleditPersonalDetails);
        lleditNomineeDetails = (LinearLayout) findViewById(R.id.lleditNomineeDetails);
        bankNameLyt = (LinearLayout) findViewById(R.id.bankNameLyt);
        bankCityLyt = (LinearLayout) findViewById(R.id.bankCityLyt);
        bankBranchLyt = (LinearLayout) findViewById(R.id.bankBranchLyt);
        lleditMobileDetails=findViewById(R.id.lleditMobileDetails);

        bankIFSCLyt = (LinearLayout) findViewById(R.id.bankIFSCLyt);

        changePwd = (TextView) findViewById(R.id.changePwd);
        logout = (TextView) findViewById(R.id.logout);
        curDate = (TextView) findViewById(R.id.curDate);
        btnEdit = (Button) findViewById(R.id.btnEdit);
        viewImage = (Button) findViewById(R.id.viewImage);
        btnBack = (Button) findViewById(R.id.btnBack);
        errorMsg = (TextView) findViewById(R.id.errorMsg);
        loginUserName = (TextView) findViewById(R.id.loginUserName);
        userRole = (TextView) findViewById(R.id.userRole);

        // Session values come from shared preferences; fullNamestr fills both the header name and
        // the profile name row.
        userId = SharePrefs.getSharePrefStringValue("userid");
        role = SharePrefs.getSharePrefStringValue("role");
        fullNamestr = SharePrefs.getSharePrefStringValue("fullName");
        loginUserName.setText(fullNamestr);
        userRole.setText(role);
        fullName.setText(fullNamestr);
        mobileNo = SharePrefs.getSharePrefStringValue("mobileNo");
        tvMobileNo.setText(mobileNo);


        // The casts assume the layout gives these buttons shape drawables as backgrounds; any
        // other drawable type throws ClassCastException here at startup.
        GradientDrawable btnDrawable = (GradientDrawable) btnBack.getBackground();
        btnDrawable.setColor(Color.parseColor("#0e74b4"));
        GradientDrawable viewImageDrawable = (GradientDrawable) viewImage.getBackground();
        viewImageDrawable.setColor(Color.parseColor("#0e74b4"));

        // Reads the stored password for this user id; if no row matches, moveToFirst is false and
        // pwd stays null when passed to FetchGuardDetails. The cursor is closed straight after
        // reading.
        Cursor cur = db.getuserDetails(userId);

        if (cur.moveToFirst()) {
            pwd = cur.getString(cur.getColumnIndex("password"));
        }
        cur.close();

        // The pattern gives an abbreviated day name, a two-digit day, the full month name and a
        // four-digit year, all in the default locale.
        DateFormat dateFormat = new SimpleDateFormat("E dd MMMM yyyy");
        Date date = new Date();
        String today = dateFormat.format(date);
        curDate.setText(today);
        // Coordinates are read only when canGetLocation is true; otherwise lat and log keep their
        // 0.0 starting values.
        gpsTracker = new GpsTracker(this);

        if (gpsTracker.canGetLocation()) {
            lat = gpsTracker.getLatitude();
            log = gpsTracker.getLongitude();
            System.out.println("latitude : " + lat);
            System.out.println("longitude : " + log);
        }
        logout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logout is handled entirely by HelperManager, given this activity.
                HelperManager helperManager = new HelperManager();
                helperManager.Logout(ViewPersonalDetailsActive.this);
            }
        });

        changePwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HelperManager.resetPassword(ViewPersonalDetailsActive.this);
            }
        });
        // The mobile number is changed on ValidateMobileNo; onResume shows the new value when this
        // screen returns.
        lleditMobileDetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(ViewPersonalDetailsActive.this, ValidateMobileNo.class);
                startActivity(in);
            }
        });

        // To fetch guard details using webservice
        new FetchGuardDetails(getApplicationContext()) {

            @Override
            public void performDbOpration(JSONObject responce) {
                // The response must contain result_text and result arrays, each with at least one
                // element. A missing key or empty array throws JSONException, which is caught at
                // the end and leaves every view unchanged.
                try {
                    String successMessage = "";
                    // success_message is read before the success check so the failure branch can
                    // compare it with no_data.
                    JSONArray messageArray = ((JSONArray) responce.get("result_text"));
                    JSONObject arrayChild = messageArray.getJSONObject(0);
                    successMessage = arrayChild.get("success_message").toString();
                    JSONArray resultArray = ((JSONArray) responce.get("result"));
                    JSONObject resultObj = resultArray.getJSONObject(0);
                    String isSuccess = resultObj.get("success").toString().trim();

                    // The flag is trimmed and compared case-insensitively, so values such as "
                    // TRUE " count as success.
                    if (isSuccess.equalsIgnoreCase("true")) {

                        // Every value comes from element 0 of guardDetails. For a JSON null,
                        // get(...).toString() yields the text "null", so that text can appear in
                        // the views; this is why the profile check below tests for "null".
                        currentAddr1 = ((JSONArray) responce.get("guardDetails")).getJSONObject(0).get("currentAddr1").toString();
                        currentAddr2 = ((JSONArray) responce.get("guardDetails")).getJSONObject(0).get("currentAddr2").toString();
                        currentState = ((JSONArray) responce.get("guardDetails")).getJSONObject(0).get("currentState").toString();
                        currentCity = ((JSONArray) responce.get("guardDetails")).getJSONObject(0).get("currentCity").toString();
                        currentPincode = ((JSONArray) responce.get("guardDetails")).getJSONObject(0).get("currentPincode").toString();

                        permanentAddr1 = ((JSONArray) responce.get("guardDetails")).getJSONObject(0).get("permanentAddr1").toString();
                        permanentAddr2 = ((JSONArray) responce.get("guardDetails")).getJSONObject(0).get("permanentAddr2").toString();
                        permanentState = ((JSONArray) responce.get("guardDetails")).getJSONObject(0).get("permanentState").toString();
                        permanentCity = ((JSONArray) responce.get("guardDetails")).getJSONObject(0).get("permanentCity").toString();
                        permanentPincode = ((JSONArray) responce.get("guardDetails")).getJSONObject(0).get("permanentPincode").toString();

                        emailid = ((JSONArray) responce.get("guardDetails")).getJSONObject(0).get("emailid").toString();
                        photo = ((JSONArray) responce.get("guardDetails")).getJSONObject(0).get("photo").toString();
                        panno = ((JSONArray) responce.get("guardDetails")).getJSONObject(0).get("panno").toString();
                        bankAcctNo = ((JSONArray) responce.get("guardDetails")).getJSONObject(0).get("bankAcctNo").toString();
                        bankName = ((JSONArray) responce.get("guardDetails")).getJSONObject(0).get("bankName").toString();
                        bankBranch = ((JSONArray) responce.get("guardDetails")).getJSONObject(0).get("bankBranch").toString();
                        IFSCCode = ((JSONArray) responce.get("guardDetails")).getJSONObject(0).get("IFSCCode").toString();
                        bankCity = ((JSONArray) responce.get("guardDetails")).getJSONObject(0).get("bankCity").toString();
                        nextofkin = ((JSONArray) responce.get("guardDetails")).getJSONObject(0).get("nextofkin").toString();
                        relation = ((JSONArray) responce.get("guardDetails")).getJSONObject(0).get("relation").toString();
                        kinPhno = ((JSONArray) responce.get("guardDetails")).getJSONObject(0).get("kinPhno").toString();

                        // The response carries state codes; they are turned into display names
                        // through the local state table before the address lines are built.
                        permanentState_name = db.getState(permanentState);
                        currentState_name = db.getState(currentState);

                        // Each address joins five parts with ", ". For example, parts A1, A2, C, a
                        // state name S and pin P give "A1, A2, C, S, P".
                        tvCuraddress.setText(currentAddr1+ ", "+currentAddr2+", "+currentCity+", "+currentState_name+", "+currentPincode);
                        tvPeraddress.setText(permanentAddr1+ ", "+ permanentAddr2+", "+permanentCity+", "+permanentState_name+", "+permanentPincode);

                        emailId.setText(emailid);

                        pancard.setText(panno);

                        bankACNo.setText(bankAcctNo);
                        bankNameTxt.setText(bankName);
                        bankBranchTxt.setText(bankBranch);
                        bankIFSC.setText(IFSCCode);
                        bankCityTxt.setText(bankCity);

                        // Kin name and relation are combined. For example, name N and relation R
                        // give "N (R ) ".
                        tvNameOfKin.setText(nextofkin +" (" +relation+" ) ");
                        kinMobile.setText(kinPhno);

                        errorMsg.setVisibility(View.GONE);
                        fullName.setText(fullNamestr);

                        // The profile-available flag is set only when currentAddr1 is neither
                        // "null" nor empty and panno is not empty. Otherwise the preference is
                        // left as it was, not reset.
                        if (currentAddr1.equalsIgnoreCase("null") || currentAddr1.equalsIgnoreCase("") || panno.equalsIgnoreCase("")) {

                        } else {
                            SharePrefs.savesharePrefStringValue("isguardprofileavailable", "YES");
                        }

                        // This local cursor shadows the field c. It checks whether a
                        // personal-details row already exists, to choose between insert and
                        // update.
                        Cursor c = db.getPersonalDetails(userId);

                        if (c.moveToFirst()) {
                            panStr = c.getString(c.getColumnIndex("panno"));
                            c.getString(c.getColumnIndex("photo"));
                        }
                        c.close();

                        // A null panStr means no local row was found, or its PAN column was null,
                        // so a new row is inserted; otherwise the existing row is updated.
                        if (panStr == null) {
                            // Integer.valueOf throws NumberFormatException when a state code is
                            // "null" or empty. That exception is caught below, so the local row is
                            // not written even though the views were already updated. The PAN
                            // passed here is read back from the pancard view, which was just set
                            // to panno.
                            isInserted = db.insertPersonalDetails(userId, currentAddr1, currentAddr2,
                                    Integer.valueOf(currentState), currentCity, currentPincode, permanentAddr1, permanentAddr2, Integer.valueOf(permanentState),
                                    permanentCity,  permanentPincode,
                                    emailid, pancard.getText().toString(), bankAcctNo, bankName, bankCity,
                                    bankBranch, IFSCCode, nextofkin, relation, kinPhno);
                        } else {
                            isInserted = db.UpdatePersonalDetails(userId, currentAddr1, currentAddr2,
                                    Integer.valueOf(currentState), currentCity, currentPincode, permanentAddr1, permanentAddr2, Integer.valueOf(permanentState),
                                    permanentCity,  permanentPincode,
                                    emailid, pancard.getText().toString(), bankAcctNo, bankName, bankCity,
                                    bankBranch, IFSCCode, nextofkin, relation, kinPhno);
                        }

                    } else if (successMessage.equalsIgnoreCase(no_data)) {
                        // no_data is also written into errorMsg, which gates the photo screen in
                        // the viewImage listener. A failure with any other message changes nothing
                        // on screen.
                        HelperManager.showCustomError(no_data, getApplicationContext());
                        errorMsg.setText(no_data);
                    }

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }.execute(userId, pwd);

        btnEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each edit entry opens PersonalDetailsActive with its own KEY value: NORMAL here,
                // and EDITBANK, EDITCONTACTS and EDITNOMINEE for the rows below.
                Intent addpersonalDetails = new Intent(ViewPersonalDetailsActive.this, PersonalDetailsActive.class).putExtra("KEY","NORMAL");
                startActivity(addpersonalDetails);
            }
        });

        viewImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The displayed error text serves as the state check. The photo screen is blocked
                // only when the fetch reported no_data; after any other failure the text differs,
                // so AddProfileImage still opens.
                if (errorMsg.getText().toString().equalsIgnoreCase(no_data)) {
                    HelperManager.showCustomError("Please Add Other Details First", ViewPersonalDetailsActive.this);
                } else {
                    Intent addPersonalPhoto = new Intent(ViewPersonalDetailsActive.this, AddProfileImage.class);
                    startActivity(addPersonalPhoto);
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               // The back button routes through the onBackPressed override, so the on-screen
               // button and the system back key leave the screen the same way.
               onBackPressed();
            }
        });

        lleditBankDetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent addpersonalDetails = new Intent(ViewPersonalDetailsActive.this, PersonalDetailsActive.class).putExtra("KEY","EDITBANK");
                startActivity(addpersonalDetails);
            }
        });

        lleditPersonalDetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent addpersonalDetails = new Intent(ViewPersonalDetailsActive.this, PersonalDetailsActive.class).putExtra("KEY","EDITCONTACTS");
                startActivity(addpersonalDetails);
            }
        });

        lleditNomineeDetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent addpersonalDetails = new Intent(ViewPersonalDetailsActive.this, PersonalDetailsActive.class).putExtra("KEY","EDITNOMINEE");
                startActivity(addpersonalDetails);
            }
        });

    }

    // To reset logged in user password from currently logged in user
    public void resetPassword(String username, String oldPassword) {
        // The dialog is shown before the request is queued and dismissed first thing in both the
        // response and error listeners, so it closes whether the call succeeds or fails.
        final ProgressDialog pDialog = new ProgressDialog(this);
        String tag_string_req = "string_req";
        pDialog.setMessage("Loading...");
        pDialog.show();

        // The request is a form POST to serverInterface.DOMAIN_NAME; its body comes from getParams
        // below.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                serverInterface.DOMAIN_NAME, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                try {
                    // Parsing needs both result and result_text arrays; a missing key throws
                    // JSONException, which is only printed.
                    JSONObject jObj = new JSONObject(response);
                    JSONArray jArrayResult = jObj.getJSONArray("result");
                    JSONArray jArrayResultText = jObj.getJSONArray("result_text");
                    for (int i = 0; i < jArrayResult.length(); i++) {
                        JSONObject userJsonObject = jArrayResult.getJSONObject(i);
                    }

                    for (int i = 0; i < jArrayResultText.length(); i++) {
                        JSONObject userJsonObject = jArrayResult.getJSONObject(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
            }
        }) {

            // To send form parameters to server
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley calls getParams while building the body. The username and oldPassword
                // method parameters are captured here, which is allowed because they are
                // effectively final.
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", oldPassword);
                return params;

            }

        };

        // The request goes on the application-wide queue from AppController under the tag
        // string_req. Nothing further happens until Volley delivers a response or error to the
        // listeners above.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    @Override
    public void onBackPressed() {
        // The system back key and btnBack both end here, closing this screen.
        super.onBackPressed();
  finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, so any change
        // written to the mobileNo preference while another screen was in front shows here.
        mobileNo = SharePrefs.getSharePrefStringValue("mobileNo");
        tvMobileNo.setText(mobileNo);
    }
    /**
     * Field initializers run when the activity is constructed, before onCreate, so these start at
     * 0.0 even though they are declared last. They stay 0.0 when no location is available.
     */
    double lat = 0.0, log = 0.0;
    /**
     * Created in onCreate with this activity and queried there once for latitude and longitude.
     */
    private GpsTracker gpsTracker;


}
