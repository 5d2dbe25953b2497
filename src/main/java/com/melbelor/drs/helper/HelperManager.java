package com.melbelor.drs.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.melbelor.drs.activity.ChangePasswordActivity;
import com.melbelor.drs.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Shared helpers of the screens: network state, toasts, ending the session, dates, distance and
 * the photo stamp.
 */
public class HelperManager {

    private static final String TAG = "HelperManager";

    public HelperManager() {
    }

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isConnectedToInternet(context);
    }

    public static void showCustomToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showCustomError(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showCustomNetwork(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void ShowToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Ends the session: clears the prefs, stops the geofence watch and the position reports, and
     * goes back to the login screen on a fresh task.
     */
    public static void Logout(Activity activity) {
        SharePrefs.ClearSharePref();

        activity.stopService(new Intent(activity, LocationForegroundService.class));
        activity.stopService(new Intent(activity, LocationBackService.class));
        activity.stopService(new Intent(activity, MyService.class));

        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** Opens the change password screen for a plain change (no CODE extra). */
    public static void resetPassword(Activity activity) {
        Intent intent = new Intent(activity, ChangePasswordActivity.class);
        activity.startActivity(intent);
    }

    /** Header date, e.g. "Tue 05 March 2024". */
    public static String displayDate() {
        SimpleDateFormat df = new SimpleDateFormat("E dd MMMM yyyy");
        return df.format(new Date());
    }

    /** Now, as the local tables and the server store date-times. */
    public static String dateFormatToSaveData() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(new Date());
    }

    /**
     * The server stores a report's images under the "dd-MM-yyyy" folder of its dateofentry
     * ("yyyy-MM-dd HH:mm:ss"). A value that does not parse is returned unchanged.
     */
    public static String dateFormatForDateFolder1(String dateOfEntry) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
        try {
            return outputFormat.format(inputFormat.parse(dateOfEntry));
        } catch (ParseException e) {
            Log.e(TAG, "dateFormatForDateFolder1: " + e.getMessage());
            return dateOfEntry;
        }
    }

    /**
     * Great-circle distance in whole metres, the same formula as LocationBackService.
     */
    public static float distance(double lat1, double lng1, double lat2, double lng2) {
        return LocationBackService.distance(lat1, lng1, lat2, lng2);
    }

    /** Scales the bitmap down by the given factor on each side (4 gives a sixteenth of the pixels). */
    public static Bitmap resizeBitmap(Bitmap image, int factor) {
        int width = Math.max(1, image.getWidth() / factor);
        int height = Math.max(1, image.getHeight() / factor);
        return Bitmap.createScaledBitmap(image, width, height, false);
    }

    /**
     * Returns a copy of the photo with a 50 px strip below it stamped with the date, time and
     * position, and saves it as timeStampedImage.jpg in the app's pictures folder.
     */
    public static Bitmap timestampItAndSave(Bitmap toEdit, Context context, double lat, double lon) {

        Bitmap dest = Bitmap.createBitmap(toEdit.getWidth(), toEdit.getHeight()
                + 50, Bitmap.Config.ARGB_8888);

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateTime = sdf.format(cal.getTime()) + " Lat - " + lat
                + ", Long - " + lon;
        Log.d(TAG, "Timestamp:" + dateTime);

        // The baseline sits 8 px above the bottom edge, inside the strip.
        int y = (dest.getHeight() - 8);

        Paint paint = new Paint();
        paint.setTextSize(40);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        Canvas canvas = new Canvas(dest);

        canvas.drawBitmap(toEdit, 0, 0, null);
        canvas.drawText(dateTime, 24, y, paint);

        try {
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            FileOutputStream out = new FileOutputStream(new File(dir, "timeStampedImage.jpg"));
            dest.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dest;
    }
}
