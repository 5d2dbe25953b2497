/*
 * Shows the logged-in user's guard post entries from the server and lets them narrow the list to a
 * date range. onCreate binds the views through initlayout, then calls getData with empty bounds
 * for the first load. getData posts the user id and the two bounds with Volley and appends each
 * returned row to the list that the RecyclerView adapter shares. Tapping a row builds four image
 * paths under that row's dateFolder and opens callImgDialog; tapping an image there opens
 * ViewImage_FO with the full image URL. The GO button checks both picked dates, clears the list
 * and fetches again.
 */
package com.melbelor.drs.activity.fo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.melbelor.drs.activity.ViewImage_FO;
import com.melbelor.drs.adapter.FOViewGuardDetails_Adapter;
import com.melbelor.drs.adapter.ImageViewAdapter;
import com.melbelor.drs.helper.DatabaseHelper;
import com.melbelor.drs.helper.HelperManager;
import com.melbelor.drs.helper.SharePrefs;
import com.melbelor.drs.helper.serverInterface;
import com.melbelor.drs.model.ImagesModel;
import com.melbelor.drs.model.ViewGuardDetails_Model;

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

public class FO_ViewGuardDetails extends Activity implements View.OnClickListener {

    /**
     * Rebuilt with four entries on every row tap, so it only ever holds the images of the row
     * tapped last.
     */
    List<ImagesModel> imagelist;

    TextView logout, changePwd, tvToDate, tvFromDate;
    Button btnGO;
    String userId, role, fullName;
    TextView userIdtxt, userRole, curDate, tvHeader, tvErrorMessage;

    DatabaseHelper db;

