/*
 * Lets an RM view the last reported location of their field officers. onCreate fills the header
 * from the prefs and makes one POST with the RM's URN and password through the shared Volley
 * queue. Each returned officer becomes a model whose distance field marks whether both coordinates
 * are present. That flag decides whether a VIEWMAP tap opens GuardClosing in FO mode or shows an
 * error. Replies marking the user inactive log them out.
 */
package com.melbelor.drs.activity.rm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.melbelor.drs.activity.GuardClosing;
import com.melbelor.drs.adapter.FOClosing_Adapter;
import com.melbelor.drs.helper.HelperManager;
import com.melbelor.drs.helper.SharePrefs;
import com.melbelor.drs.helper.serverInterface;
import com.melbelor.drs.model.FOLocation_Model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FOClosingReport extends Activity {
    /**
     * Set from the prefs in initlayout, which runs before getFoLocation; getParams reads userId
     * and password when Volley sends the request.
     */
    String userId, password, role, fullName;
    RecyclerView rcvList;
    TextView logout, changePwd, userIdtxt, userRole, curDate, tvHeader, tvErrorMessage;
    private RecyclerView.Adapter adapter;
    /**
     * Shared with the adapter; filled only by the response handler, and never cleared because the
     * load runs once per screen instance.
     */
    private List<FOLocation_Model> list;
    private static final String TAG = "FOClosingReport";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fo_closing_report);
        initlayout();
        // Same header format as the other report screens: weekday, day, full month and year in the
        // default locale.
        DateFormat df = new SimpleDateFormat("E dd MMMM yyyy");
        String date = df.format(Calendar.getInstance().getTime());
        curDate.setText(date);
        logout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                HelperManager.Logout(FOClosingReport.this);
            }
        });

        changePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelperManager.resetPassword(FOClosingReport.this);
            }
        });

        // The only request on this screen, so the list reflects the moment the screen was opened.
        getFoLocation();
    }

    private void getFoLocation() {
        String tag_string_req = "string_req";
        // The endpoint path is a string resource appended to the shared domain.
        String url = serverInterface.DOMAIN_NAME + getResources().getString(R.string.getFoLocationForRM);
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
                        // The message is hidden on every reply so that only the outcome of this
                        // parse can show it.
                        tvErrorMessage.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("result");

                            // All three arrays are read before success is checked, so a reply
                            // missing any of them goes to the catch, which only logs and leaves
                            // the list empty with no message.
                            JSONArray jsonArray1 = jsonObject.getJSONArray("foLocation");

                            JSONArray jsonArray2 = jsonObject.getJSONArray("result_text");
                            String success = jsonArray.getJSONObject(0).getString("success");
                            // A case-insensitive match, so "true", "True" and "TRUE" all count as
                            // success.
                            if (success.equalsIgnoreCase("True")) {
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject object = jsonArray1.getJSONObject(i);
                                    FOLocation_Model model = new FOLocation_Model();
                                    model.setName(object.getString("fullname"));
                                    model.setLat(object.getString("lat"));
                                    model.setLng(object.getString("long"));
                                    // The distance field serves as an availability flag: for
                                    // example, lat "" with any long gives "Not Available", and
                                    // only two non-empty strings give "Available".
                                    if (model.getLat().equals("") || model.getLng().equals("")) {
                                        model.setDistance("Not Available");
                                    } else {
                                        model.setDistance("Available");
                                    }
                                    list.add(model);
                                }
                                adapter.notifyDataSetChanged();
                                // A success reply with no officers still needs a visible message,
                                // since the list alone would look blank.
                                if (list.isEmpty()) {
                                    tvErrorMessage.setVisibility(View.VISIBLE);
                                    tvErrorMessage.setText("No Field Officer Available");
                                }
                            } else if (success.equalsIgnoreCase("False")) {
                                String successmessage = jsonArray2.getJSONObject(0).getString("success_message");
                                tvErrorMessage.setVisibility(View.VISIBLE);
                                tvErrorMessage.setText(successmessage);
                                // An inactive-user message from the server ends the session on
                                // this screen too.
                                if (successmessage.equals(getString(R.string.user_inactive_msg))) {
                                    HelperManager.Logout(FOClosingReport.this);
                                }

                            } else {
                                // Reached when success is neither true nor false in any case, for
                                // example an empty string.
                                Toast.makeText(FOClosingReport.this, "Error", Toast.LENGTH_SHORT).show();
                                tvErrorMessage.setVisibility(View.VISIBLE);
                                tvErrorMessage.setText("Error");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures end here; the dialog is dismissed on this path as well.
                progressDialog.dismiss();
                tvErrorMessage.setVisibility(View.VISIBLE);
                tvErrorMessage.setText("Can not communicate to server!");
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // This endpoint takes the RM's URN under "rm_urn" together with the password.
                params.put("rm_urn", userId);
                params.put("password", password);
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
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
        tvHeader.setText("FO Closing Report");
        userId = SharePrefs.getSharePrefStringValue("userid");
        role = SharePrefs.getSharePrefStringValue("role");
        fullName = SharePrefs.getSharePrefStringValue("fullName");
        password = SharePrefs.getSharePrefStringValue("password");
        userIdtxt.setText(fullName);
        userRole.setText(role.toUpperCase());
        list = new ArrayList<>();
        adapter = new FOClosing_Adapter(this, list, new FOClosing_Adapter.onclick1() {
            @Override
            public void action(int position, String task) {
                // Only the VIEWMAP action is handled; any other task string from the adapter does
                // nothing.
                if (task.equalsIgnoreCase("VIEWMAP")) {
                    FOLocation_Model model = list.get(position);
                    // Relies on the flag set in onResponse, so a tap never passes an empty
                    // coordinate to the map.
                    if (model.getDistance().equalsIgnoreCase("Available")) {
                        Intent intent = new Intent(FOClosingReport.this, GuardClosing.class);
                        // FO mode passes only the officer's coordinates under FOlat and FOlong,
                        // unlike the guard report's site, guard, distance and contact extras.
                        intent.putExtra("KEY", "FO");
                        intent.putExtra("FOlat", model.getLat());
                        intent.putExtra("FOlong", model.getLng());
                        startActivity(intent);
                    } else {
                        // The user stays on the list and sees an error instead of an empty map.
                        HelperManager.showCustomError("Location Not Available", FOClosingReport.this);
                    }
                }
            }
        });
        rcvList.setLayoutManager(new LinearLayoutManager(this));
        rcvList.setAdapter(adapter);

        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
        tvVersion.setText("Ver - 3.0.4");

        TextView tvAnikWebsite = (TextView) findViewById(R.id.tvAnikWebsite);
        tvAnikWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverInterface.openAnikWebsite(FOClosingReport.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
