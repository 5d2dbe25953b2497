/*
 * Loads, for the logged-in RM, each FO's site-visit counts for the last three months and lists
 * them. Tapping a month cell in a row opens a dialog with that FO's per-site counts for the chosen
 * month. getReportsDetails posts rm_urn and the stored password, turns the numeric M1–M3 from
 * "Monthdetails" into month names for the column headers, and fills list. showmonthdialog then
 * uses those names for its title and calls getMonthWiseDetails with the row's month and fourn.
 * Tapping a site in the dialog opens RM_ViewFoSiteReport_SiteWise with the site's id and name and
 * the clickOn value the row supplied.
 */
package com.melbelor.drs.activity.rm;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.melbelor.drs.AppController;
import com.melbelor.drs.R;
import com.melbelor.drs.adapter.RM3MonthAccumulatedReport_Adpater;
import com.melbelor.drs.adapter.RM_ViewSiteCountDetails_Adapter;
import com.melbelor.drs.helper.HelperManager;
import com.melbelor.drs.helper.SharePrefs;
import com.melbelor.drs.helper.serverInterface;
import com.melbelor.drs.model.RMAccumulatedReportFor3Month_Model;
import com.melbelor.drs.model.RmSiteDetails_Model;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RMThreeMonthAccumulatedReport extends Activity implements View.OnClickListener {
    Context context;
    Activity activity;

    TextView logout,
            curDate,
            userIdtxt, tvHeader, tvToDate, tvFromDate,
            userRole,
            changePwd;

    String username,
            userId,
            fullName,
            role,
            password,
            currentMonth,
            currentyear,
            fromdate,
            todate;

    Button
            btnGO;
    RecyclerView rcvList;
    private RecyclerView.Adapter adapter;
    /**
     * Passed to RM3MonthAccumulatedReport_Adpater; each successful response appends rows to it and
     * then calls notifyDataSetChanged.
     */
    List<RMAccumulatedReportFor3Month_Model> list;
    /**
     * Recreated each time the dialog opens, so a new dialog never starts with the previous month's
     * sites.
     */
    List<RmSiteDetails_Model> monthwiselist;
    Dialog dialog;
    TextView tvErrorMessage;
    TextView tvNoOfVisitsM1, tvNoOfVisitsM2, tvNoOfVisitsM3;
    /**
     * m1–m3 hold the numeric month strings from the response, and month1–month3 hold the matching
     * names that showmonthdialog reads later.
     */
    String m1, m2, m3;
    String month1, month2, month3;
    Calendar myCalendar;
    private RecyclerView.Adapter monthwiseadapter;

    private static final String TAG = "RMThreeMonthAccumulated";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rmthreemonthaccumulatedreport);
        // initlayout must run before getReportsDetails, because it reads the userId and password
        // that getParams sends and creates the list and adapter that the response fills.
        initlayout();

        //current date
        SimpleDateFormat dateFormat = new SimpleDateFormat("E dd MMMM yyyy");
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("MMMM");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy");
        String reportDate = dateFormat.format(new Date());
        currentMonth = dateFormat1.format(new Date());
        currentyear = dateFormat2.format(new Date());
        curDate.setText(reportDate);
        tvHeader.setText("Site Visit Report for last 3 Months");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        //now
        Calendar cal = Calendar.getInstance();
        myCalendar = Calendar.getInstance();

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HelperManager.Logout(RMThreeMonthAccumulatedReport.this);

            }
        });

        changePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperManager.resetPassword(RMThreeMonthAccumulatedReport.this);
            }
        });
        // The list stays empty until this fetch succeeds. Month names are assigned before any row
        // is added, so every clickable row already has its titles available.
        getReportsDetails();
    }

    /**
     * Expects "result" (an array whose first item holds "success"), "Monthdetails" and
     * "reportDetails" to all be present. If any is missing, a JSONException shows the generic
     * error, even when success would have been "false". A network failure shows the communication
     * error instead. Both paths dismiss the progress dialog first.
     */
    private void getReportsDetails() {
        String url = serverInterface.DOMAIN_NAME + getResources().getString(R.string.threemonthsaccumulatedreportsforRM);
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                response -> {
                    pDialog.dismiss();
                    Log.d(TAG, "onResponse: " + response);
                    try {
                        JSONObject jObj = new JSONObject(response);
                        JSONArray jsonarray_result = jObj.getJSONArray("result");
                        JSONObject Monthdetails = jObj.getJSONObject("Monthdetails");
                        JSONArray reportDetails = jObj.getJSONArray("reportDetails");
                        JSONObject result = jsonarray_result.getJSONObject(0);

                        String success = result.getString("success");

                        if (success.equalsIgnoreCase("true")) {

                            m1 = Monthdetails.getString("M1");
                            m2 = Monthdetails.getString("M2");
                            m3 = Monthdetails.getString("M3");


                            //convert month number to month name
                            DateFormatSymbols dfs = new DateFormatSymbols();
                            String[] months = dfs.getMonths();
                            // Month numbers are 1-based while getMonths is 0-based, so "3" maps to
                            // index 2, the third month name in the default locale. Each value must
                            // parse as an integer from 1 to 12 to yield a month name.
                            month1 = months[Integer.valueOf(m1) - 1];
                            month2 = months[Integer.valueOf(m2) - 1];
                            month3 = months[Integer.valueOf(m3) - 1];
                            tvNoOfVisitsM1.setText(month1);
                            tvNoOfVisitsM2.setText(month2);
                            tvNoOfVisitsM3.setText(month3);

                            // Each row stores fourn, fullname and the three counts as strings. A
                            // row missing any of these keys throws into the generic error handler.
                            for (int i = 0; i < reportDetails.length(); i++) {
                                JSONObject list_obj = reportDetails.getJSONObject(i);
                                RMAccumulatedReportFor3Month_Model model = new RMAccumulatedReportFor3Month_Model();
                                model.setFourn(list_obj.getString("fourn"));
                                model.setFullname(list_obj.getString("fullname"));
                                model.setM1(list_obj.getString("M1"));
                                model.setM2(list_obj.getString("M2"));
                                model.setM3(list_obj.getString("M3"));
                                list.add(model);
                            }
                            adapter.notifyDataSetChanged();
                        } else if (success.equalsIgnoreCase("false")) {
                            Toast.makeText(RMThreeMonthAccumulatedReport.this, "No Records Found", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        HelperManager.showCustomError("Error", RMThreeMonthAccumulatedReport.this);
                    }

                }, error -> {
                    pDialog.dismiss();
                    HelperManager.showCustomNetwork("Can not communicate to server!", RMThreeMonthAccumulatedReport.this);
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("rm_urn", userId);
                // The password read from SharePrefs is sent together with rm_urn in the POST body.
                params.put("password", password);
                return params;

            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "string_req");
    }

    private void initlayout() {
        activity = this;
        context = this;
        logout = findViewById(R.id.logout);
        tvHeader = findViewById(R.id.tvHeader);
        tvErrorMessage = findViewById(R.id.tvErrorMessage);


        changePwd = findViewById(R.id.changePwd);
        userIdtxt = findViewById(R.id.loginUserName);
        curDate = findViewById(R.id.curDate);
        userRole = findViewById(R.id.userRole);
        rcvList = findViewById(R.id.rcvList);
        tvNoOfVisitsM3 = findViewById(R.id.tvNoOfVisitsM3);
        tvNoOfVisitsM2 = findViewById(R.id.tvNoOfVisitsM2);
        tvNoOfVisitsM1 = findViewById(R.id.tvNoOfVisitsM1);


        userId = SharePrefs.getSharePrefStringValue("userid");
        role = SharePrefs.getSharePrefStringValue("role");
        fullName = SharePrefs.getSharePrefStringValue("fullName");

        userIdtxt.setText(fullName);
        userRole.setText(role.toUpperCase());

        password = SharePrefs.getSharePrefStringValue("password");


        list = new ArrayList<>();

        // A row click reports which cell was tapped (clickOn), the month index and the FO's fourn;
        // position is ignored here.
        adapter = new RM3MonthAccumulatedReport_Adpater(RMThreeMonthAccumulatedReport.this, list, new RM3MonthAccumulatedReport_Adpater.onclick1() {
            @Override
            public void action(int position, String clickOn, String month, String fourn) {
                showmonthdialog(clickOn, month, fourn);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(RMThreeMonthAccumulatedReport.this);
        rcvList.setLayoutManager(linearLayoutManager);
        rcvList.setAdapter(adapter);


        TextView tvVersion = findViewById(R.id.tvVersion);
        tvVersion.setText("Ver - 3.0.4");

        TextView tvAnikWebsite = findViewById(R.id.tvAnikWebsite);
        tvAnikWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverInterface.openAnikWebsite(RMThreeMonthAccumulatedReport.this);
            }
        });

    }

    /**
     * Each call builds a fresh untitled, cancelable dialog with its own RecyclerView and adapter,
     * and starts the month-wise fetch before showing it. The fetched rows appear once that
     * response arrives.
     */
    private void showmonthdialog(String cliclOn, String month, String fourn) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.showmonthwisereport_dialog);
        dialog.setCancelable(true);

        final RecyclerView rcvList = dialog.findViewById(R.id.rcvMonthList);
        final TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        final ImageView ivCancel = dialog.findViewById(R.id.ivCancel);
        // month "1" is the latest month, which the report stores as M3
        if (month.equals("1")) {
            tvTitle.setText("Report Details for " + month3);
        }
        // Index "2" titles month2, and "3", the oldest, titles month1. Any other value leaves the
        // title as set in the layout.
        if (month.equals("2")) {
            tvTitle.setText("Report Details for " + month2);
        }
        if (month.equals("3")) {
            tvTitle.setText("Report Details for " + month1);
        }
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        monthwiselist = new ArrayList<>();

        monthwiseadapter = new RM_ViewSiteCountDetails_Adapter(RMThreeMonthAccumulatedReport.this, monthwiselist, new RM_ViewSiteCountDetails_Adapter.onclick1() {
            @Override
            public void action(int position, String clickOn, String siteId, String siteName) {
                // Forwards cliclOn, the cell tapped in the outer list, as CLICK together with the
                // site tapped in this dialog.
                Intent intent = new Intent(RMThreeMonthAccumulatedReport.this, RM_ViewFoSiteReport_SiteWise.class);
                intent.putExtra("SITEID", siteId);
                intent.putExtra("SITENAME", siteName);
                intent.putExtra("CLICK", cliclOn);
                startActivity(intent);
            }
        });
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rcvList.setLayoutManager(mLayoutManager);
        rcvList.setAdapter(monthwiseadapter);
        getMonthWiseDetails(month, fourn);
        dialog.show();
    }

    /**
     * Posts the month index and fourn to getSiteDetailsForFO and appends each foVisitDetails entry
     * (siteId, siteName, noofreports) to monthwiselist. A parsing failure shows the generic error
     * and a network failure shows the communication error. A "false" success only shows a toast,
     * leaving the dialog's list empty.
     */
    private void getMonthWiseDetails(String month, String fourn) {
        String url = serverInterface.DOMAIN_NAME + getResources().getString(R.string.getSiteDetailsForFO);
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                response -> {
                    pDialog.dismiss();
                    Log.d(TAG, "onResponse: " + response);
                    try {
                        JSONObject jObj = new JSONObject(response);
                        JSONArray jsonarray_result = jObj.getJSONArray("result");
                        JSONArray foVisitDetails = jObj.getJSONArray("foVisitDetails");
                        JSONObject result = jsonarray_result.getJSONObject(0);
                        String success = result.getString("success");

                        if (success.equalsIgnoreCase("true")) {

                            for (int i = 0; i < foVisitDetails.length(); i++) {
                                JSONObject list_obj = foVisitDetails.getJSONObject(i);
                                RmSiteDetails_Model model = new RmSiteDetails_Model();
                                model.setSiteId(list_obj.getString("siteId"));
                                model.setSiteName(list_obj.getString("siteName"));
                                model.setNoofreports(list_obj.getString("noofreports"));
                                monthwiselist.add(model);
                            }
                            monthwiseadapter.notifyDataSetChanged();
                        } else if (success.equalsIgnoreCase("false")) {

                            Toast.makeText(RMThreeMonthAccumulatedReport.this, "No Records Found", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        HelperManager.showCustomError("Error", RMThreeMonthAccumulatedReport.this);
                    }

                }, error -> {
                    pDialog.dismiss();
                    HelperManager.showCustomNetwork("Can not communicate to server!", RMThreeMonthAccumulatedReport.this);
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // month is sent exactly as the row click supplied it, the same index used for the
                // dialog title, not the numeric month from Monthdetails.
                params.put("month", month);
                params.put("fo_urn", fourn);
                return params;

            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "string_req");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
    }
}