    private LinearLayoutManager linearLayoutManager;
    private List<ViewGuardDetails_Model> list;
    private RecyclerView.Adapter adapter;
    LinearLayout llReportTitle;
    /**
     * One calendar serves both date pickers, so each picker opens on whichever date was chosen
     * last, from either field.
     */
    Calendar myCalendar;
    /**
     * fromdate and todate hold the yyyy-MM-dd strings that are sent to the server; they stay null
     * until the matching picker has been used.
     */
    String fromdate, todate, username;
    RecyclerView rcvList;
    private static final String TAG = "FO_ViewGuardDetails";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fo_viewsitedetails);
        // Must run after setContentView, because initlayout looks up views in that layout and
        // creates the list and adapter that getData fills.
        initlayout();
        myCalendar = Calendar.getInstance();

        int myYear = myCalendar.get(Calendar.YEAR);
        int myMonth = myCalendar.get(Calendar.MONTH);
        int myDay = myCalendar.get(Calendar.DAY_OF_MONTH);
        db = new DatabaseHelper(this);

        curDate.setText(HelperManager.displayDate());

        logout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                HelperManager.Logout(FO_ViewGuardDetails.this);
            }

        });



        changePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperManager.resetPassword(FO_ViewGuardDetails.this);

            }
        });

        // The first load sends empty strings for both fromDate and toDate.
        getData("","");

    }

    /**
     * Rows are appended to the shared list and never replaced here, so callers that refetch must
     * clear the list first, as the GO button does.
     */
    private void getData(String Fromdate, String Todate) {
        String url ;
        url = serverInterface.DOMAIN_NAME + getResources().getString(R.string.getPostDetailsToFo);
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String strResponse) {

                // The dialog is dismissed before parsing, so it closes even if the JSON turns out
                // to be malformed.
                dialog.dismiss();
                Log.d(TAG, "onResponse: "+ strResponse);
                Log.d(TAG, "onResponse: "+ url);


                try {
                    JSONObject objresponse = null;

                    tvErrorMessage.setVisibility(View.GONE);

                    // All three arrays, result, foPostDetails and result_text, are read before
                    // branching, so a response missing any of them throws JSONException and only a
                    // stack trace is printed, leaving the error text hidden.
                    objresponse = new JSONObject(strResponse);

                    JSONArray arrresult = objresponse.getJSONArray("result");
                    JSONArray arrPostDetails = objresponse.getJSONArray("foPostDetails");
                    String resultText = arrresult.getJSONObject(0).getString("success");

                    JSONArray arrResultText = objresponse.getJSONArray("result_text");


                    // The success flag is matched ignoring case, so "True" and "true" both load
                    // rows; any value other than true or false falls through to the generic error
                    // branch.
                    if (resultText.equalsIgnoreCase("True")) {
                        for (int i = 0; i < arrPostDetails.length(); i++) {
                            JSONObject objPost = arrPostDetails.getJSONObject(i);


                            final ViewGuardDetails_Model resultModel = new ViewGuardDetails_Model();

                            resultModel.setFullName(objPost.getString("fullName"));
                            resultModel.setDateOfEntry(objPost.getString("dateOfEntry"));
                            // The server's srno field is stored as the batch id.
                            resultModel.setBatchId(objPost.getString("srno"));
                            // dateFolder is later passed to the row-click callback and used as the
                            // folder for that row's images.
                            resultModel.setDateFolder(objPost.getString("dateFolder"));
                            resultModel.setPostName(objPost.getString("siteName"));

                            list.add(resultModel);

                        }

                        // A single notify after the loop redraws the whole list once instead of
                        // once per row.
                        adapter.notifyDataSetChanged();

                    }
                    else if (resultText.equalsIgnoreCase("false"))
                    {
                        // On failure the message is taken from the first object of result_text and
                        // shown both as a popup and in the inline error view.
                        String msg = arrResultText.getJSONObject(0).getString("success_message");

                        HelperManager.showCustomError(msg,FO_ViewGuardDetails.this);
                        tvErrorMessage.setVisibility(View.VISIBLE);
                        tvErrorMessage.setText(msg);
                    }else
                    {
                        HelperManager.showCustomError("Error",FO_ViewGuardDetails.this);
                        tvErrorMessage.setVisibility(View.VISIBLE);
                        tvErrorMessage.setText("error");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Network or HTTP failures land here without touching the list, so any rows
                // already shown stay on screen.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                HelperManager.showCustomNetwork("Can not communicate to server!", FO_ViewGuardDetails.this);

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {


                Map<String, String> params = new HashMap<String, String>();

                // userId comes from shared preferences, read in initlayout before any request is
                // made.
                params.put("urn", userId);
                // Fromdate and Todate are captured from the enclosing call, so each request
                // carries the bounds it was created with.
                params.put("fromDate", Fromdate);
                params.put("toDate", Todate);

                Log.d(TAG, "getParams: "+Fromdate+ " "+Todate);


                return params;
            }

        };


        // Queued on the app-wide Volley queue under the tag "string_req".
        AppController.getInstance().addToRequestQueue(stringRequest, "string_req");
    }


    private void initlayout() {

        rcvList = (RecyclerView) findViewById(R.id.rcvList);
        logout = (TextView) findViewById(R.id.logout);
        changePwd = (TextView) findViewById(R.id.changePwd);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvErrorMessage = (TextView) findViewById(R.id.tvErrorMessage);
        userIdtxt = (TextView) findViewById(R.id.loginUserName);
        curDate = (TextView) findViewById(R.id.curDate);
        userRole = (TextView) findViewById(R.id.userRole);

        tvFromDate = (TextView) findViewById(R.id.tvFromDate);
        tvToDate = (TextView) findViewById(R.id.tvToDate);

        btnGO = (Button) findViewById(R.id.btnGO);

        llReportTitle = (LinearLayout) findViewById(R.id.llReportTitle);

        // The two date fields and the GO button are routed to this activity's onClick switch.
        tvFromDate.setOnClickListener(this);
        btnGO.setOnClickListener(this);
        tvToDate.setOnClickListener(this);


        llReportTitle.setVisibility(View.VISIBLE);

        tvHeader.setText("Reports");


        // The user id, role and full name saved in shared preferences fill the header and supply
        // the urn request parameter.
        userId = SharePrefs.getSharePrefStringValue("userid");
        role = SharePrefs.getSharePrefStringValue("role");
        fullName = SharePrefs.getSharePrefStringValue("fullName");

        userIdtxt.setText(fullName);
        userRole.setText(role.toUpperCase());

        // Created before the adapter so that the adapter, getData and the GO button's clear all
        // work on the same list instance.
        list = new ArrayList<>();

        adapter = new FOViewGuardDetails_Adapter(getApplicationContext(), list, new FOViewGuardDetails_Adapter.onclick1() {
            @Override
            public void action(int position, String datefolder) {

                Log.d(TAG, "action: "+datefolder);
                // For a dateFolder of X the four paths are X/1.jpg, X/2.jpg, X/3.jpg and X/4.jpg;
                // they are fixed and not checked against what the server holds.
                imagelist = new ArrayList<>();

                ImagesModel image1 = new ImagesModel();
                image1.setImgUrl(datefolder+"/1"+".jpg");
                imagelist.add(image1);

                ImagesModel image2 = new ImagesModel();
                image2.setImgUrl(datefolder + "/2" + ".jpg");
                imagelist.add(image2);

                ImagesModel image3 = new ImagesModel();
                image3.setImgUrl(datefolder + "/3" + ".jpg");
                imagelist.add(image3);

                ImagesModel image4 = new ImagesModel();
                image4.setImgUrl(datefolder + "/4" + ".jpg");
                imagelist.add(image4);


                callImgDialog(datefolder,imagelist);
            }
        });

        linearLayoutManager = new LinearLayoutManager(this);
        rcvList.setLayoutManager(linearLayoutManager);
        rcvList.setAdapter(adapter);

        TextView version = (TextView) findViewById(R.id.tvVersion);
        version.setText("Ver - 3.0.4");

        TextView tvAnikWebsite = (TextView) findViewById(R.id.tvAnikWebsite);
        tvAnikWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverInterface.openAnikWebsite(FO_ViewGuardDetails.this);
            }
        });

    }


    /**
     * Builds a new untitled dialog on each call, with its own adapter over the given image list.
     */
    private void callImgDialog(String date, List<ImagesModel> imagelist) {

        // Create custom dialog object
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_imageview);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        ImageView ivCancel = (ImageView) dialog.findViewById(R.id.ivCancel);

        RecyclerView rcvImages = (RecyclerView) dialog.findViewById(R.id.rcvImages);
        ImageViewAdapter adapter1 = new ImageViewAdapter(this, imagelist, new ImageViewAdapter.onclick1() {
            @Override
            public void action(int position,String url) {


                // The relative path from the adapter is prefixed with the crew image domain to
                // form the full URL that ViewImage_FO receives.
                startActivity(new Intent(FO_ViewGuardDetails.this, ViewImage_FO.class)
                        .putExtra("imgurl", serverInterface.CREW_IMAGE_DOMAIN_NAME+url));
            }
        },"CREW");
        rcvImages.setLayoutManager(new LinearLayoutManager(this));
        rcvImages.setAdapter(adapter1);

        tvTitle.setText("Images");
        // The close icon only dismisses this dialog instance; nothing else is released.
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnGO:
                // The fields still show their placeholder text until a date has been picked, so
                // this requires both pickers to have been used at least once.
                if (!tvFromDate.getText().toString().equalsIgnoreCase("From Date") && !tvToDate.getText().toString().equalsIgnoreCase("To Date")) {

                    // The list is cleared and redrawn before the new request, so stale rows vanish
                    // at once and the response fills a fresh list.
                    if (comparedates(fromdate, todate)) {
                        list.clear();
                        adapter.notifyDataSetChanged();
                        getData(fromdate, todate);
                        tvErrorMessage.setVisibility(View.GONE);
                    } else {
                        // A to-date earlier than the from-date is rejected here and no request is
                        // sent.
                        HelperManager.showCustomError("To Date Should Not be Less Than From date",FO_ViewGuardDetails.this);
                        tvErrorMessage.setVisibility(View.VISIBLE);
                        tvErrorMessage.setText("To Date Should Not be Less Than From date");
                    }
                } else {
                    HelperManager.showCustomError("Enter Valid Dates",FO_ViewGuardDetails.this);
                    tvErrorMessage.setVisibility(View.VISIBLE);
                    tvErrorMessage.setText("Enter Valid Dates");
                }
                break;
            case R.id.tvFromDate:
                DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // DatePicker months are zero-based, the same as Calendar.MONTH, so they
                        // are stored without adjustment.
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateFromDateLabel();
                    }

                };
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

        }
    }


    /**
     * Two formats of the same day are kept: dd-MM-yyyy for the label and yyyy-MM-dd for the
     * request. For day 5 with month index 2, the label reads 05-03-<year> and fromdate becomes
     * <year>-03-05.
     */
    private void updateFromDateLabel() {
        String myFormat = "dd-MM-yyyy";
        String myFormat1 = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        SimpleDateFormat sdf1 = new SimpleDateFormat(myFormat1, Locale.US);
        tvFromDate.setText(sdf.format(myCalendar.getTime()));
        fromdate = sdf1.format(myCalendar.getTime());
    }

    /**
     * Mirrors updateFromDateLabel for the to-date field and the todate string.
     */
    private void updateToDateLabel() {
        String myFormat = "dd-MM-yyyy";
        String myFormat1 = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        SimpleDateFormat sdf1 = new SimpleDateFormat(myFormat1, Locale.US);
        tvToDate.setText(sdf.format(myCalendar.getTime()));
        todate = sdf1.format(myCalendar.getTime());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }
    /**
     * Parses both yyyy-MM-dd strings and returns true when the to-date is not before the
     * from-date. The same day gives true, and a to-date one day earlier gives false. If either
     * string fails to parse, the ParseException is caught and false is returned.
     */
    public Boolean comparedates(String fromDate, String toDate) {
        Boolean result=false;
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");



        try {
            Date date1 = inputFormat.parse(fromDate);
            Date date2 = inputFormat.parse(toDate);

             result= !date2.before(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
