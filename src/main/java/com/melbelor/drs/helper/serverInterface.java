/*
 * Acts as a static client for the server's JSP endpoints under DOMAIN_NAME. Each public request
 * method first stores its endpoint in the shared static SERVER_URL. It then builds a form body of
 * URL-encoded name=value pairs joined by "&" and hands it to executeHttpRequest. That method posts
 * the body to SERVER_URL and parses the whole reply as one JSON object. Because the endpoint
 * travels through a static field rather than a parameter, each set-then-send pair needs to run
 * without another request method interleaving on a different thread. Any I/O or JSON failure
 * returns null instead of throwing, so callers have to check the result.
 */
package com.melbelor.drs.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class serverInterface {

	/** The server's base address: the system property drs.server, by default this machine. */
	public static final String BASE_URL = System.getProperty("drs.server", "http://127.0.0.1:9898/DRS/");
	public static final String DOMAIN_NAME = BASE_URL + "mobileapi/";
	public static final String CREW_IMAGE_DOMAIN_NAME = BASE_URL + "DRSImage/";
	public static final String CREW_KYC_PROFILEIMAGES = BASE_URL + "GuardProfile/";
	public static final String FO_IMAGE_DOMAIN_NAME = BASE_URL + "FoSiteVisit/";
 
	 

	/**
	 * Holds the target of the next executeHttpRequest call; starts empty, and each request method
	 * overwrites it just before sending.
	 */
	private static String SERVER_URL = "";
	private static String TAG = serverInterface.class.getSimpleName();

	public static JSONObject getLoginDetails(String urn, String password,
			String latitude, String longitude, String action,String deviceId) {
		System.out.println("getLoginDetails");
		SERVER_URL = DOMAIN_NAME + "userAuthentication.jsp";
		// The one-argument encode uses the platform default charset and throws
		// NullPointerException on null, so every field must be non-null; for example a password "a
		// b&c" is sent as "a+b%26c".
		String data = "urn=" + URLEncoder.encode(urn);
		data += "&password=" + URLEncoder.encode(password);
		data += "&lat=" + URLEncoder.encode(latitude);
		// Longitude goes out as "long" here but as "lang" in insertUserAttendance and
		// insertLocationTracking.
		data += "&long=" + URLEncoder.encode(longitude);
		data += "&action=" + URLEncoder.encode(action);
		data += "&deviceId=" + URLEncoder.encode(deviceId);

		JSONObject js = executeHttpRequest(data);
		return js;
	}
	
	/**
	 * Hands a fixed address to whichever app handles ACTION_VIEW, throwing
	 * ActivityNotFoundException if none does; it makes no request and leaves SERVER_URL unchanged.
	 */
	public static void openAnikWebsite(Context ctx){
		Intent i = new Intent(android.content.Intent.ACTION_VIEW, 
			    Uri.parse("http://www.company.example/"));
			ctx.startActivity(i);
	}

	public static JSONObject chengePassword(String urn, String newPassword) {
		System.out.println("changePassword ");
		SERVER_URL = DOMAIN_NAME + "changePassword.jsp";
		// Sends only the user's urn and the new password; no current password is included.
		String data = "urn=" + URLEncoder.encode(urn);
		data += "&password=" + URLEncoder.encode(newPassword);
		JSONObject js = executeHttpRequest(data);
		return js;
	}

	public static JSONObject getPostData(String urn, String password) {
		System.out.println("getPostData ");
		SERVER_URL = DOMAIN_NAME + "getPostData.jsp";
		String data = "urn=" + URLEncoder.encode(urn);
		data += "&password=" + URLEncoder.encode(password);
		Log.d("CISB Data", data);
		JSONObject js = executeHttpRequest(data);
		return js;
	}

	public static JSONObject getUserDailyAttedance(String userName,
			String password, String attendanceId) {

		System.out.println("getUserDailyAttedance ");
		SERVER_URL = DOMAIN_NAME + "getUserDailyAttendance.jsp";
		String data = "urn=" + URLEncoder.encode(userName);
		data += "&password=" + URLEncoder.encode(password);
		data += "&attendanceId=" + URLEncoder.encode(attendanceId);
		Log.d("CISB Data", data);
		JSONObject js = executeHttpRequest(data);
		return js;
	}

	public static JSONObject insertUserAttendance(String urn, String password,
			String siteId, String lat, String lang, String action, String attendanceId) {
		System.out.println("insertUserAttedance ");
		SERVER_URL = DOMAIN_NAME + "insertUserAttendance.jsp";
		// All seven fields are required; attendanceId is both sent and logged, so it cannot be
		// null.
		String data = "urn=" + URLEncoder.encode(urn);
		data += "&password=" + URLEncoder.encode(password);
		data += "&siteId=" + URLEncoder.encode(siteId);
		data += "&lat=" + URLEncoder.encode(lat);
		data += "&lang=" + URLEncoder.encode(lang);
		data += "&action=" + URLEncoder.encode(action);
		data += "&attendanceId=" + URLEncoder.encode(attendanceId);

		Log.d("AttendanceId", attendanceId);

		JSONObject js = executeHttpRequest(data);
		return js;
	}

	public static JSONObject insertGuardDetails(String userName,
			String password, String currentAddr1, String currentAddr2,
			String currentState, String currentCity, String currentPincode, String permanentAddr1, String permanentAddr2, String permanentState, String permanentCity,String permanentPincode, String emailId, String crewImage,
			String panNo, String bankAccountNo, String bankName,
			String bankBranch, String ifsc, String bankCity, String nextofKin,
			String relation, String kinPhNo) {
		
		
		 

		SERVER_URL = DOMAIN_NAME + "insertGuardDetails.jsp";
		// This endpoint takes differently cased names ("URN", "emailid", "panno", "IFSCCode",
		// "kinPhno"); they must match the server exactly.
		String data = "URN=" + URLEncoder.encode(userName);
		data += "&password=" + URLEncoder.encode(password);
		data += "&currentAddr1=" + URLEncoder.encode(currentAddr1);
		data += "&currentAddr2=" + URLEncoder.encode(currentAddr2);
		data += "&currentState=" + URLEncoder.encode(currentState);
		data += "&currentCity=" + URLEncoder.encode(currentCity);
		data += "&currentPincode=" + URLEncoder.encode(currentPincode);
		data += "&permanentAddr1=" + URLEncoder.encode(permanentAddr1);
		data += "&permanentAddr2=" + URLEncoder.encode(permanentAddr2);
		data += "&permanentState=" + URLEncoder.encode(permanentState);
		data += "&permanentCity=" + URLEncoder.encode(permanentCity);
		data += "&permanentPincode=" + URLEncoder.encode(permanentPincode);
		
		data += "&emailid=" + URLEncoder.encode(emailId);
		// The image travels inline as an encoded form value, so the body grows with the image
		// size.
		data += "&photo=" + URLEncoder.encode(crewImage);
		data += "&panno=" + URLEncoder.encode(panNo);
		data += "&bankAcctNo=" + URLEncoder.encode(bankAccountNo);
		data += "&bankName=" + URLEncoder.encode(bankName);
		data += "&bankBranch=" + URLEncoder.encode(bankBranch);
		data += "&IFSCCode=" + URLEncoder.encode(ifsc);
		data += "&bankCity=" + URLEncoder.encode(bankCity);
		data += "&nextofkin=" + URLEncoder.encode(nextofKin);
		data += "&relation=" + URLEncoder.encode(relation);
		data += "&kinPhno=" + URLEncoder.encode(kinPhNo);
		

		JSONObject js = executeHttpRequest(data);
		return js;
	}

	public static JSONObject getGuardDetails(String userName, String password) {
		SERVER_URL = DOMAIN_NAME + "viewGuardDetails.jsp";
		String data = "urn=" + URLEncoder.encode(userName);
		data += "&password=" + URLEncoder.encode(password);
		JSONObject js = executeHttpRequest(data);
		return js;
	}

	public static JSONObject insertSiteDetails(String userName,
			String password, String siteId, String question, String response,
			String remark, String dateOfEntry, String sync) {
		SERVER_URL = DOMAIN_NAME + "insertSiteDetails.jsp";
		String data = "urn=" + URLEncoder.encode(userName);
		data += "&password=" + URLEncoder.encode(password);
		data += "&siteId=" + URLEncoder.encode(siteId);
		data += "&question=" + URLEncoder.encode(question);
		// The user's answer is sent under the short name "resp".
		data += "&resp=" + URLEncoder.encode(response);
		data += "&remark=" + URLEncoder.encode(remark);
		data += "&sync=" + URLEncoder.encode(sync);
		data += "&dateOfEntry=" + URLEncoder.encode(dateOfEntry);
		JSONObject js = executeHttpRequest(data);
		return js;
	}

	public static JSONObject getSiteDetails(String userName, String password) {
		System.out.println("getSiteDetails ");
		SERVER_URL = DOMAIN_NAME + "viewSiteDetails.jsp";
		String data = "urn=" + URLEncoder.encode(userName);
		data += "&password=" + URLEncoder.encode(password);
		Log.d("CISB Data", data);
		JSONObject js = executeHttpRequest(data);
		return js;
	}

	public static JSONObject getSiteImage(String urn, String password,
			String batchId, String siteDate) {
		System.out.println("getSiteDetails ");
		System.out.println("userName : " + urn);
		System.out.println("batchId : " + batchId);
		System.out.println("sitedate : " + siteDate);
		SERVER_URL = DOMAIN_NAME + "viewSiteImage.jsp";
		String data = "urn=" + URLEncoder.encode(urn);
		data += "&password=" + URLEncoder.encode(password);
		data += "&batchId=" + URLEncoder.encode(batchId);
		data += "&siteDate=" + URLEncoder.encode(siteDate);
		JSONObject js = executeHttpRequest(data);
		return js;
	}

	public static JSONObject insertBioBreak(String urn, String password,
			String breakType, String bioStartTime, String bioEndTime,
			String siteId, String trackingId, String startLoc, String endLoc) {

		System.out.println("getLoginDetails ");
		SERVER_URL = DOMAIN_NAME + "insertBioBreak.jsp";
		// Arguments come in the order siteId, trackingId, startLoc, endLoc, but the body lists
		// locations first; callers must follow the signature, not the field order.
		String data = "urn=" + URLEncoder.encode(urn);
		data += "&password=" + URLEncoder.encode(password);
		data += "&breakType=" + URLEncoder.encode(breakType);
		data += "&startTime=" + URLEncoder.encode(bioStartTime);
		data += "&endTime=" + URLEncoder.encode(bioEndTime);
		data += "&startLocation=" + URLEncoder.encode(startLoc);
		data += "&endLocation=" + URLEncoder.encode(endLoc);
		data += "&siteId=" + URLEncoder.encode(siteId);
		data += "&trackingId=" + URLEncoder.encode(trackingId);
		JSONObject js = executeHttpRequest(data);
		return js;
	}

	public static JSONObject getBioBreakDetails(String urn, String password,
			String siteId) {
		System.out.println("getBioBreakDetails ");
		SERVER_URL = DOMAIN_NAME + "getBioBreakDetails.jsp";
		String data = "urn=" + URLEncoder.encode(urn);
		data += "&password=" + URLEncoder.encode(password);
		data += "&siteId=" + URLEncoder.encode(siteId);
		JSONObject js = executeHttpRequest(data);
		return js;
	}

	public static JSONObject insertLocationTracking(String imei, String lat,
			String lang, String userName) {
		System.out.println("insertLocationTracking ");
		SERVER_URL = DOMAIN_NAME + "locationTracking.jsp";
		// The only request that sends no password; the device is identified by imei and the user
		// by urn.
		String data = "imei=" + URLEncoder.encode(imei);
		data += "&lat=" + URLEncoder.encode(lat);
		data += "&lang=" + URLEncoder.encode(lang);
		data += "&urn=" + URLEncoder.encode(userName);
		Log.d("CISb Data", data);
		JSONObject js = executeHttpRequest(data);
		return js;
	}

	public static JSONObject getGuardClosingData(String urn, String password,
			String siteId, String shiftFrom, String shiftTo) {
		System.out.println("getGuardClosingData ");
		SERVER_URL = DOMAIN_NAME + "getGuardClosingData.jsp";
		String data = "urn=" + URLEncoder.encode(urn);
		data += "&password=" + URLEncoder.encode(password);
		data += "&siteId=" + URLEncoder.encode(siteId);
		data += "&shiftFrom=" + URLEncoder.encode(shiftFrom);
		data += "&shiftTo=" + URLEncoder.encode(shiftTo);
		JSONObject js = executeHttpRequest(data);
		return js;
	}

	public static JSONObject getGuardReport(String urn, String password) {
		System.out.println("getGuardReport ");
		SERVER_URL = DOMAIN_NAME + "getGuardReport.jsp";
		String data = "urn=" + URLEncoder.encode(urn);
		data += "&password=" + URLEncoder.encode(password);
		JSONObject js = executeHttpRequest(data);
		return js;
	}

	/**
	 * Package-private, so only classes in this package can post arbitrary bodies to whatever
	 * SERVER_URL currently holds.
	 */
	static JSONObject executeHttpRequest(String data) {
		JSONObject jsonResponse = null;
		URL url;
		try {
			// An empty or malformed SERVER_URL throws MalformedURLException, an IOException, so
			// the method returns null.
			url = new URL(SERVER_URL);
			URLConnection urlConn = url.openConnection();
			System.out.println("SERVER_URL : " + url);
			urlConn.setDoInput(true);
			// Enabling output makes an HTTP URLConnection send a POST instead of a GET.
			urlConn.setDoOutput(true);
			urlConn.setUseCaches(false);

			urlConn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			DataOutputStream printout = new DataOutputStream(
					urlConn.getOutputStream());

			// writeBytes keeps only the low byte of each char, which loses nothing here because
			// URLEncoder output is all ASCII.
			printout.writeBytes(data);
			printout.flush();
			printout.close();

			DataInputStream input = new DataInputStream(
					urlConn.getInputStream());

			String str = "";
			String inputLine = "";
			// readLine strips line terminators, so lines are joined with nothing between them;
			// JSON still parses because line breaks between tokens are only whitespace.
			while ((inputLine = input.readLine()) != null)
				str += inputLine;
			System.out.println("SERVER_URL : " + SERVER_URL);
			System.out.println("JSON : " + str);
			Log.d(TAG, "JSON:" + str);
			input.close();

			// An empty reply or a top-level array throws JSONException, which is caught, leaving
			// the result null.
			jsonResponse = new JSONObject(str);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonResponse;
	}

	/**
	 * Appends "\n" after every line, including the last, and closes the stream in all cases; on a
	 * read error it returns whatever text was read before the failure.
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

}
