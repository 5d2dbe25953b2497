/*
 * Shows site visit reports for one site at a time. On start it posts the user's id to fetch the
 * sites linked to them, which fill a search list, and if the launching intent carries a site id it
 * loads that site's reports at once, either unbounded or for a preset past month. The user then
 * picks a site from the search results and a from and to date, and GO clears and reloads the
 * report list. Tapping a report opens a dialog of its four images, and each image opens full
 * screen in ViewImage_FO.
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melbelor.drs.AppController;
import com.melbelor.drs.R;
import com.melbelor.drs.activity.ViewImage_FO;
import com.melbelor.drs.adapter.FOViewSiteDetails_Adpater;
import com.melbelor.drs.adapter.ImageViewAdapter;
import com.melbelor.drs.adapter.RMViewSiteLinkedWithFOAdapter;
import com.melbelor.drs.helper.DatabaseHelper;
import com.melbelor.drs.helper.HelperManager;
import com.melbelor.drs.helper.SharePrefs;
import com.melbelor.drs.helper.serverInterface;
import com.melbelor.drs.model.ImagesModel;
import com.melbelor.drs.model.RMLinkedWithFO_Model;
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

/**
 * Implements View.OnClickListener so the two date labels and the GO button share the one onClick
 * switch, registered in initlayout.
 */
public class RM_ViewFoSiteReport_SiteWise extends Activity implements View.OnClickListener {
    RecyclerView rcvList, rcvSearch;
    TextView logout, tvHeader, tvErrorMessage, changePwd, userIdtxt, curDate, userRole, tvFromDate, tvToDate;
    Button btnGO;
    SearchView svSite;
    /**
     * One calendar is shared by both date pickers, so each picker opens on whichever date was set
     * last, from or to.
     */
    Calendar myCalendar;
    /**
     * Sites returned by getSiteUnderRm; it is the list behind siteadapter, and the search filter
     * works over it.
     */
    private List<RMLinkedWithFO_Model> siteListToRM;
    private static final String SELECT_SITE = "Select Site";
    /**
     * siteid only holds the intent's site; GO never reads it and uses _siteid instead.
     */
    String siteid = "", username, password, role, userId;
    /**
     * Report rows behind resultadapter. getData appends to it, so a fresh query must clear it
     * first.
     */
    private List<ViewSiteDetails_Model> list;
    private List<ImagesModel> imagelist;
    private RecyclerView.Adapter adapter;
    private RecyclerView.Adapter resultadapter;
    /**
     * CLICK is the preset code from the intent. fromdate and todate hold yyyy-MM-dd strings, set
     * by a preset or by the pickers, and are read by GO.
     */
    String CLICK, sitename, fromdate, todate;
    private LinearLayoutManager linearLayoutManager;
    private static final String TAG = "RM_ViewFoSiteReport";
    DatabaseHelper db;
    String fullName;

