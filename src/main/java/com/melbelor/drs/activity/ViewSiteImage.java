/*
 * Shows one image chosen from a list of URLs. The "MyArray" string array and "id" position extras
 * go into a GridViewAdapter, and the item at that position gives the URL. DownloadImage fetches
 * and decodes that URL off the main thread, then sets the result on the ImageView. The screen also
 * shows today's date, sets up the logout and change-password links, and reads the current GPS
 * position when GpsTracker reports it can.
 */
package com.melbelor.drs.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbelor.drs.R;
import com.melbelor.drs.helper.DatabaseHelper;
import com.melbelor.drs.helper.GridViewAdapter;
import com.melbelor.drs.helper.HelperManager;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ViewSiteImage extends Activity {

    ImageView img;
    private GpsTracker gpsTracker;
    double lat=0, log=0;
    ProgressDialog pDialog;
    Bitmap bitmap;
    TextView changePwd, logout, curDate;

    DatabaseHelper db;
    String userId, role, fullNamestr, username, pwd;
    TextView loginUserName, userRole,errorMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_image);

        // SQLite database handler
        db = new DatabaseHelper(getApplicationContext());
        changePwd = (TextView) findViewById(R.id.changePwd);
        logout = (TextView) findViewById(R.id.logout);
        curDate = (TextView) findViewById(R.id.curDate);



        // The pattern gives the abbreviated day name, two-digit day, full month name and
        // four-digit year, in the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("E dd MMMM yyyy");

        String currentTime  = sdf.format(new Date());

        curDate.setText(currentTime);

        gpsTracker = new GpsTracker(ViewSiteImage.this);
        // When no location is available, lat and log keep their initial value of 0.
        if (gpsTracker.canGetLocation()) {

            lat = gpsTracker.getLatitude();
            log = gpsTracker.getLongitude();
            System.out.println("latitude : " + lat);
            System.out.println("longitude : " + log);

        }


        // Log out button click event
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new HelperManager().Logout(ViewSiteImage.this);
            }
        });

        changePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperManager.resetPassword(ViewSiteImage.this);
            }
        });

        // The caller must supply both extras, and the position in "id" must index into the array.
        String MyArray[] = getIntent().getExtras().getStringArray("MyArray");

        int position = getIntent().getExtras().getInt("id");

        GridViewAdapter imageAdapter = new GridViewAdapter(this, MyArray);

        img = (ImageView) findViewById(R.id.full_image_view);
         // The URL comes from the adapter at the requested position and is handed to the
         // background download.
         String imageUrl = imageAdapter.getItem(position);
        new DownloadImage().execute(imageUrl);
    }

    /**
     * doInBackground opens a stream on the URL and decodes it into a Bitmap; any exception is
     * printed and null is returned instead.
     */
    private class DownloadImage extends AsyncTask<String,Void,Bitmap> {
        @Override
        protected Bitmap doInBackground(String... URL) {

            String imageURL = URL[0];

            Bitmap bitmap = null;
            try {
                // Download Image from URL
                InputStream input = new java.net.URL(imageURL).openStream();
                // Decode Bitmap
                bitmap = BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread, so the ImageView can be updated here; a failed download
            // passes null, which leaves the view with no image.
            img.setImageBitmap(result);
        }
    }

}
