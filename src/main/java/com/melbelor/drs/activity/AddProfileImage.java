/*
 * Lets the signed-in user photograph documents into ten numbered slots and post each one to the
 * server as a Base64 JPEG. Tapping a slot's image view starts the camera with the slot number as
 * the request code. onActivityResult reads the photo file back, corrects its rotation from EXIF
 * data, shows it in that slot and keeps a compressed Base64 copy in the matching img field.
 * Tapping the slot's upload button posts that string with the slot number as the document type,
 * and does nothing while the slot is empty. On start each slot shows the image the server already
 * holds, found by a URL built from the user id and the slot number.
 */
package com.melbelor.drs.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.melbelor.drs.AppController;
import com.melbelor.drs.R;
import com.melbelor.drs.helper.DatabaseHelper;
import com.melbelor.drs.helper.HelperManager;
import com.melbelor.drs.helper.ImageHelper;
import com.melbelor.drs.helper.SharePrefs;
import com.melbelor.drs.helper.serverInterface;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.CAMERA;

/**
 * All ten slots share one set of capture fields (tempPhoto, mImageUri, orientation), so only one
 * capture can be in progress at a time.
 */
public class AddProfileImage extends Activity implements View.OnClickListener {
    DatabaseHelper db;

    /**
     * One Base64 JPEG per slot, numbered like the request codes and document types; an empty
     * string means nothing has been captured for that slot since the screen opened.
     */
    String img1="", img2="", img3="",img4="",img5="",img6="",img7="",img8="",img9="",img10="";

    private static final String TAG = "AddProfileImage";

    /**
     * Content URI of the file the camera writes into; onActivityResult passes it to the content
     * resolver's notifyChange.
     */
    private Uri mImageUri = null;
    private Uri mImageUri1 = null;
    private Uri mImageUri2 = null;
    private Uri mImageUri3 = null;
    /**
     * File handed to the camera for the current capture, overwritten by every opencamera call.
     */
    private File tempPhoto = null;
    private File tempPhotoPan = null;
    private File tempPhotoCheque = null;
    private File tempPhotoAadhar = null;
    private static String mFileName = null;

    private LinearLayout header;

    private TextView logout;
    private TextView userRole;
    private LinearLayout ll1,ll2,ll3,ll4,ll5,ll6,ll7,ll8,ll9,ll10;
    private ImageView iv1,iv2,iv3,iv4,iv5,iv6,iv7,iv8,iv9,iv10;
    private Button cbUpload1,cbUpload2,cbUpload3,cbUpload4,cbUpload5,cbUpload6,cbUpload7,cbUpload8,cbUpload9,cbUpload10;

    ByteArrayOutputStream stream;

    /**
     * EXIF orientation of the last captured photo, passed to ImageHelper.scaleImage; if reading
     * EXIF fails, the previous value is kept.
     */
    private int orientation;
    private FileOutputStream outStream = null;
    TextView userIdtxt;

    String userId;
    String role;
    String username;

    /**
     * Result of the most recent checkCameraPermission call.
     */
    Boolean camerapermission = false;
    String fullName;

