/*
 * Lets a signed-in user pick a from date and a to date, then opens the site report screen for that
 * range. onCreate fills the header from shared preferences, reads the stored password, takes a GPS
 * fix when one is available, and wires the listeners. Both date fields share one Calendar through
 * two picker listeners, and each listener writes yyyy-MM-dd text through its label updater. Submit
 * checks that text with checkDateDifference before starting ViewSiteReport with the two strings.
 */
package com.melbelor.drs.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.melbelor.drs.R;
import com.melbelor.drs.activity.crew.ViewSiteReport;
import com.melbelor.drs.helper.DatabaseHelper;
import com.melbelor.drs.helper.HelperManager;
import com.melbelor.drs.helper.SharePrefs;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SiteDetailsHistory extends Activity {

    /**
     * These stay 0 unless the tracker reports in onCreate that it can get a location.
     */
    double lat = 0, log = 0;
    private GpsTracker gpsTracker;
    String username, role, userId;

    DatabaseHelper db;
    Button submitBtn, resetBtn;
    TextView loginUserName,changePwd, logout, curDate, userRole, errorMsg;
    LinearLayout dateLayout;
    ImageView homeImg;
    ArrayAdapter<String> adapter;

    final Context context = this;
    int dateDiff = -1;

    private ArrayList<String> teachNameList = new ArrayList<String>();
    private ArrayList<String> spinnerData = new ArrayList<String>();
    private ArrayList<String> attdnsData = new ArrayList<String>();
    /**
     * Built only on a valid submit, holding the from date and then the to date as the picker wrote
     * them.
     */
    String[] activityData = null;

    RadioButton byTeacher,byDate;
    RadioGroup radioAttendance;
    LinearLayout radioGrpLayout;
    Spinner spinnerList;
    String successMsg="",data="";

    /**
     * Starts at today and is shared by both date pickers, so each dialog opens on whichever date
     * was picked last, in either field.
     */
    Calendar myCalendar;
    EditText activityFromDate,activityToDate;
    private View bar;
    String pwd="";

    private static Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_site_details);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        mContext = getApplicationContext();
        db = new DatabaseHelper(this);
        submitBtn = (Button) findViewById(R.id.btnSubmit);
        resetBtn = (Button) findViewById(R.id.btnReset);

        dateLayout = (LinearLayout) findViewById(R.id.dateLayout);

        userRole = (TextView) findViewById(R.id.userRole);
        loginUserName = (TextView) findViewById(R.id.loginUserName);
        activityFromDate = (EditText) findViewById(R.id.FromDate);
        activityToDate = (EditText) findViewById(R.id.ToDate);
        errorMsg = (TextView) findViewById(R.id.errorMsg);
        bar = findViewById(R.id.progressBar);
        errorMsg.setText("");
        changePwd = (TextView) findViewById(R.id.changePwd);
        logout = (TextView) findViewById(R.id.logout);
        curDate = (TextView) findViewById(R.id.curDate);

        ((GradientDrawable) submitBtn.getBackground()).setColor(Color.parseColor("#0e74b4"));
        ((GradientDrawable) resetBtn.getBackground()).setColor(Color.parseColor("#0e74b4"));

        // The stored user id also picks the database row whose password is read below.
        userId = SharePrefs.getSharePrefStringValue("userid");
        role = SharePrefs.getSharePrefStringValue("role");
        username = SharePrefs.getSharePrefStringValue("fullName");

        loginUserName.setText(username);
        userRole.setText(role);

        SimpleDateFormat mdformat = new SimpleDateFormat("dd-MM-yyyy");
        String strDate = mdformat.format(new Date());

        myCalendar = Calendar.getInstance();

        int year = myCalendar.get(Calendar.YEAR);
        int month = myCalendar.get(Calendar.MONTH);
        int day = myCalendar.get(Calendar.DAY_OF_MONTH);

        // Only the first matching row is read, and if there is none pwd keeps its initial value;
        // the cursor is closed straight after so it is not left open.
        Cursor user_detail = db.getuserDetails(userId);
        if (user_detail.moveToFirst()) {
            pwd = user_detail.getString(user_detail.getColumnIndex("password"));
        }
        user_detail.close();

        DateFormat dateFormat = new SimpleDateFormat("E dd MMMM yyyy");
        String dtfrmt = dateFormat.format(new Date());
        curDate.setText(dtfrmt);

        gpsTracker = new GpsTracker(this);
        // The coordinates are only printed to standard output here.
        if (gpsTracker.canGetLocation()) {

            lat = gpsTracker.getLatitude();
            log = gpsTracker.getLongitude();

            System.out.println("latitude : " + lat);
            System.out.println("longitude : " + log);

        }

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperManager.Logout(SiteDetailsHistory.this);
            }
        });

        changePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperManager.resetPassword(SiteDetailsHistory.this);
            }
        });

        // date setter for the "from" field
        final DatePickerDialog.OnDateSetListener dateFrom = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picked values go into the shared calendar before formatting, so both the
                // label and the next dialog reflect this choice.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDateLabel();
            }
        };

        activityFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the shared calendar's current date, not on the date already
                // in this field.
                new DatePickerDialog(SiteDetailsHistory.this, dateFrom, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // date setter for the "to" field
        final DatePickerDialog.OnDateSetListener dateTo = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDateLabel();
            }

        };

        activityToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(SiteDetailsHistory.this, dateTo, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset closes the screen rather than clearing the fields.
                onBackPressed();
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If either field is empty, a message is shown and nothing is launched.
                if(activityFromDate.getText().toString().equals("") || activityToDate.getText().toString().equals("")) {
                    errorMsg.setText("Enter 'from' and 'to' date");
                }else{
                    int checkDate = checkDateDifference(activityFromDate.getText().toString(), activityToDate.getText().toString());
                    // A negative day count means the from date falls after the to date; equal
                    // dates give 0 and are accepted.
                    if(checkDate<0){
                        errorMsg.setText("From date should not be greater than to date.");
                    }else {

                        // Sent under the "siteData" key, with index 0 holding the from date and
                        // index 1 the to date.
                        activityData = new String[]{activityFromDate.getText().toString(),activityToDate.getText().toString()};

                        Intent intent = new Intent(SiteDetailsHistory.this, ViewSiteReport.class);
                        Bundle bundle = new Bundle();
                        bundle.putStringArray("siteData", activityData);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
    }


    // Dates are expected as yyyy-MM-dd; returns the number of days from fromDate to toDate
    public int checkDateDifference(String fromDate, String toDate){

        // Fixed offsets are used: characters 0 to 3 are the year, 5 to 6 the month and 8 to 9 the
        // day, so shorter text throws StringIndexOutOfBoundsException and non-digits throw
        // NumberFormatException. One is subtracted from the month because Calendar months start at
        // 0.
        int year1 = Integer.parseInt(toDate.substring(0, 4));
        int month1 = Integer.parseInt(toDate.substring(5, 7)) - 1;
        int day1 = Integer.parseInt(toDate.substring(8, 10));
        int year2= Integer.parseInt(fromDate.substring(0, 4));
        int month2  = Integer.parseInt(fromDate.substring(5, 7)) - 1;
        int day2  = Integer.parseInt(fromDate.substring(8, 10));

        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();

        // Both calendars come from getInstance and keep the same current time of day, so the
        // millisecond gap comes only from the date fields.
        cal1.set(year1, month1, day1);
        cal2.set(year2, month2, day2);

        Date d1 = cal1.getTime();
        Date d2 = cal2.getTime();
        long diff = d1.getTime() - d2.getTime();
        // Dividing by the milliseconds in a day (86,400,000) truncates toward zero; for example,
        // from the 10th to the 13th of one month gives 3, and the reverse order gives -3.
        return (int) (diff / (1000 * 60 * 60 * 24));
    }

    // update EditText with chosen date
    private void updateFromDateLabel() {
        String myFormat = "yyyy-MM-dd";
        // Locale.US keeps the digits ASCII, so checkDateDifference can parse this text back.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        activityFromDate.setText(sdf.format(myCalendar.getTime()));
    }

    // update EditText with chosen date
    private void updateToDateLabel() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        activityToDate.setText(sdf.format(myCalendar.getTime()));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
