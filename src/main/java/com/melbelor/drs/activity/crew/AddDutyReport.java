/*
 * An Android screen where a crew member attaches up to four camera photos and a free-text remark
 * to a duty report. Tapping an image slot launches the camera with a temporary file as its output.
 * onActivityResult then reads that file, rotates it by its EXIF orientation and shows a preview.
 * It also stores a shrunken, timestamped JPEG as Base64 in the field for that slot. Submit picks
 * an attendance id from shared preferences, requires at least one photo or a remark, and then
 * either POSTs the report with Volley or writes it to the local database when offline.
 */
package com.melbelor.drs.activity.crew;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.melbelor.drs.AppController;
import com.melbelor.drs.R;
import com.melbelor.drs.activity.GpsTracker;
import com.melbelor.drs.helper.DatabaseHelper;
import com.melbelor.drs.helper.HelperManager;
import com.melbelor.drs.helper.ImageHelper;
import com.melbelor.drs.helper.SharePrefs;
import com.melbelor.drs.helper.serverInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDutyReport extends AppCompatActivity implements View.OnClickListener {

	private static final String TAG = "AddDutyReport";
	private TextView tvErrorMessage;
	private LinearLayout llMain;
	/**
	 * EXIF orientation of the most recent capture; if reading EXIF fails it keeps the value from
	 * the previous photo.
	 */
	private int orientation;
	private ImageView iv1, iv2, iv3, iv4;
	private Button cbSubmit, cbCancel;
	private EditText etOtherFeedback;
	/**
	 * Read once in onCreate when GPS is available, otherwise left at 0.0; these coordinates are
	 * stamped onto every stored photo.
	 */
	double lat = 0.0, log = 0.0;
	private File imageFile = null;
	DatabaseHelper db;
	private String siteid, remarks;
	/**
	 * Base64 JPEG for each slot; an empty string means no photo, which Validate relies on.
	 */
	private String img1 = "", img2 = "", img3 = "", img4 = "";
	/**
	 * File the camera writes into; set by callCamera and restored in onCreate after the activity
	 * is recreated.
	 */
	private File tempPhoto = null;
	/**
	 * FileProvider URI handed to the camera as EXTRA_OUTPUT for tempPhoto.
	 */
	private Uri mImageUri = null;
	public GpsTracker gpsTracker;

	/**
	 * Binds the layout views and routes the four image slots and both buttons to this activity's
	 * onClick.
	 */
	private void findViews() {
		llMain = findViewById(R.id.llMain);
		tvErrorMessage = findViewById(R.id.tvErrorMessage);
		iv1 = findViewById(R.id.iv1);
		iv2 = findViewById(R.id.iv2);
		iv3 = findViewById(R.id.iv3);
		iv4 = findViewById(R.id.iv4);
		etOtherFeedback = findViewById(R.id.etOtherFeedback);
		cbSubmit = findViewById(R.id.cbSubmit);
		cbCancel = findViewById(R.id.cbCancel);
		cbSubmit.setOnClickListener(this);
		cbCancel.setOnClickListener(this);


		iv1.setOnClickListener(this);
		iv2.setOnClickListener(this);
		iv3.setOnClickListener(this);
		iv4.setOnClickListener(this);

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

	}

	@Override
	public void onClick(View view) {
		// Each slot passes its own number as the request code, so onActivityResult knows which
		// preview and field to fill.
		if (view.getId() == R.id.iv1) {

			callCamera(1);
		} else if (view.getId() == R.id.iv2) {

			callCamera(2);
		} else if (view.getId() == R.id.iv3) {

			callCamera(3);
		} else if (view.getId() == R.id.iv4) {

			callCamera(4);
		} else if (view.getId() == R.id.cbSubmit) {
			// The cloud attendance id is preferred; the local one is used only when the cloud
			// value is an empty string.
			String attendanceId;
			if (!SharePrefs.getSharePrefStringValue("attendanceid_cloud")
					.equalsIgnoreCase("")) {
				attendanceId = SharePrefs
						.getSharePrefStringValue("attendanceid_cloud");
			} else {
				attendanceId = SharePrefs
						.getSharePrefStringValue("attendanceid_local");
			}
			// Validate also refreshes the remarks field, which is then passed to whichever save
			// path runs.
			if (Validate()) {

				// With a connection the report goes to the server, otherwise it is written to the
				// local database, with sync set to "online" or "offline" to match.
				if (HelperManager.isConnectedToInternet(this)) {
					saveReport(remarks, img1, img2, img3, img4, "", "online",
							attendanceId);
				} else {

					saveReportOffline(remarks, img1, img2, img3, img4, "",
							"offline", attendanceId);
				}
			} else {
				HelperManager.showCustomError("Enter valid Data", this);
			}
		} else if (view.getId() == R.id.cbCancel) {
			onBackPressed();
		}
	}


	// ----------------------------------------------------------------------------
	/*
	 * A function that validates the fields used for data entry
	 */

	private boolean Validate() {
		// Returns false only when all four images and the remark are empty; for example, one photo
		// with no remark passes.
		remarks = etOtherFeedback.getText().toString();

		if (remarks.equals(null)) {
			remarks = "";
		}

		return !(img1.equals("") && img2.equals("") && img3.equals("") && img4.equals("") && remarks.equals(""));
	}

	// ----------------------------------------------------------------------------
	/*
	 * When the camera intent is started the image is captured and saved in
	 * a temporary file. When the user clicks 'ok', control will come to this
	 * method and we will read the image, rotate and scale it for the preview,
	 * then resize and timestamp it and store it as a Base64 encoded JPEG.
	 */


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled capture leaves the slot's image and preview unchanged.
		if (resultCode == RESULT_OK) {

			ContentResolver cr = getApplicationContext().getContentResolver();
			Bitmap bitmap = null;
			try {
				// Failure while reading EXIF is only logged, so decoding still goes ahead with the
				// old orientation.
				cr.notifyChange(mImageUri, null);
				imageFile = new File(tempPhoto.getAbsolutePath());
				ExifInterface ei = new ExifInterface(tempPhoto.getAbsolutePath());
				orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				Log.d(TAG, "onActivityResult:orientation " + orientation);
			} catch (Exception e) {
				e.printStackTrace();

			}

			try {
				// Decodes straight from the temporary file rather than from the FileProvider URI.
				bitmap = MediaStore.Images.Media.getBitmap(cr,
						Uri.fromFile(tempPhoto));
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bitmap == null) return; // no photo could be read

			System.out.println("tempphoto is : " + tempPhoto.getName());

			// Rotates by the EXIF orientation first; bitmap1, scaled with orientation 0, is the
			// on-screen preview.
			bitmap = ImageHelper.scaleImage(bitmap, orientation);


			Bitmap bitmap1 = ImageHelper.scaleImage(bitmap, 0);

			// The stored copy is resized by a factor of 4 and timestamped with lat and log, so it
			// differs from the preview.
			bitmap = HelperManager.resizeBitmap(bitmap, 4);

			bitmap = HelperManager.timestampItAndSave(bitmap,
					this, lat,log);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			System.out.println("bitmp is " + bitmap.toString());

			// The JPEG is compressed at quality 70 and then Base64-encoded with NO_PADDING.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
			byte[] imageBytes = baos.toByteArray();

			// The request code picks the slot; a code outside 1 to 4 encodes the image but stores
			// it nowhere.
			switch (requestCode) {

				case 1:
					iv1.setImageBitmap(bitmap1);
					img1 = Base64.encodeToString(imageBytes, Base64.NO_PADDING);
					break;
				case 2:
					iv2.setImageBitmap(bitmap1);
					img2 = Base64.encodeToString(imageBytes, Base64.NO_PADDING);
					break;
				case 3:
					iv3.setImageBitmap(bitmap1);
					img3 = Base64.encodeToString(imageBytes, Base64.NO_PADDING);
					break;
				case 4:
					iv4.setImageBitmap(bitmap1);
					img4 = Base64.encodeToString(imageBytes, Base64.NO_PADDING);
					break;

			}
			Log.d(TAG, "onActivityResult: " + img1);


		}

	}

	// ----------------------------------------------------------------------------
	/*
	 * The onCreate method of the activity
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_duty_report);
		// Views must be bound before getHeaderFooterData and the click handlers can use them.
		findViews();
		// the photo file the camera was writing when this screen was recreated
		if (savedInstanceState != null && savedInstanceState.getString("tempPhoto") != null)
			tempPhoto = new File(savedInstanceState.getString("tempPhoto"));


		getHeaderFooterData();

		db = new DatabaseHelper(this);

		gpsTracker = new GpsTracker(this);

		// Location is read only once here, so photos taken later carry the position from when the
		// screen opened.
		if (gpsTracker.canGetLocation()) {

			lat = gpsTracker.getLatitude();

			log = gpsTracker.getLongitude();
			Log.d(TAG, "latlocation=" + lat);
			Log.d(TAG, "longlocation=" + log);
		}
	}

	/**
	 * Fills the header with the stored name and role, today's date, and the logout,
	 * change-password and website links.
	 */
	private void getHeaderFooterData() {


		((TextView) findViewById(R.id.loginUserName)).setText(SharePrefs
				.getSharePrefStringValue("fullName"));
		((TextView) findViewById(R.id.userRole)).setText(SharePrefs
				.getSharePrefStringValue("role"));

		// Pattern gives an abbreviated weekday, two-digit day, full month name and four-digit
		// year.
		SimpleDateFormat df = new SimpleDateFormat("E dd MMMM yyyy");
		((TextView) findViewById(R.id.curDate)).setText(df.format(new Date()));

		((TextView) findViewById(R.id.logout))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						HelperManager.Logout(AddDutyReport.this);
					}
				});
		((TextView) findViewById(R.id.changePwd))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						HelperManager.resetPassword(AddDutyReport.this);

					}
				});

		((TextView) findViewById(R.id.tvVersion)).setText("Ver - 3.0.4");
		((TextView) findViewById(R.id.tvAnikWebsite))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						serverInterface
								.openAnikWebsite(AddDutyReport.this);
					}
				});
	}



	public void saveReport(final String remarks, final String img1,
						   final String img2, final String img3, final String img4,
						   final String from_date, final String sync, final String attendance_id) {
		// Submit stays disabled while the request is in flight, to prevent duplicate reports; it
		// is re-enabled only on a network error or a "false" status.
		cbSubmit.setEnabled(false);
		String tag_string_req = "string_req";

		String url = serverInterface.DOMAIN_NAME + getResources().getString(R.string.insertSiteDetails);
		final ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading...");
		pDialog.show();

		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						pDialog.dismiss();

						Log.d(TAG, "onResponse: "+response.trim());
						try {
							// Expects a JSON object with "result" and "result_text" arrays and
							// reads the "success" flag from the first element of result.
							JSONObject object = new JSONObject(response.trim());
							JSONArray resultArray = object
									.getJSONArray("result");
							JSONArray resultTextArray = object
									.getJSONArray("result_text");
							String status = resultArray.getJSONObject(0).getString(
									"success");

							// The report is marked as sent as soon as the response parses, before
							// the status is checked.
							SharePrefs.savesharePrefBooleanValue("isreportsend",
									true);

							Log.d(TAG, "Online Report Count:" + status);

							// Only "true" and "false" are handled: success closes the screen,
							// failure shows the server message inline and as an error.
							if (status.equalsIgnoreCase("true")) {

								HelperManager.showCustomToast("Success",
										AddDutyReport.this);
								onBackPressed();
							} else if (status.equalsIgnoreCase("false")) {

								String errorMessage = resultTextArray
										.getJSONObject(0).getString(
												"success_message");
								HelperManager.showCustomError(errorMessage,
										AddDutyReport.this);
								tvErrorMessage.setVisibility(View.VISIBLE);
								tvErrorMessage.setText(errorMessage);
								cbSubmit.setEnabled(true);
								// A failure message equal to the inactive-user string also logs
								// the user out.
								if (errorMessage.equals(getString(R.string.user_inactive_msg))) {
									HelperManager.Logout(AddDutyReport.this);
								}
							}

						} catch (JSONException e) {

							e.printStackTrace();
						}
						Log.d(TAG, response.toString());

					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d(TAG, "Error: " + error.getMessage());
				pDialog.dismiss();
				// allow the user to retry after a failed request
				cbSubmit.setEnabled(true);

			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Credentials and the punch-in site id come from shared preferences, and
				// dateOfEntry is always sent empty.
				Map<String, String> params = new HashMap<String, String>();
				params.put("urn",
						SharePrefs.getSharePrefStringValue("userid"));
				params.put("password",
						SharePrefs.getSharePrefStringValue("password"));
				params.put("image1", img1);
				params.put("image2", img2);
				params.put("image3", img3);
				params.put("image4", img4);
				params.put("remark", remarks);
				params.put("sync", sync);
				params.put("attendance_id", attendance_id);
				params.put("siteId", SharePrefs
						.getSharePrefStringValue("punchin_siteid"));
				params.put("dateOfEntry",
						"");

				return params;
			}
		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

	}
	
	/**
	 * Offline counterpart of saveReport; it writes one row through DatabaseHelper instead of
	 * making a network call.
	 */
	private void saveReportOffline(final String remarks, final String img1,
			final String img2, final String img3, final String img4,
			final String from_date, final String sync, String attendance_id) {
		cbSubmit.setEnabled(false);
		

		HelperManager.showCustomToast("Saving Data Offline", this);

		// Arguments follow insertGuardResponseDetails' own order (site id, img3, img4, remarks,
		// img1, img2, timestamp, attendance id), not slot order.
		long successid = db.insertGuardResponseDetails(SharePrefs
				.getSharePrefStringValue("userid"), SharePrefs
				.getSharePrefStringValue("password"), SharePrefs
				.getSharePrefStringValue("punchin_siteid"), img3, img4, remarks,
				img1, img2, HelperManager.dateFormatToSaveData(),
				attendance_id);
		
		// The sent flag is set before the insert result is checked, so it is true even when the
		// insert fails.
		SharePrefs.savesharePrefBooleanValue("isreportsend", true);
		// A positive row id counts as success; submit then stays disabled and the screen stays
		// open.
		if (successid > 0) {
			Log.d(TAG, "successid :" + successid);
			HelperManager.showCustomToast(
					"Data Saves in background:", AddDutyReport.this);

		} else {
			cbSubmit.setEnabled(true);
			HelperManager.showCustomError("Error", AddDutyReport.this);

		}

	}



	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the temporary photo path so that onActivityResult can still read the capture if
		// the activity was destroyed while the camera was open.
		if (tempPhoto != null)
			outState.putString("tempPhoto", tempPhoto.getAbsolutePath());
	}

	/**
	 * The key becomes the request code that onActivityResult switches on.
	 */
	private void callCamera(int key) {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		try {

			// If the temporary file cannot be created, the method returns without launching the
			// camera and without any message.
			tempPhoto = ImageHelper.createTemporaryFile("profile", ".png",
					this, "yes");

		} catch (Exception e) {
			return;
		}

		// The authority is the package name plus ".provider", which must match the FileProvider
		// the app declares.
		mImageUri = FileProvider.getUriForFile(this,
				getApplicationContext().getPackageName() + ".provider",
				tempPhoto);


		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);

		startActivityForResult(intent, key);
	}

}