    /**
     * Binds the ten slot rows, image views and upload buttons, and sends all their clicks to this
     * activity's onClick, which tells them apart by object identity.
     */
    private void findViews() {
        header = (LinearLayout) findViewById(R.id.header);

        ll1=(LinearLayout)findViewById(R.id.ll1);
        iv1=(ImageView)findViewById(R.id.iv1);
        cbUpload1=(Button) findViewById(R.id.cbUpload1);

        ll2=(LinearLayout)findViewById(R.id.ll2);
        iv2=(ImageView)findViewById(R.id.iv2);
        cbUpload2=(Button) findViewById(R.id.cbUpload2);

        ll3=(LinearLayout)findViewById(R.id.ll3);
        iv3=(ImageView)findViewById(R.id.iv3);
        cbUpload3=(Button) findViewById(R.id.cbUpload3);

        ll4=(LinearLayout)findViewById(R.id.ll4);
        iv4=(ImageView)findViewById(R.id.iv4);
        cbUpload4=(Button) findViewById(R.id.cbUpload4);

        ll5=(LinearLayout)findViewById(R.id.ll5);
        iv5=(ImageView)findViewById(R.id.iv5);
        cbUpload5=(Button) findViewById(R.id.cbUpload5);

        ll6=(LinearLayout)findViewById(R.id.ll6);
        iv6=(ImageView)findViewById(R.id.iv6);
        cbUpload6=(Button) findViewById(R.id.cbUpload6);

        ll7=(LinearLayout)findViewById(R.id.ll7);
        iv7=(ImageView)findViewById(R.id.iv7);
        cbUpload7=(Button) findViewById(R.id.cbUpload7);

        ll8=(LinearLayout)findViewById(R.id.ll8);
        iv8=(ImageView)findViewById(R.id.iv8);
        cbUpload8=(Button) findViewById(R.id.cbUpload8);

        ll9=(LinearLayout)findViewById(R.id.ll9);
        iv9=(ImageView)findViewById(R.id.iv9);
        cbUpload9=(Button) findViewById(R.id.cbUpload9);

        ll10=(LinearLayout)findViewById(R.id.ll10);
        iv10=(ImageView)findViewById(R.id.iv10);
        cbUpload10=(Button) findViewById(R.id.cbUpload10);

        cbUpload1.setOnClickListener(this);
        cbUpload2.setOnClickListener(this);
        cbUpload3.setOnClickListener(this);
        cbUpload4.setOnClickListener(this);
        cbUpload5.setOnClickListener(this);
        cbUpload6.setOnClickListener(this);
        cbUpload7.setOnClickListener(this);
        cbUpload8.setOnClickListener(this);
        cbUpload9.setOnClickListener(this);
        cbUpload10.setOnClickListener(this);

        iv1.setOnClickListener(this);
        iv2.setOnClickListener(this);
        iv3.setOnClickListener(this);
        iv4.setOnClickListener(this);
        iv5.setOnClickListener(this);
        iv6.setOnClickListener(this);
        iv7.setOnClickListener(this);
        iv8.setOnClickListener(this);
        iv9.setOnClickListener(this);
        iv10.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addprofileimage);
        // the photo file the camera was writing when this screen was recreated
        if (savedInstanceState != null && savedInstanceState.getString("tempPhoto") != null)
            tempPhoto = new File(savedInstanceState.getString("tempPhoto"));

        // Must run after setContentView, because findViewById finds nothing until the layout is
        // inflated.
        findViews();

        TextView changePwd = findViewById(R.id.changePwd);

        logout =  findViewById(R.id.logout);
        userRole = findViewById(R.id.userRole);
        userIdtxt = findViewById(R.id.loginUserName);


