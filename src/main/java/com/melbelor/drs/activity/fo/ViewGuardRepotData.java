/*
 * Builds a landscape table of the guard report for the logged-in user. onCreate fills the header
 * views from shared preferences and calls getTableData. getTableData runs a FetchGuardReport with
 * the stored user id and password and handles its result in the overridden performDbOpration
 * callback. When the first result entry reports success as "true", the callback adds one
 * seven-column heading row to table_main and then one row for each guardReport entry; otherwise it
 * adds nothing.
 */
package com.melbelor.drs.activity.fo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melbelor.drs.R;
import com.melbelor.drs.helper.DatabaseHelper;
import com.melbelor.drs.helper.FetchGuardReport;
import com.melbelor.drs.helper.HelperManager;
import com.melbelor.drs.helper.SharePrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewGuardRepotData extends Activity {

    /**
     * Application context, used as the context for every table row and cell built in the callback.
     */
    Context mContext;
    TextView userIdtxt, roletxt, curDate, logout, changePwd, title;
    DatabaseHelper db;
    String fullName;
    String userId;
    String role;
    String username;
    /**
     * Read from shared preferences only so it can be passed to FetchGuardReport along with the
     * user id.
     */
    String password;
    String currentTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_site_report_data);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        mContext = getApplicationContext();
        db = new DatabaseHelper(this);
        // Locks the screen to landscape; the report table has seven columns.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        userIdtxt = (TextView) findViewById(R.id.loginUserName);
        curDate = (TextView) findViewById(R.id.curDate);
        roletxt = (TextView) findViewById(R.id.userRole);
        logout = (TextView) findViewById(R.id.logout);
        changePwd = (TextView) findViewById(R.id.changePwd);
        title = findViewById(R.id.title);
        userId = SharePrefs.getSharePrefStringValue("userid");
        password = SharePrefs.getSharePrefStringValue("password");
        role = SharePrefs.getSharePrefStringValue("role");
        fullName = SharePrefs.getSharePrefStringValue("fullName");
        userIdtxt.setText(fullName);
        roletxt.setText(role.toUpperCase());
        title.setText("Field Officer Monitoring Report");
        curDate.setText(HelperManager.displayDate());


        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperManager helperManager = new HelperManager();
                helperManager.Logout(ViewGuardRepotData.this);
            }
        });

        changePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelperManager.resetPassword(ViewGuardRepotData.this);
            }
        });
        getTableData();

    }

    /**
     * Subclasses FetchGuardReport inline, overriding only performDbOpration to turn the JSON
     * result into table rows, and then calls execute with the user id and password. The outer
     * catch covers building and starting the task; JSON errors inside the callback are caught
     * there.
     */
    public void getTableData() {

        try {
            FetchGuardReport fetchGuardReport = new FetchGuardReport(getApplicationContext()) {


                @Override
                public void performDbOpration(JSONObject result) {
                    try {
                        // The table is not cleared first, so running this callback again would
                        // append a second heading row and a second set of data rows.
                        TableLayout stk = (TableLayout) findViewById(R.id.table_main);
                        JSONArray resultArray = (JSONArray) result.get("result");
                        // The value goes through toString and trim before a case-insensitive
                        // compare, so a JSON boolean true and a string "true" (with surrounding
                        // spaces or any case) are both accepted.
                        String success = resultArray.getJSONObject(0).get("success").toString().trim();
                        if (success.equalsIgnoreCase("true")) {
                            Log.d("report_result", "" + result);
                            // The heading cells are added in order Site, Client, guard name, Duty
                            // Hrs, Close Up, Close Up Time, Sign Off Time. The data cells below
                            // follow the same order, so adding or moving a column means changing
                            // both parts.
                            TableRow tableRow = new TableRow(mContext);
                            TextView tv = new TextView(mContext);
                            tv.setText("Site");
                            tv.setTextColor(Color.WHITE);
                            tv.setBackgroundResource(R.drawable.table_heading_cell_shape);
                            tableRow.addView(tv);
                            TextView tv3 = new TextView(mContext);
                            tv3.setText("Client");
                            tv3.setTextColor(Color.WHITE);
                            tv3.setBackgroundResource(R.drawable.table_heading_cell_shape);


                            tableRow.addView(tv3);
                            TextView tv2 = new TextView(mContext);
                            tv2.setText(ViewGuardRepotData.this.getString(R.string.guard_name));
                            tv2.setTextColor(Color.WHITE);
                            tv2.setBackgroundResource(R.drawable.table_heading_cell_shape);


                            tableRow.addView(tv2);


                            TextView tvDutyHrs = new TextView(mContext);
                            tvDutyHrs.setText("Duty Hrs");
                            tvDutyHrs.setTextColor(Color.WHITE);
                            tvDutyHrs.setBackgroundResource(R.drawable.table_heading_cell_shape);


                            tableRow.addView(tvDutyHrs);


                            TextView tvClse = new TextView(mContext);
                            tvClse.setText("Close Up");
                            tvClse.setTextColor(Color.WHITE);
                            tvClse.setBackgroundResource(R.drawable.table_heading_cell_shape);

                            tableRow.addView(tvClse);

                            TextView tvCluTime = new TextView(mContext);
                            tvCluTime.setText("Close Up Time");
                            tvCluTime.setTextColor(Color.WHITE);
                            tvCluTime.setBackgroundResource(R.drawable.table_heading_cell_shape);


                            tableRow.addView(tvCluTime);

                            TextView tvSignOffDate = new TextView(mContext);
                            tvSignOffDate.setText("Sign Off Time");
                            tvSignOffDate.setTextColor(Color.WHITE);
                            tvSignOffDate.setBackgroundResource(R.drawable.table_heading_cell_shape);


                            tableRow.addView(tvSignOffDate);
                            stk.addView(tableRow);

                            // guardReport is read only on success. Each entry needs siteName,
                            // customerName, guardName, dutyhrs, closeUp, punchInTime and
                            // punchOutTime; a missing key throws, and the rows already added stay
                            // in the table.
                            JSONArray guardReport = (JSONArray) result.get("guardReport");
                            for (int j = 0; j < guardReport.length(); j++) {
                                TableRow tableRow2 = new TableRow(mContext);
                                TextView tvSite = new TextView(mContext);
                                tvSite.setText(guardReport.getJSONObject(j).get("siteName").toString());
                                tvSite.setTextColor(Color.BLACK);
                                tvSite.setGravity(Gravity.CENTER);
                                tvSite.setBackgroundResource(R.drawable.cell_shape);


                                tableRow2.addView(tvSite);
                                TextView tvClient = new TextView(mContext);


                                tvClient.setText(guardReport.getJSONObject(j).get("customerName").toString());
                                tvClient.setTextColor(Color.BLACK);
                                tvClient.setGravity(Gravity.CENTER);
                                tvClient.setBackgroundResource(R.drawable.cell_shape);


                                tableRow2.addView(tvClient);
                                TextView tv4 = new TextView(mContext);


                                tv4.setText(guardReport.getJSONObject(j).get("guardName").toString());
                                tv4.setTextColor(Color.BLACK);
                                tv4.setGravity(Gravity.CENTER);
                                tv4.setBackgroundResource(R.drawable.cell_shape);


                                tableRow2.addView(tv4);


                                TextView tvDuty = new TextView(mContext);

                                tvDuty.setText(guardReport.getJSONObject(j).get("dutyhrs").toString());
                                tvDuty.setTextColor(Color.BLACK);
                                tvDuty.setGravity(Gravity.CENTER);
                                tvDuty.setBackgroundResource(R.drawable.cell_shape);


                                tableRow2.addView(tvDuty);

                                TextView tvCloseUp = new TextView(mContext);

                                tvCloseUp.setText(guardReport.getJSONObject(j).get("closeUp").toString());
                                tvCloseUp.setTextColor(Color.BLACK);
                                tvCloseUp.setGravity(Gravity.CENTER);
                                tvCloseUp.setBackgroundResource(R.drawable.cell_shape);


                                tableRow2.addView(tvCloseUp);

                                TextView tvClushiftStartTime = new TextView(mContext);

                                // punchInTime fills the "Close Up Time" column, and punchOutTime
                                // below fills "Sign Off Time".
                                tvClushiftStartTime.setText(guardReport.getJSONObject(j).get("punchInTime").toString());
                                tvClushiftStartTime.setTextColor(Color.BLACK);
                                tvClushiftStartTime.setGravity(Gravity.CENTER);
                                tvClushiftStartTime.setBackgroundResource(R.drawable.cell_shape);


                                tableRow2.addView(tvClushiftStartTime);


                                TextView tvCloseShftEndTime = new TextView(mContext);

                                tvCloseShftEndTime.setText(guardReport.getJSONObject(j).get("punchOutTime").toString());
                                tvCloseShftEndTime.setTextColor(Color.BLACK);
                                tvCloseShftEndTime.setGravity(Gravity.CENTER);
                                tvCloseShftEndTime.setBackgroundResource(R.drawable.cell_shape);


                                tableRow2.addView(tvCloseShftEndTime);


                                // Each completed row is attached to the table only after all seven
                                // cells are in it, so a failure partway through an entry leaves no
                                // half-filled row.
                                stk.addView(tableRow2);

                            }

                        }
                    } catch (JSONException e) {

                        // A malformed result is only logged; the table keeps whatever heading and
                        // rows were added before the failure.
                        e.printStackTrace();
                    }


                }
            };
            // Starts the fetch; the table is built later, when FetchGuardReport calls
            // performDbOpration with the parsed result.
            fetchGuardReport.execute(userId, password);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
