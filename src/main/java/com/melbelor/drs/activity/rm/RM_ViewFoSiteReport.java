/*
 * Shows a regional user the site visit reports filed by the field officers linked to them, for a
 * chosen officer and date range. On start it loads the user's details from shared preferences and
 * asks the server for the linked officers to fill the spinner. If the launching intent carries an
 * officer, it also fetches that officer's reports from the first of the month to today. After
 * that, the date pickers and the GO button drive getData, which fills the shared report list
 * behind the RecyclerView. Tapping a report opens a dialog of its four image paths, and tapping an
 * image opens a full-screen viewer.
 */
package com.melbelor.drs.activity.rm;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melbelor.drs.AppController;
import com.melbelor.drs.R;
import com.melbelor.drs.activity.ViewImage_FO;
import com.melbelor.drs.adapter.FOViewSiteDetails_Adpater;
import com.melbelor.drs.adapter.ImageViewAdapter;
import com.melbelor.drs.helper.DatabaseHelper;
import com.melbelor.drs.helper.HelperManager;
import com.melbelor.drs.helper.SharePrefs;
import com.melbelor.drs.helper.serverInterface;
import com.melbelor.drs.model.ImagesModel;
import com.melbelor.drs.model.RMLinkedWithFO_Model;
import com.melbelor.drs.model.ViewSiteDetails_Model;

import java.text.DateFormat;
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