        // The user id read here is also used to build every image URL in loadImages.
        userId = SharePrefs.getSharePrefStringValue("userid");
        role = SharePrefs.getSharePrefStringValue("role");
        userIdtxt.setText(SharePrefs.getSharePrefStringValue("fullName"));
        userRole.setText(role.toUpperCase());
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperManager helperManager = new HelperManager();
                helperManager.Logout(AddProfileImage.this);
            }
        });
        changePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperManager.resetPassword(AddProfileImage.this);
            }
        });

        TextView tvversion = findViewById(R.id.tvVersion);
        tvversion.setText("Ver - 3.0.4");

        TextView tvAnikWebsite = findViewById(R.id.tvAnikWebsite);
        tvAnikWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serverInterface.openAnikWebsite(AddProfileImage.this);
            }
        });

        // Each slot n is loaded from the server file named <userId>_n.jpg.
        loadImages(1,iv1);
        loadImages(2,iv2);
        loadImages(3,iv3);
        loadImages(4,iv4);
        loadImages(5,iv5);
        loadImages(6,iv6);
        loadImages(7,iv7);
        loadImages(8,iv8);
        loadImages(9,iv9);
        loadImages(10,iv10);
    }

    /**
     * Builds the URL from the images base path, the user id and the slot; for example, user 42 and
     * slot 3 give ...42_3.jpg. Disk and memory caching are off, so every load fetches the server's
     * current file instead of an older copy. The placeholder shows while the image loads, and the
     * error drawable shows if the fetch fails.
     */
    private void loadImages(int docType, ImageView imageView) {

        String uploadurl=serverInterface.CREW_KYC_PROFILEIMAGES+userId+"_"+String.valueOf(docType)+".jpg";
        Glide.with(this)
                .load(uploadurl)
                .apply(new RequestOptions().placeholder(R.drawable.image_holder)
                        .error(R.drawable.error_imageholder)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true))
                .into(imageView);
    }

    /**
     * Saves the camera's target path, because the activity can be destroyed while the camera app
     * is in front, and tempPhoto would then be null when the result arrives.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tempPhoto != null)
            outState.putString("tempPhoto", tempPhoto.getAbsolutePath());
    }

    /**
     * Starts the camera for slot type. The photo is written to a new temporary file that is
     * exposed through the FileProvider authority formed from the package name plus ".provider".
     * The slot number is the request code, so onActivityResult knows which slot to fill. If
     * permission is missing, this call only shows an error while the permission prompt opens, and
     * the user has to tap again after granting it.
     */
    private void opencamera(int type) {

        if(checkCameraPermission()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                // The file name prefix carries the slot number; for example, slot 3 gives Image3.
                tempPhoto = ImageHelper.createTemporaryFile("Image"+ String.valueOf(type), ".png", AddProfileImage.this, "yes");
            } catch (Exception e) {
                HelperManager.showCustomToast(e.getMessage(), this);
                return;

            }
            mImageUri = FileProvider.getUriForFile(AddProfileImage.this, getApplicationContext().getPackageName() + ".provider", tempPhoto);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            startActivityForResult(intent, type);
        }
        else {
            HelperManager.showCustomError("permission not granted", this);
        }
    }

    /**
     * Acts only on RESULT_OK, so a cancelled capture leaves the slot's stored string unchanged.
     * The photo is read from tempPhoto and not from the returned intent, because EXTRA_OUTPUT
     * makes the camera write into that file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {
            ContentResolver cr = getApplicationContext().getContentResolver();
            File file;
            Bitmap mphoto = null;

            // A failure while reading EXIF is only logged, and the code goes on to decode the
            // bitmap.
            try {
                cr.notifyChange(mImageUri, null);
                file = new File(tempPhoto.getAbsolutePath());
                ExifInterface ei = new ExifInterface(
                        tempPhoto.getAbsolutePath());
                orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                Log.d(TAG, "onActivityResult:orientation " + orientation);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mphoto = MediaStore.Images.Media.getBitmap(cr, Uri.fromFile(tempPhoto));
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (mphoto == null) return; // no photo could be read
            System.out.println("tempphoto is : " + tempPhoto.getName());

            // The first call applies the EXIF rotation. A second call with 0 gives the bitmap
            // shown in the slot, while the rotated one is shrunk by resizeBitmap with factor 4 to
            // make the upload copy.
            mphoto = ImageHelper.scaleImage(mphoto, orientation);
            Bitmap mphoto2 = ImageHelper.scaleImage(mphoto, 0);
            Bitmap bitmp = HelperManager.resizeBitmap(mphoto, 4);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();


            System.out.println("bitmp is " + bitmp.toString());
            // JPEG at quality 70; these bytes are what gets encoded and sent.
            bitmp.compress(Bitmap.CompressFormat.JPEG, 70, stream);
            byte[] byte_arr = stream.toByteArray();


            // requestCode is the slot number set in opencamera; a code outside 1 to 10 matches no
            // case, and nothing is shown or stored.
            switch (requestCode){
                case 1:
                    showimage(iv1,mphoto2);
                    // With NO_PADDING, the string sent to the server has no trailing '='
                    // characters.
                    img1=Base64.encodeToString(byte_arr, Base64.NO_PADDING);
                    break;
                case 2:
                    showimage(iv2,mphoto2);
                    img2=Base64.encodeToString(byte_arr, Base64.NO_PADDING);
                    break;
                case 3:
                    showimage(iv3,mphoto2);
                    img3=Base64.encodeToString(byte_arr, Base64.NO_PADDING);
                    break;
                case 4:
                    showimage(iv4,mphoto2);
                    img4=Base64.encodeToString(byte_arr, Base64.NO_PADDING);
                    break;
                case 5:
                    showimage(iv5,mphoto2);
                    img5=Base64.encodeToString(byte_arr, Base64.NO_PADDING);
                    break;
                case 6:
                    showimage(iv6,mphoto2);
                    img6=Base64.encodeToString(byte_arr, Base64.NO_PADDING);
                    break;
                case 7:
                    showimage(iv7,mphoto2);
                    img7=Base64.encodeToString(byte_arr, Base64.NO_PADDING);
                    break;
                case 8:
                    showimage(iv8,mphoto2);
                    img8=Base64.encodeToString(byte_arr, Base64.NO_PADDING);
                    break;
                case 9:
                    showimage(iv9,mphoto2);
                    img9=Base64.encodeToString(byte_arr, Base64.NO_PADDING);
                    break;
                case 10:
                    showimage(iv10,mphoto2);
                    img10=Base64.encodeToString(byte_arr, Base64.NO_PADDING);
                    break;
            }

            Log.d(TAG, "onActivityResult: "+ img1);
            Log.d(TAG, "onActivityResult: "+ img2);


        }
    }

    /**
     * Shows the captured bitmap from memory, with the same placeholder, error drawable and
     * disabled caching as loadImages.
     */
    private void showimage(ImageView imageView, Bitmap bitmap) {

        Glide.with(this)
                .load(bitmap)
                .apply(new RequestOptions().placeholder(R.drawable.image_holder)
                        .error(R.drawable.error_imageholder)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true))
                .into(imageView);
    }

    /**
     * Upload buttons post their slot's stored string with the slot number as the type; image views
     * open the camera for their slot.
     */
    @Override
    public void onClick(View view) {
        if (view == cbUpload1) {
            // An empty string means no photo has been captured for this slot, so the tap is
            // ignored.
            if (!img1.equals("")) {
                uploadPhoto(img1,"1");
            }

        }
        else if (view == cbUpload2) {
            if (!img2.equals("")) {
                uploadPhoto(img2,"2");
            }
        }
        else if (view == cbUpload3) {
            if (!img3.equals("")) {
                uploadPhoto(img3,"3");
            }
        }
        else if (view == cbUpload4) {
            if (!img4.equals("")) {
                uploadPhoto(img4,"4");
            }
        }
        else if (view == cbUpload5) {
            if (!img5.equals("")) {
                uploadPhoto(img5,"5");
            }
        }
        else if (view == cbUpload6) {
            if (!img6.equals("")) {
                uploadPhoto(img6,"6");
            }
        }
        else if (view == cbUpload7) {
            if (!img7.equals("")) {
                uploadPhoto(img7,"7");
            }
        }
        else if (view == cbUpload8) {
            if (!img8.equals("")) {
                uploadPhoto(img8,"8");
            }
        }
        else if (view == cbUpload9) {
            if (!img9.equals("")) {
                uploadPhoto(img9,"9");
            }
        }
        else if (view == cbUpload10) {
            if (!img10.equals("")) {
                uploadPhoto(img10,"10");
            }
        }
        else if (view == iv1) {
            opencamera(1);
        }
        else if (view == iv2) {
            opencamera(2);
        }
        else if (view == iv3) {
            opencamera(3);
        }
        else if (view == iv4) {
            opencamera(4);
        }
        else if (view == iv5) {
            opencamera(5);
        }
        else if (view == iv6) {
            opencamera(6);
        }
        else if (view == iv7) {
            opencamera(7);
        }
        else if (view == iv8) {
            opencamera(8);
        }
        else if (view == iv9) {
            opencamera(9);
        }
        else if (view == iv10) {
            opencamera(10);
        }

    }

    /**
     * Returns true only if CAMERA is already granted. Otherwise it starts the system permission
     * request with code 101 and returns false at once, without waiting for the user's answer.
     */
    public Boolean checkCameraPermission() {
        if (ActivityCompat.checkSelfPermission(this, CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            camerapermission=false;
            ActivityCompat.requestPermissions(this, new String[]{CAMERA}, 101);
        }
        else {
            camerapermission=true;
        }

        return  camerapermission;
    }
    /**
     * Posts the user id to the profile-image endpoint and reads guardDetails[0]. Each of the flags
     * profile, pan, aadhar and cheque that equals "true" (in any case) loads slot 1, 2, 3 or 4
     * from the server, each with its own placeholder.
     */
    public void getProfileImage() {

        String updateUrl =serverInterface.DOMAIN_NAME + getResources().getString(R.string.getGuardProfileImage);

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                updateUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.hide();
                Log.d(TAG, "onResponse: "+ response);

                try {
                    JSONObject jObjectdata = new JSONObject(response);

                    JSONArray resultarray = jObjectdata.getJSONArray("result");
                    JSONArray guardDetails = jObjectdata.getJSONArray("guardDetails");
                    // A missing result or guardDetails array, or a missing key, throws
                    // JSONException, which is only logged, and no slot is reloaded.
                    String Success = resultarray.getJSONObject(0).getString("success");

                    if(Success.equalsIgnoreCase("true")) {
                    }
                    else if(Success.equalsIgnoreCase("false")) {
                    }

                    JSONObject jobject = guardDetails.getJSONObject(0);
                    String profile=jobject.getString("profile");
                    String pan=jobject.getString("pan");
                    String aadhar=jobject.getString("aadhar");
                    String cheque=jobject.getString("cheque");

                    if(profile.equalsIgnoreCase("true")){
                        String profilefilename=serverInterface.CREW_KYC_PROFILEIMAGES+userId+"_1.jpg";
                        Glide.with(AddProfileImage.this)
                                .load(profilefilename)
                                .apply(new RequestOptions().placeholder(R.drawable.guard_image)
                                        .error(R.drawable.guard_image)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true))
                                .into(iv1);
                    }

                    if(pan.equalsIgnoreCase("true")){

                        String panfilename=serverInterface.CREW_KYC_PROFILEIMAGES+userId+"_2.jpg";
                        Glide.with(AddProfileImage.this)
                                .load(panfilename)
                                .apply(new RequestOptions().placeholder(R.drawable.ic_pan_demo)
                                        .error(R.drawable.ic_pan_demo)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true))
                                .into(iv2);
                    }

                    if(aadhar.equalsIgnoreCase("true")){
                        String AadharFileName=serverInterface.CREW_KYC_PROFILEIMAGES+userId+"_3.jpg";

                        Glide.with(AddProfileImage.this)
                                .load(AadharFileName)
                                .apply(new RequestOptions().placeholder(R.drawable.ic_aadhar_demo)
                                        .error(R.drawable.ic_aadhar_demo)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true))
                                .into(iv3);
                    }

                    if(cheque.equalsIgnoreCase("true")){
                        String chequefilename=serverInterface.CREW_KYC_PROFILEIMAGES+userId+"_4.jpg";

                        Glide.with(AddProfileImage.this)
                                .load(chequefilename)
                                .apply(new RequestOptions().placeholder(R.drawable.ic_cheque_demo)
                                        .error(R.drawable.ic_cheque_demo)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true))
                                .into(iv4);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
                , new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the dialog closes and nothing else is shown.
                pDialog.dismiss();

            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posting parameters to the profile image url
                Map<String, String> params = new HashMap<>();

                params.put("userId", SharePrefs.getSharePrefStringValue("userid"));

                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "string_req");

    }

    /**
     * Posts one slot's image as the form fields userId, image and type, with a progress dialog
     * open until the reply arrives. The reply must be JSON whose result[0].success is "true" or
     * "false". On "false", result_text[0].success_message is shown, and if it equals the
     * inactive-user string the user is logged out.
     */
    public void uploadPhoto(final String img,final String docid) {

        String updateUrl =serverInterface.DOMAIN_NAME + "saveGuardProfile.jsp";

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                updateUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                Log.d(TAG, "onResponse: "+ response.trim());

                try {
                    // Trimmed so that whitespace around the JSON does not break parsing.
                    JSONObject jObjectdata = new JSONObject(response.trim());

                    JSONArray resultarray = jObjectdata.getJSONArray("result");
                    JSONArray result_text = jObjectdata.getJSONArray("result_text");
                    String Success = resultarray.getJSONObject(0).getString("success");

                    if(Success.equalsIgnoreCase("true")) {
                        HelperManager.showCustomToast("Success",AddProfileImage.this);
                    }
                    else if(Success.equalsIgnoreCase("false")) {
                        String errormessage= result_text.getJSONObject(0).getString("success_message");
                        HelperManager.showCustomError(errormessage,AddProfileImage.this);
                        if(errormessage.equals(getString(R.string.user_inactive_msg))) {
                            HelperManager.Logout(AddProfileImage.this);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any reply without the expected arrays or keys ends here with a generic
                    // error.
                    HelperManager.showCustomError("Error", AddProfileImage.this);
                }

                Log.d(TAG, response.toString());

            }
        }
                , new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                pDialog.dismiss();
                // Reached on network failures and on error responses from the server.
                HelperManager.showCustomNetwork("Can not communicate to server!", AddProfileImage.this);

            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posting parameters to the upload url
                Map<String, String> params = new HashMap<>();
                // The user id is read again from shared preferences when the request is sent, not
                // taken from the userId field.
                params.put("userId", SharePrefs.getSharePrefStringValue("userid"));
                params.put("image",img);
                params.put("type",docid);

                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "string_req");

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Drops the held Base64 strings before the activity finishes.
        clearMemory();
        finish();
    }

    /**
     * Resets every slot to empty, so this instance can no longer upload any earlier capture.
     */
    private void clearMemory() {

        img1 = "";
        img2 = "";
        img3 = "";
        img4 = "";
        img5 = "";
        img6 = "";
        img7 = "";
        img8 = "";
        img9 = "";
        img10 = "";
    }

}
