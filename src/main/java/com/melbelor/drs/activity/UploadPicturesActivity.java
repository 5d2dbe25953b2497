/*
 * Lets a logged-in user take two camera photos, stamp each with the current time and GPS position,
 * and then either upload them or keep them locally. onCreate wires the views, reads one location
 * fix and hooks up the buttons. onClick creates a temporary file for the chosen slot and launches
 * the camera with that file's content URI, using the slot index as the request code.
 * onActivityResult reads the file back, corrects its orientation, shrinks it to at most 1100 px
 * and adds the stamp strip, keeping the results in photo and photo2. The home button needs both
 * bitmaps: online it calls UploadImage for each one, offline it JPEG-compresses both,
 * Base64-encodes them and hands them to the database helper under batchId.
 */
package com.melbelor.drs.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.melbelor.drs.R;
import com.melbelor.drs.activity.crew.WelcomePage;
import com.melbelor.drs.helper.DatabaseHelper;
import com.melbelor.drs.helper.HelperManager;
import com.melbelor.drs.helper.ImageHelper;
import com.melbelor.drs.helper.PhotoLabel;
import com.melbelor.drs.helper.PhotoUpload;
import com.melbelor.drs.helper.SharePrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Handles clicks from the photo buttons itself through the OnClickListener interface; the other
 * buttons get their own anonymous listeners.
 */
public class UploadPicturesActivity extends Activity implements OnClickListener {
    private static String SERVER_URL = "";
    /**
     * Both arrays get two entries in initialize; index 0 and 1 are the photo slots, and the same
     * index is the camera request code.
     */
    private ImageView[] imageView;
    private Button[] photoButton;
    private Button homeButton;
    private TextView changePwd;
    private TextView logout;
    private TextView curDate;
    private DatabaseHelper db;
    private ArrayList<PhotoLabel> pLables;
    private FileOutputStream outStream = null;
    /**
     * Read from the "guardProfile" extra; when it equals "yes", ignoring case, the capture file is
     * named after the user id instead of a generated name.
     */
    String guardProfil = null;
    /**
     * Taken from the launching intent's "batchId" extra. It keys both the upload request and the
     * offline database update, and stays empty when no extras arrive.
     */
    String batchId = "";
    private static String mFileName;
    private static String DIRECTORY_SDCARD;
    /**
     * Capture targets for slots 0 and 1, created in onClick before the camera starts and read back
     * in onActivityResult.
     */
    private File tempPhoto = null;
    private File tempPhoto2 = null;
    /**
     * Content URIs for tempPhoto and tempPhoto2, given to the camera as EXTRA_OUTPUT and
     * re-notified when the result comes back.
     */
    private Uri mImageUri = null;
    private Uri mImageUri1 = null;
    private String mBatchFromMainActivity;
    private String mUsername;
    private Context mContext;
    private int mbatchIdLocal;
    private int mbatchIdServer;
    /**
     * Static, so these per-slot counters and first-capture flags last across instances of this
     * activity in the same process rather than resetting on each screen.
     */
    private static int[] PHOTO_COUNT = {0, 0, 0, 0, 0, 0};
    private TextView uploadPhotoFullName,role;
    private static Boolean[] LOCAL_COUNT = {true, true, true, true,
            true, true};
    private static Boolean LOCAL_COUNT_1 = true, LOCAL_COUNT_2 = true,
            LOCAL_COUNT_3 = true, LOCAL_COUNT_4 = true,
            LOCAL_COUNT_5 = true, LOCAL_COUNT_6 = true;
    private static final int CAMERA_REQUEST = 1888;
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    private static final String TAG = "UploadPictureActivity";

    /**
     * EXIF orientation of the latest capture, read in onActivityResult before that capture is
     * scaled.
     */
    private int orientation;
    String fullName,roleStr,userId,username;

    public static View bar;
    private LinearLayout image2Lyaout;

    private GpsTracker gpsTracker;
    ByteArrayOutputStream stream;
    ByteArrayOutputStream stream1;
    private boolean success = false;
    /**
     * Coordinates written into the photo stamp; they stay 0.0 when no location fix is available in
     * onCreate.
     */
    double lat = 0.0;
    double log = 0.0;
    /**
     * Null until the camera returns for that slot; the home button acts only when both are set.
     */
    Bitmap photo = null;
    Bitmap photo2 = null;