public class RM_ViewFoSiteReport extends Activity implements View.OnClickListener {
    /**
     * Read from shared preferences in initlayout and sent as a POST parameter by both server
     * requests.
     */
    String password;
    /**
     * Kept in yyyy-MM-dd form for the server and comparedates; the From Date label shows
     * dd-MM-yyyy instead.
     */
    String fromdate;
    String todate;
    String userId;
    /**
     * Officers returned by the server, in response order. Entry i matches spinner position i + 1,
     * because foList puts the placeholder at position 0.
     */
    private List<RMLinkedWithFO_Model> foListToRM;
    /**
     * Spinner labels: Select_FO first (added in onCreate), then one full name per foListToRM entry
     * in the same order.
     */
    private ArrayList<String> foList;
    private static final String SELECT_SITE = "Select Site";
    DatabaseHelper db;
    private static final String Select_FO = "Select FO";
    private RecyclerView.Adapter adapter;
    RecyclerView rcvList, rcvSearchl;
    TextView logout, changePwd, userIdtxt, userRole, curDate, tvHeader, tvErrorMessage;
    Button btnGO;
    private static final String TAG = "RM_ViewFoSiteReport";
    String role, username, fullName;
    String PATH;
    /**
     * Starts at the current time and is shared by both date pickers, so each picker opens at the
     * last date picked in either one.
     */
    Calendar myCalendar;
    TextView tvFromDate, tvToDate;
    Spinner spFo;
    private ArrayAdapter<String> dataAdapter1;
    Calendar myCalendar1;
    private RecyclerView.Adapter imgadapter;
    private List<ImagesModel> imagelist;
    String fo_urn, fo_name;
    /**
     * Backs the RecyclerView adapter. getData only appends, so callers that replace the results
     * clear it first.
     */
    private List<ViewSiteDetails_Model> list;
    private LinearLayoutManager linearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_viewfositereport_fowise);
        // Must run first: it binds the views and creates foList, list and the adapter that the
        // rest of onCreate uses.
        initlayout();
        DateFormat df = new SimpleDateFormat("E dd MMMM yyyy");
        String date = df.format(Calendar.getInstance().getTime());
        curDate.setText(date);
        myCalendar = Calendar.getInstance();
        int year = myCalendar.get(Calendar.YEAR);
        int month = myCalendar.get(Calendar.MONTH);
        int day = myCalendar.get(Calendar.DAY_OF_MONTH);
        logout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                HelperManager.Logout(RM_ViewFoSiteReport.this);
            }
        });

        changePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelperManager.resetPassword(RM_ViewFoSiteReport.this);
            }
        });

        // Added before the request starts, so the placeholder stays at position 0 whatever order
        // the server names arrive in.
        foList.add(Select_FO);
        getFoUnderRm();
        // A non-empty FO_URN means the screen opened for one officer, so that officer's report
        // loads straight away. An empty one leaves the user to pick from the spinner.
        fo_urn = getIntent().getStringExtra("FO_URN");
        if (!fo_urn.equalsIgnoreCase("")) {
            fo_name = getIntent().getStringExtra("FO_NAME");
            tvHeader.setVisibility(View.VISIBLE);
            tvHeader.setText("Site Report for FO : " + fo_name);
            // The default range starts on day 1 of the current month and ends today. For example,
            // opened on the 17th it requests the 1st to the 17th of that month.
            myCalendar1 = Calendar.getInstance();
            myCalendar1.set(Calendar.DAY_OF_MONTH, 1);
            Log.d(TAG, "onCreate: " + myCalendar1.getTime());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            fromdate = sdf.format(myCalendar1.getTime());
            todate = sdf.format(myCalendar.getTime());
            Log.d(TAG, "onCreate: " + fromdate + todate);
            getData(fromdate, todate, fo_urn);
        }
    }

    /**
     * Posts the user's id and password and adds each returned officer to foListToRM before
     * building the spinner adapter. The progress dialog is dismissed on both the success and the
     * network-error paths.
     */
    private void getFoUnderRm() {
        String tag_string_req = "string_req";
        String url = serverInterface.DOMAIN_NAME + getResources().getString(R.string.getFoLinkedWithRM);
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        StringRequest strReq = new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.d(TAG, "onResponse: " + response);
                        tvErrorMessage.setVisibility(View.GONE);
                        try {
                            // All three arrays are read before success is checked, so if any key
                            // is missing a JSONException is thrown and the generic error dialog is
                            // shown.
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("result");

                            JSONArray jsonArray1 = jsonObject.getJSONArray("reportDetails");

                            JSONArray jsonArray2 = jsonObject.getJSONArray("result_text");
                            String success = jsonArray.getJSONObject(0).getString("success");
                            // Compared without regard to case, so "true" and "TRUE" also count as
                            // success. Any value other than true or false is treated as an error.
                            if (success.equalsIgnoreCase("True")) {
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject object = jsonArray1.getJSONObject(i);
                                    RMLinkedWithFO_Model model = new RMLinkedWithFO_Model();
                                    model.setFo_urn(object.getString("fo_urn"));
                                    model.setFullname(object.getString("fullname"));
                                    foListToRM.add(model);
                                }
                                // Called only after the loop, so the spinner is built from the
                                // complete officer list in a single pass.
                                setAdaptersForSpinners();
                            } else if (success.equalsIgnoreCase("False")) {
                                String successmessage = jsonArray2.getJSONObject(0).getString("success_message");
                                tvErrorMessage.setVisibility(View.VISIBLE);
                                // The fixed text is shown here; the server's message is read above
                                // but not displayed.
                                tvErrorMessage.setText("No Reports Available");

                            } else {
                                Toast.makeText(RM_ViewFoSiteReport.this, "Error", Toast.LENGTH_SHORT).show();
                                tvErrorMessage.setVisibility(View.VISIBLE);
                                tvErrorMessage.setText("Error");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            HelperManager.showCustomError("Error", RM_ViewFoSiteReport.this);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                HelperManager.showCustomNetwork("Can not communicate to server!", RM_ViewFoSiteReport.this);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("urn", userId);
                params.put("password", password);
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Posts the range and officer id and appends one model per entry of foReportsForRM to list,
     * then notifies the adapter. Dates must be yyyy-MM-dd strings. It never clears list itself.
     */
    private void getData(final String fromdate, final String todate, final String fo_urn) {

        String tag_string_req = "string_req";

        String url = serverInterface.DOMAIN_NAME + getResources().getString(R.string.getFoSiteVisitDetailsForRm);
        final ProgressDialog progressDialog = new ProgressDialog(RM_ViewFoSiteReport.this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        StringRequest strReq = new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.d(TAG, "onResponse: " + response);
                        tvErrorMessage.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("result");

                            JSONArray jsonArray1 = jsonObject.getJSONArray("foReportsForRM");

                            JSONArray jsonArray2 = jsonObject.getJSONArray("result_text");
                            String success = jsonArray.getJSONObject(0).getString("success");
                            if (success.equalsIgnoreCase("True")) {
                                // Each field is read with getString, so an entry missing any of
                                // these keys aborts the whole loop into the catch block. Entries
                                // parsed before it stay in list.
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject object = jsonArray1.getJSONObject(i);
                                    ViewSiteDetails_Model model = new ViewSiteDetails_Model();
                                    model.setPostname(object.getString("siteName"));
                                    model.setEntrydate(object.getString("entrydate"));
                                    model.setSrno(object.getString("srno"));
                                    model.setRemarks(object.getString("remarks"));
                                    model.setImageName(object.getString("imageName"));
                                    model.setFoURN(object.getString("foURN"));
                                    model.setFoFullName(object.getString("foFullName"));
                                    list.add(model);


                                }
                                // Only one notify after all rows are added, so the list redraws
                                // once per response.
                                adapter.notifyDataSetChanged();
                            } else if (success.equalsIgnoreCase("False")) {
                                String successmessage = jsonArray2.getJSONObject(0).getString("success_message");
                                tvErrorMessage.setVisibility(View.VISIBLE);
                                tvErrorMessage.setText("No Reports Available");
                                // The server uses this particular message for an inactive account,
                                // and in that case the user is logged out rather than left on the
                                // screen.
                                if (successmessage.equals(getString(R.string.user_inactive_msg))) {
                                    HelperManager.Logout(RM_ViewFoSiteReport.this);
                                }

                            } else {
                                tvErrorMessage.setVisibility(View.VISIBLE);
                                tvErrorMessage.setText("Error");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            HelperManager.showCustomError("Error", RM_ViewFoSiteReport.this);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                HelperManager.showCustomNetwork("Can not communicate to server!", RM_ViewFoSiteReport.this);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("urn", userId);
                params.put("password", password);
                params.put("fromDate", fromdate);
                params.put("toDate", todate);
                params.put("fo_urn", fo_urn);
                // Always sent empty here, so the request covers every site for the officer.
                params.put("siteid", "");
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Formats the picked date two ways: dd-MM-yyyy for the label and yyyy-MM-dd for fromdate,
     * which getData and comparedates parse.
     */
    private void updateFromDateLabel() {
        String myFormat = "dd-MM-yyyy";
        String myFormatoLive = "yyyy-MM-dd";
        // Locale.US keeps the digits ASCII, so the server string does not depend on the device
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        SimpleDateFormat sdfLive = new SimpleDateFormat(myFormatoLive, Locale.US);
        tvFromDate.setText(sdf.format(myCalendar.getTime()));
        fromdate = sdfLive.format(myCalendar.getTime());
    }

    /**
     * Same as updateFromDateLabel, but it writes the To Date label and todate.
     */
    private void updateToDateLabel() {
        String myFormat = "dd-MM-yyyy";
        String myFormatoLive = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        SimpleDateFormat sdfLive = new SimpleDateFormat(myFormatoLive, Locale.US);
        tvToDate.setText(sdf.format(myCalendar.getTime()));
        todate = sdfLive.format(myCalendar.getTime());
    }

    /**
     * Binds every view, creates the lists and adapter, and loads the stored user details. onCreate
     * uses all of these right after it returns, so it must run first.
     */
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
        spFo = (Spinner) findViewById(R.id.spFo);
        tvFromDate.setOnClickListener(this);
        btnGO.setOnClickListener(this);
        tvToDate.setOnClickListener(this);
        foListToRM = new ArrayList<>();
        foList = new ArrayList<>();
        userId = SharePrefs.getSharePrefStringValue("userid");
        role = SharePrefs.getSharePrefStringValue("role");
        fullName = SharePrefs.getSharePrefStringValue("fullName");
        password = SharePrefs.getSharePrefStringValue("password");
        userIdtxt.setText(fullName);
        // Throws if no role is stored, since toUpperCase is called on the stored value directly.
        userRole.setText(role.toUpperCase());
        list = new ArrayList<>();
        // Tapping a report row builds four relative image paths under its serial number and opens
        // the image dialog.
        adapter = new FOViewSiteDetails_Adpater(getApplicationContext(), list, new FOViewSiteDetails_Adpater.onclick1() {
            @Override
            public void action(int position, String srno) {
                imagelist = new ArrayList<>();
                ImagesModel model = new ImagesModel();
                // For a row with srno "57", the four paths are "57/1.jpg" through "57/4.jpg". They
                // are created without checking how many images the report actually has.
                model.setImgUrl(srno + "/" + "1.jpg");
                imagelist.add(model);
                ImagesModel model1 = new ImagesModel();
                model1.setImgUrl(srno + "/" + "2.jpg");
                imagelist.add(model1);
                ImagesModel model2 = new ImagesModel();
                model2.setImgUrl(srno + "/" + "3.jpg");
                imagelist.add(model2);
                ImagesModel model3 = new ImagesModel();
                model3.setImgUrl(srno + "/" + "4.jpg");
                imagelist.add(model3);
                callImgDialog(srno, imagelist);
            }
        });
        linearLayoutManager = new LinearLayoutManager(this);
        rcvList.setLayoutManager(linearLayoutManager);
        rcvList.setAdapter(adapter);


        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
        tvVersion.setText("Ver - 3.0.4");

        TextView tvAnikWebsite = (TextView) findViewById(R.id.tvAnikWebsite);
        tvAnikWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverInterface.openAnikWebsite(RM_ViewFoSiteReport.this);
            }
        });
    }

    /**
     * Shows a title-less dialog listing the given image paths. Each tap opens ViewImage_FO with
     * FO_IMAGE_DOMAIN_NAME prepended to the relative path.
     */
    private void callImgDialog(String srno, List<ImagesModel> imagelist) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_imageview);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        ImageView ivCancel = (ImageView) dialog.findViewById(R.id.ivCancel);
        RecyclerView rcvImages = (RecyclerView) dialog.findViewById(R.id.rcvImages);
        imgadapter = new ImageViewAdapter(this, imagelist, new ImageViewAdapter.onclick1() {
            @Override
            public void action(int position, String url) {
                // The adapter hands back the relative path, such as "57/2.jpg", and the domain is
                // added here to form the full image address.
                startActivity(new Intent(RM_ViewFoSiteReport.this, ViewImage_FO.class).putExtra("imgurl", serverInterface.FO_IMAGE_DOMAIN_NAME + url));
            }
        }, "FO");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rcvImages.setLayoutManager(linearLayoutManager);
        rcvImages.setAdapter(imgadapter);
        tvTitle.setText("Images");
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Appends names after whatever foList already holds, so the Select_FO placeholder added in
     * onCreate stays first.
     */
    private void setAdaptersForSpinners() {
        for (int i = 0; i < foListToRM.size(); i++) {
            foList.add(foListToRM.get(i).getFullname());

        }
        // Kept in a field, though nothing later changes the list after this adapter is attached.
        dataAdapter1 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, foList);

        // Drop down layout style - list view with radio button
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spFo.setAdapter(dataAdapter1);
    }

    /**
     * Handles the two date labels and the GO button, all registered in initlayout.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvFromDate:
                DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // The picker's month is zero-based, the same as Calendar.MONTH, so it is
                        // stored without adjustment.
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateFromDateLabel();
                    }

                };

                // The dialog opens at myCalendar's current value, which may be a date chosen
                // earlier in the To picker.
                new DatePickerDialog(this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.tvToDate:
                DatePickerDialog.OnDateSetListener date1 = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateToDateLabel();
                    }
                };

                new DatePickerDialog(this, date1, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            // GO validates in order: officer, then dates picked, then range order. It shows the
            // first failure and only fetches when all three pass.
            case R.id.btnGO:
                // the spinner has no items until the FO list has loaded
                if(spFo.getSelectedItem() == null || spFo.getSelectedItem().toString().equalsIgnoreCase(Select_FO)){
                    fo_urn="";
                    fo_name="";
                }else {
                     // position 0 is the "Select FO" placeholder
                     fo_urn = foListToRM.get(spFo.getSelectedItemPosition() - 1).getFo_urn();
                     fo_name =spFo.getSelectedItem().toString();
                }
                if (fo_urn.equalsIgnoreCase("")) {
                    tvErrorMessage.setVisibility(View.VISIBLE);
                    tvErrorMessage.setText("Please select Valid Field Officer");

                } else {
                    // The label text is compared with "From Date" and "To Date" to tell whether a
                    // date has been picked yet.
                    if (tvFromDate.getText().toString().equalsIgnoreCase("From Date") || tvToDate.getText().toString().equalsIgnoreCase("To Date")) {
                        tvErrorMessage.setVisibility(View.VISIBLE);
                        tvErrorMessage.setText("Enter Valid Dates");
                    } else {
                        // The check passes when the from date is the same as or earlier than the
                        // to date. A from date one day after the to date fails.
                        if (!comparedates(fromdate, todate)) {
                            tvErrorMessage.setVisibility(View.VISIBLE);
                            tvErrorMessage.setText("To Date Should Not be Less Than From date");
                        } else {
                            // Cleared before the request because getData appends, so results from
                            // an earlier search are not mixed in.
                            list.clear();
                            adapter.notifyDataSetChanged();
                            getData(fromdate, todate, fo_urn);
                            tvErrorMessage.setVisibility(View.GONE);
                            tvHeader.setVisibility(View.VISIBLE);
                            tvHeader.setText("Site Report for FO : " + fo_name);
                        }

                    }
                }

                break;
        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity by default, so finish is called a
        // second time here.
        super.onBackPressed();
        finish();
    }

    /**
     * Parses both yyyy-MM-dd strings and returns true only when the start is on or before the end.
     * Equal dates count as valid, and if either string fails to parse it returns false.
     */
    public Boolean comparedates(String strDt, String endDt) {
        Boolean result = false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date d1;
        Date d2;

        try {
            d1 = format.parse(strDt);
            d2 = format.parse(endDt);
            // before() alone would reject a one-day range, so equal dates are accepted separately.
            // Both strings come from the same pattern and have no time part, so equals() matches
            // same-day values.
            if (d1.before(d2) || d1.equals(d2)) {
                result = true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }


}
