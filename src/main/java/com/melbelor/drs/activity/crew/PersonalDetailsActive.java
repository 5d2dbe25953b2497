/*
 * Lets a signed-in user view and edit their profile: contact and address details, bank details and
 * next-of-kin details. The "KEY" extra picks which sections are shown and which checks run on
 * submit. On create, the screen reads the user from shared preferences, fills the state and
 * relation spinners, and prefills every field from the locally stored personal-details row. Submit
 * checks the active section field by field and stops at the first failure, shown in errorMsg.
 * EDITCONTACTS, EDITBANK and EDITNOMINEE each post one group of fields to the profile-update
 * endpoint and then rewrite the local row. NORMAL sends the whole profile through
 * InsertGuardDetails and inserts a new local row.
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
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melbelor.drs.AppController;
import com.melbelor.drs.R;
import com.melbelor.drs.helper.serverInterface;
import com.melbelor.drs.activity.GpsTracker;
import com.melbelor.drs.helper.DatabaseHelper;
import com.melbelor.drs.helper.HelperManager;
import com.melbelor.drs.helper.InsertGuardDetails;
import com.melbelor.drs.helper.SharePrefs;
import com.melbelor.drs.model.StateDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDetailsActive extends Activity {

    LinearLayout backBtn;
    LinearLayout submitBtn;
    /**
     * States from the local database that back the current-state spinner. Spinner position p maps
     * to stateList.get(p - 1), because position 0 holds the "Select State" placeholder. For
     * example, position 3 maps to stateList.get(2).
     */
    private ArrayList<StateDetails> stateList = new ArrayList<StateDetails>();
    /**
     * Same as stateList, but for the permanent-state spinner, which indexes this separate list
     * with the same p - 1 offset.
     */
    private ArrayList<StateDetails> perStateList = new ArrayList<StateDetails>();
    /**
     * Entries of the relation spinner, with the "Select Relation" placeholder at index 0. The
     * prefill switch in onCreate hard-codes positions into this order, and the submit paths send
     * kinRelationList.get(selectedPosition) as the relation text. Reordering the list therefore
     * changes both.
     */
    private ArrayList<String> kinRelationList = new ArrayList<String>();

    Spinner currentStateSpinner;
    Spinner permanentStateSpinner;
    Spinner kinRelation;
    TextView userRole,changePwd,logout,curDate;
    TextView tvTitle;
    EditText currentAddress1, currentAddress2, currentCity, currentPincode,
             permanentAddress1, permanentAddress2, permanentCity, permanentPincode,
             emailId, pancard, bankACNo,bankName, bankBranch, bankIFSC, bankCity,
             nextOfKin, kinMobile,mobileNo, fullName;
    CheckBox checkBox1;

    TextView loginUserName;
    TextView errorMsg;

    LinearLayout  llCheckbox,llPersonalDetails, llBankkDetails, llNomineeDetails;
    /**
     * Permanent address values that are written to the server and to the local row. They are first
     * loaded from the stored row in onCreate. Submit then overwrites them from either the
     * current-address fields or the permanent-address fields. getParams in updateContactDetails
     * reads them later, so they must be set before that request is queued.
     */
    String permanentAddress1Str,permanentAddress2Str, permanentCitystr, permanentPincodestr;
    /**
     * Stays -1 until a stored row is loaded or a submit assigns it. In the EDITBANK and
     * EDITNOMINEE paths it is written back to the local row as it stands.
     */
    int permanentStateId = -1;
    /**
     * pwd comes from the local user row and is only passed in the NORMAL submission. It stays null
     * if the user row is missing. userId, read from the "userid" preference, keys every database
     * lookup and every request.
     */
    String pwd, fullNamestr, username, role,panStr,userId;

    final Context context = this;
    ScrollView scrollView;
    DatabaseHelper db;
    Cursor c = null;
    /**
     * Return value of the last local insert or update. Only -1 is treated as an error when the
     * toast is chosen.
     */
    long isInserted;
    private GpsTracker gpsTracker;
    /**
     * Latitude and longitude default to 0.0 and keep that value when the tracker reports that it
     * cannot get a location.
     */
    double lat=0.0;
    double log=0.0;
    /**
     * Screen mode from the "KEY" intent extra, compared case-insensitively. It decides which
     * sections are visible and which branch of the submit handler runs. A value other than the
     * four handled ones leaves the layout's default visibility and makes submit do nothing.
     */
    String key = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The layout must be set before any findViewById call below, or each lookup returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_details);

        // One DatabaseHelper serves every read and write on this screen: the password, the states,
        // the stored profile and the final insert or update.
        db = new DatabaseHelper(context);

        checkBox1 = findViewById(R.id.checkBox1);

        fullName = findViewById(R.id.fullName);
        currentAddress1 = findViewById(R.id.currentAddress1);
        currentAddress2 = findViewById(R.id.currentAddress2);
        currentCity = findViewById(R.id.currentCity);
        currentPincode = findViewById(R.id.currentPincode);
        permanentAddress1 = findViewById(R.id.permanentAddress1);
        permanentAddress2 = findViewById(R.id.permanentAddress2);
        permanentCity = findViewById(R.id.permanentCity);
        permanentPincode = findViewById(R.id.permanentPincode);
        emailId = findViewById(R.id.emailId);
        pancard = findViewById(R.id.pancard);
        bankACNo = findViewById(R.id.bankACNo);
        bankName = findViewById(R.id.bankName);
        bankCity = findViewById(R.id.bankCity);
        bankBranch = findViewById(R.id.bankBranch);
        bankIFSC = findViewById(R.id.bankIFSC);
        nextOfKin = findViewById(R.id.nextOfKin);
        kinMobile = findViewById(R.id.kinMobile);
        kinRelation = findViewById(R.id.kinRelation);
        currentStateSpinner = (Spinner) findViewById(R.id.currentState);
        permanentStateSpinner = (Spinner) findViewById(R.id.permanentState);
        scrollView = findViewById(R.id.scrollView);
        submitBtn = (LinearLayout) findViewById(R.id.submitBtn);
        backBtn = (LinearLayout) findViewById(R.id.backBtn);

        llCheckbox = findViewById(R.id.llCheckbox);
        llPersonalDetails = findViewById(R.id.llPersonalDetails);
        llBankkDetails = findViewById(R.id.llBankkDetails);
        llNomineeDetails = findViewById(R.id.llNomineeDetails);

        errorMsg = findViewById(R.id.errorMsg);
        tvTitle = findViewById(R.id.tvTitle);
        loginUserName = findViewById(R.id.loginUserName);
        userRole = findViewById(R.id.userRole);
        changePwd = findViewById(R.id.changePwd);
        logout = findViewById(R.id.logout);
        curDate = findViewById(R.id.curDate);

        // Clears the error label so that a message appears only after a failed submit.
        errorMsg.setText("");

        Intent intent = getIntent();
        key = intent.getStringExtra("KEY");

        // Each edit mode shows exactly one of the three sections. NORMAL matches none of these
        // branches, so the sections keep whatever visibility the layout defines.
        if (key.equalsIgnoreCase("EDITBANK")){
            tvTitle.setText("Edit Bank Details");
            llPersonalDetails.setVisibility(View.GONE);
            llNomineeDetails.setVisibility(View.GONE);
            llBankkDetails.setVisibility(View.VISIBLE);
        }else if (key.equalsIgnoreCase("EDITCONTACTS")){
            tvTitle.setText("Edit Contact Details");
            llPersonalDetails.setVisibility(View.VISIBLE);
            llNomineeDetails.setVisibility(View.GONE);
            llBankkDetails.setVisibility(View.GONE);
        }else if (key.equalsIgnoreCase("EDITNOMINEE")){
            tvTitle.setText("Edit Nominee Details");
            llPersonalDetails.setVisibility(View.GONE);
            llBankkDetails.setVisibility(View.GONE);
            llNomineeDetails.setVisibility(View.VISIBLE);
        }


        // These three preference values identify the signed-in user. fullNamestr is shown both in
        // the header and in the read-only name field.
        userId = SharePrefs.getSharePrefStringValue("userid");
        role = SharePrefs.getSharePrefStringValue("role");
        fullNamestr = SharePrefs.getSharePrefStringValue("fullName");

        loginUserName.setText(fullNamestr);
        userRole.setText(role);
        fullName.setText(fullNamestr);
        // The name is display-only here; no submit path reads fullName, so editing it would have
        // no effect anyway.
        fullName.setEnabled(false);
        // The casts assume that the two button backgrounds in the layout are shape drawables. A
        // different background type would throw a ClassCastException during onCreate.
        GradientDrawable submitBtnDrawable = (GradientDrawable) submitBtn.getBackground();
        submitBtnDrawable.setColor(Color.parseColor("#0e74b4"));
        GradientDrawable backBtnDrawable = (GradientDrawable) backBtn.getBackground();
        backBtnDrawable.setColor(Color.parseColor("#0e74b4"));

        // Looks up the user's stored password, which is only needed for the NORMAL submission. If
        // no row exists, pwd remains null.
        Cursor c1 = db.getuserDetails(userId);
        if (c1.moveToFirst()) {
            pwd = c1.getString(c1.getColumnIndex("password"));
        }

        // The header date pattern gives the short day name, a two-digit day, the full month name
        // and a four-digit year, using the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("E dd MMMM yyyy");
        Date resultdate = new Date();
        String currentDate = sdf.format(resultdate);
        curDate.setText(currentDate);

        // A location is read only if the tracker reports that one is available; otherwise lat and
        // log keep 0.0.
        gpsTracker = new GpsTracker(PersonalDetailsActive.this);
        if (gpsTracker.canGetLocation()) {
            lat = gpsTracker.getLatitude();
            log = gpsTracker.getLongitude();
            System.out.println("latitude : " + lat);
            System.out.println("longitude : " + log);
        }

        // The spinners must be filled before the prefill block below, because setSelection there
        // needs adapters with items to select.
        addItemsOnStateSpinner();
        addItemsOnPermStateSpinner();
        addItemsKinRelationSpinner();

        // Logging out and changing the password are handled by HelperManager, which is given this
        // activity.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperManager.Logout(PersonalDetailsActive.this);
            }
        });

        changePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperManager.resetPassword(PersonalDetailsActive.this);
            }
        });

        // Reuses c1 for the stored personal-details row. Only the first row of the cursor is read,
        // and if there are no rows every field stays empty and the spinners stay on their
        // placeholders.
        c1 = db.getPersonalDetails(userId);
        if (c1.moveToFirst()) {
            currentAddress1.setText(c1.getString(c1.getColumnIndex("current_addr1")));
            currentAddress2.setText(c1.getString(c1.getColumnIndex("current_addr2")));
            currentCity.setText(c1.getString(c1.getColumnIndex("current_city")));
            currentPincode.setText(c1.getString(c1.getColumnIndex("current_pincode")));
            permanentAddress1.setText(c1.getString(c1.getColumnIndex("permanent_addr1")));
            permanentAddress2.setText(c1.getString(c1.getColumnIndex("permanent_addr2")));
            // The permanent values are also kept in fields, so that a submit in a mode that does
            // not touch the address still writes the stored address back unchanged.
            permanentAddress1Str = c1.getString(c1.getColumnIndex("permanent_addr1"));
            permanentAddress2Str = c1.getString(c1.getColumnIndex("permanent_addr2"));
            permanentStateId = c1.getInt(c1.getColumnIndex("permanent_state"));
            permanentCitystr = c1.getString(c1.getColumnIndex("permanent_city"));
            permanentPincodestr = c1.getString(c1.getColumnIndex("permanent_pincode"));
            System.out.println("current_state: " + c1.getInt(c1.getColumnIndex("current_state")));
            // The stored state value is used directly as a spinner position. Since position 0 is
            // the placeholder, a stored 5 selects the entry at position 5, which is
            // stateList.get(4).
            currentStateSpinner.setSelection(c1.getInt(c1.getColumnIndex("current_state")));
            permanentCity.setText(c1.getString(c1.getColumnIndex("permanent_city")));
            permanentPincode.setText(c1.getString(c1.getColumnIndex("permanent_pincode")));
            emailId.setText(c1.getString(c1.getColumnIndex("emailid")));
            pancard.setText(c1.getString(c1.getColumnIndex("panno")));
            // panStr keeps the stored PAN next to the text field.
            panStr = c1.getString(c1.getColumnIndex("panno"));
            System.out.println("permanent_state : " + c1.getString(c1.getColumnIndex("permanent_state")));
            // Same position mapping as the current state: the stored permanent_state value k
            // selects permanent spinner entry k, which is perStateList.get(k - 1).
            permanentStateSpinner.setSelection(c1.getInt(c1.getColumnIndex("permanent_state")));
            bankACNo.setText(c1.getString(c1.getColumnIndex("bank_acct_no")));
            bankName.setText(c1.getString(c1.getColumnIndex("bank_name")));
            bankBranch.setText(c1.getString(c1.getColumnIndex("bank_branch")));
            bankIFSC.setText(c1.getString(c1.getColumnIndex("IFSCCode")));
            bankCity.setText(c1.getString(c1.getColumnIndex("bank_city")));
            nextOfKin.setText(c1.getString(c1.getColumnIndex("next_of_kin")));
            kinMobile.setText(c1.getString(c1.getColumnIndex("kin_phno")));

            // positions follow the order of kinRelationList
            switch (c1.getString(c1.getColumnIndex("relation"))) {
                // Worked mapping: the list is Select Relation, Wife, Daughter, Son, Father,
                // Mother, Brother, Sister, so "Son" goes to 3 and "Mother" to 5. A relation
                // matching no case leaves the spinner on the placeholder at 0.
                case "Wife":
                    kinRelation.setSelection(1);
                    break;
                case "Son":
                    kinRelation.setSelection(3);
                    break;
                case "Daughter":
                    kinRelation.setSelection(2);
                    break;
                case "Mother":
                    kinRelation.setSelection(5);
                    break;
                case "Father":
                    kinRelation.setSelection(4);
                    break;
                case "Brother":
                    kinRelation.setSelection(6);
                    break;
                case "Sister":
                    kinRelation.setSelection(7);
                    break;
            }
        }

        // Runs the checks for the current key. Each failure writes one message and scrolls the
        // form to the top so the message is visible. The first failing check wins, because every
        // check sits in a nested if/else chain.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Set to true only by the three edit branches, after their server request has
                    // been queued. It controls the local update after the chain. NORMAL does its
                    // own local insert and leaves this false.
                    boolean checked = false;
                    if (key.equalsIgnoreCase("EDITCONTACTS")){
                        // These emptiness checks compare against an empty string, so input made
                        // only of spaces passes.
                        if ((!currentAddress1.getText().toString().equals("")) && (currentAddress1.getText().toString() != null)) {
                            // A state counts as chosen when the spinner text is not the
                            // placeholder, i.e. its position is at least 1. The position - 1
                            // lookups further down depend on this.
                            if (String.valueOf(currentStateSpinner.getSelectedItem()).trim().equals("Select State")) {
                                errorMsg.setText("Please select State.");
                                scrollView.setScrollY(0);
                            } else if (!currentCity.getText().toString().equals("") && (currentCity.getText().toString() != null)) {
                                if (!currentPincode.getText().toString().equals("") && (currentPincode.getText().toString() != null)) {
                                    // Pincode rule: exactly six digits, with a non-zero first
                                    // digit. "560001" passes; "060001" and "56001" fail.
                                    if (!currentPincode.getText().toString().matches("^[1-9][0-9]{5}$")) {
                                        errorMsg.setText("Enter valid current pincode");
                                        scrollView.setScrollY(0);
                                    } else if (!checkBox1.isChecked()
                                            && (permanentAddress1.getText().toString().equals("")
                                            && String.valueOf(permanentStateSpinner.getSelectedItem()).trim().equals("Select State")
                                            && permanentCity.getText().toString().equals(""))) {
                                        errorMsg.setText("Please check checkbox or enter permanent address details");
                                        scrollView.setScrollY(0);
                                    } else if (!checkBox1.isChecked()
                                            && String.valueOf(permanentStateSpinner.getSelectedItem()).trim().equals("Select State")) {
                                        // Every permanent-address check is skipped when the
                                        // checkbox is ticked, because the current address is
                                        // copied over on success.
                                        errorMsg.setText("Please select permanent State.");
                                        scrollView.setScrollY(0);
                                    } else if (!checkBox1.isChecked()
                                            && (permanentPincode.getText().toString().equals("") || (permanentPincode.getText().toString() == null))) {
                                        // The permanent pincode is required when the checkbox is
                                        // unticked, and it then uses the same six-digit rule as
                                        // the current pincode.
                                        errorMsg.setText("Enter permanent pincode");
                                        scrollView.setScrollY(0);
                                    } else if (!checkBox1.isChecked()
                                            && !permanentPincode.getText().toString().matches("^[1-9][0-9]{5}$")) {
                                        errorMsg.setText("Enter valid permanent pincode");
                                        scrollView.setScrollY(0);
                                    } else if (!pancard.getText().toString().equals("") && (pancard.getText().toString() != null)) {
                                        // PAN rule: five letters, four digits, one letter. The
                                        // text is upper-cased only for the match, so "abcde1234f"
                                        // passes but is sent as typed.
                                        if (!pancard.getText().toString().toUpperCase().matches("[A-Z]{5}[0-9]{4}[A-Z]{1}")) {
                                            errorMsg.setText("Enter valid pancard number");
                                            scrollView.setScrollY(0);
                                        } else {
                                            // Chooses the source of the permanent address. A
                                            // ticked checkbox copies the current address,
                                            // including its state id, into the permanent fields.
                                            if (checkBox1.isChecked()) {
                                                permanentAddress1Str = currentAddress1.getText().toString();
                                                permanentAddress2Str = currentAddress2.getText().toString();
                                                // Position to id: with "Karnataka" at spinner
                                                // position 3, this reads
                                                // stateList.get(2).getStateId(). The state check
                                                // above ensures that the position is at least 1.
                                                permanentStateId = stateList.get(currentStateSpinner.getSelectedItemPosition() - 1).getStateId();
                                                permanentCitystr = currentCity.getText().toString();
                                                permanentPincodestr = currentPincode.getText().toString();
                                            } else {
                                                permanentAddress1Str = permanentAddress1.getText().toString();
                                                permanentAddress2Str = permanentAddress2.getText().toString();
                                                // This is reachable only after the permanent-state
                                                // check passed, so the position is at least 1 and
                                                // the index is at least 0.
                                                permanentStateId = perStateList.get(permanentStateSpinner.getSelectedItemPosition() - 1).getStateId();
                                                permanentCitystr = permanentCity.getText().toString();
                                                permanentPincodestr = permanentPincode.getText().toString();
                                            }
                                            // Queues the request and returns at once. Its
                                            // getParams reads the permanent fields assigned just
                                            // above, so they must be assigned before this call.
                                            updateContactDetails();
                                            checked = true;
                                        }
                                    } else {
                                        // In this mode the PAN is mandatory, even though the email
                                        // address is not checked at all.
                                        errorMsg.setText("Enter pancard number");
                                        scrollView.setScrollY(0);
                                    }
                                } else {
                                    errorMsg.setText("Enter current pincode");
                                    scrollView.setScrollY(0);
                                }
                            } else {
                                errorMsg.setText("Enter current city");
                                scrollView.setScrollY(0);
                            }
                        } else {
                            errorMsg.setText("Enter current address 1");
                            scrollView.setScrollY(0);
                        }
                    }
                    else if (key.equalsIgnoreCase("EDITBANK")){
                        if ((!bankACNo.getText().toString().equals("")) && (bankACNo.getText().toString() != null)) {
                            // Only the length is limited here: 19 characters are accepted and 20
                            // or more are rejected. Digits are not enforced.
                            if (bankACNo.getText().toString().length() >= 20) {
                                errorMsg.setText("Enter valid bank account number");
                                scrollView.setScrollY(0);
                            } else if (!bankName.getText().toString().equals("") && (bankName.getText().toString() != null)) {
                                if (!bankCity.getText().toString().equals("") && (bankCity.getText().toString() != null)) {
                                    if (!bankBranch.getText().toString().equals("") && (bankBranch.getText().toString() != null)) {
                                        if (!bankIFSC.getText().toString().equals("") && (bankIFSC.getText().toString() != null)) {
                                            // IFSC rule: four letters followed by seven digits, 11
                                            // characters in all. "ABCD0123456" passes;
                                            // "ABCD012345" (too short) and "ABCD0A23456" (a letter
                                            // among the digits) fail.
                                            if (!bankIFSC.getText().toString().matches("^[A-Za-z]{4}[0-9]{7}$")) {
                                                errorMsg.setText("Enter valid bank IFSC code");
                                                scrollView.setScrollY(0);
                                            } else {
                                                // Sends only the bank fields to the server. The
                                                // local update after the chain still writes every
                                                // field on the form.
                                                updateBankDetails();
                                                checked = true;
                                            }
                                        } else {
                                            errorMsg.setText("Enter bank IFSC code");
                                            scrollView.setScrollY(0);
                                        }
                                    } else {
                                        errorMsg.setText("Enter bank branch name");
                                        scrollView.setScrollY(0);
                                    }
                                } else {
                                    errorMsg.setText("Enter bank city");
                                    scrollView.setScrollY(0);
                                }
                            } else {
                                errorMsg.setText("Enter bank name");
                                scrollView.setScrollY(0);
                            }
                        } else {
                            errorMsg.setText("Enter bank account number");
                            scrollView.setScrollY(0);
                        }
                    }
                    else if (key.equalsIgnoreCase("EDITNOMINEE")){
                        if ((!nextOfKin.getText().toString().equals("") && (nextOfKin.getText().toString() != null))) {
                            // Rejects the placeholder at position 0, so the later kinRelationList
                            // lookups read a real relation.
                            if (String.valueOf(kinRelation.getSelectedItem()).trim().equals("Select Relation")) {
                                errorMsg.setText("Please select relation.");
                                scrollView.setScrollY(0);
                            } else {
                                updateNomineeDetails();
                                checked = true;
                            }
                        } else {
                            errorMsg.setText("Enter name of next of kin");
                            scrollView.setScrollY(0);
                        }
                    }
                    else if (key.equalsIgnoreCase("NORMAL")) {
                        // NORMAL runs the contact, bank and nominee checks as one chain, in that
                        // order. A bank error therefore appears only after every contact field is
                        // valid.
                        if ((!currentAddress1.getText().toString().equals("")) && (currentAddress1.getText().toString() != null)) {
                            if (String.valueOf(currentStateSpinner.getSelectedItem()).trim().equals("Select State")) {
                                errorMsg.setText("Please select State.");
                                scrollView.setScrollY(0);
                            } else if (!currentCity.getText().toString().equals("") && (currentCity.getText().toString() != null)) {
                                if (!currentPincode.getText().toString().equals("") && (currentPincode.getText().toString() != null)) {
                                    if (!currentPincode.getText().toString().matches("^[1-9][0-9]{5}$")) {
                                        errorMsg.setText("Enter valid current pincode");
                                        scrollView.setScrollY(0);
                                    } else if (!checkBox1.isChecked()
                                            && (permanentAddress1.getText().toString().equals("")
                                            && String.valueOf(permanentStateSpinner.getSelectedItem()).trim().equals("Select State")
                                            && permanentCity.getText().toString().equals(""))) {
                                        errorMsg.setText("Please check checkbox or enter permanent address details");
                                        scrollView.setScrollY(0);
                                    } else if (!checkBox1.isChecked()
                                            && String.valueOf(permanentStateSpinner.getSelectedItem()).trim().equals("Select State")) {
                                        errorMsg.setText("Please select permanent State.");
                                        scrollView.setScrollY(0);
                                    } else if (!checkBox1.isChecked()
                                            && (permanentPincode.getText().toString().equals("") || (permanentPincode.getText().toString() == null))) {
                                        errorMsg.setText("Enter permanent pincode");
                                        scrollView.setScrollY(0);
                                    } else if (!checkBox1.isChecked()
                                            && !permanentPincode.getText().toString().matches("^[1-9][0-9]{5}$")) {
                                        errorMsg.setText("Enter valid permanent pincode");
                                        scrollView.setScrollY(0);
                                    } else if (!pancard.getText().toString().equals("") && (pancard.getText().toString() != null)) {
                                        if (!pancard.getText().toString().toUpperCase().matches("[A-Z]{5}[0-9]{4}[A-Z]{1}")) {
                                            errorMsg.setText("Enter valid pancard number");
                                            scrollView.setScrollY(0);
                                        } else if ((!bankACNo.getText().toString().equals("")) && (bankACNo.getText().toString() != null)) {
                                            if (bankACNo.getText().toString().length() >= 20) {
                                                errorMsg.setText("Enter valid bank account number");
                                                scrollView.setScrollY(0);
                                            } else if (!bankName.getText().toString().equals("") && (bankName.getText().toString() != null)) {
                                                if (!bankCity.getText().toString().equals("") && (bankCity.getText().toString() != null)) {
                                                    if (!bankBranch.getText().toString().equals("") && (bankBranch.getText().toString() != null)) {
                                                        if (!bankIFSC.getText().toString().equals("") && (bankIFSC.getText().toString() != null)) {
                                                            if (!bankIFSC.getText().toString().matches("^[A-Za-z]{4}[0-9]{7}$")) {
                                                                errorMsg.setText("Enter valid bank IFSC code");
                                                                scrollView.setScrollY(0);
                                                            }
                                                            else if ((!nextOfKin.getText().toString().equals("")) && (nextOfKin.getText().toString() != null)) {
                                                                if (String.valueOf(kinRelation.getSelectedItem()).trim().equals("Select Relation")) {
                                                                    errorMsg.setText("Please select relation.");
                                                                    scrollView.setScrollY(0);
                                                                } else {
                                                                    // This does the same copy-or-read step as the
                                                                    // EDITCONTACTS branch, so both paths send the same
                                                                    // permanent values.
                                                                    if (checkBox1.isChecked()) {
                                                                        permanentAddress1Str = currentAddress1.getText().toString();
                                                                        permanentAddress2Str = currentAddress2.getText().toString();
                                                                        permanentStateId = stateList.get(currentStateSpinner.getSelectedItemPosition() - 1).getStateId();
                                                                        permanentCitystr = currentCity.getText().toString();
                                                                        permanentPincodestr = currentPincode.getText().toString();
                                                                    } else {
                                                                        permanentAddress1Str = permanentAddress1.getText().toString();
                                                                        permanentAddress2Str = permanentAddress2.getText().toString();
                                                                        permanentStateId = perStateList.get(permanentStateSpinner.getSelectedItemPosition() - 1).getStateId();
                                                                        permanentCitystr = permanentCity.getText().toString();
                                                                        permanentPincodestr = permanentPincode.getText().toString();
                                                                    }

                                                                    // The anonymous subclass supplies the handler for
                                                                    // the server's JSON reply. The values passed to
                                                                    // execute below are positional, so their order must
                                                                    // match what InsertGuardDetails expects. Inserting
                                                                    // or moving one value shifts every value after it.
                                                                    new InsertGuardDetails(getApplicationContext()) {
                                                                        @Override
                                                                        public void performDbOpration(JSONObject j) {
                                                                            try {

                                                                                // The reply must hold a non-empty result_text array
                                                                                // with success_message and a non-empty result array
                                                                                // with success. A missing key or an empty array
                                                                                // throws JSONException, which is only printed, so
                                                                                // the user sees nothing.
                                                                                String msg = ((JSONArray) j.get("result_text")).getJSONObject(0).get("success_message").toString();
                                                                                String sucess = ((JSONArray) j.get("result")).getJSONObject(0).get("success").toString();
                                                                                // A success opens WelcomePage. This activity is not
                                                                                // finished, so it stays on the back stack.
                                                                                if (sucess.trim().equalsIgnoreCase("true")) {

                                                                                    Intent i = new Intent(PersonalDetailsActive.this.getApplicationContext(), WelcomePage.class);
                                                                                    PersonalDetailsActive.this.startActivity(i);
                                                                                    HelperManager.showCustomToast("Data inserted succesfully.", PersonalDetailsActive.this.getApplicationContext());
                                                                                } else if (msg.equalsIgnoreCase("Guard details already inserted")) {
                                                                                    // When the server says the profile already exists,
                                                                                    // the "isguardprofileavailable" preference is set to
                                                                                    // YES before the toast is shown.
                                                                                    SharePrefs.savesharePrefStringValue("isguardprofileavailable", "YES");
                                                                                    HelperManager.showCustomToast("Data already inserted.", PersonalDetailsActive.this.getApplicationContext());
                                                                                } else if (msg.equalsIgnoreCase("Error while inserting")) {
                                                                                    HelperManager.showCustomError("Error while inserting data", PersonalDetailsActive.this.getApplicationContext());
                                                                                }

                                                                            } catch (JSONException e) {
                                                                                e.printStackTrace();
                                                                            }

                                                                        }
                                                                    }.execute(userId,
                                                                            pwd,
                                                                            currentAddress1.getText().toString(),
                                                                            currentAddress2.getText().toString(),
                                                                            String.valueOf(stateList.get(currentStateSpinner.getSelectedItemPosition() - 1).getStateId()),
                                                                            currentCity.getText().toString(),
                                                                            currentPincode.getText().toString(),
                                                                            permanentAddress1Str,
                                                                            permanentAddress2Str,
                                                                            String.valueOf(permanentStateId),
                                                                            permanentCitystr,
                                                                            permanentPincodestr,
                                                                            emailId.getText().toString(),
                                                                            "test.png",
                                                                            pancard.getText().toString(),
                                                                            bankACNo.getText().toString(),
                                                                            bankName.getText().toString(),
                                                                            bankBranch.getText().toString(),
                                                                            bankIFSC.getText().toString(),
                                                                            bankCity.getText().toString(),
                                                                            nextOfKin.getText().toString(),
                                                                            kinRelationList.get(kinRelation.getSelectedItemPosition()).toString(),
                                                                            kinMobile.getText().toString());
                                                                    // The local insert runs right after execute returns,
                                                                    // without waiting for the server reply. The local
                                                                    // row is therefore written whatever the server later
                                                                    // answers.
                                                                    isInserted = db.insertPersonalDetails(userId,
                                                                            currentAddress1.getText().toString(),
                                                                            currentAddress2.getText().toString(),
                                                                            stateList.get(currentStateSpinner.getSelectedItemPosition() - 1).getStateId(),
                                                                            currentCity.getText().toString(),
                                                                            currentPincode.getText().toString(),
                                                                            permanentAddress1Str,
                                                                            permanentAddress2Str,
                                                                            permanentStateId,
                                                                            permanentCitystr,
                                                                            permanentPincodestr,
                                                                            emailId.getText().toString(),
                                                                            pancard.getText().toString(),
                                                                            bankACNo.getText().toString(),
                                                                            bankName.getText().toString(),
                                                                            bankCity.getText().toString(),
                                                                            bankBranch.getText().toString(),
                                                                            bankIFSC.getText().toString(),
                                                                            nextOfKin.getText().toString(),
                                                                            kinRelationList.get(kinRelation.getSelectedItemPosition()),
                                                                            kinMobile.getText().toString()
                                                                    );
                                                                    // Only a return of -1 shows the error. Any other
                                                                    // value, including 0, shows the success toast.
                                                                    if (isInserted != 0 && isInserted == -1)
                                                                        HelperManager.showCustomError("Error", getApplicationContext());
                                                                    else
                                                                        HelperManager.showCustomToast("Details inserted succesfully", getApplicationContext());
                                                                }
                                                            } else {
                                                                // The next-of-kin name is the last check in the
                                                                // NORMAL chain.
                                                                errorMsg.setText("Enter name of next of kin");
                                                                scrollView.setScrollY(0);
                                                            }
                                                        } else {
                                                            errorMsg.setText("Enter bank IFSC code");
                                                            scrollView.setScrollY(0);
                                                        }
                                                    } else {
                                                        errorMsg.setText("Enter bank branch name");
                                                        scrollView.setScrollY(0);
                                                    }
                                                } else {
                                                    errorMsg.setText("Enter bank city");
                                                    scrollView.setScrollY(0);
                                                }
                                            } else {
                                                errorMsg.setText("Enter bank name");
                                                scrollView.setScrollY(0);
                                            }
                                        } else {
                                            errorMsg.setText("Enter bank account number");
                                            scrollView.setScrollY(0);
                                        }
                                    } else {
                                        errorMsg.setText("Enter pancard number");
                                        scrollView.setScrollY(0);
                                    }
                                } else {
                                    errorMsg.setText("Enter current pincode");
                                    scrollView.setScrollY(0);
                                }
                            } else {
                                errorMsg.setText("Enter current city");
                                scrollView.setScrollY(0);
                            }
                        } else {
                            errorMsg.setText("Enter current address 1");
                            scrollView.setScrollY(0);
                        }
                    }
                // Runs after any edit branch succeeded. It rewrites the whole local row from the
                // current widgets and fields, including sections that are hidden in this mode,
                // which still hold their prefilled values. The state is 0 when the current-state
                // spinner is on its placeholder; for example, position 4 stores
                // stateList.get(3).getStateId(). This happens before the server has replied.
                if (checked)
                    isInserted = db.UpdatePersonalDetails(userId,
                            currentAddress1.getText().toString(),
                            currentAddress2.getText().toString(),
                            currentStateSpinner.getSelectedItemPosition() > 0 ? stateList.get(currentStateSpinner.getSelectedItemPosition() - 1).getStateId() : 0,
                            currentCity.getText().toString(),
                            currentPincode.getText().toString(),
                            permanentAddress1Str,
                            permanentAddress2Str,
                            permanentStateId,
                            permanentCitystr,
                            permanentPincodestr,
                            emailId.getText().toString(),
                            pancard.getText().toString(),
                            bankACNo.getText().toString(),
                            bankName.getText().toString(),
                            bankCity.getText().toString(),
                            bankBranch.getText().toString(),
                            bankIFSC.getText().toString(),
                            nextOfKin.getText().toString(),
                            kinRelationList.get(kinRelation.getSelectedItemPosition()),
                            kinMobile.getText().toString()
                    );
                // When a check failed, its message is already shown, so nothing more is done here.
                if (!checked){

                }
                else {
                    // Same rule as the NORMAL branch: only -1 shows an error and every other value
                    // shows the success toast.
                    if (isInserted != 0 && isInserted == -1)
                        HelperManager.showCustomError("Error", getApplicationContext());
                    else
                        HelperManager.showCustomToast("Details inserted succesfully", getApplicationContext());
                }
            }
        });

        // The back button behaves like the system back key and closes this screen.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Posts the contact and address group to the profile-update endpoint, with "Personal" in the
     * value parameter. A progress dialog stays up until Volley calls one of the two listeners. The
     * caller must have checked the current state spinner first, because getParams indexes
     * stateList with position - 1.
     */
    private void updateContactDetails() {
        final ProgressDialog pDialog;
        // The endpoint is DOMAIN_NAME followed by the updateprofile string resource. The bank and
        // nominee methods below build the same URL.
        String URL = serverInterface.DOMAIN_NAME + getResources().getString(R.string.updateprofile);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        // The dialog is shown before the request is queued. Both listeners dismiss it, so it
        // closes on a reply and on a network error alike.
        pDialog.show();

        final StringRequest s = new StringRequest(Request.Method.POST, URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissing before parsing keeps the dialog from staying open if the
                        // reply is not valid JSON.
                        pDialog.dismiss();
                        try {
                            // Expected shape: {"result":[{"success":"true"}],"result_text":[...]}.
                            // If result_text is missing, getJSONArray throws before the first
                            // loop, and no toast is shown even when the update worked.
                            JSONObject jsonObj = new JSONObject(response);
                            JSONArray resultArray = jsonObj.getJSONArray("result");
                            JSONArray resultTextArray = jsonObj.getJSONArray("result_text");

                            for (int count = 0; count < resultArray.length(); count++) {
                                JSONObject obj = resultArray.getJSONObject(count);
                                String success = obj.getString("success");


                                // One message is shown per element of result. A success value
                                // other than "true" or "false" shows nothing.
                                if (success.equalsIgnoreCase("true")) {
                                    HelperManager.showCustomToast("Personal Contacts Added Successfully", getApplicationContext());
                                } else if (success.equalsIgnoreCase("false")) {
                                    HelperManager.showCustomError("Error", getApplicationContext());
                                }
                            }
                            for (int count = 0; count < resultTextArray.length(); count++) {
                                JSONObject obj = resultArray.getJSONObject(count);

                            }


                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }

                    }

                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();

            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("URN", userId);
                // All three update methods post to the same endpoint. They differ only in this
                // value ("Personal", "Bank" or "other") and in the fields that follow.
                params.put("value", "Personal");
                params.put("currentAddr1",currentAddress1.getText().toString());
                params.put("currentAddr2",currentAddress2.getText().toString());
                // Sends the state id, not the name shown in the spinner. With position 0 this
                // would index -1 and throw, which is why the submit checks must pass first.
                params.put("currentState", String.valueOf(stateList.get(currentStateSpinner.getSelectedItemPosition() - 1).getStateId()));
                params.put("currentCity",currentCity.getText().toString());
                params.put("currentPincode",currentPincode.getText().toString());
                // These come from the activity fields that the submit handler filled, either
                // copied from the current address or read from the permanent fields.
                params.put("permanentAddr1",permanentAddress1Str);
                params.put("permanentAddr2",permanentAddress2Str);
                params.put("permanentState", String.valueOf(permanentStateId));
                params.put("permanentCity",permanentCitystr);
                params.put("permanentPincode",permanentPincodestr);
                params.put("emailid",emailId.getText().toString());
                params.put("panno",pancard.getText().toString());

                return params;
            }

        };
        // The request goes to the app-wide queue under the tag "string_req", the same tag the
        // other two methods use.
        AppController.getInstance().addToRequestQueue(s, "string_req");
    }

    /**
     * Posts the next-of-kin name, relation and mobile number with "other" in the value parameter.
     * A successful reply also closes the screen.
     */
    private void updateNomineeDetails() {
        final ProgressDialog pDialog;
        String URL = serverInterface.DOMAIN_NAME + getResources().getString(R.string.updateprofile);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();

        final StringRequest s = new StringRequest(Request.Method.POST, URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is closed first, so a parse error does not leave it on
                        // screen.
                        pDialog.dismiss();
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            JSONArray resultArray = jsonObj.getJSONArray("result");
                            JSONArray resultTextArray = jsonObj.getJSONArray("result_text");

                            for (int count = 0; count < resultArray.length(); count++) {
                                JSONObject obj = resultArray.getJSONObject(count);
                                String success = obj.getString("success");


                                // A success shows a toast and then goes back, which finishes this
                                // activity. The local update in the submit handler ran before this
                                // reply arrived.
                                if (success.equalsIgnoreCase("true")) {
                                    HelperManager.showCustomToast("Nominee Details Submitted Successfully", getApplicationContext());

                                    onBackPressed();
                                } else if (success.equalsIgnoreCase("false")) {
                                    HelperManager.showCustomError("Error", getApplicationContext());
                                }
                            }
                            for (int count = 0; count < resultTextArray.length(); count++) {
                                JSONObject obj = resultArray.getJSONObject(count);

                            }


                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }

                    }

                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors only dismiss the dialog, as in the contact update.
                pDialog.dismiss();

            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("URN", userId);
                // "other" is the value used for the nominee group on the shared endpoint.
                params.put("value", "other");
                params.put("nextofkin", nextOfKin.getText().toString());
                // Sends the relation text from the list, not the spinner position. For example,
                // position 4 sends "Father".
                params.put("relation", kinRelationList.get(kinRelation.getSelectedItemPosition()));
                params.put("kinPhno", kinMobile.getText().toString());

                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(s, "string_req");

    }

    /**
     * Posts the bank fields with "Bank" in the value parameter. Unlike the nominee update, a
     * success leaves the screen open.
     */
    private void updateBankDetails() {
        final ProgressDialog pDialog;
        String URL = serverInterface.DOMAIN_NAME + getResources().getString(R.string.updateprofile);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();

        final StringRequest s = new StringRequest(Request.Method.POST, URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before parsing, as in the other two update
                        // methods.
                        pDialog.dismiss();
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            JSONArray resultArray = jsonObj.getJSONArray("result");
                            JSONArray resultTextArray = jsonObj.getJSONArray("result_text");

                            for (int count = 0; count < resultArray.length(); count++) {
                                JSONObject obj = resultArray.getJSONObject(count);
                                String success = obj.getString("success");


                                // These messages use the activity as their context, while the
                                // other two methods use the application context.
                                if (success.equalsIgnoreCase("true")) {
                                    HelperManager.showCustomToast("Bank Details Submitted Successfully", PersonalDetailsActive.this);
                                } else if (success.equalsIgnoreCase("false")) {
                                    HelperManager.showCustomError("Error", PersonalDetailsActive.this);
                                }
                            }
                            for (int count = 0; count < resultTextArray.length(); count++) {
                                JSONObject obj = resultArray.getJSONObject(count);

                            }

                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    }

                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only closes the dialog.
                pDialog.dismiss();

            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The IFSC code is sent under the key "IFSCCode", which is also the column name
                // read in onCreate.
                params.put("URN", userId);
                params.put("value", "Bank");
                params.put("bankAcctNo", bankACNo.getText().toString());
                params.put("bankName", bankName.getText().toString());
                params.put("bankBranch", bankBranch.getText().toString());
                params.put("IFSCCode", bankIFSC.getText().toString());
                params.put("bankCity", bankCity.getText().toString());

                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(s, "string_req");

    }

    /**
     * Fills the current-state spinner: the placeholder first, then each state name in the order
     * the database returns them. The spinner positions therefore line up with stateList shifted by
     * one. Only the current-state spinner gets an adapter here; the permanent one is filled by
     * addItemsOnPermStateSpinner.
     */
    public void addItemsOnStateSpinner() {

        currentStateSpinner = (Spinner) findViewById(R.id.currentState);
        permanentStateSpinner = (Spinner) findViewById(R.id.permanentState);

        List<String> list = new ArrayList<String>();
        // Replaces stateList with a new list from the database. If there are no states, the
        // spinner shows only the placeholder, and every submit stops at the state check.
        stateList = db.getStateData();
        list.add("Select State");
        System.out.println("State.size : " + stateList.size());
        // Adds the names in list order; name i ends up at spinner position i + 1.
        for (int i = 0; i < stateList.size(); i++) {
            list.add(stateList.get(i).getStateName());
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currentStateSpinner.setAdapter(dataAdapter);

        ArrayAdapter<String> perestDataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, list);
    }

    /**
     * Fills the permanent-state spinner from its own database query. The permanent spinner
     * positions are resolved against perStateList, never against stateList.
     */
    public void addItemsOnPermStateSpinner() {

        permanentStateSpinner = (Spinner) findViewById(R.id.permanentState);

        List<String> list = new ArrayList<String>();
        // perStateList is the list used for the permanent position - 1 lookups in the submit
        // handler.
        perStateList = db.getStateData();
        list.add("Select State");
        System.out.println("State.size : " + perStateList.size());
        for (int i = 0; i < perStateList.size(); i++) {
            list.add(perStateList.get(i).getStateName());
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        permanentStateSpinner.setAdapter(dataAdapter);

        ArrayAdapter<String> perestDataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, list);
    }

    /**
     * Builds the relation spinner from a fixed list. This method appends to kinRelationList
     * without clearing it first, so it must run once per activity instance, or the entries would
     * repeat and the hard-coded prefill positions would point at the wrong relations.
     */
    public void addItemsKinRelationSpinner() {

        kinRelation = (Spinner) findViewById(R.id.kinRelation);
        List<String> list = new ArrayList<String>();
        // The placeholder stays at index 0, and the nominee checks compare against this exact
        // text.
        kinRelationList.add("Select Relation");
        kinRelationList.add("Wife");
        kinRelationList.add("Daughter");
        kinRelationList.add("Son");
        kinRelationList.add("Father");
        kinRelationList.add("Mother");
        kinRelationList.add("Brother");
        kinRelationList.add("Sister");

        // The adapter is backed directly by kinRelationList, so the spinner positions and the list
        // indexes are the same.
        ArrayAdapter<String> kindataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, kinRelationList);
        kindataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        kinRelation.setAdapter(kindataAdapter);

        ArrayAdapter<String> kinDataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, kinRelationList);
    }


    /**
     * Used by the back button and after a successful nominee update. The screen is closed, and
     * control returns to whatever is under it on the back stack.
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }


}
