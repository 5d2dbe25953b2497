/*
 * The FO's sites come from the local post table, or from the server when that table is empty; they
 * fill a spinner that is headed by a placeholder. Two date pickers share one calendar and write
 * both a display label and a yyyy-MM-dd value. GO checks the site, both dates and their order,
 * clears the list, and runs GetGuardClosingData with the credentials, site ID and both dates. Its
 * result fills the list behind the adapter, and tapping a row opens GuardClosing with that guard's
 * and the site's coordinates. An inactive-user reply from either server call logs the user out.
 */
package com.melbelor.drs.activity.fo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melbelor.drs.AppController;
import com.melbelor.drs.R;
import com.melbelor.drs.activity.GuardClosing;
import com.melbelor.drs.adapter.GuardClosing_Adpater;
import com.melbelor.drs.helper.DatabaseHelper;
import com.melbelor.drs.helper.HelperManager;
import com.melbelor.drs.helper.SharePrefs;
import com.melbelor.drs.helper.serverInterface;
import com.melbelor.drs.model.PostAssigned_Model;
import com.melbelor.drs.model.SiteLocation_Model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The FO picks one of the sites assigned to them and a shift (from and to dates); GO lists the
 * guards who were on duty there, each with a map link showing where the guard punched from.
 */
public class GuardClosingReport extends Activity implements View.OnClickListener {

    /**
     * Always sits at spinner position 0, which is why spinner positions are one ahead of
     * postlistfromdb indexes.
     */
    private static final String SELECT_SITE = "Select Site";
    private static final String TAG = "GuardClosingReport";