    /**
     * Slot index of the last launched capture, set in onClick and used as the starting index of
     * the slot loop in onActivityResult.
     */
    int imgvariable = 0;
    /**
     * onClick starts the camera only while this equals 1; any other value shows a denial toast.
     */
    int camerapermission = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.uploadpictures);
        // The helper is created before any click can happen, so the offline save path always has
        // it.
        db = new DatabaseHelper(getApplicationContext());
        initialize();

        // Runs after initialize because the directory path includes userId, which initialize reads
        // from shared preferences.
        createDirectory();

        // Produces the header date as short weekday, two-digit day, full month name and four-digit
        // year.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat mdformat = new SimpleDateFormat("E dd MMMM yyyy");
        String strDate = mdformat.format(new Date());
        curDate.setText(strDate);

        gpsTracker = new GpsTracker(UploadPicturesActivity.this);
        // Location is read only once, at creation; if it is unavailable the settings prompt is
        // shown and the stamp keeps 0.0 for both coordinates.
        if (gpsTracker.canGetLocation()) {
            lat = gpsTracker.getLatitude();
            log = gpsTracker.getLongitude();
            Log.d(TAG, "Latitude :" + lat);
            Log.d(TAG, "Longitude :" + log);
        } else {
            //  can't get location
            //  GPS or Network is not enabled
            //  Ask user to enable GPS/network in settings
            gpsTracker.showSettingsAlert();
        }

        logout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperManager.Logout(UploadPicturesActivity.this);
            }
        });

        changePwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperManager.resetPassword(UploadPicturesActivity.this);
            }
        });

        // Every photo button is routed to this activity's onClick, which works out the slot by
        // comparing view ids.
        for (int i = 0; i < photoButton.length; i++) {
            photoButton[i].setOnClickListener(this);
        }


        homeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both photos must have come back from the camera before upload or offline save.
                if (photo != null && photo2 != null) {
                    Toast.makeText(mContext, "uploading both Images", Toast.LENGTH_SHORT).show();
                    if (HelperManager.isConnectedToInternet(mContext)) {
                        System.out.println("Internet is available and uploading Image");
                        // Each call starts an asynchronous upload, and the screen is left from
                        // that upload's callback rather than here. The value stored in success
                        // comes from UploadImage, which returns false.
                        success = UploadImage(1, photo);
                        success = UploadImage(2, photo2);


                    } else {
                        //Save to Offline
                        Toast.makeText(mContext, "Internet is not available", Toast.LENGTH_SHORT).show();
                        // Offline images use the same JPEG quality of 40 as the online path, so
                        // stored and uploaded data are the same size.
                        stream = new ByteArrayOutputStream();
                        photo.compress(Bitmap.CompressFormat.JPEG, 40, stream);
                        byte[] imgone = stream.toByteArray();
                        // NO_PADDING leaves out the trailing '=' characters, so anything that
                        // decodes this text must accept unpadded Base64.
                        String imgone64 = Base64.encodeToString(imgone, Base64.NO_PADDING);
                        stream1 = new ByteArrayOutputStream();
                        photo2.compress(Bitmap.CompressFormat.JPEG, 40, stream1);
                        byte[] imgtwo = stream1.toByteArray();
                        String imgtow64 = Base64.encodeToString(imgtwo, Base64.NO_PADDING);
                        Log.d(TAG, "imagecompress for offline");

                        // Only a positive result from the database helper leads back to
                        // WelcomePage; otherwise the user stays on this screen with no further
                        // message.
                        long insertId = db.updateImagesGuardResponse(batchId, imgone64, imgtow64);

                        if (insertId > 0) {
                            Toast.makeText(mContext, "Image Uploaded with id " + insertId, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(UploadPicturesActivity.this, WelcomePage.class);
                            // CLEAR_TOP removes the activities above an existing WelcomePage
                            // instead of stacking a new copy on top.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }
                } else {
                    Toast.makeText(mContext, "Please upload both Images", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //onCreate ends here
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        ContentResolver resolver = getApplicationContext()
                .getContentResolver();
        Bitmap bitmap = null;
        Bitmap bitmap1 = null;
        Bitmap bitmap2 = null;
        try {
            // The photo just taken: request 0 wrote tempPhoto, request 1 tempPhoto2.
            resolver.notifyChange(requestCode == 0 ? mImageUri : mImageUri1, null);
            File imgFile = new  File((requestCode == 0 ? tempPhoto : tempPhoto2).getAbsolutePath());
            ExifInterface exif = new ExifInterface((requestCode == 0 ? tempPhoto : tempPhoto2).getAbsolutePath());
            // The orientation is read even for cancelled captures. Any failure here is only
            // printed, so the value from the previous capture carries over.
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A cancelled capture leaves photo, photo2 and the previews untouched.
        if (resultCode == RESULT_OK) {
            try {
                // The loop begins at imgvariable, which onClick set to the same slot it used as
                // the request code. For example, the second button sets imgvariable to 1 and sends
                // request code 1, so the first pass matches.
                for (int i = imgvariable; i < photoButton.length; i++) {
                    if (requestCode == i) {
                        if (i == 0) {
                            bitmap1 = android.provider.MediaStore.Images.Media
                                    .getBitmap(resolver, Uri.fromFile(tempPhoto));
                        }
                        if (i == 1) {
                            bitmap2 = android.provider.MediaStore.Images.Media
                                    .getBitmap(resolver, Uri.fromFile(tempPhoto2));
                        }
                        System.out.println("tempphoto is : " + (i == 0 ? tempPhoto : tempPhoto2).getName());
                        if (i == 0) {
                            // Pipeline per slot: rotate by EXIF, cap the longer side at 1100, then
                            // add the 50 px stamp strip. For example, a 4000x3000 capture becomes
                            // 1100x825, then 1100x875.
                            photo = ImageHelper.scaleImage(bitmap1, orientation);
                            photo = resizeBitmap(photo, 1100);
                            photo = timestampItAndSave(photo);
                        }
                        if (i == 1) {
                            photo2 = ImageHelper.scaleImage(bitmap2, orientation);
                            photo2 = resizeBitmap(photo2, 1100);
                            photo2 = timestampItAndSave(photo2);
                        }
                        if (i == 0) {
                            imageView[i].setImageBitmap(photo);
                        } else if (i == 1) {

                            imageView[i].setImageBitmap(photo2);
                        }
                        if (i == 0) {
                            photoButton[i].setText("IMG_1");
                        } else if (i == 1) {
                            photoButton[i].setText("IMG_2");
                        }

                        // Each slot is counted at most once per process, however many times it is
                        // retaken.
                        if (LOCAL_COUNT[i] == true) {
                            PHOTO_COUNT[i]++;
                            LOCAL_COUNT[i] = false;
                        }
                        // Returns as soon as the matching slot is handled, so at most one slot
                        // changes per result.
                        return;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    /**
     * Compresses the bitmap at JPEG quality 40, Base64-encodes it and starts a PhotoUpload with
     * the position (1 or 2) and batchId. It returns false without waiting for the upload.
     */
    public boolean UploadImage(int position, Bitmap bmp) {
        System.out.println("Upload Image Is Called");
        int fkBasicInfo = SharePrefs.getSharePrefIntValue("batchId", 0);

        String userid = SharePrefs.getSharePrefStringValue("userid");
        stream = new ByteArrayOutputStream();
        System.out.println("bitmp is " + bmp.toString() + "");
        bmp.compress(Bitmap.CompressFormat.JPEG, 40, stream);
        byte[] byte_arr = stream.toByteArray();
        String image_str = Base64.encodeToString(byte_arr, Base64.NO_PADDING);
        try {
            // The byte array has already been taken from the stream, so closing it here does not
            // affect the encoded string.
            if (stream != null) {
                stream.flush();
                stream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
        }
        // The callback runs once for each upload. Whichever upload finishes first shows the toast,
        // opens WelcomePage and finishes this activity.
        PhotoUpload myimgupload = new PhotoUpload(mContext) {
            @Override
            public void performInPostExecute(String s) {
                try {

                    if (stream != null) {
                        stream.flush();
                        stream.close();
                    }
                    if (outStream != null)
                        outStream.close();

                    Toast.makeText(UploadPicturesActivity.this, "Data Submitted Successfully", Toast.LENGTH_LONG).show();
                    Intent homePage = new Intent(UploadPicturesActivity.this, WelcomePage.class);
                    homePage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(homePage);
                    finish();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        // The arguments are passed in this order: Base64 image, position, batch id.
        myimgupload.execute(image_str, position, batchId);
        try {
            // The file deleted is tempPhoto for both positions. If it is null, the exception is
            // caught and printed and the method still returns.
            Boolean isTempPhotoDeleted = tempPhoto.delete();
            Log.e(TAG, "Photo is deleted : " + isTempPhotoDeleted);
        } catch (Exception e) {
            System.out.println("Exception: " + e);
        }
        return false;
    }

    /**
     * Initialize Variables
     */
    private void initialize() {
        // Fixes the screen to two photo slots; the loops elsewhere use these array lengths rather
        // than a constant.
        photoButton = new Button[2];
        imageView = new ImageView[2];
        imageView[0] = (ImageView) findViewById(R.id.imageView1);
        imageView[1] = (ImageView) findViewById(R.id.imageView2);
        photoButton[0] = (Button) findViewById(R.id.button1);
        photoButton[1] = (Button) findViewById(R.id.button2);
        homeButton = (Button) findViewById(R.id.buttonHome);
        changePwd = (TextView) findViewById(R.id.changePwd);
        logout = (TextView) findViewById(R.id.logout);
        curDate = (TextView) findViewById(R.id.curDate);
        bar = (View) findViewById(R.id.progressBar);
        image2Lyaout = (LinearLayout) findViewById(R.id.image2Lyaout);
        uploadPhotoFullName =  (TextView) findViewById(R.id.loginUserName);
        role =(TextView)findViewById(R.id.userRole);
        userId = SharePrefs.getSharePrefStringValue("userid");
        roleStr = SharePrefs.getSharePrefStringValue("role");
        fullName = SharePrefs.getSharePrefStringValue("fullName");
        uploadPhotoFullName.setText(fullName);
        role.setText(roleStr);
        // When extras exist, the INTERNET extra must be present because it is dereferenced
        // directly. Values other than YES or NO leave guardProfil null and batchId empty; both
        // accepted values read the same keys.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String internetAvailable = extras.getString("INTERNET");

            if (internetAvailable.equalsIgnoreCase("YES")) {
                guardProfil = extras.getString("guardProfile");
                batchId = extras.getString("batchId");
            } else if (internetAvailable.equalsIgnoreCase("NO")) {
                guardProfil = extras.getString("guardProfile");
                batchId = extras.getString("batchId");
            }
        }
        System.out.println("batchId : " + batchId);
        // The application context is used later for toasts, temporary file creation and the
        // FileProvider URIs.
        mContext = getApplicationContext();
        homeButton.setEnabled(true);
    }

    /**
     * Set Photo Labels
     */
    private void setPhotoLabels() {
        System.out.println("photoButton.length : " + photoButton.length);
        for (int i = 0; i < photoButton.length; i++) {
            if (photoButton.length > i)
                photoButton[i].setEnabled(true);
        }
    }

    /**
     * Set Default Disable
     */
    private void photoLabelsSetDefaultDisabld() {
        for (int i = 0; i < photoButton.length; i++) {
            photoButton[i].setEnabled(false);
        }
    }

    /**
     * Launches the camera for the clicked photo button.
     */
    public void onClick(View v){
        //Check camera permission is Provided or not
        if (camerapermission == 1) {
            // Finds the slot whose button id matches the clicked view; the index found becomes the
            // request code.
            for (int i = 0; i < photoButton.length; i++) {
                if (photoButton[i].getId() == v.getId()) {
                    System.out.println("photoButton " + photoButton[i].getId());
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    try {
                        // If guardProfil is null, the exception lands in the catch below and the
                        // method returns without opening the camera.
                        if (guardProfil.equalsIgnoreCase("yes")) {
                            mFileName = userId;
                        } else {
                            mFileName = ImageHelper.generateFileName();
                        }
                        System.out.println("In Onclick --mFileName is " + mFileName);
                        if (i == 0) {
                            imgvariable = 0;
                            // Each slot gets its own file, so retaking one photo does not
                            // overwrite the other slot's capture.
                            tempPhoto = ImageHelper.createTemporaryFile(mFileName, ".png", mContext,guardProfil);
                        }
                        if (i != 0) {
                            imgvariable = 1;
                            tempPhoto2 = ImageHelper.createTemporaryFile(mFileName, ".png", mContext,guardProfil);
                        }


                        System.out.println("temp Photo in Onclick is " + (i == 0 ? tempPhoto : tempPhoto2));
                        System.out.println(" guardProfil "+guardProfil);
                    } catch (Exception e) {
                        System.out.println("Exception: : " + e.getMessage());
                        return;
                    }
                    if (i == 0) {
                        // The authority is the package name plus ".provider", which must match the
                        // FileProvider declared for the app. The content URI lets the camera app
                        // write into this app's file.
                        mImageUri = FileProvider.getUriForFile(
                                mContext,
                                mContext.getApplicationContext().getPackageName() + ".provider",
                                tempPhoto);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                    }
                    if (i != 0) {
                        mImageUri1 = FileProvider.getUriForFile(
                                mContext,
                                mContext.getApplicationContext().getPackageName() + ".provider",
                                tempPhoto2);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri1);
                    }

                    // The slot index goes out as the request code, and onActivityResult uses it to
                    // choose the file and the target bitmap.
                    startActivityForResult(intent, i);
                    return;
                }
            }
        }else{
            Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Create Directory for storing photos
     */
    private void createDirectory() {
        // Only the CISB folder itself is created, one level under the app's external files
        // directory.
        String folder = "/CISB";
        @SuppressLint("SimpleDateFormat") SimpleDateFormat mdformat = new SimpleDateFormat("yyyyMMdd");
        String strDate = mdformat.format(new Date());
        File mfolder = new File(getExternalFilesDir(null) + folder);
        if (!mfolder.exists()) {
            System.out.println("createDirectory");
            success = mfolder.mkdir();
        }
        // Gives a path of the form <external files>/CISB/<yyyyMMdd>/<userId>/. The date and user
        // subfolders are not created here.
        DIRECTORY_SDCARD = getExternalFilesDir(null) + folder + "/" + strDate + "/" + userId + "/";
    }

    private Bitmap timestampItAndSave(Bitmap toEdit) {

        // Adds a 50 px strip below the picture to hold the stamp text.
        Bitmap dest = Bitmap.createBitmap(toEdit.getWidth(), toEdit.getHeight()
                + 50, Bitmap.Config.ARGB_8888);

        // get today's date
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // With no location fix the text ends in "Lat - 0.0, Long - 0.0", after the date and
        // 24-hour time.
        String dateTime = sdf.format(cal.getTime()) + " Lat - " + lat
                + ", Long - " + log;
        Log.d(TAG, "Timestamp:" + dateTime);
        // draw text in the extra strip below the image

        float scale = getResources().getDisplayMetrics().density;

        // Sets the text baseline 8 px above the bottom edge, inside the 50 px strip, where 40 px
        // text fits.
        int y = (dest.getHeight() - 8);

        Paint paint = new Paint();
        paint.setTextSize(40);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        Canvas canvas = new Canvas(dest);

        canvas.drawBitmap(toEdit, 0, 0, null);
        paint.measureText("yY");
        // The stamp starts 24 px from the left edge, drawn over the strip that follows the copied
        // image.
        canvas.drawText(dateTime, 24, y, paint);

        // Writes a full-quality copy to one fixed path, so each call replaces the previous file. A
        // write failure is only printed, and the stamped bitmap is still returned.
        try (FileOutputStream out = new FileOutputStream(new File("/sdcard/timeStampedImage.jpg"))) {
            dest.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return dest;
    }

    /**
     * Scales the longer side down to maxSize and keeps the aspect ratio; images already within
     * maxSize keep their size. For example, 3000x4000 with 1100 gives a ratio of 0.75, so height
     * becomes 1100 and width 825.
     */
    public Bitmap resizeBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / (float) height;
        // A square image takes this first branch; for example, 2000x2000 becomes 1100x1100.
        if (width >= height && width > maxSize) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else if (height >= width && height > maxSize) {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }

        return Bitmap.createScaledBitmap(image, width, height, false);
    }
    //  end class
}
