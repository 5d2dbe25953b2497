/*
 * Records a site visit: the user picks an assigned site from a spinner, takes up to four photos,
 * types remarks and submits. onCreate reads the GPS position once and fetches the site list from
 * the server at most once per day, tracked by the "syncdate" preference; on later launches the
 * same day it builds the spinner from the local database. callCamera and onActivityResult pass
 * each photo through a temp file, then rotate, scale, stamp and Base64-encode it into one of img1
 * to img4, chosen by request code. On submit the entry is posted with Volley when online, or
 * stored in the local database when offline.
 */
package com.melbelor.drs.activity.fo;

import android.app.Activity;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melbelor.drs.AppController;
import com.melbelor.drs.R;
import com.melbelor.drs.activity.GpsTracker;
import com.melbelor.drs.helper.DatabaseHelper;
import com.melbelor.drs.helper.HelperManager;
import com.melbelor.drs.helper.ImageHelper;
import com.melbelor.drs.helper.SharePrefs;
import com.melbelor.drs.helper.serverInterface;
import com.melbelor.drs.model.PostAssigned_Model;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FO_AddSiteDetailsActivity extends Activity implements View.OnClickListener{

	private LinearLayout llMain;
	private Spinner spSelectSite;
	private EditText etOtherFeedback;
	private Button cbSubmit,cbCancel;

	/**
	 * Spinner labels. Index 0 is the "Select Site" placeholder, so label i belongs to
	 * postlistfromdb entry i-1.
	 */
	private ArrayList<String> postList;
	/**
	 * Sites read from the local table by setAdaptersForSpinners, in the same order as the labels
	 * after the placeholder; onClick uses it to turn a spinner position into a postId.
	 */
	private ArrayList<PostAssigned_Model> postlistfromdb;
	private ArrayAdapter<String> dataAdapter1;

	private static final String TAG = "FO_AddSiteDetails";
	String role;
	TextView  userRole;
	private ImageView iv1,iv2,iv3,iv4;

	/**
	 * EXIF orientation of the latest capture; if reading it fails, the value from the previous
	 * capture is used.
	 */
	private int orientation;

	String online = "online";
	String username;
	String fullName;
	TextView logout,changePwd;
	String userId;
	/**
	 * Timestamp ("yyyy-MM-dd HH:mm:ss") taken when the screen opens and stored with offline
	 * entries.
	 */
	String stringdate1;
	TextView tvErrorMessage,userIdtxt,curDate;

	// Camera variables
	private File tempPhoto = null;
	/**
	 * Content URI for tempPhoto that is handed to the camera app as EXTRA_OUTPUT.
	 */
	private Uri mImageUri = null;
	private static String mFileName;
	ByteArrayOutputStream stream;
	Bitmap photo = null;
	private GpsTracker gpsTracker;


	DatabaseHelper db;
	/**
	 * Read once in onCreate; they stay 0.0 when no location is available and are still sent or
	 * stored as they are.
	 */
	double lat = 0.0, lon = 0.0;


	private String siteid,remarks;
	/**
	 * Today's date as "dd-MMM-yyyy". It is compared with the stored "syncdate" and saved as the
	 * new value after a successful site fetch.
	 */
	private static String today = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fo_addsitedetails_activity);
		// the photo file the camera was writing when this screen was recreated
		if (savedInstanceState != null && savedInstanceState.getString("tempPhoto") != null)
			tempPhoto = new File(savedInstanceState.getString("tempPhoto"));

		// Must run before the code below, because it creates postList, db and the views that
		// onCreate uses.
		initlayout();


		// Position is read only here, so the photo stamps and both submit paths use the location
		// from when the screen opened.
		gpsTracker = new GpsTracker(this);
		if (gpsTracker.canGetLocation()) {
			lat = gpsTracker.getLatitude();
			lon = gpsTracker.getLongitude();
			System.out.println("latitude : " + lat);
			System.out.println("longitude : " + lon);
		} else {
			gpsTracker.showSettingsAlert();
		}

		// The first pattern is the readable header date; the second is the stored timestamp.
		SimpleDateFormat curFormater = new SimpleDateFormat("E dd MMMM yyyy");
		SimpleDateFormat curFormater1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date dateObj = new Date();

		String stringDate = curFormater.format(dateObj);

		stringdate1 = curFormater1.format(dateObj);
		curDate.setText(stringDate);

		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelperManager.Logout(FO_AddSiteDetailsActivity.this);
			}
		});

		changePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				HelperManager.resetPassword(FO_AddSiteDetailsActivity.this);

			}
		});

		// get Currentdate
		Calendar currenttime = Calendar.getInstance();
		Date date = currenttime.getTime();
		System.out.println("Current time => " + date);
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
		today = df.format(date);
		// On a new day the local site table is cleared and refetched, and the request callbacks
		// build the spinner. On the same day the stored list is used directly.
		if (!SharePrefs.getSharePrefStringValue("syncdate")
				.equalsIgnoreCase(today)) {
			postList.clear();
			db.deleteAllPostRecords();
			getPostAssigned();
		} else {
			setAdaptersForSpinners();
		}

	}

	/**
	 * Binds views and listeners, loads the session values from SharePrefs and creates the
	 * DatabaseHelper.
	 */
	private void initlayout() {

		llMain =  findViewById(R.id.llMain);
		spSelectSite = findViewById(R.id.spSelectSite);
		etOtherFeedback = findViewById(R.id.etOtherFeedback);
		cbSubmit =  findViewById(R.id.cbSubmit);
		cbCancel =  findViewById(R.id.cbCancel);

		postList = new ArrayList<String>();

		logout = findViewById(R.id.logout);
		changePwd = findViewById(R.id.changePwd);
		userIdtxt =  findViewById(R.id.loginUserName);
		curDate =  findViewById(R.id.curDate);
		userRole =  findViewById(R.id.userRole);


		tvErrorMessage = findViewById(R.id.tvErrorMessage);
		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);
		iv4 = (ImageView) findViewById(R.id.iv4);

		cbSubmit.setOnClickListener(this);
		cbCancel.setOnClickListener(this);
		iv1.setOnClickListener(this);
		iv2.setOnClickListener(this);
		iv3.setOnClickListener(this);
		iv4.setOnClickListener(this);



		//get session
		userId = SharePrefs.getSharePrefStringValue("userid");
		role = SharePrefs.getSharePrefStringValue("role");
		fullName = SharePrefs.getSharePrefStringValue("fullName");

		userIdtxt.setText(fullName);
		userRole.setText(role.toUpperCase());


		// Created here, so any database use in onCreate has to come after initlayout.
		db = new DatabaseHelper(this);

		// version name
		TextView tvVersion =  findViewById(R.id.tvVersion);
		tvVersion.setText("Ver - 3.0.4");

		TextView tvAnikWebsite =  findViewById(R.id.tvAnikWebsite);
		tvAnikWebsite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				serverInterface.openAnikWebsite(FO_AddSiteDetailsActivity.this);
			}
		});

	}

	/**
	 * Returns false and shows an error when the placeholder site is selected. It also returns
	 * false, with no message, when all four image strings and the remarks are empty. An entry
	 * passes once it has a real site and at least one photo or some remarks.
	 */
	private boolean Validate() {

		remarks = etOtherFeedback.getText().toString();
		if (remarks.equals(null)) {

			remarks = "";
		}
		if( spSelectSite.getSelectedItem().toString().equalsIgnoreCase("Select Site")){
			tvErrorMessage.setText("Select Appropriate Site");
			return false;
		}
		// img1 to img4 start as "" and change only in onActivityResult, so "" means that slot has
		// no photo.
		if (img1.equals("") && img2.equals("") && img3.equals("") && img4.equals("")
				&& remarks.equals(""))
		{
			return false;
		}

		return true;
	}


	@Override
	public void onClick(View v) {
		// Each image view starts the camera with request code 1 to 4, which onActivityResult uses
		// to pick the matching slot.
		if (v.getId() == R.id.iv1) {
			callCamera(1);
			
		} else if (v.getId() == R.id.iv2) {
			callCamera(2);

		}else if (v.getId() == R.id.iv3){
			callCamera(3);

		} else if (v.getId() == R.id.iv4){
			callCamera(4);

		}
		// Only the two buttons are handled here; clicks on image views reach the default branch
		// and do nothing more.
		switch (v.getId()) {
		case R.id.cbCancel:
			onBackPressed();
			break;
		case R.id.cbSubmit:
			if (!Validate()) break;
			if (spSelectSite.getSelectedItem().toString().equalsIgnoreCase("Select Site")){
				tvErrorMessage.setText("Select Appropriate Site");
			}
			else {

				String etOtherFeedbackStr = etOtherFeedback.getText().toString();
				String spSelectSiteStr = spSelectSite.getSelectedItem().toString();
				// Subtracting 1 skips the placeholder: spinner position 3 gives postlistfromdb
				// index 2.
				int siteIndex = spSelectSite.getSelectedItemPosition()-1;
				String postId = postlistfromdb.get(siteIndex).getPostId();

				Log.d(TAG,siteIndex+" "+postId);

				if (HelperManager.isConnectedToInternet(this)) {
					// The button is disabled to stop double submits; the Volley callbacks enable
					// it again.
					cbSubmit.setClickable(false);
					insertdetails(etOtherFeedbackStr,postId);
				} else {
					cbSubmit.setClickable(false);
					// The offline row keeps the timestamp from when the screen opened and the
					// start-up coordinates. A value above 0 counts as a successful insert and
					// closes the screen; otherwise the button is enabled again for a retry.
					long value = db.insertFoResponseDetails(postId, etOtherFeedbackStr, img1, img2, img3, img4,stringdate1,userId,String.valueOf(lat),String.valueOf(lon));
					HelperManager.showCustomToast("Data Saves in background :" + value, this);
					Log.d(TAG, "Data Saves in background : " + value);
					if (value > 0) {
						onBackPressed();
					} else {
						cbSubmit.setClickable(true);
					}
				}

			}

			break;
		default:
			break;
		}
	}

	private String img1 = "";
	private String img2 = "";
	private String img3 = "";
	private String img4 = "";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled captures are ignored, so a slot keeps its earlier photo. The image is read
		// from tempPhoto rather than from data, because EXTRA_OUTPUT sent the camera's output to
		// that file.
		if (resultCode == Activity.RESULT_OK) {
			ContentResolver cr = getApplicationContext().getContentResolver();
			Bitmap bitmap = null;
			try {
				cr.notifyChange(mImageUri, null);

				// If the EXIF read fails, the exception is only printed and orientation keeps its
				// previous value.
				ExifInterface ei = new ExifInterface(tempPhoto.getAbsolutePath());

				orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				Log.d(TAG, "onActivityResult:orientation "+orientation);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {			
				bitmap = MediaStore.Images.Media.getBitmap(cr,
						Uri.fromFile(tempPhoto));
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bitmap == null) return; // no photo could be read
			System.out.println("tempphoto is : " + tempPhoto.getName());
			// The first scaleImage call applies the EXIF rotation. The second, with 0, builds the
			// thumbnail shown in the slot. The uploaded copy is then resized with factor 4 and
			// stamped with the coordinates.
			bitmap = ImageHelper.scaleImage(bitmap, orientation);
			Bitmap smallBitmap = ImageHelper.scaleImage(bitmap, 0);
			bitmap = HelperManager.resizeBitmap(bitmap,4);
			Bitmap bmap1 = HelperManager.timestampItAndSave(bitmap,this, lat, lon);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			System.out.println("bitmp is " + bmap1.toString());
			// JPEG quality 70 sets the size of the byte array that is Base64-encoded for upload or
			// storage.
			bmap1.compress(Bitmap.CompressFormat.JPEG, 70, stream);
			byte[] byte_arr = stream.toByteArray();

			switch (requestCode) {
			case 1:
				iv1.setImageBitmap(smallBitmap);
				// NO_PADDING leaves out the trailing '=' characters, so the server receives
				// unpadded Base64.
				img1 = Base64.encodeToString(byte_arr, Base64.NO_PADDING);

				break;
			case 2:
				iv2.setImageBitmap(smallBitmap);
				img2 = Base64.encodeToString(byte_arr, Base64.NO_PADDING);
				break;

			case 3:
				iv3.setImageBitmap(smallBitmap);
				img3 = Base64.encodeToString(byte_arr, Base64.NO_PADDING);
				break;
			case 4:
				iv4.setImageBitmap(smallBitmap);
				img4 = Base64.encodeToString(byte_arr, Base64.NO_PADDING);
				break;
			}
			Log.d(TAG, "onActivityResult: "+img1);
		}

	}

	/**
	 * Posts the visit to the server. On success it closes the screen. On a "false" result it shows
	 * the server message and logs out if the message matches user_inactive_msg. On any other
	 * failure it enables the submit button again.
	 */
	public void insertdetails(final String etOtherFeedbackStr, final String postId) {

		cbSubmit.setClickable(false);


		// Endpoint is the shared domain plus a path from string resources.
		final String url = serverInterface.DOMAIN_NAME + getResources().getString(R.string.insertFoVisitDetails);
		final ProgressDialog pDialog  =new ProgressDialog(this);
		pDialog.setMessage("Loading...");
		pDialog.show();

		StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				pDialog.dismiss();
				cbSubmit.setClickable(true);
				try {

					JSONObject jObj = new JSONObject(response);
					String jsonResult;

					JSONArray jresResult = jObj.getJSONArray("result");

					// The response must have both "result" and "foDetails" arrays. If either is
					// missing, a JSONException is thrown and the catch block enables the button
					// again.
					JSONArray postDetails = jObj.getJSONArray("foDetails");
					JSONObject successObj = jresResult.getJSONObject(0);
					jsonResult = successObj.getString("success");
					// A "success" value other than "true" or "false" leaves the button enabled and
					// the screen open, with no message.
					if (jsonResult.equalsIgnoreCase("true")) {
						pDialog.dismiss();
						HelperManager.showCustomToast("Report Submitted Successfully", FO_AddSiteDetailsActivity.this);
						onBackPressed();
					}else if (jsonResult.equalsIgnoreCase("false")){
						pDialog.dismiss();
						cbSubmit.setClickable(true);

						JSONObject successObj1 = jresResult.getJSONObject(0);
						String errmsg = successObj1.getString("success_message");
						HelperManager.showCustomError(errmsg, FO_AddSiteDetailsActivity.this);
						// The inactive-user case is recognised only by an exact match of the
						// server text with the user_inactive_msg resource.
						if (errmsg.equals(getString(R.string.user_inactive_msg))) {
							HelperManager.Logout(FO_AddSiteDetailsActivity.this);
						}

					}

				} catch (JSONException e) {
					// JSON error

					pDialog.dismiss();
					e.printStackTrace();
					cbSubmit.setClickable(true);
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				Toast.makeText(FO_AddSiteDetailsActivity.this, error.getMessage(),
						Toast.LENGTH_LONG).show();
				cbSubmit.setClickable(true);
			}
		}) {

			/**
			 * Passing the request parameters
			 * */
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls this when it builds the body, so the img fields are read at send
				// time, not when insertdetails is called.
				Map<String, String> params = new HashMap<String, String>();

				// Reread from SharePrefs here; the local userId hides the field with the same
				// name.
				String userId = SharePrefs.getSharePrefStringValue("userid");
				String password = SharePrefs.getSharePrefStringValue("password");

				params.put("userId", userId);
				params.put("password", password);
				params.put("postId", postId);
				params.put("image1", img1);
				params.put("image2", img2);
				params.put("image3", img3);
				params.put("image4", img4);
				params.put("remarks", etOtherFeedbackStr);
				params.put("lat", String.valueOf(lat));
				params.put("long", String.valueOf(lon));
				// Online entries send an empty dateOfEntry and sync value "online", while offline
				// rows keep stringdate1 in the database.
				params.put("dateOfEntry", "");
				params.put("sync", online);

				return params;

			}
		};

		// Initial timeout of 0 ms, with Volley's default retry count and backoff multiplier.
		strReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


		AppController.getInstance().addToRequestQueue(strReq,"string_req");




	}

	/**
	 * Appends the placeholder and then each stored site name to postList, so spinner positions
	 * stay one ahead of postlistfromdb indexes. It is called from onCreate or from the fetch
	 * callbacks.
	 */
	private void setAdaptersForSpinners() {
		postList.add("Select Site");
		postlistfromdb = db.getPostListdata();

		for (int i = 0; i < postlistfromdb.size(); i++) {
			postList.add(postlistfromdb.get(i).getPostName());
		}

				dataAdapter1 = new ArrayAdapter<String>(FO_AddSiteDetailsActivity.this, android.R.layout.simple_spinner_item, postList);

		dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spSelectSite.setAdapter(dataAdapter1);
	}


	/*Get assigned Post */
	public void getPostAssigned() {
		// Fetches the user's assigned sites and writes each one to the local table. "syncdate" is
		// saved only when the result is "true", so the next launch the same day fetches again if
		// this fetch did not succeed.
		final String url = serverInterface.DOMAIN_NAME + getResources().getString(R.string.getPostAssign_fo);
		final ProgressDialog pDialog  =new ProgressDialog(this);
		pDialog.setMessage("Loading...");
		pDialog.show();
		StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				pDialog.dismiss();
				try {
					JSONObject jObj = new JSONObject(response);
					JSONArray jresResult = jObj.getJSONArray("result");
					JSONArray postDetails = jObj.getJSONArray("foDetails");
					// Also required: a missing "result_text" array throws and goes to the catch
					// block, which builds no spinner.
					JSONArray jresResultText = jObj.getJSONArray("result_text");
					Log.d(TAG, "onResponse: "+response);
					// Parsing json
					String jsonResult;
					JSONObject successObj = jresResult.getJSONObject(0);
					jsonResult = successObj.getString("success");
					if (jsonResult.equalsIgnoreCase("true")) {
						for (int i = 0; i < postDetails.length(); i++) {
							JSONObject site = postDetails.getJSONObject(i);
							// Each item must have "siteId" and "siteName"; the insert result is
							// not checked.
							PostAssigned_Model model = new PostAssigned_Model(site.getString("siteId"),site.getString("siteName"));

							long value = db.insertPostList(model.getPostId(), model.getPostName());
						}
						SharePrefs.savesharePrefStringValue("syncdate", today);

						setAdaptersForSpinners();
					}else if (jsonResult.equalsIgnoreCase("false")) {
						pDialog.dismiss();
						// On failure the error text comes from "result_text", not from "result".
						JSONObject successObj1 = jresResultText.getJSONObject(0);
						String errmsg = successObj1.getString("success_message");
						Toast.makeText(FO_AddSiteDetailsActivity.this, errmsg,
									Toast.LENGTH_SHORT).show();
						setAdaptersForSpinners();
						if (errmsg.equals(getString(R.string.user_inactive_msg))) {
							HelperManager.Logout(FO_AddSiteDetailsActivity.this);
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
					pDialog.dismiss();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				// After a network error the spinner is built from the local table, which onCreate
				// emptied before this request was sent.
				setAdaptersForSpinners();
			}
		}) {

			/**
			 * Passing the request parameters
			 * */
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();

				// The user id is sent under the key "urn".
				params.put("urn", userId);

				return params;

			}

		};


		AppController.getInstance().addToRequestQueue(strReq, "string_req");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Calls finish after the default back handling, so the screen closes on both cancel and a
		// successful submit.
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera output path, so onActivityResult can still find the file if the
		// activity is recreated while the camera is open.
		if (tempPhoto != null)
			outState.putString("tempPhoto", tempPhoto.getAbsolutePath());
	}

	/**
	 * Creates a new temp file for each capture. If creating it fails, the method returns quietly
	 * and no camera starts.
	 */
	private void callCamera(int viewNo) {
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


		try {
			tempPhoto = ImageHelper.createTemporaryFile("profile", ".png",
					this,"yes");
		} catch (Exception e) {
			return;
		}

		// The authority is the package name plus ".provider" and has to match the FileProvider
		// declared for the app.
		mImageUri = FileProvider.getUriForFile(this,
				getApplicationContext().getPackageName() + ".provider",
				tempPhoto);
		
		i.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);

		// viewNo becomes the request code that onActivityResult uses to choose the image slot.
		startActivityForResult(i, viewNo);
	}
	

	
}
