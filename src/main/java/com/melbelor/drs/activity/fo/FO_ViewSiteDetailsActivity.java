/*
 * Shows a field officer's site visit records from the server in a scrolling list, with an optional
 * from/to date filter and a dialog of four image links for each record. onCreate binds the views
 * through initlayout and then calls getData with empty dates. The Go button checks the picked
 * dates with comparedates, empties the list and calls getData again with them. getData posts the
 * user id and both dates with Volley and, on success, adds parsed rows to the list the adapter was
 * built over. Both date pickers write into one shared Calendar and store their result in the
 * fromdate/todate fields that the Go handler reads.
 */
package com.melbelor.drs.activity.fo;

import android.annotation.SuppressLint;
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
import com.melbelor.drs.model.ViewSiteDetails_Model;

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

public class FO_ViewSiteDetailsActivity extends Activity implements View.OnClickListener {

    RecyclerView rcvList;
    private RecyclerView.Adapter adapter;
    /**
     * Created in initlayout and passed to the adapter; getData only appends to it and then calls
     * notifyDataSetChanged, and the Go handler clears it before a new fetch.
     */
    private List<ViewSiteDetails_Model> list;
    /**
     * Rebuilt from scratch on every row click, so it only ever holds the four paths for the last
     * record tapped.
     */
    private List<ImagesModel> imagelist;
    private RecyclerView.Adapter imgadapter;
    private LinearLayoutManager linearLayoutManager;
    TextView userIdtxt, curDate, userRole, logout, changePwd, tvHeader, tvErrorMessage, tvFromDate, tvToDate;
    String userId, fullName, role, username;
    Button btnGO;
    /**
     * Server-format dates (yyyy-MM-dd) set by updateFromDateLabel/updateToDateLabel; they stay
     * null until a date is picked, which is why the Go handler checks the label text first.
     */
    String todate, fromdate;
    /**
     * One Calendar shared by both pickers, so the to-date picker opens on whatever date was chosen
     * last in either picker.
     */
    Calendar myCalendar;
    DatabaseHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fo_viewsitedetails);
        initlayout();
        db = new DatabaseHelper(this);

        // The header date shows the day name, two-digit day, full month name and four-digit year
        // in the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("E dd MMMM yyyy");
        String currentDateandTime = sdf.format(new Date());
        curDate.setText(currentDateandTime);

        myCalendar = Calendar.getInstance();
        final int year = myCalendar.get(Calendar.YEAR);
        final int month = myCalendar.get(Calendar.MONTH);
        final int day = myCalendar.get(Calendar.DAY_OF_MONTH);

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperManager.Logout(FO_ViewSiteDetailsActivity.this);
            }
        });

        changePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelperManager.resetPassword(FO_ViewSiteDetailsActivity.this);
            }
        });

        // The first load sends empty fromDate and toDate; later loads come from the Go button with
        // picked dates.
        getData("","");

    }

    /**
     * Shows a progress dialog, posts urn/fromDate/toDate, and dismisses the dialog in both the
     * response and the error listener. On success it appends rows to list without clearing it, so
     * callers that want a fresh result must clear list first, as the Go handler does. It depends
     * on initlayout having already set up tvErrorMessage, list and adapter.
     */
    private void getData(final String fromdate, final String todate) {
        String urls = serverInterface.DOMAIN_NAME + getResources().getString(R.string.getFoVisitDetails);
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                urls, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                Log.d("FORESPONSE", "onResponse: " + response);
                // The error label is hidden on every response and is shown again only in the
                // failure branches below.
                tvErrorMessage.setVisibility(View.GONE);
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray result_array = obj.getJSONArray("result");
                    JSONArray result_array_list = obj.getJSONArray("foVIsitDetails");
                    // All three arrays are read before success is checked, so a response missing
                    // any one of them goes straight to the JSONException handler, even when it
                    // reports success.
                    JSONArray result_array_text = obj.getJSONArray("result_text");

                    // success is compared case-insensitively: "True" or "true" loads rows, "false"
                    // shows the server's message, and any other value shows a generic "Error".
                    String rs_code = result_array.getJSONObject(0).getString("success");
                    if (rs_code.equalsIgnoreCase("True")) {
                        for (int i = 0; i < result_array_list.length(); i++) {
                            JSONObject jsonObject = result_array_list.getJSONObject(i);
                            ViewSiteDetails_Model sv_obj = new ViewSiteDetails_Model();
                            // Each visit object must have siteName, srno, entrydate, remarks and
                            // imageName; a missing key throws, and the rows added before it stay
                            // in the list without the adapter being notified.
                            sv_obj.setPostname(jsonObject.getString("siteName"));
                            sv_obj.setSrno(jsonObject.getString("srno"));
                            sv_obj.setEntrydate(jsonObject.getString("entrydate"));
                            sv_obj.setRemarks(jsonObject.getString("remarks"));
                            sv_obj.setImageName(jsonObject.getString("imageName"));
                            sv_obj.setFoFullName("");
                            list.add(sv_obj);
                        }
                        adapter.notifyDataSetChanged();
                    } else if (rs_code.equalsIgnoreCase("false")) {
                        String errorMessage = result_array_text.getJSONObject(0).getString("success_message");
                        HelperManager.showCustomError(errorMessage, FO_ViewSiteDetailsActivity.this);
                        tvErrorMessage.setVisibility(View.VISIBLE);
                        tvErrorMessage.setText(errorMessage);
                        // When the server's message matches the user-inactive string resource, the
                        // user is also logged out after the message is shown.
                        if (errorMessage.equals(getString(R.string.user_inactive_msg))) {
                            HelperManager.Logout(FO_ViewSiteDetailsActivity.this);
                        }
                    } else {
                        Toast.makeText(FO_ViewSiteDetailsActivity.this, "Error", Toast.LENGTH_SHORT).show();
                        tvErrorMessage.setVisibility(View.VISIBLE);
                        tvErrorMessage.setText("Error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    HelperManager.showCustomError("Error", FO_ViewSiteDetailsActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                HelperManager.showCustomNetwork("Can not communicate to server!", FO_ViewSiteDetailsActivity.this);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
//                urn,fromDate,toDate

                Map<String, String> params = new HashMap<>();
                params.put("urn", userId);
                params.put("fromDate", fromdate);
                params.put("toDate", todate);
                return params;
            }
        };
        // The request goes on the app-wide Volley queue with the "string_req" tag.
        AppController.getInstance().addToRequestQueue(strReq, "string_req");
    }

    /**
     * Binds the header, list and date views, and registers this activity as the click listener for
     * both date labels and the Go button. It reads user id, role and full name from shared
     * preferences and builds the list adapter and its row-click callback.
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

        tvFromDate.setOnClickListener(this);
        btnGO.setOnClickListener(this);
        tvToDate.setOnClickListener(this);

        tvHeader.setText("Site Report");
        userId = SharePrefs.getSharePrefStringValue("userid");
        role = SharePrefs.getSharePrefStringValue("role");
        fullName = SharePrefs.getSharePrefStringValue("fullName");
        userIdtxt.setText(fullName);
        userRole.setText(role.toUpperCase());
        list = new ArrayList<>();
        // The row-click callback gets the record's srno and builds four fixed image paths from it.
        // For srno "57" these are "57/1.jpg", "57/2.jpg", "57/3.jpg" and "57/4.jpg", the same four
        // whatever the record holds.
        adapter = new FOViewSiteDetails_Adpater(getApplicationContext(), list, new FOViewSiteDetails_Adpater.onclick1() {
            @Override
            public void action(int position, String srno) {
                imagelist = new ArrayList<>();

                ImagesModel imageModel = new ImagesModel();
                imageModel.setImgUrl(srno + "/" + "1" + ".jpg");
                imagelist.add(imageModel);

                ImagesModel imageModel1 = new ImagesModel();
                imageModel1.setImgUrl(srno + "/" + "2" + ".jpg");
                imagelist.add(imageModel1);

                ImagesModel imageModel2 = new ImagesModel();
                imageModel2.setImgUrl(srno + "/" + "3" + ".jpg");
                imagelist.add(imageModel2);

                ImagesModel imageModel3 = new ImagesModel();
                imageModel3.setImgUrl(srno + "/" + "4" + ".jpg");
                imagelist.add(imageModel3);
                callImgDialog(srno, imagelist);
            }
        });
        linearLayoutManager = new LinearLayoutManager(this);
        rcvList.setLayoutManager(linearLayoutManager);
        rcvList.setAdapter(adapter);

//Version
        TextView tvVersion = findViewById(R.id.tvVersion);
        tvVersion.setText("Ver - 3.0.4");

        // Open website
        TextView tvAnikWebsite = findViewById(R.id.tvAnikWebsite);
        tvAnikWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverInterface.openAnikWebsite(FO_ViewSiteDetailsActivity.this);
            }
        });

    }

    /**
     * Opens a title-less dialog that lists the given image paths. Tapping one starts ViewImage_FO
     * with the path appended to FO_IMAGE_DOMAIN_NAME, so "57/2.jpg" becomes that domain followed
     * by "57/2.jpg". The close icon dismisses the dialog.
     */
    private void callImgDialog(String srno, List<ImagesModel> imagelist) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_imageview);
        TextView tvTitle;
        ImageView ivCancel;
        RecyclerView rcvImages;
        tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        ivCancel = dialog.findViewById(R.id.ivCancel);
        rcvImages = (RecyclerView) dialog.findViewById(R.id.rcvImages);

        imgadapter = new ImageViewAdapter(this, imagelist, new ImageViewAdapter.onclick1() {
            @Override
            public void action(int position, String url) {
                startActivity(new Intent(FO_ViewSiteDetailsActivity.this, ViewImage_FO.class).
                        putExtra("imgurl", serverInterface.FO_IMAGE_DOMAIN_NAME + url));
            }
        }, "FO");
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rcvImages.setLayoutManager(linearLayoutManager);
        rcvImages.setAdapter(imgadapter);

        tvTitle.setText("Images");
        ivCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    public void onClick(View v) {
        // Handles the from-date label, the to-date label and the Go button, told apart by view id.
        int id = v.getId();
        if (id == R.id.tvFromDate) {
            DatePickerDialog.OnDateSetListener dateFrom = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    // The picked date goes into the shared calendar first, so the label update
                    // below formats the new value.
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    updateFromDateLabel();
                }

            };
            // The picker opens on the shared calendar's current date, which is today until a date
            // has been picked.
            new DatePickerDialog(FO_ViewSiteDetailsActivity.this, dateFrom, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();

        } else if (id == R.id.tvToDate) {
            DatePickerDialog.OnDateSetListener dateTo = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    updateToDateLabel();
                }

            };
            new DatePickerDialog(FO_ViewSiteDetailsActivity.this, dateTo, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();

        } else if (id == R.id.btnGO) {
            // A label still showing its "From Date" or "To Date" placeholder means no date was
            // picked, because the update methods replace that text. This check stops null
            // fromdate/todate from reaching comparedates.
            if (tvFromDate.getText().toString().equalsIgnoreCase("From Date")
                    || tvToDate.getText().toString().equalsIgnoreCase("To Date")) {
                HelperManager.showCustomError("Enter Valid Dates", FO_ViewSiteDetailsActivity.this);
                tvErrorMessage.setVisibility(View.VISIBLE);
                tvErrorMessage.setText("Enter Valid Dates");
            } else {
                // The list is cleared and the adapter notified before fetching, since getData
                // appends and would otherwise add the new rows after the old ones.
                if (comparedates(fromdate, todate)) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                    getData(fromdate, todate);
                    tvErrorMessage.setVisibility(View.GONE);
                } else {
                    HelperManager.showCustomError("To Date Should Not be Less Than From date", FO_ViewSiteDetailsActivity.this);
                    tvErrorMessage.setVisibility(View.VISIBLE);
                    tvErrorMessage.setText("To Date Should Not be Less Than From date");
                }
            }
        }

    }

    private void updateFromDateLabel() {
        // The label uses dd-MM-yyyy for display, while the stored field uses yyyy-MM-dd, the
        // pattern comparedates parses and the server receives.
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * Parses both strings as yyyy-MM-dd and returns true when the to date is not before the from
     * date. For example, from and to both on the 10th of one month gives true, while a to date on
     * the 9th gives false. A ParseException is only logged, and the result stays false.
     */
    public Boolean comparedates(String fromDate, String toDate) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date strDate = null;
        Boolean bflag = false;
        try {
            strDate = sdf.parse(fromDate);

            Date endDate = sdf.parse(toDate);
            // the to date may be the same day as the from date
            bflag = !endDate.before(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return bflag;
    }
}