    RecyclerView rcvList;
    private RecyclerView.Adapter adapter;
    /**
     * Shared with the adapter by reference: filled by GetGuardClosingData and cleared on each GO,
     * with the adapter notified after each change.
     */
    private List<SiteLocation_Model> list;
    TextView userIdtxt, curDate, userRole, logout, changePwd, tvHeader, tvErrorMessage, tvFromDate, tvToDate;
    String userId, password, fullName, role;
    Button btnGO;
    Spinner spSite;
    /**
     * Server and comparison format yyyy-MM-dd; each stays empty until its picker is used.
     */
    String todate = "", fromdate = "";
    /**
     * One calendar for both pickers, so each picker opens on whichever date was chosen last.
     */
    Calendar myCalendar;
    DatabaseHelper db;
    /**
     * Spinner labels; postlistfromdb holds the matching rows, so label i+1 belongs to row i.
     */
    private ArrayList<String> postList;
    private ArrayList<PostAssigned_Model> postlistfromdb;
    /**
     * Used only by GetGuardClosingData; getPostAssigned shows its own local dialog.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guard_closing_report);
        db = new DatabaseHelper(this);
        initlayout();

        // Header date such as a short weekday, day, full month name and year, in the default
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat("E dd MMMM yyyy");
        curDate.setText(sdf.format(new Date()));
        myCalendar = Calendar.getInstance();

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperManager.Logout(GuardClosingReport.this);
            }
        });

        changePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelperManager.resetPassword(GuardClosingReport.this);
            }
        });

        // the FO's sites are kept by FO_AddSiteDetailsActivity; fetch them the same way when none are stored yet
        postlistfromdb = db.getPostListdata();
        // The server path calls setAdaptersForSpinners itself after inserting, so the spinner is
        // built once on either path.
        if (postlistfromdb.isEmpty()) {
            getPostAssigned();
        } else {
            setAdaptersForSpinners();
        }
    }

    private void initlayout() {
        rcvList = (RecyclerView) findViewById(R.id.rcvList);
        logout = (TextView) findViewById(R.id.logout);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvErrorMessage = (TextView) findViewById(R.id.tvErrorMessage);
        changePwd = (TextView) findViewById(R.id.changePwd);
        userIdtxt = (TextView) findViewById(R.id.loginUserName);
        curDate = (TextView) findViewById(R.id.curDate);
        userRole = (TextView) findViewById(R.id.userRole);
        tvFromDate = (TextView) findViewById(R.id.tvFromDate);
        tvToDate = (TextView) findViewById(R.id.tvToDate);
        btnGO = (Button) findViewById(R.id.btnGO);
        spSite = (Spinner) findViewById(R.id.spSite);

        tvFromDate.setOnClickListener(this);
        btnGO.setOnClickListener(this);
        tvToDate.setOnClickListener(this);

        tvHeader.setText("Guard Closing Report");
        // Read by literal key names; userId and password are sent with every request from this
        // screen.
        userId = SharePrefs.getSharePrefStringValue("userid");
        password = SharePrefs.getSharePrefStringValue("password");
        role = SharePrefs.getSharePrefStringValue("role");
        fullName = SharePrefs.getSharePrefStringValue("fullName");
        userIdtxt.setText(fullName);
        userRole.setText(role.toUpperCase());

        postList = new ArrayList<String>();
        list = new ArrayList<>();
        // The task string is not checked, so any action on a row opens the map for that row.
        adapter = new GuardClosing_Adpater(this, list, new GuardClosing_Adpater.onclick1() {
            @Override
            public void action(int position, String task) {
                SiteLocation_Model model = list.get(position);
                // KEY "GUARD" tells GuardClosing which set of extras to read; the site and guard
                // coordinates are passed as the strings the server sent.
                Intent intent = new Intent(GuardClosingReport.this, GuardClosing.class);
                intent.putExtra("KEY", "GUARD");
                intent.putExtra("sitelat", model.getSiteLat());
                intent.putExtra("sitelong", model.getSiteLong());
                intent.putExtra("guardlat", model.getGuardLat());
                intent.putExtra("guardlong", model.getGuardLong());
                intent.putExtra("distance", model.getDistance());
                intent.putExtra("guardid", model.getGuardId());
                intent.putExtra("mobile", model.getMobile());
                startActivity(intent);
            }
        });
        rcvList.setLayoutManager(new LinearLayoutManager(this));
        rcvList.setAdapter(adapter);

        //Version
        TextView tvVersion = findViewById(R.id.tvVersion);
        tvVersion.setText("Ver - 3.0.4");

        // Open website
        TextView tvAnikWebsite = findViewById(R.id.tvAnikWebsite);
        tvAnikWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverInterface.openAnikWebsite(GuardClosingReport.this);
            }
        });
    }

    /**
     * Rebuilds the labels from a fresh database read and resets postlistfromdb, keeping both lists
     * aligned for the index lookup on GO.
     */
    private void setAdaptersForSpinners() {
        postList.clear();
        postList.add(SELECT_SITE);
        postlistfromdb = db.getPostListdata();
        for (int i = 0; i < postlistfromdb.size(); i++) {
            postList.add(postlistfromdb.get(i).getPostName());
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, postList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSite.setAdapter(dataAdapter);
    }

    /* Get assigned Post, as FO_AddSiteDetailsActivity does */
    private void getPostAssigned() {
        // The endpoint path is a string resource joined to the shared domain.
        final String url = serverInterface.DOMAIN_NAME + getResources().getString(R.string.getPostAssign_fo);
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                Log.d(TAG, "onResponse: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONArray jresResult = jObj.getJSONArray("result");
                    // All three arrays are read before success is checked, so a reply without
                    // "foDetails" goes to the catch, which only logs and leaves the spinner unset.
                    JSONArray postDetails = jObj.getJSONArray("foDetails");
                    JSONArray jresResultText = jObj.getJSONArray("result_text");
                    String jsonResult = jresResult.getJSONObject(0).getString("success");
                    if (jsonResult.equalsIgnoreCase("true")) {
                        // Each returned site is stored as a post row with ID and name, then the
                        // spinner is rebuilt from the table.
                        for (int i = 0; i < postDetails.length(); i++) {
                            JSONObject site = postDetails.getJSONObject(i);
                            db.insertPostList(site.getString("siteId"), site.getString("siteName"));
                        }
                        setAdaptersForSpinners();
                    } else if (jsonResult.equalsIgnoreCase("false")) {
                        String errmsg = jresResultText.getJSONObject(0).getString("success_message");
                        tvErrorMessage.setVisibility(View.VISIBLE);
                        tvErrorMessage.setText(errmsg);
                        // A server reply marking the user inactive ends the session instead of
                        // just showing the text.
                        if (errmsg.equals(getString(R.string.user_inactive_msg))) {
                            HelperManager.Logout(GuardClosingReport.this);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                tvErrorMessage.setVisibility(View.VISIBLE);
                tvErrorMessage.setText("Can not communicate to server!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Only the URN is sent to this endpoint.
                params.put("urn", userId);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "string_req");
    }

    /**
     * Takes userId, password, siteId, fromdate and todate in that order, and returns null when the
     * call fails.
     */
    private class GetGuardClosingData extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(GuardClosingReport.this);
            pDialog.setMessage("Loading...");
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                return serverInterface.getGuardClosingData(params[0], params[1], params[2], params[3], params[4]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            pDialog.dismiss();
            // Null means the call threw, so the user gets the communication message.
            if (result == null) {
                tvErrorMessage.setVisibility(View.VISIBLE);
                tvErrorMessage.setText("Can not communicate to server!");
                return;
            }
            try {
                JSONArray resultArray = result.getJSONArray("result");
                JSONArray guardClosing = result.getJSONArray("guardClosing");
                JSONArray resultText = result.getJSONArray("result_text");
                String success = resultArray.getJSONObject(0).getString("success");
                if (success.equalsIgnoreCase("true")) {
                    // Each row becomes one model; a missing key throws partway through, and rows
                    // added before it stay in the list while the screen shows "Error".
                    for (int i = 0; i < guardClosing.length(); i++) {
                        JSONObject object = guardClosing.getJSONObject(i);
                        SiteLocation_Model model = new SiteLocation_Model();
                        model.setGuardId(object.getString("guardId"));
                        model.setFullName(object.getString("fullName"));
                        model.setSiteName(object.getString("siteName"));
                        model.setMobile(object.getString("mobile"));
                        model.setDutyFrom(object.getString("punchInTime"));
                        model.setDutyTo(object.getString("punchOutTime"));
                        model.setGuardLat(object.getString("guardLat"));
                        model.setGuardLong(object.getString("guardLong"));
                        model.setSiteLat(object.getString("siteLat"));
                        model.setSiteLong(object.getString("siteLong"));
                        model.setDistance(object.getString("distance"));
                        list.add(model);
                    }
                    adapter.notifyDataSetChanged();
                    // A success reply with no rows still leaves the list empty, so the message
                    // tells the user no guard matched.
                    if (list.isEmpty()) {
                        tvErrorMessage.setVisibility(View.VISIBLE);
                        tvErrorMessage.setText("No Guards Available");
                    }
                } else {
                    String errorMessage = resultText.getJSONObject(0).getString("success_message");
                    tvErrorMessage.setVisibility(View.VISIBLE);
                    tvErrorMessage.setText(errorMessage);
                    if (errorMessage.equals(getString(R.string.user_inactive_msg))) {
                        HelperManager.Logout(GuardClosingReport.this);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                tvErrorMessage.setVisibility(View.VISIBLE);
                tvErrorMessage.setText("Error");
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvFromDate) {
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // monthOfYear is zero-based, the same as Calendar.MONTH, so it is stored as
                    // is, and the MM pattern adds one when formatting.
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    updateFromDateLabel();
                }
            }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();

        } else if (id == R.id.tvToDate) {
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    updateToDateLabel();
                }
            }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();

        } else if (id == R.id.btnGO) {
            // Position 0 is the placeholder, and a null item means the spinner has not been filled
            // yet; either blocks the request.
            if (spSite.getSelectedItem() == null || spSite.getSelectedItemPosition() == 0) {
                tvErrorMessage.setVisibility(View.VISIBLE);
                tvErrorMessage.setText("Select Appropriate Site");
            } else if (tvFromDate.getText().toString().equalsIgnoreCase("From Date")
                    || tvToDate.getText().toString().equalsIgnoreCase("To Date")) {
                // A label still showing its prompt means its picker was never used, since picking
                // replaces it with dd-MM-yyyy text.
                tvErrorMessage.setVisibility(View.VISIBLE);
                tvErrorMessage.setText("Enter Valid Dates");
            } else if (!comparedates(fromdate, todate)) {
                // comparedates returns false both for a to date before the from date and for an
                // unparseable value.
                tvErrorMessage.setVisibility(View.VISIBLE);
                tvErrorMessage.setText("To Date Should Not be Less Than From date");
            } else {
                tvErrorMessage.setVisibility(View.GONE);
                // Cleared before the request so the new results replace earlier ones rather than
                // adding to them.
                list.clear();
                adapter.notifyDataSetChanged();
                // position 0 is the "Select Site" placeholder
                String siteId = postlistfromdb.get(spSite.getSelectedItemPosition() - 1).getPostId();
                // The dates go in yyyy-MM-dd form, not the dd-MM-yyyy shown on the labels.
                new GetGuardClosingData().execute(userId, password, siteId, fromdate, todate);
            }
        }
    }

    /**
     * Writes two forms of the same date: dd-MM-yyyy for the label and yyyy-MM-dd for fromdate; for
     * example, day 7 of the third month shows as 07-03 followed by the year on the label, while
     * fromdate starts with the year and then -03-07.
     */
    private void updateFromDateLabel() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        tvFromDate.setText(sdf.format(myCalendar.getTime()));
        fromdate = sdf1.format(myCalendar.getTime());
    }

    private void updateToDateLabel() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        tvToDate.setText(sdf.format(myCalendar.getTime()));
        todate = sdf1.format(myCalendar.getTime());
    }

    /**
     * Parses both yyyy-MM-dd strings and returns true when the to date is on or after the from
     * date. Equal days give true and a to date one day earlier gives false. An empty or malformed
     * string makes parse throw, and the result stays false.
     */
    public Boolean comparedates(String fromDate, String toDate) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Boolean bflag = false;
        try {
            Date strDate = sdf.parse(fromDate);
            Date endDate = sdf.parse(toDate);
            // the to date may be the same day as the from date
            bflag = !endDate.before(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return bflag;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
