/*
 * Lets the logged-in user register a new 10-digit mobile number by sending an OTP to it and then
 * checking the 6-digit code with the server. onClick handles all three buttons: the mobile button
 * stores the number in MobileNo and asks for confirmation, and confirming calls sendOtp, whose
 * success swaps the mobile panel for the OTP panel. The OTP button calls verifyotp, which on an
 * "OTP match" reply saves MobileNo to shared preferences and closes the screen. Both requests are
 * Volley string POSTs on the app's shared queue, with a progress dialog shown until a reply or
 * error arrives. Back from the OTP panel returns to the mobile panel instead of leaving.
 */
package com.melbelor.drs.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melbelor.drs.AppController;
import com.melbelor.drs.R;
import com.melbelor.drs.helper.serverInterface;
import com.melbelor.drs.helper.DatabaseHelper;
import com.melbelor.drs.helper.HelperManager;
import com.melbelor.drs.helper.SharePrefs;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidateMobileNo extends Activity implements View.OnClickListener {
	DatabaseHelper db;
	private EditText etMobile,etOTP;
	private Button cbSubmitMobile,cbSubmitOTP,cbResendOTP;
	String username,userId,role,fullName,MobileNo;
	LinearLayout llMobile,llOTP;
	TextInputLayout tilMobile,tilOtp;
	TextView userIdtxt,logout,changePwd,roletxt,curDate;
	String currentTime;
	AlertDialog.Builder builder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validatemobile);
		initlayout();
		builder = new AlertDialog.Builder(this);
		// The user id read here is sent as the username field in both the send and verify
		// requests.
		userId = SharePrefs.getSharePrefStringValue("userid");
		role= SharePrefs.getSharePrefStringValue("role");
		fullName= SharePrefs.getSharePrefStringValue("fullName");
		userIdtxt.setText(fullName);
		roletxt.setText(role.toUpperCase());
		db = new DatabaseHelper(this);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelperManager.Logout(ValidateMobileNo.this);
			}
		});
		changePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelperManager.resetPassword(ValidateMobileNo.this);
			}
		});
	}
	/**
	 * Binds the views and registers this activity as the click listener for the three buttons, so
	 * every button press goes through onClick below.
	 */
	private void initlayout() {
		etMobile = (EditText)findViewById(R.id.etMobile);
		etOTP = (EditText)findViewById(R.id.etOTP);
		cbSubmitMobile = (Button)findViewById(R.id.cbSubmitMobile);
		cbSubmitOTP = (Button)findViewById(R.id.cbSubmitOTP);
		cbResendOTP = (Button)findViewById(R.id.cbResendOTP);
		tilMobile = (TextInputLayout) findViewById(R.id.tilMobile);
		tilOtp = (TextInputLayout) findViewById(R.id.tilOtp);
		llMobile = (LinearLayout) findViewById(R.id.llMobile);
		llOTP = (LinearLayout) findViewById(R.id.llOTP);
		userIdtxt = (TextView)findViewById(R.id.loginUserName);
		curDate  = (TextView) findViewById(R.id.curDate);
		roletxt=(TextView)findViewById(R.id.userRole);
		logout = (TextView)findViewById(R.id.logout);
		changePwd = (TextView)findViewById(R.id.changePwd);
		cbSubmitMobile.setOnClickListener(this);
		cbSubmitOTP.setOnClickListener(this);
		cbResendOTP.setOnClickListener(this);
		// The OTP panel stays hidden until sendOtp gets a success reply, so the screen always
		// opens on mobile number entry.
		llOTP.setVisibility(View.GONE);
	}

	/**
	 * Posts username, the entered OTP and the number held in MobileNo; the text in result_text,
	 * not the success flag, decides what happens next.
	 */
	private void verifyotp(final String otp) {
		String url = serverInterface.DOMAIN_NAME + getResources().getString(R.string.verifyOtp_MobileUpdate);
		final ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading...");
		pDialog.show();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						pDialog.dismiss();
						try {
							// The reply must be a JSON object with "result" and "result_text"
							// arrays whose first elements hold success and success_message; a
							// missing key throws JSONException, which is only printed, leaving the
							// dialog closed and the submit button disabled.
							JSONObject jsnobject = new JSONObject(response);
							JSONArray jsonArray = jsnobject.getJSONArray("result");
							JSONArray jsonArray1 = jsnobject.getJSONArray("result_text");
							final String success_ = jsonArray.getJSONObject(0).getString("success");
							if(success_.equalsIgnoreCase("true")){
							}else if(success_.equalsIgnoreCase("false")){
							}
							final String success_message = jsonArray1.getJSONObject(0).getString("success_message");
							if(success_message.equalsIgnoreCase("OTP doesnt match")){
								Toast.makeText(ValidateMobileNo.this,"OTP doesnt match",Toast.LENGTH_SHORT).show();
								// After a mismatch the submit button stays disabled, and only a
								// later successful sendOtp turns it back on, so the user has to
								// resend to try again.
								cbSubmitOTP.setEnabled(false);
							}else if(success_message.equalsIgnoreCase("OTP match")){
								Toast.makeText(ValidateMobileNo.this,"Mobile No updated Successfuly",Toast.LENGTH_SHORT).show();
								// Stores the number the user typed, not a value from the reply,
								// and finish returns to the previous screen.
								SharePrefs.savesharePrefStringValue("mobileNo",MobileNo );
								finish();
							}else {
								Toast.makeText(ValidateMobileNo.this,"Error",Toast.LENGTH_SHORT).show();
								cbSubmitOTP.setEnabled(false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				pDialog.dismiss();
				Toast.makeText(ValidateMobileNo.this,"Can not communicate to server!",Toast.LENGTH_SHORT).show();
				// A network failure re-enables submit so the same OTP can be sent again, unlike a
				// mismatch reply.
				cbSubmitOTP.setEnabled(true);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", userId);
				params.put("otp", otp);
				params.put("mobileNo", MobileNo);
				return params;
			}
		};

		AppController.getInstance().addToRequestQueue(stringRequest, "string_req");

	}

	private void confirmDialog(final String Mobno) {
		// The second setMessage replaces the first, and the title set on the created dialog
		// replaces the builder's title, so the user sees "Confirm Mobile No" above the OTP notice.
		builder.setMessage("Confirm").setTitle("Confirm");
		builder.setMessage("We Will send OTP on "+Mobno+" for verification")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Yes starts the first send with "new"; No only closes the dialog and
						// leaves MobileNo as entered.
						sendOtp(Mobno,"new");

					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.setTitle("Confirm Mobile No");
		alert.show();

	}

	@Override
	public void onClick(View v) {
		if (v == cbSubmitMobile){
			// Only the length is checked: "98765" gets an error, while "9876543210" goes on to
			// confirmation.
			if(etMobile.getText().toString().length()!=10){
				etMobile.setError("Enter Valid Mobile No");
			}else {
				// MobileNo is set before confirmation, and it is the value that verifyotp and
				// resend later send.
				MobileNo =etMobile.getText().toString();
				confirmDialog(MobileNo);
			}
		}
		if (v == cbSubmitOTP){
			if(etOTP.getText().toString().length()==6){
				verifyotp(etOTP.getText().toString());
				// Disabled as soon as the request is queued, so a second tap cannot send a
				// duplicate while the first is pending.
				cbSubmitOTP.setEnabled(false);
			}else {
				Toast.makeText(this,"Enter valid OTP Message",Toast.LENGTH_SHORT).show();
			}
		}
		if (v == cbResendOTP){
			// Resend reuses the stored MobileNo, which is always set by then because the OTP panel
			// only appears after a number was confirmed and sent.
			sendOtp(MobileNo,"resend");
		}
	}

	/**
	 * The param value tells the server whether this is the first send ("new") or a resend
	 * ("resend").
	 */
	private void sendOtp(final String mobno, final String param) {
		String url = serverInterface.DOMAIN_NAME + getResources().getString(R.string.sendOtp_MobileUpdate);
		final ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading...");
		pDialog.show();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						pDialog.dismiss();
						try {
							JSONObject jsnobject = new JSONObject(response);
							JSONArray jsonArray = jsnobject.getJSONArray("result");
							// The reply must also carry an "otpDetails" array; without it a
							// JSONException stops parsing before the panels are switched.
							JSONArray jsonArrayOTP = jsnobject.getJSONArray("otpDetails");
							JSONArray jsonArray1 = jsnobject.getJSONArray("result_text");
							final String success_ = jsonArray.getJSONObject(0).getString("success");
							// Only a "true" flag shows the OTP panel and enables submit; the toast
							// below depends on the message text alone.
							if(success_.equalsIgnoreCase("true")){
								llMobile.setVisibility(View.GONE);
								llOTP.setVisibility(View.VISIBLE);
								cbSubmitOTP.setEnabled(true);
							}else if(success_.equalsIgnoreCase("false")){
							}
							final String success_message = jsonArray1.getJSONObject(0).getString("success_message");
							if(success_message.equalsIgnoreCase("OTP sent successfully")){
								Toast.makeText(ValidateMobileNo.this,"OTP sent successfully",Toast.LENGTH_SHORT).show();
							}else {
								Toast.makeText(ValidateMobileNo.this,"Error",Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed send only closes the dialog, so the screen stays on whichever panel was
				// showing.
				pDialog.dismiss();
			}

		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", userId);
				params.put("param", param);
				params.put("mobileNo", mobno);
				return params;
			}
		};
		AppController.getInstance().addToRequestQueue(stringRequest, "string_req");
	}

	@Override
	public void onBackPressed() {
		// Back from the OTP panel only switches panels; the activity closes only when the mobile
		// panel is showing.
		if(llOTP.getVisibility()==View.VISIBLE){
			llOTP.setVisibility(View.GONE);
			llMobile.setVisibility(View.VISIBLE);
		}else if(llMobile.getVisibility()==View.VISIBLE){
			super.onBackPressed();
		}
	}

}
