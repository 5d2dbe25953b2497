package com.melbelor.drs.helper;

import android.content.Context;

import com.melbelor.drs.R;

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
 * server's reply text to the subclass. Arguments: image, imageNo (1 or 2), batchId. The twin of
 * UploadProfilePhoto (same progress bar), for the report's endpoint and fields.
 */
public abstract class PhotoUpload extends UploadProfilePhoto {

	public PhotoUpload(Context c) {
		super(c);
	}

	@Override
	protected Object doInBackground(Object... params) {

		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("image", params[0].toString()));
		nameValuePairs.add(new BasicNameValuePair("imageNo", params[1].toString()));
		nameValuePairs.add(new BasicNameValuePair("batchId", params[2].toString()));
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
		return the_string_response;
	}
}
