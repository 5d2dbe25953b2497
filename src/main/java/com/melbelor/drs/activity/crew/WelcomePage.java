/*
 * Runs the home screen where staff punch in and out of a site, time up to three bio breaks and a
 * meal break, and upload records that were saved while offline. Shared preferences hold the live
 * duty state: the punch-in flag, attendance and break ids, and one flag per break. DatabaseHelper
 * holds the rows written while offline. Click handlers read and rewrite both stores, and onCreate
 * and onResume rebuild the tiles from the preferences. Online, helper tasks and Volley requests
 * post to the server and their callbacks update the views; offline, the same action goes into the
 * local database and the sync button replays it, attendance before reports. Punch-in checks the
 * device's distance from the chosen site against that site's geofence value, punch-out needs a
 * duty report flagged as sent, and location services start on punch-in and stop on punch-out and
 * logout.
 */
package com.melbelor.drs.activity.crew;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melbelor.drs.AppController;
import com.melbelor.drs.R;
import com.melbelor.drs.activity.GpsTracker;
import com.melbelor.drs.activity.SiteDetailsHistory;
import com.melbelor.drs.helper.DatabaseHelper;
import com.melbelor.drs.helper.FetchBioBreakData;
import com.melbelor.drs.helper.HelperManager;
import com.melbelor.drs.helper.InsertUpdateBioBreak;
import com.melbelor.drs.helper.InsertUserAttedance;
import com.melbelor.drs.helper.LocationBackService;
import com.melbelor.drs.helper.LocationForegroundService;
import com.melbelor.drs.helper.MyService;
import com.melbelor.drs.helper.NotificationHelper;
import com.melbelor.drs.helper.SharePrefs;
import com.melbelor.drs.helper.serverInterface;
import com.melbelor.drs.model.PostDetails;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomePage extends Activity {
	private static final String TAG = "WelcomePage";
	private static final String API_LOCATION = serverInterface.DOMAIN_NAME;
	final Context context = this;
	Handler handler;
	/**
	 * Stopwatch state shared by runnable1 to runnable4. StartTime is set when a break starts, each
	 * tick recomputes MillisecondTime from it and splits the result into Minutes and Seconds, and
	 * each tile's stop branch reads Minutes and Seconds to print the final duration. Only
	 * UpdateTime is initialised explicitly; the other longs start at Java's default of zero.
	 */
	long MillisecondTime, StartTime, TimeBuff, UpdateTime = 0L;
	int Seconds, Minutes, MilliSeconds;
	/**
	 * Latest latitude and longitude, refreshed in onCreate, in onResume and after the
	 * location-settings check. A 0 in either coordinate counts as "no location" in the punch-in
	 * and bio-break-3 checks. Both values are sent as separate strings for attendance, or joined
	 * as "lat,log" for break records.
	 */
	double lat = 0, log = 0;
	private View bar;
	/**
	 * Sites offered in the punch-in dialog, reloaded from db.getPostList() each time the dialog
	 * opens. Spinner position k maps to index k - 1 because position 0 holds the Select_site
	 * prompt.
	 */
	private ArrayList<PostDetails> postNameList = new ArrayList<>();
	Cursor c = null;
	boolean gpsEnable = false;
	TextView inTime, outTime;
	LocationManager locationManager;
	/**
	 * pwd is read from the local user row in onCreate and is what the attendance, break and
	 * break-history tasks send. password comes from shared preferences and is sent by
	 * processPunchIn's online call and by the break and attendance sync requests.
	 */
	String userId, role, fullName, pwd = "", password, breakId;
	String username;
	String currentTime, successMsg = "", attendance_date, currentDateFormat = "";
	String PunchinTime, punchInTime, punchoutTime, punchOutTime;
	String siteId = "", sitelocation = "", geoFencing = "";
	long isInserted;
	String starttime, endtime;
	/**
	 * Copies of the attendance ids kept in preferences. The cloud id comes from the server on an
	 * online punch-in or from a successful attendance sync of an open duty. The local id is the
	 * row id from an offline punch-in. Punch-out picks its path by which of the two is non-empty.
	 */
	String pref_attendanceid_local, pref_attendanceid_cloud;
	private GpsTracker gpsTracker;
	String pref_punchin, pref_punchout;
	String pref_breakid_local;
	String pref_breakid_cloud;

	DatabaseHelper db;
	LinearLayout punchIn, punchOut;
	TextView punchInTimeTxt,punchOutTimeTxt, logout, changePwd, curDate;
	/**
	 * Static, so other code can reach the sync controls; only mSyncBtn gets a click handler in
	 * this class.
	 */
	static ImageButton mSyncBtn, btnSyncAni;
	ImageButton btnSOS;
	/**
	 * Public static, so the unsynced summary can be read or updated from outside; getSyncDetails
	 * writes the three counts into mUnsyncedText on every refresh.
	 */
	public static TextView mUnsyncedText, mUnsyncedImages;
	LinearLayout siteDetailsLayout, vievSiteDetailsLayout, personalDetailsLayout,
			viewPersonalDetailsLayout, bioBreak1Layout, bioBreak2Layout,
			bioBreak3Layout, mealBreakLayout, llSOS;
	TextView loginUserName, userRole, bb1Txt, finish1, bb2Txt, finish2,
			bb3Txt, finish3, mbTxt, finish4;
	ImageView punchInImg, punchOutImg, bb1Img, bb2Img, bb3Img, mbImg;
	String isGuardProfileAvailable;
	String today;
	AlertDialog success_alertDialog;
	/**
	 * Application context set in onCreate; the attendance, break and break-history tasks and the
	 * site spinner adapter are built with it rather than with the activity.
	 */
	private static Context mContext;
	/**
	 * Request code passed to startUpdateFlowForResult when the flexible Play update flow is
	 * started or resumed.
	 */
	private static final int FLEXIBLE_APP_UPDATE_REQ_CODE = 123;
	private AppUpdateManager appUpdateManager;
	private InstallStateUpdatedListener installStateUpdatedListener;

	/**
	 * Counts of unsynced report, attendance and break rows, refreshed by getSyncDetails. The sync
	 * button reads them to choose which upload to start, and insertAttendanceDetails reads them
	 * after each success to decide whether to start the report upload.
	 */
	int reportSyncCount = 0, attendanceSyncCount = 0, bioBreakSyncCount = 0;
	Boolean isAnyDataAvailableForSync = false, isReportSend = false;
	/**
	 * Prompt placed at spinner position 0. Choosing it keeps the dialog open with an error instead
	 * of starting a punch-in, and it is why site indexes are shifted by one.
	 */
	public static final String Select_site = "Select site";
	/**
	 * Location string of the site picked in the punch-in dialog, kept in a public static field so
	 * it can be read outside this activity once a site is chosen.
	 */
	public static String guardsiteLocation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);

		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

		// getApplicationContext() lives as long as the process, so storing it in a static field
		// does not hold this activity instance after it is destroyed.
		mContext = getApplicationContext();
		db = new DatabaseHelper(this);
		handler = new Handler();
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		loginUserName = (TextView) findViewById(R.id.loginUserName);
		userRole = (TextView) findViewById(R.id.userRole);
		finish1 = (TextView) findViewById(R.id.finish1);
		finish2 = (TextView) findViewById(R.id.finish2);
		finish3 = (TextView) findViewById(R.id.finish3);
		finish4 = (TextView) findViewById(R.id.finish4);
		bb1Txt = (TextView) findViewById(R.id.bb1Txt);
		bb2Txt = (TextView) findViewById(R.id.bb2Txt);
		bb3Txt = (TextView) findViewById(R.id.bb3Txt);
		llSOS = (LinearLayout) findViewById(R.id.llSOS);
		btnSOS = (ImageButton) findViewById(R.id.btnSOS);
		mbTxt = (TextView) findViewById(R.id.mbTxt);
		punchInTimeTxt = (TextView) findViewById(R.id.punchInTime);
		punchOutTimeTxt = (TextView) findViewById(R.id.punchOutTime);
		changePwd = (TextView) findViewById(R.id.changePwd);
		logout = (TextView) findViewById(R.id.logout);
		curDate = (TextView) findViewById(R.id.curDate);
		inTime = (TextView) findViewById(R.id.inTime);
		outTime = (TextView) findViewById(R.id.outTime);
		mSyncBtn = (ImageButton) findViewById(R.id.btnSync);
		btnSyncAni = (ImageButton) findViewById(R.id.btnSyncAni);
		mUnsyncedText = (TextView) findViewById(R.id.fo_Unsynced_text);
		
		mUnsyncedImages = (TextView) findViewById(R.id.fo_Unsynced_images);

		punchInImg = (ImageView) findViewById(R.id.punchInImg);
		punchOutImg = (ImageView) findViewById(R.id.punchOutImg);
		bb1Img = (ImageView) findViewById(R.id.bb1Img);
		bb2Img = (ImageView) findViewById(R.id.bb2Img);
		bb3Img = (ImageView) findViewById(R.id.bb3Img);
		mbImg = (ImageView) findViewById(R.id.mbImg);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		punchIn = (LinearLayout) findViewById(R.id.punchInLayout);
		punchOut = (LinearLayout) findViewById(R.id.punchOutLayout);
		mealBreakLayout = (LinearLayout) findViewById(R.id.mealBreakLayout);
		siteDetailsLayout = (LinearLayout) findViewById(R.id.siteDetailsLayout);
		vievSiteDetailsLayout = (LinearLayout) findViewById(R.id.vievSiteDetailsLayout);
		viewPersonalDetailsLayout = (LinearLayout) findViewById(R.id.viewPersonalDetailsLayout);
		personalDetailsLayout = (LinearLayout) findViewById(R.id.personalDetailsLayout);
		bioBreak1Layout = (LinearLayout) findViewById(R.id.bioBreak1Layout);
		bioBreak2Layout = (LinearLayout) findViewById(R.id.bioBreak2Layout);
		bioBreak3Layout = (LinearLayout) findViewById(R.id.bioBreak3Layout);
		bar = (View) findViewById(R.id.progressBar);
		// Session values read from preferences; the full name and the upper-cased role fill the
		// header at the top of the screen.
		userId = SharePrefs.getSharePrefStringValue("userid");
		role = SharePrefs.getSharePrefStringValue("role");
		fullName = SharePrefs.getSharePrefStringValue("fullName");
		password = SharePrefs.getSharePrefStringValue("password");
		isGuardProfileAvailable = SharePrefs
				.getSharePrefStringValue("isguardprofileavailable");
		loginUserName.setText(fullName);
		userRole.setText(role.toUpperCase());

		Date currentDate = Calendar.getInstance().getTime();

		System.out.println("Current time => " + currentDate);
		// today is formatted as dd-MMM-yyyy so it can be compared with the syncdate preference as
		// a case-insensitive string.
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
		today = formatter.format(currentDate);

		// Runs only with a connection: the Play Store version check starts, and the unsynced
		// counts are loaded when syncdate equals today.
		if (HelperManager.isConnectedToInternet(this)) {
			getPlaystoreLiveVersion();
			String syncdate = SharePrefs.getSharePrefStringValue("syncdate");
			if (!syncdate.equalsIgnoreCase(today)) {
				Log.d(TAG, "No Data");
			} else {
				getSyncDetails();
			}
		}
		appUpdateManager = AppUpdateManagerFactory.create(this.getApplicationContext());
		// Handles flexible-update progress. A finished download offers the install snackbar, a
		// finished install unregisters this listener, and any other status is shown as a short
		// toast.
		installStateUpdatedListener = state -> {
			if (state.installStatus() == InstallStatus.DOWNLOADED)
				popupSnackBarForCompleteUpdate();
			else if (state.installStatus() == InstallStatus.INSTALLED)
				removeInstallStateUpdateListener();
			else
				Toast.makeText(getApplicationContext(), "InstallStateUpdatedListener: state: " + state.installStatus(), Toast.LENGTH_SHORT).show();

		};
		appUpdateManager.registerListener(installStateUpdatedListener);
		checkForAppUpdate();
		// Counts are loaded here whether or not the device is online, so the unsynced text and
		// isAnyDataAvailableForSync are set before any tile is tapped.
		isAnyDataAvailableForSync = getSyncDetails();
		String displayDate = HelperManager.displayDate();
		curDate.setText(displayDate);

		String versionName = "3.0.4";

		((TextView) findViewById(R.id.tvVersion)).setText("Ver - " + versionName);
		((TextView) findViewById(R.id.tvAnikWebsite)).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// open the website when the link is clicked
						serverInterface.openAnikWebsite(WelcomePage.this);
					}
				});

		// Duty state read back from preferences, so a recreated activity continues an open
		// punch-in at the same site with the same attendance ids.
		pref_punchin = SharePrefs.getSharePrefStringValue("punchin");
		siteId = SharePrefs.getSharePrefStringValue("punchin_siteid");
		pref_attendanceid_cloud = SharePrefs
				.getSharePrefStringValue("attendanceid_cloud");
		pref_attendanceid_local = SharePrefs
				.getSharePrefStringValue("attendanceid_local");
		Log.d("pref_punchin", pref_punchin);
		// Punch-out starts disabled; the punch-in checks below enable it only when the punchin
		// preference is "true".
		punchOut.setEnabled(false);
		
		// Every action tile starts in the available colour with its white icon. The preference
		// checks further down grey out the punch-in tile and any break already finished.
		GradientDrawable punchInDrawable = (GradientDrawable) punchIn
				.getBackground();
		punchInDrawable.setColor(Color.parseColor("#9fca0b"));
		punchInImg.setBackgroundResource(R.drawable.icon_punchin_w);

		GradientDrawable punchOutDrawable = (GradientDrawable) punchOut
				.getBackground();
		punchOutDrawable.setColor(Color.parseColor("#9fca0b"));
		punchOutImg.setBackgroundResource(R.drawable.icon_punchout_w);

		GradientDrawable mealDrawable = (GradientDrawable) mealBreakLayout
				.getBackground();
		mealDrawable.setColor(Color.parseColor("#9fca0b"));
		mbImg.setBackgroundResource(R.drawable.icon_meal_w);

		GradientDrawable bioBreak1Drawable = (GradientDrawable) bioBreak1Layout
				.getBackground();
		bioBreak1Drawable.setColor(Color.parseColor("#9fca0b"));
		bb1Img.setBackgroundResource(R.drawable.icon_bio_w);

		GradientDrawable bioBreak2Drawable = (GradientDrawable) bioBreak2Layout
				.getBackground();
		bioBreak2Drawable.setColor(Color.parseColor("#9fca0b"));
		bb2Img.setBackgroundResource(R.drawable.icon_bio_w);

		GradientDrawable bioBreak3Drawable = (GradientDrawable) bioBreak3Layout
				.getBackground();
		bioBreak3Drawable.setColor(Color.parseColor("#9fca0b"));
		bb3Img.setBackgroundResource(R.drawable.icon_bio_w);

		GradientDrawable vsr = (GradientDrawable) vievSiteDetailsLayout
				.getBackground();
		vsr.setColor(Color.parseColor("#4169e1"));

		GradientDrawable asr = (GradientDrawable) siteDetailsLayout
				.getBackground();
		asr.setColor(Color.parseColor("#4169e1"));
		
		// The first location is taken at start-up. If the tracker cannot get one, lat and log stay
		// 0, and punch-in will refuse with "Location not found".
		gpsTracker = new GpsTracker(WelcomePage.this);

		if (gpsTracker.canGetLocation()) {
			lat = gpsTracker.getLatitude();
			log = gpsTracker.getLongitude();

			System.out.println("lat : " + lat);
			System.out.println("log : " + log);
		} else {
			HelperManager.showCustomNetwork("Location is off",
					context);
		}

		// Looks up the stored password for this user in the local database; if no row matches, pwd
		// keeps its empty default.
		Cursor cursor = db.getuserDetails(userId);
		if (cursor.moveToFirst()) {
			pwd = cursor.getString(cursor.getColumnIndex("password"));
		}
		
		// For these two roles the meal tile's label is cleared and its timer caption hidden.
		if (role.equalsIgnoreCase("FO") || role.equalsIgnoreCase("GUARD")) {
			mbTxt.setText("");
			finish4.setVisibility(View.GONE);
		}
		// punchin has three possible values: "" (no open duty, which is what every punch-out
		// writes), "true" (punched in) and "false". Both "" and "false" leave punch-in enabled.
		if (SharePrefs.getSharePrefStringValue("punchin").equalsIgnoreCase("")) {
			punchIn.setEnabled(true);
		}

		// When punched in, the punch-in tile is greyed, its time text is set from punchInTime and
		// the buttons are swapped. onResume later replaces the text with the saved punchintime.
		if (SharePrefs.getSharePrefStringValue("punchin").equalsIgnoreCase(
				"true")) {
			punchInDrawable.setColor(Color.parseColor("#efefef"));
			punchInImg.setBackgroundResource(R.drawable.icon_punchin_y);
			punchInTimeTxt.setTextColor(Color.parseColor("#000000"));
     		inTime.setVisibility(View.VISIBLE);
			inTime.setTextColor(Color.parseColor("#000000"));
			punchInTimeTxt.setText(punchInTime);
			punchIn.setEnabled(false);
			punchOut.setEnabled(true);
		} else if (SharePrefs.getSharePrefStringValue("punchin")
				.equalsIgnoreCase("false")) {
			PunchinTime = "Punch In";
			punchInTimeTxt.setText("Punch In");
			punchOut.setEnabled(false);
			punchIn.setEnabled(true);

			punchoutTime = "Punch Out";
			punchOutTimeTxt.setText("Punch Out");
		}
		
		// A break flag of "false" means that break was finished during the current duty, so its
		// tile is disabled and greyed. "true" (running) and "" (not taken) leave it enabled.
		if (SharePrefs.getSharePrefStringValue("bio1").equalsIgnoreCase(
				"false")) {
			bioBreak1Layout.setEnabled(false);
			GradientDrawable bio1 = (GradientDrawable) bioBreak1Layout
					.getBackground();
			bio1.setColor(Color.parseColor("#efefef"));
		}

		if (SharePrefs.getSharePrefStringValue("bio2").equalsIgnoreCase(
				"false")) {
			bioBreak2Layout.setEnabled(false);
			GradientDrawable bio2 = (GradientDrawable) bioBreak2Layout
					.getBackground();
			bio2.setColor(Color.parseColor("#efefef"));
		}

		if (SharePrefs.getSharePrefStringValue("bio3").equalsIgnoreCase(
				"false")) {
			bioBreak3Layout.setEnabled(false);
			GradientDrawable bio3 = (GradientDrawable) bioBreak3Layout
					.getBackground();
			bio3.setColor(Color.parseColor("#efefef"));
		}

		if (SharePrefs.getSharePrefStringValue("meal").equalsIgnoreCase(
				"false")) {
			mealBreakLayout.setEnabled(false);
			GradientDrawable meal = (GradientDrawable) mealBreakLayout
					.getBackground();
			meal.setColor(Color.parseColor("#efefef"));
		}

		// Logout ends tracking: it records a LOGOUT row with the last coordinates, stops the
		// location services and hands over to HelperManager.Logout.
		logout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Preferences are cleared first. userId, lat and log are already held in fields,
				// so the tracking insert below still has its values.
				SharePrefs.ClearSharePref();

				isInserted = db.insertLogingTracking(userId, "LOGOUT", lat, log);

				// Both branches end in stopbackService, which itself picks the foreground or the
				// background service by SDK level.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					isMyServiceRunning(LocationForegroundService.class);

					Log.d(TAG, "onClick: stop called LocationForegroundService");
					stopbackService();
				} else {
					isMyServiceRunning(LocationBackService.class);
					Log.d(TAG, "onClick: stop called LocationBackService");
					stopbackService();
				}

				HelperManager.Logout(WelcomePage.this);

			}
		});
		// The SOS row and the SOS button both place a direct ACTION_CALL to the same fixed number,
		// which needs the CALL_PHONE permission.
		llSOS.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:+15555550100"));
				startActivity(callIntent);
			}
		});
		btnSOS.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:+15555550100"));
				startActivity(callIntent);
			}
		});

		// Button click for sync data is clicked.
		mSyncBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Sync needs a connection and at least one unsynced row. The counts are those from
				// the last getSyncDetails call, not a fresh query.
				if (HelperManager.isConnected(WelcomePage.this)) {
					if(reportSyncCount <= 0 && attendanceSyncCount <= 0 && bioBreakSyncCount <= 0 ){
						HelperManager.showCustomToast(
								"No data Available To Sync",WelcomePage.this);
					}else {
						Log.d(TAG, "onClick: btnSync Clicked");
						Animation rotation = AnimationUtils.loadAnimation(WelcomePage.this, R.anim.button_rotator);
						rotation.setRepeatCount(1);

						// Attendance goes up before reports, because each successful attendance
						// upload rewrites the waiting report rows with the cloud attendance id.
						// Reports are started here only when no attendance rows wait; otherwise
						// insertAttendanceDetails starts them once the attendance count reaches 0.
						// Break rows are sent regardless of the other two counts.
						if (attendanceSyncCount > 0)
							syncAttendancedata();
						else if (reportSyncCount > 0)
							syncGuardData();
						if (bioBreakSyncCount > 0) {
							syncBioBreakDetails();
						}
					}

				} else {
					HelperManager.showCustomNetwork(
							"Internet is Not Available",
							WelcomePage.this);
				}
			}
		});
		// Punch-in opens a site picker. Continue checks the selection, the location and the site's
		// geofence before calling processPunchIn.
		punchIn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater li = LayoutInflater
						.from(context);
				View promptsView = li.inflate(R.layout.my_dialog_layout, null);
				final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						context);
				alertDialogBuilder.setView(promptsView);
				alertDialogBuilder.setTitle("Select Site");
				final AlertDialog alertDialog = alertDialogBuilder.create();
				final Spinner mSpinner = (Spinner) promptsView
						.findViewById(R.id.spinner1);
				Button button1 = (Button) promptsView.findViewById(R.id.button1);
				Button cancel = (Button) promptsView.findViewById(R.id.button2);
				final TextView errorMsg = (TextView) promptsView.findViewById(R.id.errorMsg);
				
				GradientDrawable continueButton = (GradientDrawable) button1.getBackground();
				continueButton.setColor(Color.parseColor("#9fca0b"));
				
				GradientDrawable cancelButton = (GradientDrawable) cancel.getBackground();
				cancelButton.setColor(Color.parseColor("#9fca0b"));
				
				errorMsg.setVisibility(View.GONE);
				
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				
				// The list mirrors postNameList with Select_site in front; for example, sites A
				// and B give [Select site, A, B].
				List<String> list = new ArrayList<String>();
				postNameList = db.getPostList();
				list.add(Select_site);
				
				for (int i = 0; i < postNameList.size(); i++) {
					list.add(postNameList.get(i).getPostname());
				}
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
						mContext, R.layout.spinner_item, list);
				dataAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mSpinner.setAdapter(dataAdapter);
				mSpinner.getBackground()
						.setColorFilter(
								getResources().getColor(
										R.color.colorPrimaryDark),
								PorterDuff.Mode.SRC_ATOP);
				
				button1.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The selected text is trimmed and compared with Select_site ignoring
						// case, so the prompt entry cannot be submitted.
						if (String.valueOf(mSpinner.getSelectedItem()).trim().equalsIgnoreCase(Select_site))
						{
							errorMsg.setVisibility(View.VISIBLE);
							errorMsg.setText("Please Select Site.");
						}else {
							// Both coordinates must be non-zero. Without a location the dialog
							// stays open and shows an error.
							if (lat != 0 && log != 0) {

								// Spinner position minus one indexes postNameList, so picking
								// position 2 reads postNameList.get(1). That site's postLocation
								// is read as "lat,lng", and its getEnteredby value is used as the
								// geofence range.
								siteId = String.valueOf(postNameList.get(
										mSpinner.getSelectedItemPosition() - 1)
										.getPostId());
									sitelocation=String.valueOf(
											postNameList.get(
													mSpinner.getSelectedItemPosition() - 1)
													.getPostLocation());

									geoFencing=String.valueOf(
											postNameList.get(
													mSpinner.getSelectedItemPosition() - 1)
													.getEnteredby());
									guardsiteLocation=sitelocation;
									Log.d(TAG, "geoFencingrange: " + geoFencing+" sitelocation :"+sitelocation);
									Log.d(TAG, "guardSiteLocation:" + guardsiteLocation);
									// getDistance splits the site location and asks
									// HelperManager.distance for the distance between the site and
									// the current coordinates.
									Float actualDistance = getDistance(sitelocation,lat,log);


									// geoFencing is parsed as an int, so a non-numeric value
									// throws NumberFormatException here. Beyond the range, the
									// picker closes and locationMismatchDialog lets the user punch
									// in anyway; within it, processPunchIn gets the picker so it
									// can close it. Example: a range of 200 and a distance of
									// 350.5 take the mismatch path.
									if(actualDistance > Integer.parseInt(geoFencing)){
										HelperManager.showCustomToast("location Mismatch you are"+actualDistance+"away",WelcomePage.this);
										alertDialog.dismiss();

										locationMismatchDialog(String.valueOf(actualDistance));
									}else{
										processPunchIn(alertDialog);
									}

							} else {

								HelperManager.showCustomError(
										"Please try Again..Location not found",
										WelcomePage.this);
								errorMsg.setText("Please try Again..Location not found");
							}
						}
						
					}
					
				});
				alertDialog.show();
				// Keeps the picker open on outside taps, so it closes only through Cancel, a
				// mismatch or processPunchIn.
				alertDialog.setCanceledOnTouchOutside(false);
			}
		});

		punchOut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Punch-out is allowed only after a duty report has been flagged as sent
				// (isreportsend); otherwise a dialog asks for the report first.
				boolean storeisReportSend = SharePrefs.getSharePrefBooleanValue("isreportsend");

				if (!storeisReportSend) {
					showDialogforPunchout();
				} else {
					new AlertDialog.Builder(WelcomePage.this)
							.setTitle("Alert")
							.setMessage(
									"Are you sure you want to Punchout from Site")
							.setIcon(R.mipmap.ic_launcher)
							.setPositiveButton(android.R.string.yes,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// continue with punchout
											if (HelperManager.isConnectedToInternet(WelcomePage.this)) {
												// After confirmation there are four paths. Online
												// with a cloud attendance id, the server is called.
												// Online with only a local id, the local row is
												// updated. Offline with a cloud id, a local
												// punch-out row carrying that id is inserted.
												// Offline with only a local id, that row is updated.
												// Each success clears the duty preferences and stops
												// tracking.
												pref_attendanceid_cloud = SharePrefs
														.getSharePrefStringValue("attendanceid_cloud");
												pref_attendanceid_local = SharePrefs
														.getSharePrefStringValue("attendanceid_local");
												// The ids are read again because a sync may have
												// stored a cloud id since onCreate read them.
												if (!pref_attendanceid_cloud
														.equalsIgnoreCase("")) {
													new  InsertUserAttedance(
															mContext) {
														@Override
														public void performDbOpration(
																JSONObject jsonContinue) {
															try {
																pref_attendanceid_cloud = SharePrefs
																		.getSharePrefStringValue("attendanceid_cloud");
																pref_attendanceid_local = SharePrefs
																		.getSharePrefStringValue("attendanceid_local");

																// result_text[0].success_message is read before the
																// success check, so the "Data is already available"
																// reply can be recognised when success is not
																// "true".
																successMsg = ((JSONArray) jsonContinue
																		.get("result_text"))
																		.getJSONObject(
																				0)
																		.get("success_message")
																		.toString();

																if (((JSONArray) jsonContinue
																		.get("result"))
																		.getJSONObject(
																				0)
																		.get("success")
																		.toString()
																		.trim()
																		.equalsIgnoreCase(
																				"true")) {
																	successMsg = ((JSONArray) jsonContinue
																			.get("result_text"))
																			.getJSONObject(
																					0)
																			.get("success_message")
																			.toString();

																	SimpleDateFormat df2 = new SimpleDateFormat(
																			"hh:mm a");
																	currentTime = df2
																			.format(new Date());

																	HelperManager
																			.showCustomToast(
																					"Punched out succesfully.",
																					getApplicationContext());
																	
																	GradientDrawable punchOutDrawable = (GradientDrawable) punchOut
																			.getBackground();
																	punchOutDrawable.setColor(Color.parseColor("#efefef"));
																	punchOutImg.setBackgroundResource(R.drawable.icon_punchout_y);
																	punchOutTimeTxt
																			.setTextColor(Color.parseColor("#000000"));
																	outTime.setVisibility(View.VISIBLE);
																	outTime.setTextColor(Color.parseColor("#000000"));
																	
																	punchoutTime = currentTime;
																	punchOutTimeTxt
																			.setText(punchoutTime);

																	punchOut.setEnabled(false);
																	punchIn.setEnabled(true);
																	// Every key that describes the open duty is reset:
																	// attendance ids, punchin, break flags, site,
																	// punch-in time, break ids and site location.
																	// punchouttime keeps the current time, and
																	// isreportsend goes back to false, so the next duty
																	// needs a new report before punch-out.
																	SharePrefs
																			.savesharePrefStringValue(
																					"attendanceid_local",
																					"");
																	SharePrefs
																			.savesharePrefStringValue(
																					"attendanceid_cloud",
																					"");
																	SharePrefs
																			.savesharePrefStringValue(
																					"punchin",
																					"");
																	SharePrefs
																			.savesharePrefStringValue(
																					"bio1",
																					"");
																	SharePrefs
																			.savesharePrefStringValue(
																					"bio2",
																					"");
																	SharePrefs
																			.savesharePrefStringValue(
																					"bio3",
																					"");
																	SharePrefs
																			.savesharePrefStringValue(
																					"meal",
																					"");
																	SharePrefs
																			.savesharePrefStringValue(
																					"punchin_siteid",
																					"");
																	SharePrefs
																			.savesharePrefStringValue(
																					"punchintime",
																					"");
																	SharePrefs
																			.savesharePrefStringValue(
																					"punchouttime",
																					currentTime);
																	SharePrefs
																			.savesharePrefStringValue(
																					"breakid_local",
																					"");
																	SharePrefs
																			.savesharePrefStringValue(
																					"breakid_cloud",
																					"");
																	SharePrefs
																			.savesharePrefStringValue(
																					"punchin_location",
																					"");

																	SharePrefs
																			.savesharePrefBooleanValue(
																					"isreportsend",
																					false);
																	
																	// Tracking stops only after the server has confirmed
																	// the punch-out.
																	stopbackService();
																} else if (successMsg
																		.equalsIgnoreCase("Data is already available")) {
																	HelperManager
																			.showCustomToast(
																					"You have already punched out.",
																					getApplicationContext());
																}
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													}
															.execute(userId,
																	pwd,
																	siteId,
																	String.valueOf(lat),
																	String.valueOf(log),
																	"punchOut",
																	pref_attendanceid_cloud);
												} else if (!pref_attendanceid_local
														.equalsIgnoreCase("")) {
													// No cloud id means the punch-in exists only
													// locally, so the local attendance row is completed
													// even though the device is online. The user is then
													// asked to sync.
													long svalue = db.updateUserAttendance(
															userId,
															String.valueOf(lat),
															String.valueOf(log),
															pref_attendanceid_local,
															siteId, "punchOut");
													if (svalue > 0) {

														SimpleDateFormat df2 = new SimpleDateFormat(
																"hh:mm a");
														currentTime = df2
																.format(new Date());
														HelperManager
																.showCustomToast(
																		"Punched out succesfully.",
																		getApplicationContext());
														
														GradientDrawable punchOutDrawable = (GradientDrawable) punchOut
																.getBackground();
														punchOutDrawable.setColor(Color.parseColor("#efefef"));
														punchOutImg.setBackgroundResource(R.drawable.icon_punchout_y);
														punchOutTimeTxt
																.setTextColor(Color.parseColor("#000000"));
														outTime.setVisibility(View.VISIBLE);
														outTime.setTextColor(Color.parseColor("#000000"));
														
														punchoutTime = currentTime;
														punchOutTimeTxt
																.setText(punchoutTime);

														punchOut	.setEnabled(false);
														punchIn.setEnabled(true);
														SharePrefs
																.savesharePrefStringValue(
																		"attendanceid_local",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"attendanceid_cloud",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"punchin",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"bio1",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"bio2",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"bio3",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"meal",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"punchin_siteid",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"punchintime",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"punchouttime",
																		currentTime);
														SharePrefs
																.savesharePrefStringValue(
																		"breakid_local",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"breakid_cloud",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"punchin_location",
																		"");

														SharePrefs
																.savesharePrefBooleanValue(
																		"isreportsend",
																		false);
														
														stopbackService();
														// The punch-out was stored only locally, so a dialog
														// reminds the user to run the sync.
														showDialogForSync();	
													}
												}

											} else {
												pref_attendanceid_cloud = SharePrefs
														.getSharePrefStringValue("attendanceid_cloud");
												pref_attendanceid_local = SharePrefs
														.getSharePrefStringValue("attendanceid_local");
												if (!pref_attendanceid_cloud
														.equalsIgnoreCase("")) {
													// Offline after an online punch-in: a new local
													// punchOut row keyed by the cloud attendance id is
													// inserted for later upload.
													long svalue = db.insertUserAttendance(
															userId,
															String.valueOf(lat),
															String.valueOf(log),
															pref_attendanceid_cloud,
															siteId, "punchOut");
													if (svalue > 0) {
														SimpleDateFormat df2 = new SimpleDateFormat(
																"hh:mm a");
														currentTime = df2
																.format(new Date());
														SharePrefs
																.savesharePrefStringValue(
																		"attendanceid_local",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"attendanceid_cloud",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"punchin",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"bio1",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"bio2",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"bio3",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"meal",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"punchin_siteid",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"punchintime",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"punchouttime",
																		currentTime);
														SharePrefs
																.savesharePrefStringValue(
																		"breakid_local",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"breakid_cloud",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"punchin_location",
																		"");

														SharePrefs
																.savesharePrefBooleanValue(
																		"isreportsend",
																		false);
														
														HelperManager
																.showCustomToast(
																		"Punched out succesfully",
																		getApplicationContext());
														
														SharePrefs
														.savesharePrefStringValue(
																"punchin",
																"");
														GradientDrawable punchOutDrawable = (GradientDrawable) punchOut
																.getBackground();
														punchOutDrawable.setColor(Color.parseColor("#efefef"));
														punchOutImg.setBackgroundResource(R.drawable.icon_punchout_y);
														punchOutTimeTxt
																.setTextColor(Color.parseColor("#000000"));
														outTime.setVisibility(View.VISIBLE);
														outTime.setTextColor(Color.parseColor("#000000"));
														punchoutTime = currentTime;
														punchOutTimeTxt
																.setText(punchoutTime);
														punchOut
																.setEnabled(false);
														punchIn.setEnabled(true);
														SharePrefs
																.savesharePrefStringValue(
																		"attendanceid_local",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"attendanceid_cloud",
																		"");
														stopbackService();
													}
												} else if (!pref_attendanceid_local
														.equalsIgnoreCase("")) {
													pref_attendanceid_cloud = SharePrefs
															.getSharePrefStringValue("attendanceid_cloud");
													pref_attendanceid_local = SharePrefs
															.getSharePrefStringValue("attendanceid_local");
													// Offline and punched in offline: the existing local
													// attendance row receives the punch-out data.
													long localvalue = db.updateUserAttendance(
															userId,
															String.valueOf(lat),
															String.valueOf(log),
															pref_attendanceid_local,
															siteId, "punchOut");
													if (localvalue > 0) {
														SimpleDateFormat df2 = new SimpleDateFormat(
																"hh:mm a");
														currentTime = df2
																.format(new Date());
														SharePrefs
																.savesharePrefStringValue(
																		"attendanceid_local",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"attendanceid_cloud",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"punchin",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"bio1",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"bio2",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"bio3",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"meal",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"punchin_siteid",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"punchintime",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"punchouttime",
																		currentTime);
														SharePrefs
																.savesharePrefStringValue(
																		"breakid_local",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"breakid_cloud",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"punchin_location",
																		"");

														SharePrefs
																.savesharePrefBooleanValue(
																		"isreportsend",
																		false);
														
														HelperManager
																.showCustomToast(
																		"Punched out succesfully.",
																		getApplicationContext());
														SharePrefs
														.savesharePrefStringValue(
																"punchin",
																"");
														
														GradientDrawable punchOutDrawable = (GradientDrawable) punchOut
																.getBackground();
														punchOutDrawable.setColor(Color.parseColor("#efefef"));
														punchOutImg.setBackgroundResource(R.drawable.icon_punchout_y);
														punchOutTimeTxt
																.setTextColor(Color.parseColor("#000000"));
														outTime.setVisibility(View.VISIBLE);
														outTime.setTextColor(Color.parseColor("#000000"));
														
														punchoutTime = currentTime;
														punchOutTimeTxt
																.setText(punchoutTime);
														punchOut
																.setEnabled(false);
														punchIn.setEnabled(true);
														stopbackService();

													}
												} else {
													// Neither id is set, so there is no open duty to
													// close.
													HelperManager.showCustomError(
															"Error", context);
												}
												// Shown on every offline path after the branches
												// above, whether the punch-out succeeded or not.
												HelperManager.showCustomNetwork(
														"Internet Is Off",
														context);
											}
										}

									})
							.setNegativeButton(android.R.string.no, null).show();
				}

			}
		});
		
		// One second after start-up, the break history for this user and site is fetched.
		// runOnUiThread is needed because TimerTask.run executes on the Timer's own thread, and
		// the task's callback changes views.
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					
						new FetchBioBreakData(mContext) {
							@Override
							public void performDbOpration(JSONObject jsonContinue) {
								try {
									// The tiles are filled only when success is "true". Each entry
									// of the time array gives a BreakType and its breakDuration.
									if (((JSONArray) jsonContinue.get("result"))
											.getJSONObject(0).get("success")
											.toString().trim()
											.equalsIgnoreCase("true")) 
									{
										for (int j = 0; j < ((JSONArray) jsonContinue
											.get("time")).length(); j++) 
										{
										String breakType = ((JSONArray) jsonContinue
												.get("time")).getJSONObject(j)
												.get("BreakType").toString();
										String breakTime = ((JSONArray) jsonContinue
												.get("time")).getJSONObject(j)
												.get("breakDuration").toString();
										
										
										// Break names are matched exactly, ignoring case. A
										// matched tile shows the duration, takes the break's name
										// as its caption and switches to the finished colours;
										// unknown names are ignored.
										if (breakType.equalsIgnoreCase("Bio Break-1") && breakTime != null )
										{
											bb1Txt.setText(breakTime);
											finish1.setText("Bio Break 1");
											finish1.setTextColor(Color.parseColor("#000000"));
											
											GradientDrawable bioBreak1Drawable = (GradientDrawable) bioBreak1Layout
													.getBackground();
											bioBreak1Drawable.setColor(Color.parseColor("#efefef"));
											bb1Img.setBackgroundResource(R.drawable.icon_bio_y);
											bb1Txt.setTextColor(Color.parseColor("#000000"));
										}
										else if (breakType.equalsIgnoreCase("Bio Break-2") && breakTime != null)
										{
											bb2Txt.setText(breakTime);
											finish2.setText("Bio Break 2");
											finish2.setTextColor(Color.parseColor("#000000"));
											
											GradientDrawable bioBreak2Drawable = (GradientDrawable) bioBreak2Layout
													.getBackground();
											bioBreak2Drawable.setColor(Color.parseColor("#efefef"));
											bb2Img.setBackgroundResource(R.drawable.icon_bio_y);
											bb2Txt.setTextColor(Color.parseColor("#000000"));
										}
										else if (breakType.equalsIgnoreCase("Bio Break-3") && breakTime != null)
										{
											bb3Txt.setText(breakTime);
											finish3.setText("Bio Break 3");
											finish3.setTextColor(Color.parseColor("#000000"));
											
											GradientDrawable bioBreak3Drawable = (GradientDrawable) bioBreak3Layout
													.getBackground();
											bioBreak3Drawable.setColor(Color.parseColor("#efefef"));
											bb3Img.setBackgroundResource(R.drawable.icon_bio_y);
											bb3Txt.setTextColor(Color.parseColor("#000000"));
										}
										else if (breakType.equalsIgnoreCase("Meal Break") && breakTime != null)
										{
											mbTxt.setText(breakTime);
											finish4.setText("Meal Break");
											finish4.setTextColor(Color.parseColor("#000000"));
											
											GradientDrawable mealDrawable = (GradientDrawable) mealBreakLayout
													.getBackground();
											mealDrawable.setColor(Color.parseColor("#efefef"));
											mbImg.setBackgroundResource(R.drawable.icon_meal_y);
											mbTxt.setTextColor(Color.parseColor("#000000"));
										}
									}
									}

								} catch (JSONException e) {
									e.printStackTrace();

								}
								System.out.println("POST ID :" + siteId);
							}
						}.execute(userId, pwd, siteId);
					}

				});
			}
		}, 1000);
		System.out.println("PostIDD after bio -" + siteId);
		changePwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				HelperManager.resetPassword(WelcomePage.this);
				
			}
		});

		personalDetailsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The YES flag, read once in onCreate, blocks adding a second profile; otherwise
				// the profile form opens in NORMAL mode.
				if (isGuardProfileAvailable.equalsIgnoreCase("YES")) {
					
					HelperManager.showCustomToast(
							"Profile Already added You can Edit Profile",
							context);
					
				} else {
					System.out.println("PersonalDetailsActive");
					Intent pda = new Intent(WelcomePage.this,
							PersonalDetailsActive.class).putExtra("KEY",
							"NORMAL");
					startActivity(pda);

				}

			}
		});

		viewPersonalDetailsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("ViewPersonalDetailsActive");
				Intent vpd = new Intent(WelcomePage.this,
						ViewPersonalDetailsActive.class);
				startActivity(vpd);
			}
		});

		siteDetailsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Punch state is judged from the tile captions: "Punch In" means not punched in,
				// and any punch-out text other than "Punch Out" means already punched out.
				if (!punchInTimeTxt.getText().equals("Punch In")) {
					if (punchOutTimeTxt.getText().equals("Punch Out")) {
						// Counts are refreshed so that, with a connection, a report cannot be
						// added while older rows still wait for upload. Offline, the report form
						// opens directly with the punched-in site id.
						isAnyDataAvailableForSync = getSyncDetails();
						Log.d(TAG, "onClick: " + isAnyDataAvailableForSync);
						// Activate only if data available for sync //
						if(HelperManager.isConnected(WelcomePage.this) && isAnyDataAvailableForSync){
							showDialogForSyncBefore();
						}else {
							Intent asr = new Intent(WelcomePage.this,
									AddDutyReport.class);
							asr.putExtra("siteid", siteId);
							startActivity(asr);
						}

					} else {
						HelperManager.showCustomError(
								"You cannot add site details after punch out",getApplicationContext());
					}
				} else {
					HelperManager.showCustomToast(
							"Please Punch-In.You cannot add site details.", getApplicationContext());
				}

			}
		});

		vievSiteDetailsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				System.out.println("ViewPersonalDetailsActive");
				Intent vsr = new Intent(WelcomePage.this,
						SiteDetailsHistory.class);
				startActivity(vsr);

			}
		});

		// Bio break 1 tile. Its caption finish1 drives a three-step cycle: "10 Mins" starts the
		// break through getConfirmationDialog, "STOP" ends it, and any other text, such as the
		// finished name, does nothing.
		bioBreak1Layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				System.out.println("punch in time "
						+ punchOutTimeTxt.getText());
				if (!punchInTimeTxt.getText().equals("Punch In")) {
					if (punchOutTimeTxt.getText().equals("Punch Out")) {
						// The other tiles are made unclickable while this one is handled.
						// getConfirmationDialog's No button and the stop branch make them
						// clickable again.
						bioBreak2Layout.setClickable(false);
						bioBreak3Layout.setClickable(false);
						mealBreakLayout.setClickable(false);
						
						System.out.println("breakId : " + breakId);

						if (finish1.getText().equals("10 Mins")) {

							getConfirmationDialog(finish1, runnable1,
									"Bio Break-1", bioBreak1Layout,
									bb1Txt, bb1Img);
							
						} else if (finish1.getText().equals("STOP")) {

							// Stopping picks one of three paths by connection and stored ids,
							// matching how the break was started. Online with a cloud break id,
							// the server record is updated. Offline with a cloud id, a local END
							// row carrying that id is inserted. With only a local id, the local
							// START row is marked END.
							if (HelperManager.isConnectedToInternet(WelcomePage.this)
									&& !SharePrefs
											.getSharePrefStringValue("breakid_cloud").equals("")) {
								// The update call sends the break type, the site, the stored cloud
								// break id and the current coordinates joined as "lat,log".
								new InsertUpdateBioBreak(
										mContext) {

									@Override
									public void performDbOpration(
											JSONObject jsonContinue) {

										try {
											String value = ((JSONArray) jsonContinue.get("result_text")).getJSONObject(0)
													.get("success_message")
													.toString();
											
											if (((JSONArray) jsonContinue.get("result"))
													.getJSONObject(0)
													.get("success").toString()
													.trim()
													.equalsIgnoreCase("true")) {
												
												Log.d(TAG,
														"bioBreak1Layout stop online called");
												
												HelperManager.showCustomToast(
														"Bio Break-1 finished",
														getApplicationContext());
												
												SharePrefs.savesharePrefStringValue("breakid_local",
														"");
												SharePrefs.savesharePrefStringValue("breakid_cloud",
														"");
												SharePrefs.savesharePrefStringValue("bio1", "false");
												punchOut
														.setEnabled(true);
												
												// After the server confirms, the rows returned by
												// db.getGuardBioBreakDetails are pushed as well, and
												// a 0 broadcast tells receivers the break is over.
												storeBioBreakDetails();
												sendLocalBioBreakBroadcast(0);
											} else if (((JSONArray) jsonContinue.get("result"))
													.getJSONObject(0)
													.get("success").toString()
													.trim()
													.equalsIgnoreCase("false")) {
												
												// The inactive-user message triggers logout; the
												// error toast is still shown afterwards.
												if (value.equals(getString(R.string.user_inactive_msg))) {
													
													HelperManager.Logout(WelcomePage.this);
												}
												
												
												HelperManager.showCustomError(
														"Error while inserting details.",
														getApplicationContext());												
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

								}.execute(userId, pwd, "Bio Break-1", "", "",siteId, SharePrefs
										.getSharePrefStringValue("breakid_cloud"),
										"",String.valueOf(lat) + ","
												+ String.valueOf(log));
							} else if (!SharePrefs
									.getSharePrefStringValue("breakid_cloud")
									.equals("")) {

								// insert end time of 1st bio break
								Log.d(TAG,
										"bioBreak1Layout stop online called BREAKID_CLOUD");

								// The END row carries the cloud break id and the site saved at
								// punch-in, so the sync can close the matching server record.
								long svalue = db
										.insertGuardBreaksDetails(
												userId,
												"Bio Break-1",
												SharePrefs
														.getSharePrefStringValue("breakid_cloud"),
												"",
												String.valueOf(lat)
														+ ","
														+ String.valueOf(log),
												"END",
												SharePrefs
														.getSharePrefStringValue("punchin_siteid"));

								
								SharePrefs.savesharePrefStringValue("breakid_local", ""); 
								SharePrefs.savesharePrefStringValue("breakid_cloud", "");
								SharePrefs.savesharePrefStringValue("bio1", "false");
								punchOut.setEnabled(true);
								
							} else if (!SharePrefs
									.getSharePrefStringValue("breakid_local")
									.equals("")) {

								// insert end TIme OF 1st bio break
								Log.d(TAG,
										"bioBreak1Layout stop online called BREAKID_LOCAL");

								// The local row created when the break started offline is marked
								// END with the current coordinates as its end location.
								db.updateGuardBreaksDetails(SharePrefs
										.getSharePrefStringValue("breakid_local"),
										"", "", String.valueOf(lat)
												+ ","
												+ String.valueOf(log),
										"END");
								SharePrefs.savesharePrefStringValue(
										"breakid_local", "");
								SharePrefs.savesharePrefStringValue(
										"breakid_cloud", "");
								SharePrefs.savesharePrefStringValue("bio1",
										"false");
								punchOut.setEnabled(true);
							}

							// The final duration comes from the last tick's Minutes and Seconds;
							// for example, 605 s elapsed shows "10:05". TimeBuff is zeroed again
							// by the next tick of any runnable, so this sum does not carry into
							// the next break.
							TimeBuff += MillisecondTime;
							bb1Txt.setText(Minutes
									+ ":"
									+ String.format("%02d",
											Seconds));

							finish1.setText("Bio Break 1");
							finish1.setTextColor(Color.parseColor("#000000")); 
							
							GradientDrawable bioBreak1Drawable = (GradientDrawable) bioBreak1Layout
									.getBackground();
							bioBreak1Drawable
									.setColor(Color
											.parseColor("#efefef"));
							bb1Img.setBackgroundResource(R.drawable.icon_bio_y);
							
							System.out.println("1");

							// Removing the callback stops the once-a-second ticks. This tile then
							// becomes unclickable and the other three clickable.
							handler.removeCallbacks(runnable1);
							
							bioBreak1Layout.setClickable(false);
							bioBreak2Layout.setClickable(true);
							bioBreak3Layout.setClickable(true);
							mealBreakLayout.setClickable(true);
						} else {

							Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
						}
					} else {
						HelperManager.showCustomError(
								"You cannot take Breaks after punch out",getApplicationContext());
					}
				} else {
					HelperManager.showCustomToast(
							"Please Punch-In.You cannot take Breaks.", getApplicationContext());
				}
			}
		});

		// Same cycle as bio break 1, driven by finish2 and runnable2. Unlike bio break 1, a
		// confirmed online stop here does not push the stored break rows.
		bioBreak2Layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!punchInTimeTxt.getText().equals("Punch In")) {
					if (punchOutTimeTxt.getText().equals("Punch Out")) {
						bioBreak1Layout.setClickable(false);
						bioBreak3Layout.setClickable(false);
						mealBreakLayout.setClickable(false);

						if (finish2.getText().equals("10 Mins")) {

							getConfirmationDialog(finish2, runnable2,
									"Bio Break-2", bioBreak2Layout,
									bb2Txt, bb2Img);
							
						} else if (finish2.getText().equals("STOP")) {

							if (HelperManager.isConnectedToInternet(WelcomePage.this)
									&& !SharePrefs
											.getSharePrefStringValue(
													"breakid_cloud").equals(
													"")) {
								new InsertUpdateBioBreak(
										mContext) {

									@Override
									public void performDbOpration(
											JSONObject jsonContinue) {

										try {
											String value = ((JSONArray) jsonContinue.get("result_text")).getJSONObject(0)
													.get("success_message")
													.toString();
											
											if (((JSONArray) jsonContinue.get("result"))
													.getJSONObject(0)
													.get("success").toString()
													.trim()
													.equalsIgnoreCase("true")) {
												HelperManager.showCustomToast(
														"Bio Break-2 finished.",
														getApplicationContext());
												SharePrefs
														.savesharePrefStringValue(
																"breakid_local",
																"");
												SharePrefs
														.savesharePrefStringValue(
																"breakid_cloud",
																"");
												SharePrefs
														.savesharePrefStringValue(
																"bio2", "false");
												punchOut
														.setEnabled(true);
												sendLocalBioBreakBroadcast(0);
											} else if (((JSONArray) jsonContinue.get("result"))
													.getJSONObject(0)
													.get("success").toString()
													.trim()
													.equalsIgnoreCase("false")) {
												
												if (value.equals(getString(R.string.user_inactive_msg))) {
													
													HelperManager.Logout(WelcomePage.this);
												}
												
												
												HelperManager.showCustomError(
														"Error while inserting details.",
														getApplicationContext());												
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

								}.execute(userId, pwd, "Bio Break-2", "", "",
										siteId,
										SharePrefs
												.getSharePrefStringValue("breakid_cloud"),
										"", String.valueOf(lat) + ","
												+ String.valueOf(log));
							} else if (!SharePrefs
									.getSharePrefStringValue("breakid_cloud")
									.equals("")) {
								// insert end time of 2ND bio break

								long svalue = db
										.insertGuardBreaksDetails(
												userId,
												"Bio Break-2",
												SharePrefs
														.getSharePrefStringValue("breakid_cloud"),
												"",
												String.valueOf(lat)
														+ ","
														+ String.valueOf(log),
												"END",
												SharePrefs
														.getSharePrefStringValue("punchin_siteid"));
								SharePrefs.savesharePrefStringValue(
										"breakid_local", "");
								SharePrefs.savesharePrefStringValue(
										"breakid_cloud", "");
								SharePrefs.savesharePrefStringValue("bio2",
										"false");
								punchOut.setEnabled(true);
							} else if (!SharePrefs
									.getSharePrefStringValue("breakid_local")
									.equals("")) {
								// insert end time of 2nd bio break
								db.updateGuardBreaksDetails(SharePrefs
										.getSharePrefStringValue("breakid_local"),
										"",
										"",
										String.valueOf(lat)
												+ ","
												+ String.valueOf(log),
										"END");
								SharePrefs.savesharePrefStringValue(
										"breakid_local", "");
								SharePrefs.savesharePrefStringValue(
										"breakid_cloud", "");
								SharePrefs.savesharePrefStringValue("bio2",
										"false");
								punchOut.setEnabled(true);
							}

							TimeBuff += MillisecondTime;
							bb2Txt.setText(Minutes
									+ ":"
									+ String.format("%02d",
											Seconds));
							finish2.setText("Bio Break 2");
							finish2.setTextColor(Color.parseColor("#000000"));
							
							GradientDrawable bioBreak2Drawable = (GradientDrawable) bioBreak2Layout
									.getBackground();
							bioBreak2Drawable
									.setColor(Color
											.parseColor("#efefef"));
							bb2Img.setBackgroundResource(R.drawable.icon_bio_y);

							handler.removeCallbacks(runnable2);
							
							bioBreak2Layout.setClickable(false);
							bioBreak1Layout.setClickable(true);
							bioBreak3Layout.setClickable(true);
							mealBreakLayout.setClickable(true);
							
						} else {

							Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
						}
					} else {
						HelperManager.showCustomError(
								"You cannot take Breaks after Punch Out",
								getApplicationContext());
					}
				} else {
					HelperManager.showCustomToast(
							"Please Punch-In.You cannot take Breaks.",
							getApplicationContext());
				}
			}
		});

		// Bio break 3 first needs a location provider to be on. If both providers are off, the tap
		// does nothing and shows no message.
		bioBreak3Layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isgpsenable();
				if (gpsEnable) {
					if (!punchInTimeTxt.getText().equals("Punch In")) {
						// This tile also refuses to run when either coordinate is 0, showing a
						// location notice instead.
						if (lat != 0 && log != 0) {
							if (punchOutTimeTxt.getText().equals("Punch Out")) {
								bioBreak1Layout.setClickable(false);
								bioBreak2Layout.setClickable(false);
								mealBreakLayout.setClickable(false);

								if (finish3.getText().equals("10 Mins")) {

									getConfirmationDialog(finish3,
											runnable3, "Bio Break-3",
											bioBreak3Layout, bb3Txt,
											bb3Img);
									
								} else if (finish3.getText().equals("STOP")) {

									if (HelperManager.isConnectedToInternet(WelcomePage.this)
											&& !SharePrefs
													.getSharePrefStringValue(
															"breakid_cloud")
													.equals("")) {
										// The online stop for bio break 3 sends the same fields as
										// the other tiles, with "Bio Break-3" as the type.
										new InsertUpdateBioBreak(mContext) {

											@Override
											public void performDbOpration(
													JSONObject jsonContinue) {

												try {
													String value = ((JSONArray) jsonContinue.get("result_text")).getJSONObject(0)
															.get("success_message")
															.toString();
													
													if (((JSONArray) jsonContinue.get("result"))
															.getJSONObject(0)
															.get("success")
															.toString()
															.trim()
															.equalsIgnoreCase(
																	"true")) {
														HelperManager
																.showCustomToast(
																		"Bio Break-3 finished.",
																		getApplicationContext());
														SharePrefs
																.savesharePrefStringValue(
																		"breakid_local",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"breakid_cloud",
																		"");
														SharePrefs
																.savesharePrefStringValue(
																		"bio3",
																		"false");
														punchOut
																.setEnabled(true);
														sendLocalBioBreakBroadcast(0);
													} else if (((JSONArray) jsonContinue.get("result"))
															.getJSONObject(0)
															.get("success")
															.toString()
															.trim()
															.equalsIgnoreCase(
																	"false")) {
														
														if (value.equals(getString(R.string.user_inactive_msg))) {
															
															HelperManager.Logout(WelcomePage.this);
														}
														
														
														HelperManager
																.showCustomError(
																		"Error while inserting details.",
																		getApplicationContext());
														
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}

										}.execute(
												userId,
												pwd,
												"Bio Break-3",
												"",
												"",
												siteId,
												SharePrefs
														.getSharePrefStringValue("breakid_cloud"),
												"", String.valueOf(lat)
														+ ","
														+ String.valueOf(log));
									} else if (!SharePrefs
											.getSharePrefStringValue(
													"breakid_cloud").equals("")) {
										// insert end time of 3rd bio break

										long svalue = db
												.insertGuardBreaksDetails(
														userId,
														"Bio Break-3",
														SharePrefs
																.getSharePrefStringValue("breakid_cloud"),
														"",
														String.valueOf(lat)
																+ ","
																+ String.valueOf(log),
														"END",
														SharePrefs
																.getSharePrefStringValue("punchin_siteid"));
										SharePrefs
												.savesharePrefStringValue(
														"breakid_local", "");
										SharePrefs
												.savesharePrefStringValue(
														"breakid_cloud", "");
										SharePrefs.savesharePrefStringValue(
												"bio3", "false");
										punchOut.setEnabled(true);
									} else if (!SharePrefs
											.getSharePrefStringValue(
													"breakid_local").equals("")) {
										// insert end time of 3rd bio break

										db.updateGuardBreaksDetails(
												SharePrefs
														.getSharePrefStringValue("breakid_local"),
												"", "",
												String.valueOf(lat)
														+ ","
														+ String.valueOf(log),
												"END");
										SharePrefs
												.savesharePrefStringValue(
														"breakid_local", "");
										SharePrefs
												.savesharePrefStringValue(
														"breakid_cloud", "");
										SharePrefs.savesharePrefStringValue(
												"bio3", "false");
										punchOut.setEnabled(true);
									}

									TimeBuff += MillisecondTime;
									bb3Txt.setText(Minutes
											+ ":"
											+ String.format(
													"%02d",
													Seconds));
									finish3.setText("Bio Break 3");
									finish3.setTextColor(Color
											.parseColor("#000000"));
									
									GradientDrawable bioBreak3Drawable = (GradientDrawable) bioBreak3Layout
											.getBackground();
									bioBreak3Drawable.setColor(Color
											.parseColor("#efefef"));
									bb3Img.setBackgroundResource(R.drawable.icon_bio_y);

									handler.removeCallbacks(runnable3);
									
									
									bioBreak3Layout.setClickable(false);
									bioBreak1Layout.setClickable(true);
									bioBreak2Layout.setClickable(true);
									mealBreakLayout.setClickable(true);
									
								} else {

									Toast.makeText(getApplicationContext(), "",
											Toast.LENGTH_LONG);
								}
							} else {
								HelperManager
										.showCustomError(
												"You cannot take Breaks after Punch Out",
												getApplicationContext());
							}

						} else {

							HelperManager.showCustomNetwork(
									"Unable to find Proper Location",
									WelcomePage.this);
						}
					} else {
						HelperManager.showCustomToast(
								"Please Punch-In.You cannot take Breaks.",
								getApplicationContext());
					}
				}
			}
		});

		// The meal break follows the same cycle, with finish4 (idle caption "20 Mins") and
		// runnable4, which alerts at 20 minutes. Like bio break 3, it first checks that a location
		// provider is on.
		mealBreakLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isgpsenable();
				if (gpsEnable) {
					if (!punchInTimeTxt.getText().equals("Punch In")) {
						if (punchOutTimeTxt.getText().equals("Punch Out")) {
							bioBreak2Layout.setClickable(false);
							bioBreak3Layout.setClickable(false);
							bioBreak1Layout.setClickable(false);
							if (finish4.getText().equals("20 Mins")) {

								getConfirmationDialog(finish4, runnable4,
										"Meal Break", mealBreakLayout,
										mbTxt, mbImg);
								
							} else if (finish4.getText().equals("STOP")) {

								if (HelperManager.isConnectedToInternet(WelcomePage.this)
										&& !SharePrefs.getSharePrefStringValue(
												"breakid_cloud").equals("")) {
									new InsertUpdateBioBreak(mContext) {

										@Override
										public void performDbOpration(
												JSONObject jsonContinue) {

											try {
												String value = ((JSONArray) jsonContinue.get("result_text")).getJSONObject(0)
														.get("success_message")
														.toString();
												Log.d(TAG,
														"mealBreakLayout called STOP Online");
												
												if (((JSONArray) jsonContinue.get("result"))
														.getJSONObject(0)
														.get("success")
														.toString().trim()
														.equalsIgnoreCase("true")) {
													HelperManager
															.showCustomToast(
																	"Meal Break finished.",
																	getApplicationContext());
													SharePrefs
															.savesharePrefStringValue(
																	"breakid_local",
																	"");
													SharePrefs
															.savesharePrefStringValue(
																	"breakid_cloud",
																	"");
													SharePrefs
															.savesharePrefStringValue(
																	"meal",
																	"false");
													punchOut.setEnabled(true);
													sendLocalBioBreakBroadcast(0);
												} else if (((JSONArray) jsonContinue.get("result"))
														.getJSONObject(0)
														.get("success")
														.toString()
														.trim()
														.equalsIgnoreCase(
																"false")) {
													
													if (value.equals(getString(R.string.user_inactive_msg))) {
														
														HelperManager.Logout(WelcomePage.this);
													}
													
													
													HelperManager
															.showCustomError(
																	"Error while inserting details.",
																	getApplicationContext());
													
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}

									}.execute(userId, pwd, "Meal Break", "", "",
											siteId, SharePrefs
													.getSharePrefStringValue("breakid_cloud"),
											"",String.valueOf(lat) + ","
													+ String.valueOf(log));
								} else if (!SharePrefs
										.getSharePrefStringValue("breakid_cloud")
										.equals("")) {
									// insert end time of meal break
									Log.d(TAG,
											"mealBreakLayout called STOP Offline BREAKID_CLOUD");
									long svalue = db
											.insertGuardBreaksDetails(
													userId,
													"Meal Break",
													SharePrefs
															.getSharePrefStringValue("breakid_cloud"),
													"",
													String.valueOf(lat)
															+ ","
															+ String.valueOf(log),
													"END",
													SharePrefs
															.getSharePrefStringValue("punchin_siteid"));
									
									SharePrefs.savesharePrefStringValue("breakid_local","");
									SharePrefs.savesharePrefStringValue("breakid_cloud","");
									SharePrefs.savesharePrefStringValue("meal", "false");
									punchOut.setEnabled(true);
									
								} else if (!SharePrefs
										.getSharePrefStringValue("breakid_local")
										.equals("")) {
									// insert end time of meal break
									Log.d(TAG,
											"mealBreakLayout called STOP Online BREAKID_LOCAL");
									db.updateGuardBreaksDetails(SharePrefs
											.getSharePrefStringValue("breakid_local"),
											"", "", String.valueOf(lat) + ","
													+ String.valueOf(log), "END");
									SharePrefs.savesharePrefStringValue(
											"breakid_local", "");
									SharePrefs.savesharePrefStringValue(
											"breakid_cloud", "");
									SharePrefs.savesharePrefStringValue("meal",
											"false");
									punchOut.setEnabled(true);
								}
								// Stop the timer
								TimeBuff += MillisecondTime;
								mbTxt.setText(Minutes
										+ ":"
										+ String.format("%02d",
												Seconds));

								finish4.setText("Meal Break");
								finish4.setTextColor(Color.parseColor("#000000"));
								
								GradientDrawable mealDrawable = (GradientDrawable) mealBreakLayout
										.getBackground();
								mealDrawable.setColor(Color.parseColor("#efefef"));
								mbImg.setBackgroundResource(R.drawable.icon_meal_y);
								
								handler.removeCallbacks(runnable4);
								
								mealBreakLayout.setClickable(false);
								bioBreak2Layout.setClickable(true);
								bioBreak3Layout.setClickable(true);
								bioBreak1Layout.setClickable(true);
							} else {

								Toast.makeText(getApplicationContext(), "",
										Toast.LENGTH_LONG);
							}
						} else {
							HelperManager
									.showCustomError(
											"You cannot take Breaks after Punch Out",
											getApplicationContext());
						}
					} else {
						HelperManager.showCustomToast(
								"Please Punch-In.You cannot take Breaks.",
								getApplicationContext());
					}
				}
			}
		});

	}

	/**
	 * The null check covers a call before onCreate has created the manager. This method runs on
	 * INSTALLED, in onStop and in onDestroy.
	 */
	private void removeInstallStateUpdateListener() {
		if (appUpdateManager != null)
			appUpdateManager.unregisterListener(installStateUpdatedListener);
	}

	/**
	 * Asks Play for update info and takes one action. It resumes a developer-triggered flow
	 * already running, starts a flexible update when one is available and allowed, or offers
	 * installation if a download has already finished.
	 */
	private void checkForAppUpdate() {

		appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
			if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
				// If an in-app update is already running, resume the update.
				startUpdateFlow(appUpdateInfo);

			} else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {

				//Request to start an update for a flexible app update
				appUpdateManager.registerListener(installStateUpdatedListener);
				startUpdateFlow(appUpdateInfo);

			} else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
				popupSnackBarForCompleteUpdate();
			}
		});
	}

	/**
	 * Starts the flexible update UI from this activity; a SendIntentException is only printed.
	 */
	private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
		try {
			appUpdateManager.startUpdateFlowForResult(
					// Pass the intent that is returned by 'getAppUpdateInfo()'.
					appUpdateInfo,
					// Flexible update
					AppUpdateType.FLEXIBLE,
					// The current activity making the update request.
					this,
					// Include a request code to later monitor this update request.
					FLEXIBLE_APP_UPDATE_REQ_CODE
			);
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The snackbar has no timeout. Its Install action calls completeUpdate to install the update
	 * that was already downloaded.
	 */
	private void popupSnackBarForCompleteUpdate() {
		Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content).getRootView(), "New app is ready!", Snackbar.LENGTH_INDEFINITE);
		snackbar.setAction("Install", view -> {
			if (appUpdateManager != null) {
				appUpdateManager.completeUpdate();
			}
		});
		snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimaryDark));
		snackbar.show();
	}

	/**
	 * get Playstore version
	 */
	private void getPlaystoreLiveVersion() {
		// POSTs an empty parameter map to the version endpoint. The progress dialog is dismissed
		// on both the success and the error response.
		String url = API_LOCATION
				+ getResources().getString(
						R.string.fetchPlayStoreVersion);
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		pd.show();
		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						pd.dismiss();
						try {
							JSONObject jObj = new JSONObject(response);
							JSONArray jsonArray = jObj.getJSONArray("result");
							JSONArray playstoreVersionDetails = jObj.getJSONArray("playstoreVersionDetails");
							JSONObject jObjresult = jsonArray.getJSONObject(0);
							Log.d(TAG, "onResponse: " + response);

							if (jObjresult.getString("success").equalsIgnoreCase(
									"true")) {
								JSONObject versionDetails = playstoreVersionDetails.getJSONObject(0);
								String versionNoDB = versionDetails.getString("version_name");
								// version_name is parsed as an int and compared with the fixed
								// installed code. A value of 25 opens the store dialog; 24 or
								// lower, or 0, does not. A non-numeric name is caught and printed.
								int installedvcode = 24;
								try {
									int latestVersionCode = Integer.parseInt(versionNoDB);
									Log.d(TAG, "latestVersionCode: " + latestVersionCode);
									Log.d(TAG, "installversionName: " + installedvcode);
									if (latestVersionCode!=0 && latestVersionCode > installedvcode) {
										showDialogToSendToPlayStore();
									}
									Log.d("update", "Current version code " + installedvcode + ", Playstore version code " + latestVersionCode);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {

				Map<String, String> params = new HashMap<String, String>();

				 
				return params;
			}

		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq, "string_req");
	}

	/**
	 * Records a punch-in for siteId with the current coordinates: online through
	 * InsertUserAttedance, offline as a local attendance row. alertDialog is the site picker to
	 * close, or null when called from locationMismatchDialog.
	 */
	private void processPunchIn(AlertDialog alertDialog) {
		if (HelperManager.isConnectedToInternet(WelcomePage.this)) {

			// Site, location and geofence are saved before the request, so they are stored
			// whatever the server answers.
			SharePrefs.savesharePrefStringValue(
					"punchin_siteid", siteId);

			SharePrefs.savesharePrefStringValue(
					"punchin_location", sitelocation);

			SharePrefs.savesharePrefStringValue(
					"geo_fencing_meters", geoFencing);

			// execute sends the preferences password and an empty attendance id, since no
			// attendance exists before punch-in.
			new InsertUserAttedance(mContext) {

				@Override
				public void performDbOpration(JSONObject jsonContinue) {

					try {

						successMsg = ((JSONArray) jsonContinue.get("result_text"))
								.getJSONObject(0).get("success_message")
								.toString();

						// Besides a "true" success, three replies are handled: "Already punched
						// in" and "Unsucessfull" close the picker, and the inactive-user message
						// logs out. A JSON or any other exception is only printed.
						if (((JSONArray) jsonContinue.get("result"))
								.getJSONObject(0).get("success").toString()
								.trim().equalsIgnoreCase("true")) {
							successMsg = ((JSONArray) jsonContinue
									.get("result_text")).getJSONObject(0)
									.get("success_message").toString();


							SimpleDateFormat df2 = new SimpleDateFormat(
									"hh:mm a");
							currentTime = df2.format(new Date());

							// The server's attendance value becomes the cloud id that punch-out
							// and the break sync use.
							pref_attendanceid_cloud = jsonContinue.get(
									"attendance").toString();

							SharePrefs.savesharePrefStringValue(
									"attendanceid_cloud",
									pref_attendanceid_cloud);

							// pref_attendanceid_local is written back as last read from
							// preferences, not cleared.
							SharePrefs.savesharePrefStringValue(
										"attendanceid_local",
										pref_attendanceid_local);

							SharePrefs.savesharePrefStringValue("punchin",
									"true");

							SharePrefs.savesharePrefStringValue("punchintime",
									currentTime);
							
							SharePrefs.savesharePrefStringValue("geo_fencing_meters", geoFencing);

							SharePrefs.savesharePrefBooleanValue(
									"isreportsend", false);
							
							GradientDrawable punchInDrawable = (GradientDrawable) punchIn
									.getBackground();
							punchInDrawable.setColor(Color.parseColor("#efefef"));
							punchInImg.setBackgroundResource(R.drawable.icon_punchin_y);
							punchInTimeTxt
									.setTextColor(Color.parseColor("#000000"));
							inTime.setVisibility(View.VISIBLE);
							inTime.setTextColor(Color.parseColor("#000000"));
							
							PunchinTime = currentTime;
							punchInTimeTxt.setText(PunchinTime);

							punchOut.setEnabled(true);
							punchIn.setEnabled(false);

							punchoutTime = "Punch Out";
							punchOutTimeTxt.setText(punchoutTime);
							
							GradientDrawable punchOutDrawable = (GradientDrawable) punchOut
									.getBackground();
							punchOutDrawable.setColor(Color.parseColor("#9fca0b"));
							punchOutImg.setBackgroundResource(R.drawable.icon_punchout_w);
							punchOutTimeTxt
									.setTextColor(Color.parseColor("#ffffff"));
							outTime.setVisibility(View.INVISIBLE);
							
							// reset bio break text and images
							bb1Txt.setText("Bio Break 1");
							// Break tiles return to their idle captions and colours, so each new
							// duty starts with four untaken breaks: the bio captions become "10
							// Mins" and the meal caption "20 Mins".
							finish1.setText("10 Mins");
							finish1.setTextColor(Color.parseColor("#ffffff"));
							
							GradientDrawable bioBreak1Drawable = (GradientDrawable) bioBreak1Layout
									.getBackground();
							bioBreak1Drawable
									.setColor(Color
											.parseColor("#9fca0b"));
							bb1Img.setBackgroundResource(R.drawable.icon_bio_w);
							bb1Txt.setTextColor(Color.parseColor("#ffffff"));

							bb2Txt.setText("Bio Break 2");
							finish2.setText("10 Mins");
							finish2.setTextColor(Color.parseColor("#ffffff"));
							
							GradientDrawable bioBreak2Drawable = (GradientDrawable) bioBreak2Layout
									.getBackground();
							bioBreak2Drawable
									.setColor(Color
											.parseColor("#9fca0b"));
							bb2Img.setBackgroundResource(R.drawable.icon_bio_w);
							bb2Txt.setTextColor(Color.parseColor("#ffffff"));
							
							bb3Txt.setText("Bio Break 3");
							finish3.setText("10 Mins");
							finish3.setTextColor(Color.parseColor("#ffffff"));
						
							
							GradientDrawable bioBreak3Drawable = (GradientDrawable) bioBreak3Layout
									.getBackground();
							bioBreak3Drawable
									.setColor(Color
											.parseColor("#9fca0b"));
							bb3Img.setBackgroundResource(R.drawable.icon_bio_w);
							bb3Txt.setTextColor(Color.parseColor("#ffffff"));
							
							mbTxt.setText("Meal Break");
							finish4.setText("20 Mins");
							finish4.setTextColor(Color.parseColor("#ffffff"));
							
							GradientDrawable mealDrawable = (GradientDrawable) mealBreakLayout
									.getBackground();
							mealDrawable
									.setColor(Color
											.parseColor("#9fca0b"));
							mbImg.setBackgroundResource(R.drawable.icon_meal_w);
							mbTxt.setTextColor(Color.parseColor("#ffffff"));
							

							HelperManager.showCustomToast(
									"Punched in succesfully.",
									getApplicationContext());
							

							if (alertDialog != null) {
								alertDialog.dismiss();
							}

							// From Android O, the foreground location service is started with its
							// start action; earlier versions start the plain background service.
							if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
								Intent serviceIntent = new Intent(WelcomePage.this, LocationForegroundService.class);
								serviceIntent.putExtra("inputExtra", "You are Punch in");
								serviceIntent.setAction(LocationForegroundService.ACTION_STARTFOREGROUND_ACTION);
								startService(serviceIntent);

							} else {
								Intent mIntent = new Intent(WelcomePage.this, LocationBackService.class);
								startService(mIntent);
							}
						} else if (successMsg
								.equalsIgnoreCase("Already punched in")) {
							HelperManager.showCustomToast(
									"You have already punched in.",
									getApplicationContext());
							if (alertDialog != null) {
								alertDialog.dismiss();
							}
						} else if (successMsg
								.equalsIgnoreCase("Unsucessfull")) {
							HelperManager.showCustomError(
									"Server error.", getApplicationContext());

							if (alertDialog != null) {
								alertDialog.dismiss();
							}
						}else if (successMsg.equalsIgnoreCase(getString(R.string.user_inactive_msg))) {
							HelperManager.Logout(WelcomePage.this);
					}

					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute(userId, password, siteId, String.valueOf(lat),
					String.valueOf(log), "punchIn", "");

		}
		else {
			// Offline punch-in: the local row id becomes attendanceid_local and the cloud id is
			// cleared, which tells punch-out and the sync that this duty exists only locally.
			SimpleDateFormat df2 = new SimpleDateFormat(
					"hh:mm a");
			currentTime = df2.format(new Date());
			
			long svalue = db.insertUserAttendance(userId, String.valueOf(lat),
					String.valueOf(log), "", siteId, "punchIn");
			SharePrefs.savesharePrefStringValue(
					"attendanceid_local", String.valueOf(svalue));
			
			SharePrefs.savesharePrefStringValue(
			  "attendanceid_cloud", "");
			
			SharePrefs.savesharePrefStringValue("punchin",
					"true");
			
			SharePrefs.savesharePrefStringValue("punchintime",
					currentTime);
			
			SharePrefs.savesharePrefStringValue(
					"punchin_siteid", siteId);
			
			SharePrefs.savesharePrefStringValue("geo_fencing_meters", geoFencing);

			SharePrefs.savesharePrefStringValue(
					"punchin_location", sitelocation);

			SharePrefs.savesharePrefBooleanValue(
					"isreportsend", false);
			
			
			// The duty preferences above are written before svalue is checked. The tiles, toast,
			// dialog dismissal and service start happen only when the insert returned a positive
			// row id.
			if (svalue > 0) {
				
				GradientDrawable punchInDrawable = (GradientDrawable) punchIn
						.getBackground();
				punchInDrawable.setColor(Color.parseColor("#efefef"));
				punchInImg.setBackgroundResource(R.drawable.icon_punchin_y);
				punchInTimeTxt
						.setTextColor(Color.parseColor("#000000"));
				
				inTime.setVisibility(View.VISIBLE);
				inTime.setTextColor(Color.parseColor("#000000"));
				
				PunchinTime = currentTime;
				punchInTimeTxt.setText(PunchinTime);
				
				punchOut.setEnabled(true);
				punchIn.setEnabled(false);

				punchoutTime = "Punch Out";
				punchOutTimeTxt.setText(punchoutTime);
				
				GradientDrawable punchOutDrawable = (GradientDrawable) punchOut
						.getBackground();
				punchOutDrawable.setColor(Color.parseColor("#9fca0b"));
				punchOutImg.setBackgroundResource(R.drawable.icon_punchout_w);
				punchOutTimeTxt
						.setTextColor(Color.parseColor("#ffffff"));
				
				outTime.setVisibility(View.INVISIBLE);
				

				// reset bio break text and images
				bb1Txt.setText("Bio Break 1");
				
				finish1.setText("10 Mins");
				finish1.setTextColor(Color.parseColor("#ffffff"));
				
				GradientDrawable bioBreak1Drawable = (GradientDrawable) bioBreak1Layout
						.getBackground();
				bioBreak1Drawable.setColor(Color.parseColor("#9fca0b"));
				bb1Img.setBackgroundResource(R.drawable.icon_bio_w);
				
				bb1Txt.setTextColor(Color.parseColor("#ffffff"));

				bb2Txt.setText("Bio Break 2");
				finish2.setText("10 Mins");
				finish2.setTextColor(Color.parseColor("#ffffff"));
				
				GradientDrawable bioBreak2Drawable = (GradientDrawable) bioBreak2Layout
						.getBackground();
				bioBreak2Drawable.setColor(Color.parseColor("#9fca0b"));
				bb2Img.setBackgroundResource(R.drawable.icon_bio_w);
				
				bb2Txt.setTextColor(Color.parseColor("#ffffff"));
				
				bb3Txt.setText("Bio Break 3");
				finish3.setText("10 Mins");
				finish3.setTextColor(Color.parseColor("#ffffff"));
				
				GradientDrawable bioBreak3Drawable = (GradientDrawable) bioBreak3Layout
						.getBackground();
				bioBreak3Drawable.setColor(Color.parseColor("#9fca0b"));
				bb3Img.setBackgroundResource(R.drawable.icon_bio_w);
				
				bb3Txt.setTextColor(Color.parseColor("#ffffff"));
				
				
				mbTxt.setText("Meal Break");
				finish4.setText("20 Mins");
				finish4.setTextColor(Color.parseColor("#ffffff"));
				
				GradientDrawable mealDrawable = (GradientDrawable) mealBreakLayout
						.getBackground();
				mealDrawable.setColor(Color.parseColor("#9fca0b"));
				mbImg.setBackgroundResource(R.drawable.icon_meal_w);
				
				mbTxt.setTextColor(Color.parseColor("#ffffff"));
				

				HelperManager.showCustomToast(
						"Punched in succesfully.",
						getApplicationContext());
				

				if (alertDialog != null) {
					alertDialog.dismiss();
				}

				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					Intent serviceIntent = new Intent(WelcomePage.this, LocationForegroundService.class);
					serviceIntent.putExtra("inputExtra", "You are Punch in");
					serviceIntent.setAction(LocationForegroundService.ACTION_STARTFOREGROUND_ACTION);
					startService(serviceIntent);

				} else {
					Intent mIntent = new Intent(WelcomePage.this, LocationBackService.class);
					startService(mIntent);
				}
			}
			
			
			
			// The network notice includes the returned row id; for example, row 12 shows "Internet
			// is Off value 12".
			HelperManager.showCustomNetwork("Internet is Off value " + svalue, context);
		}
	}

	/**
	 * Shown when the device is outside the site's geofence. YES punches in anyway with no picker
	 * to close; NO only closes the warning. distance is printed as given, for example "350.5m
	 * away".
	 */
	private void locationMismatchDialog(String distance) {


		new AlertDialog.Builder(context)
				.setTitle("Warning - Location Mismatch")
				.setIcon(R.mipmap.ic_launcher)

				.setPositiveButton("YES",
						new DialogInterface.OnClickListener() {


							public void onClick(DialogInterface dialog,
												int which) {

								processPunchIn(null);
							}
						}

				)
				.setNegativeButton("NO",
						new DialogInterface.OnClickListener() {



							@Override
							public void onClick(DialogInterface dialog,
												int which) {



							}
						})
				.setMessage("You Location is "+distance+"m away from Site Location. Do you still want to Punch In")
				.show();
	}

	/**
	 * Splits the site location at commas and treats part 0 as latitude and part 1 as longitude, so
	 * "10.0,20.0" gives 10.0 and 20.0. A string without a comma throws
	 * ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
	 */
	private Float getDistance(String sitelocation,double lat, double log) {
		String splittedLoc[]=sitelocation.split(",");
		float distance;
		double siteLat=Double.parseDouble(splittedLoc[0]);
		double siteLng=Double.parseDouble(splittedLoc[1]);

		distance= HelperManager.distance(siteLat,siteLng,lat,log);

		return distance;
	}


	/**
	 * Shows a non-cancelable dialog with Update and Cancel buttons. Update opens this package's
	 * store page and falls back to the web page when no app handles market: links.
	 */
	private void showDialogToSendToPlayStore() {

		ViewGroup viewGroup = findViewById(android.R.id.content);
		View dialogViewPreAddReport = LayoutInflater.from(this).inflate(R.layout.dialog_versionupdate, viewGroup, false);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogViewPreAddReport);
		success_alertDialog = builder.create();
		success_alertDialog.show();
		Button alertSubmit = dialogViewPreAddReport.findViewById(R.id.cbUpdate);
		Button cbCancel = dialogViewPreAddReport.findViewById(R.id.cbCancel);
		alertSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String appPackageName = getPackageName();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
				}
			}
		});
		cbCancel.setOnClickListener(v -> success_alertDialog.dismiss());
		success_alertDialog.setCancelable(false);

	}

	/**
	 * Queries the three unsynced counts, writes them to mUnsyncedText, and returns whether
	 * anything waits for upload. The text is red when any count is positive and black with zeros
	 * otherwise. Example: 2 reports, 0 attendance and 1 break give true and a red three-line
	 * summary.
	 */
	private boolean getSyncDetails() {
		reportSyncCount = db.isGuardSyncDataAvailable();  // number of unsynced reports
		attendanceSyncCount = db.isGuardAttendanceSyncDataAvailable();
		bioBreakSyncCount = db.isGuardBioBreakSyncDataAvailable();// get the number of bio break details available

		Boolean valueforbutton = false;
		if(reportSyncCount > 0 || attendanceSyncCount > 0 || bioBreakSyncCount > 0) {
			mUnsyncedText.setText("Unsync No of Report " +
					""+reportSyncCount+"\nUnsync No of Attendance "+attendanceSyncCount+"" +
					"\nUnsync No of BioBreaks "+bioBreakSyncCount);

			Log.d(TAG, "getSyncDetails: Unsync No of Report "+reportSyncCount+"\nUnsync No of Attendance "+attendanceSyncCount+" \nUnsync No of BioBreaks "+bioBreakSyncCount);

			mUnsyncedText.setTextColor(getResources()
					.getColor(R.color.error_red));
			valueforbutton = true;
		}
		else {

			mUnsyncedText.setText("Unsync No of Report " +
					""+0+"\nUnsync No of Attendance "+0+"" +
					"\nUnsync No of BioBreaks "+0);

			mUnsyncedText.setTextColor(getResources().getColor(R.color.black));
		}
		return valueforbutton;
	}
	/**
	 * Sends every row from db.getGuardBioBreakDetailsOffline. Columns 0 to 8 map in order to
	 * insertBioBreakDetails' parameters, with column 0 as the local row id. An empty cursor sends
	 * nothing.
	 */
	private void syncBioBreakDetails() {
		Cursor c = db.getGuardBioBreakDetailsOffline();
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {
			Log.d(TAG, "called " + c.getString(0));
			insertBioBreakDetails(c.getString(0), c.getString(1),
					c.getString(2), c.getString(3), c.getString(4),
					c.getString(5), c.getString(6), c.getString(7),
					c.getString(8));
			c.moveToNext();
		}
	}

	/**
	 * Same loop over db.getGuardBioBreakDetails; it runs after an online stop of bio break 1.
	 */
	private void storeBioBreakDetails() {
		Cursor c = db.getGuardBioBreakDetails();
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {
			Log.d(TAG, "called " + c.getString(0));
			insertBioBreakDetails(c.getString(0), c.getString(1),
					c.getString(2), c.getString(3), c.getString(4),
					c.getString(5), c.getString(6), c.getString(7),
					c.getString(8));
			c.moveToNext();
		}

	}

	/**
	 * POSTs one break record. On success the local row with this id is deleted and the counts are
	 * refreshed, so a row is removed only after the server accepts it. Each call shows its own
	 * progress dialog, so syncing n rows stacks n dialogs, each closed by its own response.
	 */
	private void insertBioBreakDetails(final String id, final String biobreak_id_cloud,
			final String URN, final String breakType, final String StartTime,
			final String EndTime, final String Stsrt_Location,
			final String End_Location, final String siteId) {
		String url = API_LOCATION
				+ getResources().getString(
						R.string.insertBioBreakOffline);
		final ProgressDialog prd = new ProgressDialog(this);
		prd.setMessage("Loading...");
		prd.show();
		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						prd.dismiss();
						Log.d(TAG, "response " + response);
						try {
							JSONObject jObj = new JSONObject(response);
							JSONArray result = jObj.getJSONArray("result");
							JSONArray resulttext = jObj
									.getJSONArray("result_text");
							JSONObject jobjresult = result.getJSONObject(0);
							String value = jobjresult.getString("success");
							if (value.equalsIgnoreCase("true")) {
								// remove the synced break from the local table
								db.deleteGuardBioBreakDetails(Integer
										.valueOf(id));
								getSyncDetails();
							} else if (value.equalsIgnoreCase("false")) {
								JSONObject jObjresult = resulttext
										.getJSONObject(0);
								String successMessage = jObjresult
										.getString("success_message");
								if (successMessage
										.equals(getString(R.string.user_inactive_msg))) {

									HelperManager.Logout(WelcomePage.this);
								}

								HelperManager.showCustomError(
										"Error", WelcomePage.this);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						prd.dismiss();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				// Posting parameters
				Map<String, String> params = new HashMap<String, String>();
				// The password sent is the preferences value held in the password field, not pwd.
				params.put("urn", URN);
				params.put("password", password);
				params.put("siteId", siteId);
				params.put("breakType", breakType);
				params.put("trackingId", biobreak_id_cloud);
				params.put("startLocation", Stsrt_Location);
				params.put("endLocation", End_Location);
				params.put("startTime", StartTime);
				params.put("endTime", EndTime);
				return params;
			}

		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq, "string_req");
	}

	/**
	 * Sends every offline attendance row. Column 0 is the local id, and the other columns follow
	 * insertAttendanceDetails' parameter order.
	 */
	private void syncAttendancedata() {
		// Inserting Attendance Data online
		Cursor c = db.getGuardAttendanceDetailsOffline();
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {
			Log.d(TAG, "called " + c.getString(0));
			insertAttendanceDetails(c.getString(0), c.getString(1),
					c.getString(2), c.getString(3), c.getString(4),
					c.getString(5), c.getString(6), c.getString(7),
					c.getString(8));
			c.moveToNext();
		}

	}

	/**
	 * Uploads one attendance record. On success, reports that referenced the local id receive the
	 * returned cloud id, the local attendance row is deleted, and the counts are refreshed.
	 */
	private void insertAttendanceDetails(final String id, final String attend_it_cloud,
										 final String URN, final String siteId,
										 final String punchInTime, final String punchOutTime,
										 final String attendanceDate,
										 final String inlocation, final String outlocation) {
		String url = API_LOCATION
				+ getResources().getString(
						R.string.insertOfflineAttendanceDetails);
		final ProgressDialog prd = new ProgressDialog(this);
		prd.setMessage("Loading...");
		prd.show();
		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						prd.dismiss();
						Log.d(TAG, "response " + response);
						try {
							JSONObject jObj = new JSONObject(response);
							JSONArray result = jObj.getJSONArray("result");
							JSONObject jobjresult = result.getJSONObject(0);
							String value = jobjresult.getString("success");
							if (value.equalsIgnoreCase("true")) {
								// Update in response table with
								// attendanceId
								String cloudAttendanceId = jObj
										.getString("attendance");
								db.updateGuardResponseTableWithAttendanceID(id,
										cloudAttendanceId);

								// delete attendance table with Attendance ID
								db.deleteGuardAttendanceDetails(Integer
										.valueOf(id));
								getSyncDetails();
								// Once the last attendance row is uploaded and reports remain, the
								// report sync starts, so reports go up carrying the cloud id. A
								// record with an empty punch-out time is the duty still open, so
								// its cloud id is stored; the next punch-out then takes the online
								// server path.
								if (attendanceSyncCount <= 0 && reportSyncCount > 0)
									syncGuardData();
								// only a record still open (not punched out) is the current duty
								if (punchOutTime.equals(""))
									SharePrefs.savesharePrefStringValue(
											"attendanceid_cloud", cloudAttendanceId);
								Log.d("AttendanceIdCloud:", cloudAttendanceId);

							} else if (value.equalsIgnoreCase("false")) {
								HelperManager.showCustomToast(
										"Error while inserting Attendance",
										WelcomePage.this);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						prd.dismiss();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				// Posting parameters
				Map<String, String> params = new HashMap<String, String>();
				params.put("urn", URN);
				params.put("password", password);
				params.put("siteId", siteId);
				params.put("attendanceId", attend_it_cloud);
				params.put("punchInTime", punchInTime);
				params.put("punchOutTime", punchOutTime);
				params.put("inLocation", inlocation);
				params.put("outLocation", outlocation);
				return params;
			}

		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq, "string_req");
	}

	/*
	 * Alert asking the user to sync offline data.
	 */
	private void showDialogForSync() {
		// Informational only: OK closes the prompt, and the upload itself must be started from the
		// sync button.
		AlertDialog.Builder dialogBuilder = null;

		dialogBuilder = new AlertDialog.Builder(this)
				.setIcon(getResources().getDrawable(R.drawable.cisb_logo))
				.setTitle("Alert").setMessage("Please Sync Offline Messages")
				.setCancelable(true);
		dialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();

							}
						});

		dialogBuilder.show();
	}

	/**
	 * Shown when the site report tile is tapped online while rows wait for sync.
	 */
	private void showDialogForSyncBefore() {
		AlertDialog.Builder dialogBuilder = null;
		dialogBuilder = new AlertDialog.Builder(this)
				.setIcon(getResources().getDrawable(R.drawable.cisb_logo))
				.setTitle("Alert")
				.setMessage("Please Sync Data First before then add report")
				.setCancelable(true);
		dialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		dialogBuilder.show();
	}

	/**
	 * Shown when punch-out is tapped before isreportsend is true.
	 */
	private void showDialogforPunchout() {
		AlertDialog.Builder dialogBuilder = null;
		dialogBuilder = new AlertDialog.Builder(this)
				.setIcon(R.mipmap.ic_launcher).setTitle("Alert")
				.setMessage("Please Add Duty Report First").setCancelable(true);
		dialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();

							}
						});

		dialogBuilder.show();
	}

	/**
	 * Sends every offline report row. Columns 0 to 10 map in order to insertSiteDetails: local id,
	 * URN, password, site, images 3 and 4, remark, images 1 and 2, date and attendance id.
	 */
	private void syncGuardData() {
		// Inserting Guard Data online
		Cursor c = db.getGuardResponseDetailsOffline();
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {
			Log.d(TAG, "called " + c.getString(0));

			insertSiteDetails(c.getString(0), c.getString(1),
					c.getString(2), c.getString(3),
					c.getString(4), c.getString(5), c.getString(6),
					c.getString(7), c.getString(8), c.getString(9), c.getString(10));
			c.moveToNext();
		}
	}

	/**
	 * Uploads one report with sync=offline. On success the local row is deleted and the counts are
	 * refreshed; the returned srno is only logged.
	 */
	private void insertSiteDetails(final String id,  final String URN, final String pwd,
			final String siteId,  final String imagepath3,
			final String imagepath4,final String finalRemark,
			final String imagepath1,final String imagepath2,
			final String currentDateandTime,final String attendanceId) {
		String url = API_LOCATION
				+ getResources().getString(
						R.string.insertSiteDetails);
		Log.d(TAG, "attendance_id: "+attendanceId);
		Log.d(TAG, "datetime: "+currentDateandTime);
		Log.d(TAG, "siteId1: "+siteId);
		Log.d(TAG, "remark: "+finalRemark);
		Log.d(TAG, "urn: "+URN);
		Log.d(TAG, "img3: "+imagepath3);
		Log.d(TAG, "img4: "+imagepath4);
		Log.d(TAG, "img1: "+imagepath1);
		Log.d(TAG, "img2: "+imagepath2);

		final ProgressDialog prd = new ProgressDialog(this);
		prd.setMessage("Loading...");
		prd.show();
		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						prd.dismiss();
						Log.d(TAG, "insertSiteDetails " + id);
						Log.d(TAG, "insertSiteDetails  response" + response);
						try {
							JSONObject jObj = new JSONObject(response);
							JSONArray result = jObj.getJSONArray("result");
							JSONArray siteDetails = jObj.getJSONArray("siteDetails");
							JSONObject jobjresult = result.getJSONObject(0);
							String value = jobjresult.getString("success");
							if (value.equalsIgnoreCase("true")) {
								JSONObject siteDetailsJObj = siteDetails.getJSONObject(0);
								String srno = siteDetailsJObj.getString("srno");
								Log.d("BatchId", srno);
								// remove the synced report from the local table
								db.deleteGuardResponseDetails(Integer.valueOf(id));
								getSyncDetails();
							} else if (value.equalsIgnoreCase("false")) {
								HelperManager.showCustomError(
										"Error in uploading Reports",
										getApplicationContext());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						prd.dismiss();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				// Posting parameters
				Map<String, String> params = new HashMap<String, String>();
				params.put("urn", URN);
				params.put("password", pwd);
				params.put("siteId", siteId);
				params.put("image1", imagepath1);
				params.put("image2", imagepath2);
				params.put("image3", imagepath3);
				params.put("image4", imagepath4);
				params.put("remark", finalRemark);
				params.put("sync", "offline");
				params.put("dateOfEntry", currentDateandTime);
				params.put("attendance_id", attendanceId);
				return params;
			}

		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq, "string_req");
	}

	/**
	 * Posts one image with its number and batch id. A false result shows an error toast; a true
	 * result does nothing further.
	 */
	public void uploadOfflineImages(final String image,
			final String imageno, final String srno) {
		String url = API_LOCATION
				+ getResources().getString(
						R.string.saveImage);
		final ProgressDialog prd = new ProgressDialog(this);
		prd.setMessage("Loading...");
		prd.show();
		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						prd.dismiss();
						Log.d(TAG, "uploadOfflineImages " + imageno);
						try {
							JSONObject jObj = new JSONObject(response);
							JSONArray result = jObj.getJSONArray("result");
							JSONObject jobjresult = result.getJSONObject(0);
							String value = jobjresult.getString("success");
							if (value.equalsIgnoreCase("true")) {

							} else if (value.equalsIgnoreCase("false")) {
								HelperManager.showCustomToast(
										"Error", getApplicationContext());
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						prd.dismiss();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				// Posting parameters
				Map<String, String> params = new HashMap<String, String>();
				params.put("image", image);
				params.put("imageNo", imageno);
				params.put("batchId", srno);
				return params;
			}

		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq, "string_req");
	}

	/**
	 * Rebuilds state that may have changed while the screen was away: sync counts, a new location
	 * (asking to enable location if none is available), disabled finished breaks, and the punch
	 * buttons from the punchin preference.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getSyncDetails();
		ComponentName serviceName = new ComponentName(this, MyService.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			System.out.println(Build.VERSION.SDK_INT);
			String mPackageName = getApplicationContext().getPackageName();
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			boolean mResult = pm.isIgnoringBatteryOptimizations(mPackageName); 
		}

		gpsTracker = new GpsTracker(WelcomePage.this);

		if (gpsTracker.canGetLocation()) {
			lat = gpsTracker.getLatitude();
			log = gpsTracker.getLongitude();

			System.out.println("lat : " + lat);

		} else {
			HelperManager.showCustomNetwork("Please turn on location",
					getApplicationContext());
			// The settings check can show the system dialog to turn location on; on success it
			// reads a new location.
			displayLocationSettingsRequest(WelcomePage.this);

		}

		// Same flag checks as in onCreate, so a break finished while the screen was away shows
		// disabled.
		if (SharePrefs.getSharePrefStringValue("bio1")
				.equalsIgnoreCase("false")) {
			bioBreak1Layout.setEnabled(false);
			GradientDrawable bio1 = (GradientDrawable) bioBreak1Layout
					.getBackground();
			bio1.setColor(Color.parseColor("#efefef"));
		}

		if (SharePrefs.getSharePrefStringValue("bio2")
				.equalsIgnoreCase("false")) {
			bioBreak2Layout.setEnabled(false);
			GradientDrawable bio2 = (GradientDrawable) bioBreak2Layout
					.getBackground();
			bio2.setColor(Color.parseColor("#efefef"));
		}

		if (SharePrefs.getSharePrefStringValue("bio3")
				.equalsIgnoreCase("false")) {
			bioBreak3Layout.setEnabled(false);
			GradientDrawable bio3 = (GradientDrawable) bioBreak3Layout
					.getBackground();
			bio3.setColor(Color.parseColor("#efefef"));
		}

		if (SharePrefs.getSharePrefStringValue("meal").equalsIgnoreCase(
				"false")) {
			mealBreakLayout.setEnabled(false);
			GradientDrawable meal = (GradientDrawable) mealBreakLayout
					.getBackground();
			meal.setColor(Color.parseColor("#efefef"));
		}

		// The saved punchintime replaces the caption. It no longer reads "Punch In", so the tile
		// checks treat the user as punched in after a restart.
		if (SharePrefs.getSharePrefStringValue("punchin").equalsIgnoreCase(
				"true")) {
			punchOut.setEnabled(true);
			punchInTimeTxt.setText(SharePrefs
					.getSharePrefStringValue("punchintime"));
		}

		// An empty punchin value, which every punch-out writes, re-enables punch-in and disables
		// punch-out.
		if (SharePrefs.getSharePrefStringValue("punchin").equalsIgnoreCase("")) {
			punchOut.setEnabled(false);
			punchIn.setEnabled(true);
		}
		Log.i("TEST", "onResume!");
	}

	/**
	 * Confirms and starts a break. Yes records the start (online through InsertUpdateBioBreak,
	 * offline as a local START row), sets the break's flag to "true", colours the tile as running,
	 * and starts runnable with StartTime set to now. No only makes all four tiles clickable again.
	 */
	public void getConfirmationDialog(final TextView statusText,
			final Runnable runnable, final String breakType,
			final LinearLayout breakLayout, final TextView breakText,
			final ImageView breakImg) {

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Yes button clicked

					if (HelperManager.isConnectedToInternet(WelcomePage.this)) {
						new InsertUpdateBioBreak(mContext) {

							@Override
							public void performDbOpration(
									JSONObject jsonContinue) {

								try {
									String value = ((JSONArray) jsonContinue.get("result_text")).getJSONObject(0)
											.get("success_message")
											.toString();


									// The server's trackingId is saved as breakid_cloud, and the
									// flag is set, before the success field is read. A "true"
									// success also broadcasts 1 to signal a running break.
									SharePrefs.savesharePrefStringValue(
											"breakid_cloud",
											jsonContinue.get("trackingId").toString());
									
									saveentry(breakType);
									Log.d(TAG, breakType + " start online called");
									
									if (((JSONArray) jsonContinue.get("result"))
											.getJSONObject(0).get("success").toString().trim()
											.equalsIgnoreCase("true")) {
										
										HelperManager.showCustomToast(breakType + " started.",
												getApplicationContext());
										sendLocalBioBreakBroadcast(1);
									}
									
									else
									{
										HelperManager.showCustomError("Error while inserting details." , getApplicationContext());
									}
									
									
								}
								catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}.execute(userId, pwd, breakType, "", "", siteId,
								"",String.valueOf(lat) + ","
										+ String.valueOf(log), "");
					} else {
						// call insertGuardBreakDetails
						long svalue = db.insertGuardBreaksDetails(
								userId,
								breakType,
								SharePrefs.getSharePrefStringValue("breakid_cloud"),
								String.valueOf(lat) + ","
										+ String.valueOf(log),
								"", "START",
								SharePrefs
										.getSharePrefStringValue("punchin_siteid"));
						// Offline, the local row id is kept as breakid_local and breakid_cloud is
						// cleared, so the stop branch later updates that local row. The toast
						// shows the row id.
						Log.d(TAG, breakType + " start offline called");
						SharePrefs.savesharePrefStringValue("breakid_local",
								String.valueOf(svalue));
						SharePrefs
								.savesharePrefStringValue("breakid_cloud", "");
						
						HelperManager.showCustomToast("Localid " + svalue, context);
						saveentry(breakType);
					}

					// The running colour marks the tile until the stop branch greys it.
					GradientDrawable breakDrawable = (GradientDrawable) breakLayout.getBackground();
					breakDrawable.setColor(Color.parseColor("#fdcc06"));
					
					System.out.println("breakType : " + breakType);

					if(breakType.equalsIgnoreCase("Meal Break"))
					{
						breakImg.setBackgroundResource(R.drawable.icon_meal_w);	
					}else
					{
						breakImg.setBackgroundResource(R.drawable.icon_bio_w);
					}
					
					breakText.setTextColor(Color.parseColor("#000000"));
					
					// uptimeMillis does not advance during deep sleep, so the shown duration can
					// fall behind wall-clock time if the device sleeps during a break.
					StartTime = SystemClock.uptimeMillis();
					handler.postDelayed(runnable, 0);
					statusText.setText("STOP");
					statusText.setTextColor(Color.parseColor("#000000"));

					break;
				case DialogInterface.BUTTON_NEGATIVE:
					// No button clicked

					bioBreak1Layout.setClickable(true);
					bioBreak2Layout.setClickable(true);
					bioBreak3Layout.setClickable(true);
					mealBreakLayout.setClickable(true);

					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage("Are you sure you want to take " + breakType + " ?")
				.setPositiveButton("Yes", dialogClickListener)
				.setNegativeButton("No", dialogClickListener).show();
	}

	/**
	 * Sets a break's preference flag to "true" to mark it as running; a break type matching none
	 * of the four names changes nothing.
	 */
	private void saveentry(String breakType) {
		if (breakType.equalsIgnoreCase("Bio Break-1")) {
			SharePrefs.savesharePrefStringValue("bio1",
					"true");
		} else if (breakType
				.equalsIgnoreCase("Bio Break-2")) {
			SharePrefs.savesharePrefStringValue("bio2",
					"true");
		} else if (breakType
				.equalsIgnoreCase("Bio Break-3")) {
			SharePrefs.savesharePrefStringValue("bio3",
					"true");
		} else if (breakType
				.equalsIgnoreCase("Meal Break")) {
			SharePrefs.savesharePrefStringValue("meal",
					"true");
		}

	}

	/**
	 * Converts a "yyyy-MM-dd HH:mm:ss" timestamp to "hh:mm a"; a time part of 14:05:00 gives
	 * "02:05 PM". On success it also puts the buttons in the punched-in state. A parse failure is
	 * printed, "" is returned, and the buttons are untouched.
	 */
	public String getTime(String siteDate) {
		String strTime = "";
		SimpleDateFormat inputFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = inputFormat.parse(siteDate);

			SimpleDateFormat df2 = new SimpleDateFormat("hh:mm a");

			strTime = df2.format(date);

			punchIn.setEnabled(false);
			punchOut.setEnabled(true);
		} catch (ParseException e) {
			e.printStackTrace();

		}

		return strTime;
	}

	/**
	 * Ticks once a second for bio break 1. Elapsed time is uptimeMillis minus StartTime; then
	 * Seconds = elapsed / 1000, Minutes = Seconds / 60 and Seconds %= 60. Example: 601250 ms gives
	 * 601 s, so 10 minutes and 1 second, and the time-up toast, notification and 0 broadcast fire
	 * in that tick.
	 */
	public Runnable runnable1 = new Runnable() {
		@Override
		public void run() {
			// The resets make each tick depend only on StartTime, so TimeBuff is always 0 when
			// UpdateTime is computed.
			TimeBuff = 0;
			UpdateTime = 0;
			Seconds = 0;
			Minutes = 0;

			MillisecondTime = SystemClock.uptimeMillis() - StartTime;
			UpdateTime = TimeBuff + MillisecondTime;
			Seconds = (int) (UpdateTime / 1000);
			Minutes = Seconds / 60;

			Seconds = Seconds % 60;
			MilliSeconds = (int) (UpdateTime % 1000);

				bb1Txt.setText("" + Minutes + ":"
						+ String.format("%02d", Seconds));

				// The alert fires on the tick whose elapsed time falls between 601000 and 601999
				// ms. A tick that lands outside that second would not trigger it.
				if (Minutes == 10 && Seconds == 1) {

					HelperManager.showCustomToast("You BioBreak Time is up",WelcomePage.this);

					new NotificationHelper(getApplicationContext())
							.createNotification("ALERT",
									"You BioBreak 1 Time is up");

					sendLocalBioBreakBroadcast(0);

				}

				// Reposting itself keeps the loop running until the stop branch calls
				// removeCallbacks. Punch-out is disabled on every tick, so it stays off for the
				// whole break.
				handler.postDelayed(this, 1000);
				punchOut.setEnabled(false);
		}
	};

	/**
	 * Same clock for bio break 2, writing to bb2Txt and naming break 2 in the notification.
	 */
	public Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			TimeBuff = 0;
			UpdateTime = 0;
			Seconds = 0;
			Minutes = 0;

			MillisecondTime = SystemClock.uptimeMillis() - StartTime;
			UpdateTime = TimeBuff + MillisecondTime;
			Seconds = (int) (UpdateTime / 1000);
			Minutes = Seconds / 60;

			Seconds = Seconds % 60;
			MilliSeconds = (int) (UpdateTime % 1000);

				bb2Txt.setText("" + Minutes + ":"
						+ String.format("%02d", Seconds));

				if (Minutes == 10 && Seconds == 1) {

					HelperManager.showCustomToast("You BioBreak Time is up",WelcomePage.this);

					new NotificationHelper(getApplicationContext())
							.createNotification("ALERT",
									"You BioBreak 2 Time is up");

					sendLocalBioBreakBroadcast(0);

				}

				handler.postDelayed(this, 1000);
				punchOut.setEnabled(false);

		}
	};

	/**
	 * Same clock for bio break 3, writing to bb3Txt and naming break 3 in the notification.
	 */
	public Runnable runnable3 = new Runnable() {
		@Override
		public void run() {
			TimeBuff = 0;
			UpdateTime = 0;
			Seconds = 0;
			Minutes = 0;

			MillisecondTime = SystemClock.uptimeMillis() - StartTime;
			UpdateTime = TimeBuff + MillisecondTime;
			Seconds = (int) (UpdateTime / 1000);
			Minutes = Seconds / 60;

			Seconds = Seconds % 60;
			MilliSeconds = (int) (UpdateTime % 1000);


				bb3Txt.setText("" + Minutes + ":"
						+ String.format("%02d", Seconds));

				if (Minutes == 10 && Seconds == 1) {

					HelperManager.showCustomToast("You BioBreak Time is up", WelcomePage.this);

					new NotificationHelper(getApplicationContext())
							.createNotification("ALERT",
									"You BioBreak 3 Time is up");

					sendLocalBioBreakBroadcast(0);

				}
				handler.postDelayed(this, 1000);
				punchOut.setEnabled(false);

		}
	};

	/**
	 * Meal break clock: it writes to mbTxt and alerts when Minutes is 20 and Seconds is 1, that is
	 * at 1201 s, with a toast and notification but no broadcast.
	 */
	public Runnable runnable4 = new Runnable() {
		@Override
		public void run() {
			TimeBuff = 0;
			UpdateTime = 0;
			Seconds = 0;
			Minutes = 0;

			MillisecondTime = SystemClock.uptimeMillis() - StartTime;
			UpdateTime = TimeBuff + MillisecondTime;
			Seconds = (int) (UpdateTime / 1000);
			Minutes = Seconds / 60;

			Seconds = Seconds % 60;
			MilliSeconds = (int) (UpdateTime % 1000);

				mbTxt.setText("" + Minutes + ":"
						+ String.format("%02d", Seconds));

				if (Minutes == 20 && Seconds == 1) {

					HelperManager.showCustomToast("You Meal Break Time is up", WelcomePage.this);

					new NotificationHelper(getApplicationContext())
							.createNotification("ALERT",
									"You Meal Break Time is up");
				}

				handler.postDelayed(this, 1000);
				punchOut.setEnabled(false);

		}
	};

	/**
	 * True when either the GPS or the network location provider is on; the result is also stored
	 * in gpsEnable for the tile handlers.
	 */
	public boolean isgpsenable() {

		gpsEnable = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		return gpsEnable;

	}

	/**
	 * Stops the location service that processPunchIn starts at this SDK level, and stops MyService
	 * in both branches.
	 */
	public void stopbackService() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Intent serviceIntent = new Intent(WelcomePage.this, LocationForegroundService.class);
			serviceIntent.setAction("ACTION_STOPFOREGROUND_ACTION");
			stopService(serviceIntent);
			stopService(new Intent(getApplicationContext(), MyService.class));

		}else{
			Intent serviceIntent = new Intent(WelcomePage.this, LocationBackService.class);
			stopService(serviceIntent);
			stopService(new Intent(getApplicationContext(), MyService.class));
		}
	}

	/**
	 * Checks the device's location settings against a high-accuracy request through the Play
	 * services settings API.
	 */
	private void displayLocationSettingsRequest(Context context) {
		GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
				.addApi(LocationServices.API).build();
		googleApiClient.connect();

		// The request asks for updates every 10000 ms and accepts them as often as every 5000 ms.
		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(10000);
		locationRequest.setFastestInterval(5000);
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
				.addLocationRequest(locationRequest);

		builder.setAlwaysShow(true);

		PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
				.checkLocationSettings(googleApiClient, builder.build());
		result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

			@Override
			public void onResult(LocationSettingsResult result) {
				final Status status = result.getStatus();
				// SUCCESS reads a new location, RESOLUTION_REQUIRED shows the system dialog with
				// request code 1, and SETTINGS_CHANGE_UNAVAILABLE only logs.
				switch (status.getStatusCode()) {
				case LocationSettingsStatusCodes.SUCCESS:
					Log.i(TAG, "All location settings are satisfied.");

					gpsTracker = new GpsTracker(WelcomePage.this);

					if (gpsTracker.canGetLocation()) {
						lat = gpsTracker.getLatitude();
						log = gpsTracker.getLongitude();

						System.out.println("lat : " + lat);

					} else {
						HelperManager.showCustomNetwork(
								"Please turn on location", WelcomePage.this);
					}
					break;
				case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
					Log.i(TAG,
							"Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
					try {
						// Show the dialog by calling startResolutionForResult().
						status.startResolutionForResult(WelcomePage.this, 1);
					} catch (IntentSender.SendIntentException e) {
						Log.i(TAG, "PendingIntent unable to execute request.");
					}
					break;
				case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
					Log.i(TAG,
							"Location settings are inadequate, and cannot be fixed here. Dialog not created.");
					break;
				}
			}
		});
	}

	/**
	 * Sends a local broadcast with action CUSTOM_BIOBREAK and an int DATA extra: 1 when a break
	 * starts online, 0 when one ends online or a bio-break timer reaches its limit.
	 */
	public void sendLocalBioBreakBroadcast(int isBioBreakActive) {
		LocalBroadcastManager broadcastManager = LocalBroadcastManager
				.getInstance(context);
		Intent intent = new Intent("CUSTOM_BIOBREAK");
		intent.putExtra("DATA", isBioBreakActive);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Scans running services for one whose class name equals the given class. From Android O,
	 * getRunningServices returns only the caller's own services.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}



	/**
	 * The update listener is removed when the activity stops and again when it is destroyed.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		removeInstallStateUpdateListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeInstallStateUpdateListener();
	}


}
