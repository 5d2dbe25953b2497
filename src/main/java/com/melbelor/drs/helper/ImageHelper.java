package com.melbelor.drs.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Camera photo helpers: the temporary file the camera writes to, EXIF rotation and file names.
 */
public class ImageHelper {

    /**
     * Creates an empty file in the app's external Pictures folder, which the FileProvider paths
     * cover. The flag ("yes" for guard profile photos) does not change where the file goes.
     */
    public static File createTemporaryFile(String prefix, String ext, Context context, String flag)
            throws Exception {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return File.createTempFile(prefix, ext, dir);
    }

    /**
     * Turns the photo upright according to its EXIF orientation (3: 180, 6: 90, 8: 270 degrees).
     * Any other value, 0 or 1 included, returns the bitmap as it is.
     */
    public static Bitmap scaleImage(Bitmap bitmap, int exifOrientation) {
        int degrees;
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** A unique name for a photo: IMG_ and the current time to the millisecond. */
    public static String generateFileName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
    }
}
