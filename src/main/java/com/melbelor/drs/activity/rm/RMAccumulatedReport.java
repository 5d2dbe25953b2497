/*
 * Lists, per FO, how many reports were filed, for the logged-in user. onCreate builds the views
 * through initlayout and wires logout and password change, then getReportsDetails posts the stored
 * credentials and fills the shared list behind the recycler adapter. initlayout has to run first,
 * because it creates the list and adapter and reads the user id and password that the request
 * sends. Volley calls the listeners on the main thread, so they update views and the list
 * directly. Tapping a row opens RM_ViewFoSiteReport for that FO.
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
import com.melbelor.drs.adapter.RMAccumulatedReport_Adpater;
import com.melbelor.drs.helper.HelperManager;
import com.melbelor.drs.helper.SharePrefs;
import com.melbelor.drs.helper.serverInterface;
import com.melbelor.drs.model.RMAccumulatedReport_Model;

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

public class RMAccumulatedReport extends Activity {
    /**
     * Filled from SharePrefs in initlayout; userId and password are read again when the request
     * body is built.
     */
    String userId, password, role, fullName;
    RecyclerView rcvList;
    TextView logout, changePwd, userIdtxt, userRole, curDate, tvHeader, tvErrorMessage;
    private RecyclerView.Adapter adapter;
    /**
     * The adapter holds this same list object, so rows are added here in place and then announced
     * with notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
     */
    private List<RMAccumulatedReport_Model> list;
    private static final String TAG = "RMAccumulatedReport";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rm_accumulated_report);
        initlayout();
        // Short weekday name, two-digit day, full month name and four-digit year, in the device's
        // default locale.
        DateFormat df = new SimpleDateFormat("E dd MMMM yyyy");
        String date = df.format(Calendar.getInstance().getTime());
        curDate.setText(date);
        logout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                HelperManager.Logout(RMAccumulatedReport.this);
            }
        });

        changePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelperManager.resetPassword(RMAccumulatedReport.this);
            }
        });

        // Must follow initlayout, since the request uses userId and password and the listener
        // fills list and adapter.
        getReportsDetails();
    }

    private void getReportsDetails() {
        String tag_string_req = "string_req";
        // The endpoint path comes from a string resource and is appended directly to
        // serverInterface.DOMAIN_NAME.
        String url = serverInterface.DOMAIN_NAME + getResources().getString(R.string.getAccumulatedReportForRM);
        // Dismissed in both the response and the error listener, so any reply from Volley closes
        // it.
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
                        // Hidden first; each branch below shows it again only when it has a
                        // message.
                        tvErrorMessage.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // All three arrays are read before success is checked, so a reply
                            // missing any of them throws JSONException even when it succeeded.
                            JSONArray jsonArray = jsonObject.getJSONArray("result");

                            JSONArray jsonArray1 = jsonObject.getJSONArray("reportDetails");

                            JSONArray jsonArray2 = jsonObject.getJSONArray("result_text");
                            // Only the first element of "result" decides the branch. The
                            // case-insensitive match accepts "true" as well as "TRUE".
                            String success = jsonArray.getJSONObject(0).getString("success");
                            if (success.equalsIgnoreCase("True")) {
                                // Each element of reportDetails becomes one row, built from the
                                // string fields fo_urn, fullname and noofreports; for example,
                                // three elements give three rows.
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject object = jsonArray1.getJSONObject(i);
                                    RMAccumulatedReport_Model model = new RMAccumulatedReport_Model();
                                    model.setUrn(object.getString("fo_urn"));
                                    model.setFoname(object.getString("fullname"));
                                    model.setNoofreports(object.getString("noofreports"));
                                    list.add(model);
                                }
                                adapter.notifyDataSetChanged();
                                // A successful reply with an empty reportDetails array still shows
                                // the empty message.
                                if (list.isEmpty()) {
                                    tvErrorMessage.setVisibility(View.VISIBLE);
                                    tvErrorMessage.setText("No Reports Available");
                                }
                            } else if (success.equalsIgnoreCase("False")) {
                                String successmessage = jsonArray2.getJSONObject(0).getString("success_message");
                                tvErrorMessage.setVisibility(View.VISIBLE);
                                tvErrorMessage.setText("No Reports Available");
                                // Compared exactly with the resource text; only that message logs
                                // the user out, and any other failure message just shows the empty
                                // text.
                                if (successmessage.equals(getString(R.string.user_inactive_msg))) {
                                    HelperManager.Logout(RMAccumulatedReport.this);
                                }

                            } else {
                                // Reached for any other value of success, such as an empty string.
                                Toast.makeText(RMAccumulatedReport.this, "Error", Toast.LENGTH_SHORT).show();
                                tvErrorMessage.setVisibility(View.VISIBLE);
                                tvErrorMessage.setText("Error");
                            }

                        } catch (JSONException e) {
                            // After a parse failure the dialog is already gone and the message
                            // stays hidden, so the screen shows an empty list.
                            e.printStackTrace();

                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley failures such as timeouts or HTTP errors land here, not in onResponse.
                progressDialog.dismiss();
                tvErrorMessage.setVisibility(View.VISIBLE);
                tvErrorMessage.setText("Can not communicate to server!");
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as form fields rm_urn and password.
                Map<String, String> params = new HashMap<String, String>();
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
        tvHeader.setText("Site Visit Report for Current Month");
        userId = SharePrefs.getSharePrefStringValue("userid");
        role = SharePrefs.getSharePrefStringValue("role");
        fullName = SharePrefs.getSharePrefStringValue("fullName");
        password = SharePrefs.getSharePrefStringValue("password");
        userIdtxt.setText(fullName);
        userRole.setText(role.toUpperCase());
        list = new ArrayList<>();
        // Only position and urn are used; position indexes the shared list to get the name passed
        // along with the URN.
        adapter = new RMAccumulatedReport_Adpater(this, list, new RMAccumulatedReport_Adpater.onclick1() {
            @Override
            public void action(int position, String task, String siteID, String urn) {
                Intent intent = new Intent(RMAccumulatedReport.this, RM_ViewFoSiteReport.class);
                intent.putExtra("FO_URN", urn);
                intent.putExtra("FO_NAME", list.get(position).getFoname());
                startActivity(intent);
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
                serverInterface.openAnikWebsite(RMAccumulatedReport.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling and closes this screen.
        finish();
    }
}
