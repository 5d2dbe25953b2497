/*
 * Shows a crew member's site reports, fetched from the server for a date range passed in by the
 * launching intent. onCreate fills the header views and wires the logout and change-password
 * actions. It then attaches a ListViewAdapter that is backed by the list field, and calls getData
 * to post the request. The response handler adds entries to that same list and notifies the
 * adapter, so rows appear only after the server replies. Tapping a row builds four image paths
 * from the row's tag and opens callImgDialog, where tapping an image launches ViewImage_FO with a
 * full image URL.
 */
package com.melbelor.drs.activity.crew;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.melbelor.drs.AppController;
import com.melbelor.drs.R;
import com.melbelor.drs.activity.ViewImage_FO;
import com.melbelor.drs.adapter.ImageViewAdapter;
import com.melbelor.drs.helper.DatabaseHelper;
import com.melbelor.drs.helper.HelperManager;
import com.melbelor.drs.helper.ListViewAdapter;
import com.melbelor.drs.helper.SharePrefs;
import com.melbelor.drs.helper.serverInterface;
import com.melbelor.drs.model.ImagesModel;
import com.melbelor.drs.model.SiteDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewSiteReport extends Activity {
    private static final String TAG = "ViewSiteReport";
    /**
     * Backing list shared with the ListViewAdapter created in onCreate; getData appends one
     * SiteDetails per entry in the server's responseDetails array.
     */
    private List<SiteDetails> list;
    TextView loginUserName;
    TextView userRole;
    TextView siteTitle;
    TextView tvErrorMessage;
    private View bar;
    DatabaseHelper db;
    /**
     * Set to the report ListViewAdapter in onCreate, and reassigned to the ImageViewAdapter each
     * time callImgDialog runs.
     */
    private RecyclerView.Adapter adapter;
    private LinearLayoutManager linearLayoutManager;
    RecyclerView rcvReports;
    private static Context mContext;
    TextView logout;
    TextView changePwd;
    TextView curDate;
    ImageView homeImg;
    int i = 1;
    /**
     * Rebuilt on every row tap, so it only ever holds the paths for the most recently tapped row.
     */
    private List<ImagesModel> imagelist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_site_report);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        mContext = getApplicationContext();
        db = new DatabaseHelper(ViewSiteReport.this);
        rcvReports = findViewById(R.id.rcvReports);
        loginUserName = findViewById(R.id.loginUserName);
        userRole = findViewById(R.id.userRole);
        siteTitle = findViewById(R.id.siteDetails);
        bar = findViewById(R.id.progressBar);
        changePwd = findViewById(R.id.changePwd);
        tvErrorMessage = findViewById(R.id.tvErrorMessage);
        logout = findViewById(R.id.logout);
        ((TextView) findViewById(R.id.curDate)).setText(HelperManager.displayDate());

        loginUserName.setText(SharePrefs.getSharePrefStringValue("fullName"));
        // toUpperCase is called on the stored role directly, so this line needs a non-null value
        // under the "role" key.
        userRole.setText(SharePrefs.getSharePrefStringValue("role").toUpperCase());
        ((TextView) findViewById(R.id.tvVersion)).setText("Ver - 3.0.4");
        ((TextView) findViewById(R.id.tvAnikWebsite)).setOnClickListener(v -> {
            serverInterface.openAnikWebsite(ViewSiteReport.this);
        });

        logout.setOnClickListener(view -> HelperManager.Logout(ViewSiteReport.this));

        changePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperManager.resetPassword(ViewSiteReport.this);
            }
        });

        list = new ArrayList<>();

        // The row callback passes the position and a tag string. The tag is used as a path prefix
        // with four fixed file names, so a tag of "abc" gives "abc/1.jpg" through "abc/4.jpg"
        // whatever the row holds.
        adapter = new ListViewAdapter(getApplicationContext(), list, (pos, tag) -> {
            Log.d(TAG, "action: " + tag);
            imagelist = new ArrayList<>();

            ImagesModel imageModel1 = new ImagesModel();
            imageModel1.setImgUrl(tag + "/1.jpg");
            imagelist.add(imageModel1);

            ImagesModel imageModel2 = new ImagesModel();
            imageModel2.setImgUrl(tag + "/2.jpg");
            imagelist.add(imageModel2);

            ImagesModel imageModel3 = new ImagesModel();
            imageModel3.setImgUrl(tag + "/3.jpg");
            imagelist.add(imageModel3);

            ImagesModel imageModel4 = new ImagesModel();
            imageModel4.setImgUrl(tag + "/4.jpg");
            imagelist.add(imageModel4);
            callImgDialog(tag, imagelist);
        });
        linearLayoutManager = new LinearLayoutManager(ViewSiteReport.this);
        rcvReports.setLayoutManager(linearLayoutManager);
        rcvReports.setAdapter(adapter);
        getData();
    }

    /**
     * Shows a dialog with no title that lists the given image paths. Tapping an entry appends its
     * path to CREW_IMAGE_DOMAIN_NAME, so "abc/2.jpg" becomes that domain followed by "abc/2.jpg",
     * and passes the result as the "imgurl" extra.
     */
    private void callImgDialog(String tag, List<ImagesModel> imagelist) {
        Dialog dialog = new Dialog(ViewSiteReport.this);
        // Android only accepts window features before content is set, so this call must stay ahead
        // of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_imageview);

        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        ImageView ivCancel = dialog.findViewById(R.id.ivCancel);
        RecyclerView rcvImages = dialog.findViewById(R.id.rcvImages);

        adapter = new ImageViewAdapter(ViewSiteReport.this, imagelist, (pos, tag1) -> {
            startActivity(new Intent(ViewSiteReport.this, ViewImage_FO.class).putExtra("imgurl",
                    serverInterface.CREW_IMAGE_DOMAIN_NAME + tag1));
        }, "CREW");

        rcvImages.setLayoutManager(new LinearLayoutManager(ViewSiteReport.this));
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

    /**
     * Posts the stored user id, password and date range to DOMAIN_NAME plus the viewsitedetails
     * string resource. A blocking progress dialog stays up until either the success or the error
     * callback dismisses it.
     */
    public void getData() {
        String url = serverInterface.DOMAIN_NAME + getResources().getString(R.string.viewsitedetails);
        final ProgressDialog pDialog = new ProgressDialog(ViewSiteReport.this);
        // Showing progress dialog before making http request
        pDialog.setMessage("Loading...");
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, response -> {
            // The dialog is dismissed before parsing, so it closes even when the JSON handling
            // below throws.
            pDialog.dismiss();
            Log.d(TAG, "onResponse: " + response);
            try {
                // The inline error is hidden before parsing, so a reply that succeeds clears any
                // message still shown.
                tvErrorMessage.setVisibility(View.GONE);
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonResultArray = jsonObject.getJSONArray("result");
                // Both responseDetails and result_text are read before the success flag is
                // checked. If either key is absent, a JSONException goes to the catch block, even
                // when the reply reports success.
                JSONArray siteDetailsArray = jsonObject.getJSONArray("responseDetails");

                // The flag is read as a string from the first object of "result" and is compared
                // without regard to case, so "TRUE" and "true" both count as success.
                final String isSuccess = jsonResultArray.getJSONObject(0).getString("success");
                JSONArray jsonMsgArray = jsonObject.getJSONArray("result_text");

                if (isSuccess.equalsIgnoreCase("True")) {
                    for (int i = 0; i < siteDetailsArray.length(); i++) {
                        JSONObject childJsonObject = siteDetailsArray.getJSONObject(i);
                        SiteDetails siteDetails = new SiteDetails();
                        siteDetails.setDateOfEntry(childJsonObject.getString("dateofentry"));
                        // The server's "srno" field is stored as the batch id.
                        siteDetails.setBatchId(childJsonObject.getString("srno"));
                        siteDetails.setRemark(childJsonObject.getString("remark"));
                        siteDetails.setSiteName(childJsonObject.getString("siteName"));
                        list.add(siteDetails);
                    }
                    adapter.notifyDataSetChanged();
                } else if (isSuccess.equalsIgnoreCase("false")) {
                    String message = jsonMsgArray.getJSONObject(0).getString("success_message");
                    HelperManager.showCustomError(message, ViewSiteReport.this);
                    tvErrorMessage.setVisibility(View.VISIBLE);
                    tvErrorMessage.setText(message);
                    if (message.equals(getString(R.string.user_inactive_msg)))
                        HelperManager.Logout(ViewSiteReport.this);
                } else {
                    HelperManager.showCustomError("Error", ViewSiteReport.this);
                    tvErrorMessage.setVisibility(View.VISIBLE);
                    tvErrorMessage.setText("error");
                }

            } catch (JSONException e) {
                // For malformed JSON only the popup appears; tvErrorMessage stays hidden, because
                // it was set to GONE before parsing.
                e.printStackTrace();
                HelperManager.showCustomError("Error", ViewSiteReport.this);
            }
            Log.d(TAG, response.toString());
        }, error -> {
            // The network-failure path shows a connectivity popup and leaves the list empty.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            // hide the progress dialog
            pDialog.dismiss();
            HelperManager.showCustomNetwork("Can not communicate to server!", ViewSiteReport.this);
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("urn", SharePrefs.getSharePrefStringValue("userid"));
                params.put("password", SharePrefs.getSharePrefStringValue("password"));
                String[] siteData = getIntent().getStringArrayExtra("siteData");
                params.put("fromDate", siteData == null ? "" : siteData[0]);
                params.put("toDate", siteData == null ? "" : siteData[1]);
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(postRequest, "string_req");
    }

}