    RMViewSiteLinkedWithFOAdapter siteadapter;
    /**
     * Set only when a row in the site search list is tapped, so typing a name without picking a
     * row leaves GO blocked.
     */
    String _siteid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_viewfositedetails_sitewise);
        // Must run first: it binds every view used below and creates list and resultadapter, which
        // getData fills.
        initlayout();
        // Pattern E dd MMMM yyyy gives the short weekday, a two-digit day, the full month name and
        // the year, in the default locale.
        SimpleDateFormat df = new SimpleDateFormat("E dd MMMM yyyy");
        String formattedDate = df.format(new Date());
        curDate.setText(formattedDate);
        myCalendar = Calendar.getInstance();
        int year = myCalendar.get(Calendar.YEAR);
        int month = myCalendar.get(Calendar.MONTH);
        int day = myCalendar.get(Calendar.DAY_OF_MONTH);

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelperManager.Logout(RM_ViewFoSiteReport_SiteWise.this);
            }
        });
        changePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelperManager.resetPassword(RM_ViewFoSiteReport_SiteWise.this);
            }
        });
        // siteListToRM is only assigned further down. This works because Volley delivers the
        // response on the main thread, which cannot happen until onCreate has returned.
        getSiteUnderRm();
        rcvSearch.setVisibility(View.GONE);
        siteid = getIntent().getStringExtra("SITEID");
        // Reports load on entry only when the intent names a site; otherwise the screen waits for
        // a search pick and dates.
        if (!siteid.equalsIgnoreCase("")) {
            sitename = getIntent().getStringExtra("SITENAME");
            CLICK = getIntent().getStringExtra("CLICK");
            Log.d(TAG, "onCreate: " + CLICK + "  " + sitename);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // m1, m2 and m3 load the whole month three, two or one months back
            if (CLICK.equalsIgnoreCase("")) {
                getData("", "", siteid);

            } else if (CLICK.equalsIgnoreCase("m1")) {
                // Going back three months first and then setting day 1 avoids overflow. From the
                // 31st of a month, add clamps to the last valid day of the target month, then day
                // 1 and getActualMaximum give that month's first and last days, e.g. 28 or 29 for
                // February.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MONTH, -3);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                fromdate = format.format(calendar.getTime());
                calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
                todate = format.format(calendar.getTime());
                Log.d(TAG, "onCreate: " + fromdate + "  " + todate);
                getData(fromdate, todate, siteid);

            } else if (CLICK.equalsIgnoreCase("m2")) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MONTH, -2);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                fromdate = format.format(calendar.getTime());
                calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
                todate = format.format(calendar.getTime());

                Log.d(TAG, "onCreate: " + fromdate + "  " + todate);
                getData(fromdate, todate, siteid);
            } else if (CLICK.equalsIgnoreCase("m3")) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MONTH, -1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                fromdate = format.format(calendar.getTime());
                calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
                todate = format.format(calendar.getTime());

                Log.d(TAG, "onCreate: " + fromdate + "  " + todate);
                getData(fromdate, todate, siteid);
            }

            // The header names the intent's site; GO hides it because later results may be for
            // another site.
            tvHeader.setVisibility(View.VISIBLE);
            tvHeader.setText("Site Report site : " + sitename);

        }
        siteListToRM = new ArrayList<>();
        // A tapped row copies its name into the search box and its trimmed id into _siteid, which
        // GO sends.
        siteadapter = new RMViewSiteLinkedWithFOAdapter(RM_ViewFoSiteReport_SiteWise.this, siteListToRM, new RMViewSiteLinkedWithFOAdapter.onclick1() {
            @Override
            public void action(final int pos, String sitename, String siteid) {
                Log.d(TAG, "action: " + siteid);
                svSite.setQuery(sitename, false);
                // Must come after setQuery: setting the text fires onQueryTextChange, which makes
                // the list visible again for a non-blank name.
                rcvSearch.setVisibility(View.GONE);
                _siteid = siteid.trim();

            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(RM_ViewFoSiteReport_SiteWise.this);
        rcvSearch.setLayoutManager(linearLayoutManager);
        rcvSearch.setAdapter(siteadapter);

        // Runs the adapter's filter once with an empty query before any text is typed or any site
        // has arrived.
        siteadapter.getFilter().filter("");
        // Both callbacks hide the result list for blank or whitespace text and otherwise show it
        // and filter by the text.
        svSite.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                if (query.trim().equalsIgnoreCase("")) {
                    rcvSearch.setVisibility(View.GONE);
                } else {
                    rcvSearch.setVisibility(View.VISIBLE);
                    siteadapter.getFilter().filter(query);
                    Log.d(TAG, "onQueryTextSubmit: " + query);
                }
                // Returning false lets the SearchView also run its default submit action.
                return false;
            }

            public boolean onQueryTextChange(String newText) {
                if (newText.trim().equalsIgnoreCase("")) {
                    rcvSearch.setVisibility(View.GONE);
                } else {
                    rcvSearch.setVisibility(View.VISIBLE);
                    siteadapter.getFilter().filter(newText);
                }
                Log.d(TAG, "onQueryTextSubmit1: " + newText);

                return false;
            }
        });
    }

    private void getSiteUnderRm() {
        // The endpoint path comes from a string resource appended to serverInterface.DOMAIN_NAME.
        final String apiname = getResources().getString(R.string.getSiteDetailsForRM);
        String url = serverInterface.DOMAIN_NAME + apiname;
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        // The dialog is dismissed first on both the success and error paths, so it never stays up
        // after the request ends.
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.d(TAG, "onResponse: " + response);
                tvErrorMessage.setVisibility(View.GONE);
                try {
                    JSONObject jobjMain = new JSONObject(response);
                    // All three arrays must be present even on failure; a missing key throws
                    // JSONException and shows the generic error instead.
                    JSONArray resultArray = jobjMain.getJSONArray("result");
                    JSONArray siteArray = jobjMain.getJSONArray("rmVisitDetails");
                    JSONArray result_TextArray = jobjMain.getJSONArray("result_text");
                    String resultVal = resultArray.getJSONObject(0).getString("success");
                    if (resultVal.equalsIgnoreCase("True")) {
                        // Appends without clearing, so a second call would duplicate sites;
                        // onCreate calls it once.
                        for (int j = 0; j < siteArray.length(); j++) {
                            JSONObject jobjChild = siteArray.getJSONObject(j);
                            RMLinkedWithFO_Model site = new RMLinkedWithFO_Model();
                            site.setSiteId(jobjChild.getString("siteId"));
                            site.setSiteName(jobjChild.getString("siteName"));

                            siteListToRM.add(site);

                        }
                        siteadapter.notifyDataSetChanged();

                    } else if (resultVal.equalsIgnoreCase("False")) {
                        String msg = result_TextArray.getJSONObject(0).getString("success_message");
                        tvErrorMessage.setVisibility(View.VISIBLE);
                        tvErrorMessage.setText("No Reports Available");
                        // When the server's message matches the inactive-user text, the user is
                        // also logged out.
                        if (msg.equals(getString(R.string.user_inactive_msg))) {
                            HelperManager.Logout(RM_ViewFoSiteReport_SiteWise.this);

                        }
                    } else {
                        tvErrorMessage.setVisibility(View.VISIBLE);
                        tvErrorMessage.setText("Error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    HelperManager.showCustomError("Error", RM_ViewFoSiteReport_SiteWise.this);
                }

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                HelperManager.showCustomNetwork("Can not communicate to server!", RM_ViewFoSiteReport_SiteWise.this);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // userId was read from shared preferences in initlayout, which runs before this
                // request is built.
                params.put("rm_urn", userId);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "string_req");
    }

    /**
     * Posts the stored credentials, the date range and a site id, and appends each returned report
     * to list. The parameters shadow the fields of the same names, so getParams sends exactly the
     * values passed in.
     */
    private void getData(final String fromdate, final String todate, final String siteid) {
        final String apiname = getResources().getString(R.string.getFoSiteVisitDetailsForRm);
        String url = serverInterface.DOMAIN_NAME + apiname;
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.d(TAG, "onResponse: " + response);
                tvErrorMessage.setVisibility(View.GONE);
                try {
                    JSONObject jobjMain = new JSONObject(response);
                    JSONArray resultArray = jobjMain.getJSONArray("result");
                    // Each report needs every key read below; one missing key aborts the whole
                    // parse through the catch, even if earlier rows were already added.
                    JSONArray reportArray = jobjMain.getJSONArray("foReportsForRM");
                    JSONArray result_TextArray = jobjMain.getJSONArray("result_text");
                    String resultVal = resultArray.getJSONObject(0).getString("success");

                    if (resultVal.equalsIgnoreCase("True")) {
                        // Appends to list; the GO path clears it first, and on the onCreate path
                        // it is still empty.
                        for (int j = 0; j < reportArray.length(); j++) {
                            JSONObject jobjChild = reportArray.getJSONObject(j);
                            ViewSiteDetails_Model model = new ViewSiteDetails_Model();
                            model.setPostname(jobjChild.getString("siteName"));
                            model.setEntrydate(jobjChild.getString("entrydate"));
                            model.setSrno(jobjChild.getString("srno"));
                            model.setRemarks(jobjChild.getString("remarks"));
                            model.setImageName(jobjChild.getString("imageName"));
                            model.setFoURN(jobjChild.getString("foURN"));
                            model.setFoFullName(jobjChild.getString("foFullName"));
                            list.add(model);

                        }
                        resultadapter.notifyDataSetChanged();
                    } else if (resultVal.equalsIgnoreCase("False")) {
                        String msg = result_TextArray.getJSONObject(0).getString("success_message");
                        tvErrorMessage.setVisibility(View.VISIBLE);
                        tvErrorMessage.setText("No Reports");
                    } else {
                        tvErrorMessage.setVisibility(View.VISIBLE);
                        tvErrorMessage.setText("Error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    HelperManager.showCustomError("Error", RM_ViewFoSiteReport_SiteWise.this);
                }

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                HelperManager.showCustomNetwork("Can not communicate to server!", RM_ViewFoSiteReport_SiteWise.this);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Credentials are read from shared preferences when the request is sent, not when
                // it is built.
                params.put("urn", SharePrefs.getSharePrefStringValue("userid"));
                params.put("password", SharePrefs.getSharePrefStringValue("password"));
                params.put("fromDate", fromdate);
                params.put("toDate", todate);
                // An empty fo_urn is sent on every call, so only the site and dates narrow the
                // query.
                params.put("fo_urn", "");
                params.put("siteid", siteid);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "string_req");
    }

    /**
     * The label shows dd-MM-yyyy for the user, while the field keeps yyyy-MM-dd, the form
     * comparedates parses and the server receives. Day 5 of the third month of year Y shows
     * 05-03-Y and stores Y-03-05.
     */
    private void updateFromDateLabel() {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        String sdatemy = "yyyy-MM-dd";
        SimpleDateFormat sdfmy = new SimpleDateFormat(sdatemy, Locale.US);
        tvFromDate.setText(sdf.format(myCalendar.getTime()));
        // Overwrites any date left by an intent preset, so GO always sends the picked value.
        fromdate = sdfmy.format(myCalendar.getTime());
    }

    private void updateToDateLabel() {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        String sdatemy = "yyyy-MM-dd";
        SimpleDateFormat sdfmy = new SimpleDateFormat(sdatemy, Locale.US);
        tvToDate.setText(sdf.format(myCalendar.getTime()));
        todate = sdfmy.format(myCalendar.getTime());
    }

    /**
     * Binds views, hooks the click handlers, loads the user's name and role into the header, and
     * builds the report list with its row-tap image dialog.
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
        rcvSearch = (RecyclerView) findViewById(R.id.rcvSearch);
        svSite = (SearchView) findViewById(R.id.svSite);

        tvFromDate.setOnClickListener(this);
        btnGO.setOnClickListener(this);
        tvToDate.setOnClickListener(this);
        // These preference reads feed the site request (userId) and the header labels. role is
        // upper-cased, so it must be non-null.
        userId = SharePrefs.getSharePrefStringValue("userid");
        role = SharePrefs.getSharePrefStringValue("role");
         fullName = SharePrefs.getSharePrefStringValue("fullName");
        userIdtxt.setText(fullName);
        userRole.setText(role.toUpperCase());
        password = SharePrefs.getSharePrefStringValue("password");
        list = new ArrayList<>();
        // The application context is used for this adapter, while the image dialog gets the
        // activity.
        resultadapter = new FOViewSiteDetails_Adpater(getApplicationContext(), list, new FOViewSiteDetails_Adpater.onclick1() {
            @Override
            public void action(int pos, final String srno) {
                imagelist = new ArrayList<>();
                // Always builds exactly four paths, whether or not the report has four images.
                // srno S7 gives S7/1.jpg through S7/4.jpg.
                for (int i = 1; i <= 4; i++) {
                    ImagesModel model = new ImagesModel();
                    model.setImgUrl(srno + "/" + i + ".jpg");
                    imagelist.add(model);
                }
                callImgDialog(srno, imagelist);

            }
        });
        linearLayoutManager = new LinearLayoutManager(this);
        rcvList.setLayoutManager(linearLayoutManager);
        rcvList.setAdapter(resultadapter);
        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
        tvVersion.setText("Ver - 3.0.4");
        TextView tvAnikWebsite =findViewById(R.id.tvAnikWebsite);
        tvAnikWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverInterface.openAnikWebsite(RM_ViewFoSiteReport_SiteWise.this);
            }
        });
    }

    /**
     * Builds a title-less dialog listing the given images; the close icon dismisses it. srno is
     * passed but not read here.
     */
    private void callImgDialog(String srno, final List<ImagesModel> imagelist) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_imageview);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        ImageView ivCancel = (ImageView) dialog.findViewById(R.id.ivCancel);
        RecyclerView rcvImages = (RecyclerView) dialog.findViewById(R.id.rcvImages);
        // The adapter hands back each image's relative path, and the full URL is formed only when
        // an image is tapped.
        adapter = new ImageViewAdapter(this, imagelist, new ImageViewAdapter.onclick1() {
            @Override
            public void action(int pos, String url) {
                // Prefixes the relative path with FO_IMAGE_DOMAIN_NAME, so S7/1.jpg becomes that
                // domain followed by S7/1.jpg.
                startActivity(new Intent(RM_ViewFoSiteReport_SiteWise.this, ViewImage_FO.class).putExtra("imgurl", serverInterface.FO_IMAGE_DOMAIN_NAME + url));


            }
        }, "FO");
        rcvImages.setLayoutManager(new LinearLayoutManager(this));
        rcvImages.setAdapter(adapter);
        tvTitle.setText("Images");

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

        // Dispatches the three views registered in initlayout; any other view falls through with
        // no action.
        switch (v.getId()) {
            case R.id.tvFromDate:
                final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is
                        // stored unchanged.
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateFromDateLabel();
                    }

                };
                // Opens on the shared calendar's current date, which is today until a date has
                // been picked.
                new DatePickerDialog(RM_ViewFoSiteReport_SiteWise.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.tvToDate:
                final DatePickerDialog.OnDateSetListener date1 = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateToDateLabel();
                    }

                };
                new DatePickerDialog(RM_ViewFoSiteReport_SiteWise.this, date1, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.btnGO:
                // First gate: a site must have been picked from the search results.
                if (!_siteid.equalsIgnoreCase("") && _siteid != null) {
                    // Second gate: both labels must no longer show their placeholder texts, which
                    // happens only after each picker has set a date.
                    if (!tvFromDate.getText().toString().equalsIgnoreCase("From Date") &&
                            !tvToDate.getText().toString().equalsIgnoreCase("To Date")) {
                        // Third gate: the range must run forward; equal dates pass.
                        boolean isDateValid = comparedates(fromdate, todate);
                        if (!isDateValid) {
                            tvErrorMessage.setVisibility(View.VISIBLE);
                            tvErrorMessage.setText("To Date Should Not be Less Than From date");
                        } else {
                            // Clears the old rows before the request, so the new results replace
                            // them instead of being appended.
                            list.clear();
                            resultadapter.notifyDataSetChanged();
                            getData(fromdate, todate, _siteid);
                            tvErrorMessage.setVisibility(View.GONE);
                            tvHeader.setVisibility(View.GONE);
                        }
                    } else {
                        tvErrorMessage.setVisibility(View.VISIBLE);
                        tvErrorMessage.setText("Enter Valid Dates");
                    }
                } else {
                    tvErrorMessage.setVisibility(View.VISIBLE);
                    tvErrorMessage.setText("Please select Valid Site");
                }
                break;
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Returns true when start is on or before end, both parsed as yyyy-MM-dd. Y-03-05 against
     * Y-03-04 gives false, equal dates give true, and a string that fails to parse leaves the
     * result false.
     */
    public Boolean comparedates(String start, String end) {
        Boolean status = false;
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date1 = myFormat.parse(start);
            Date date2 = myFormat.parse(end);
            // Date.equals compares exact instants; both dates parse to midnight, so the same day
            // counts as equal.
            if ((date1.before(date2) || date1.equals(date2))) {
                status = true;
            } else {
                status = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return status;
    }
}
