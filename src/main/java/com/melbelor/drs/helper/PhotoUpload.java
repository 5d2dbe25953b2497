package com.melbelor.drs.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.melbelor.drs.R;
import com.melbelor.drs.activity.UploadPicturesActivity;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Uploads one duty report photo (Base64 JPEG) with its slot number and batch id, then hands the
 * server's reply text to the subclass. Arguments: image, imageNo (1 or 2), batchId.
 */
public abstract class PhotoUpload extends AsyncTask implements
		PostRunner {

	String the_string_response;
	Context mContext;
	String DOMAIN_NAME;

	public PhotoUpload(Context c) {
		mContext = c;
		DOMAIN_NAME = serverInterface.DOMAIN_NAME;
	}

	@Override
	protected void onPreExecute() {
		System.out.println("Photo Upload Pre Execute");
		try {
			UploadPicturesActivity.bar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected Object doInBackground(Object... params) {

		System.out.println("InBackGround Method 1");
		String the_data_string = params[0].toString();
		String imageNo = params[1].toString();
		String batchId = params[2].toString();

		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("image", the_data_string));
		nameValuePairs.add(new BasicNameValuePair("imageNo", imageNo));
		nameValuePairs.add(new BasicNameValuePair("batchId", batchId));
		String URL = DOMAIN_NAME + mContext.getString(R.string.saveImage);
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(URL);

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			the_string_response = EntityUtils.toString(response.getEntity());

		} catch (Exception e) {
			the_string_response = "Error Uploading";
		}

		System.out.println("the_string_response : " + the_string_response);
		return the_string_response;
	}

	@Override
	protected void onPostExecute(Object result) {
		System.out.println("In post Execute Method 1");
		performInPostExecute((String) result);
		try {
			UploadPicturesActivity.bar.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("Photo Upload Post Execute");
	}

}
