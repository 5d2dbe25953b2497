/*
 * Posts a profile image string, a user id and a type as a URL-encoded form to DOMAIN_NAME plus
 * saveGuardProfile.jsp on a background thread. UploadPicturesActivity's static progress bar is
 * shown before the post and hidden after it. Subclasses supply performInPostExecute, which gets
 * the result on the UI thread before the bar is hidden. The reply body is never read, so the
 * result is null when the post completes and "Error Uploading" when any exception is thrown.
 */
package com.melbelor.drs.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.melbelor.drs.activity.UploadPicturesActivity;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public abstract class UploadProfilePhoto extends AsyncTask implements
		PostRunner {

	String the_string_response;
	File file;
	Context mContext;
	String DOMAIN_NAME;

	public UploadProfilePhoto(Context c) {
		mContext = c;
		DOMAIN_NAME = serverInterface.DOMAIN_NAME;
	}

	@Override
	protected void onPreExecute() {
		System.out.println("Photo Upload Pre Execute");
		try {
			// The bar is a static field of another screen and may not be set up; any exception
			// here is printed and ignored so the upload still runs.
			UploadPicturesActivity.bar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected Object doInBackground(Object... params) {

		System.out.println("InBackGround Method 1");
		// Expects exactly three arguments in this order: image data, user id, type; fewer throws
		// ArrayIndexOutOfBoundsException and a null element throws NullPointerException.
		String the_data_string = params[0].toString();
		String userId = params[1].toString();
		String type = params[2].toString();

		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("image", the_data_string));
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("type", type));
		String URL = DOMAIN_NAME + SharePrefs.SAVEGUARDPROFILEIMAGES;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(URL);

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// the response body is not read; only failures are reported
			httpclient.execute(httppost);

		} catch (Exception e) {
			// The only place this field is assigned, so a completed post leaves it null.
			the_string_response = "Error Uploading";
		}

		System.out.println("the_string_response : " + the_string_response);
		return the_string_response;
	}

	@Override
	protected void onPostExecute(Object result) {
		System.out.println("In post Execute Method 1");
		// Called before the bar is hidden, with null on success, so implementations must handle a
		// null string.
		performInPostExecute((String) result);
		try {
			UploadPicturesActivity.bar.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("Photo Upload Post Execute");
	}

}
