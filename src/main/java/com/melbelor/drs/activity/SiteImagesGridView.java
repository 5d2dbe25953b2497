/*
 * Shows the images of one site batch in a grid and opens a full view when one is tapped. onCreate
 * fills the header, reads the user's stored password, then sends the user id, password, batch id
 * and hyphen-free site date through FetchSiteImages. Its callback builds one URL per returned
 * image name, stores them in mThumbIds and sets a GridViewAdapter on them. The item listener hands
 * that array and the tapped position to ViewSiteImage.
 */
package com.melbelor.drs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.melbelor.drs.R;
import com.melbelor.drs.helper.serverInterface;
import com.melbelor.drs.helper.DatabaseHelper;
import com.melbelor.drs.helper.FetchSiteImages;
import com.melbelor.drs.helper.GridViewAdapter;
import com.melbelor.drs.helper.HelperManager;
import com.melbelor.drs.helper.SharePrefs;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SiteImagesGridView extends Activity {

    /**
     * Filled only when the server reports success, and the click handler forwards it, so taps rely
     * on a fetch that succeeded and filled the grid.
     */
    private String[] mThumbIds;
    double lat = 0, log = 0;
    private GpsTracker gpsTracker;
    String pwd, imagePath, username, role, userId;
    DatabaseHelper db;
    TextView loginUserName,changePwd, userRole, logout, curDate;
    List<String> urls;
    String siteDate = "", batchId = "";
    TextView textView1;
    DatabaseHelper databaseHelper;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gridview_main);

        final GridView gridview = (GridView) findViewById(R.id.imggridview);
        changePwd = (TextView) findViewById(R.id.changePwd);
        logout = (TextView) findViewById(R.id.logout);
        curDate = (TextView) findViewById(R.id.curDate);
        loginUserName = (TextView) findViewById(R.id.loginUserName);
        userRole = (TextView) findViewById(R.id.userRole);
        databaseHelper = new DatabaseHelper(this);
        mContext = getApplicationContext();

        urls = new ArrayList<String>();

        db = new DatabaseHelper(this);
        textView1 = (TextView) findViewById(R.id.textView1);


        userId = SharePrefs.getSharePrefStringValue("userid");
        role = SharePrefs.getSharePrefStringValue("role");
        username = SharePrefs.getSharePrefStringValue("fullName");

        loginUserName.setText(username);
        userRole.setText(role);

        DateFormat dateFormat = new SimpleDateFormat("E dd MMMM yyyy");
        String dtfrmt = dateFormat.format(new Date());
        curDate.setText(dtfrmt);

        gpsTracker = new GpsTracker(this);
        if (gpsTracker.canGetLocation()) {

            lat = gpsTracker.getLatitude();
            log = gpsTracker.getLongitude();

            System.out.println("latitude : " + lat);
            System.out.println("longitude : " + log);

        }

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperManager.Logout(SiteImagesGridView.this);
            }
        });

        changePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperManager.resetPassword(SiteImagesGridView.this);
            }
        });


        // Only the first matching row is read; this password is sent with the image request below.
        Cursor user_detail = databaseHelper.getuserDetails(userId);
        if (user_detail.moveToFirst()) {
            pwd = user_detail.getString(user_detail.getColumnIndex("password"));
        }
        user_detail.close();

        System.out.println("userID  : " + userId);

        // The launching intent must carry extras with "siteDate", because replace is called on it
        // directly.
        Bundle bundle = getIntent().getExtras();
        batchId = bundle.getString("batchId");
        siteDate = bundle.getString("siteDate");

        // A yyyy-MM-dd value becomes yyyyMMdd for the request, while the image URLs below read the
        // original hyphenated value from the bundle.
        siteDate = siteDate.replace("-", "");

        System.out.println("siteDate : " + siteDate);

        new FetchSiteImages(mContext) {
            @Override
            public void performDbOpration(JSONObject response) {

                try {
                    // The message is read before the success check because the failure branch
                    // needs it; a missing key throws and is handled by the catch.
                    String successMsg = ((JSONArray) response.get("result_text")).getJSONObject(0).get("success_message").toString();
                    // The success flag is compared after trimming and ignoring case, so "TRUE" or
                    // " true " also count.
                    if (((JSONArray) response.get("result")).getJSONObject(0).get("success").toString().trim().equalsIgnoreCase("true")) {
                        System.out.println("successMsg :: " + successMsg);

                        for (int i = 0; i < (((JSONArray) response.get("siteImage")).length()); i++) {

                            // The prefix is the same on every pass: the image domain, the
                            // hyphenated site date, then the batch id.
                            imagePath = serverInterface.CREW_IMAGE_DOMAIN_NAME + bundle.getString("siteDate") + "/" + batchId + "/";

                            urls.add(imagePath + ((JSONArray) response.get("siteImage")).getJSONObject(i)
                                    .get("imagename").toString());
                        }

                        // The adapter gets an array of every URL in the order the server listed
                        // the images.
                        mThumbIds = urls.toArray(new String[0]);
                        gridview.setAdapter(new GridViewAdapter(SiteImagesGridView.this, mThumbIds));
                    } else {
                        // Only this message, ignoring case, sets the label; any other failure
                        // leaves both the grid and the label unchanged.
                        if (successMsg.equalsIgnoreCase("No data Available")) {
                            textView1.setText("No images available");
                        }
                    }

                } catch (Exception e) {
                    // Any parse error is only printed, and the grid stays empty.
                    e.printStackTrace();
                }
            }
        }.execute(userId, pwd, batchId, siteDate);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                Intent i = new Intent(getApplicationContext(), ViewSiteImage.class);
                Bundle b = new Bundle();
                // The full URL array and the tapped index travel together under "MyArray" and
                // "id".
                b.putStringArray("MyArray", mThumbIds);
                i.putExtras(b);
                i.putExtra("id", position);
                startActivity(i);
            }
        });
    }

}
