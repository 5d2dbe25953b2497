/*
 * Robolectric tests with native graphics that drive the guard's duty-report, photo-upload,
 * report-history and site-image screens against the shared test server. They check the server's
 * reports rows and the JPEGs it stores. takePhoto stands in for the camera: it writes a 400x200
 * JPEG with a chosen EXIF orientation into the file the app named in EXTRA_OUTPUT. FrameworkMedia
 * lets the screens decode that real file. post() files punch-ins and reports straight through the
 * server's mobileapi endpoints, and fetch() downloads stored images at the path imagePath builds.
 * Camera photos and seeded photos get different solid colours, so showsSeededPhoto can tell from a
 * view's centre pixel which picture it shows.
 */
package com.melbelor.drs;

import static com.melbelor.drs.TestSupport.idleUntil;
import static com.melbelor.drs.TestSupport.open;
import static com.melbelor.drs.TestSupport.server;
import static com.melbelor.drs.TestSupport.signIn;
import static com.melbelor.drs.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melbelor.drs.activity.SiteDetailsHistory;
import com.melbelor.drs.activity.SiteImagesGridView;
import com.melbelor.drs.activity.UploadPicturesActivity;
import com.melbelor.drs.activity.ViewImage_FO;
import com.melbelor.drs.activity.ViewSiteImage;
import com.melbelor.drs.activity.crew.AddDutyReport;
import com.melbelor.drs.activity.crew.ViewSiteReport;
import com.melbelor.drs.activity.crew.WelcomePage;
import com.melbelor.drs.helper.DatabaseHelper;
import com.melbelor.drs.helper.HelperManager;
import com.melbelor.drs.helper.SharePrefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

/** The guard's duty reports (with photos) and the site image screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DutyReportTest.FrameworkMedia.class)
public class DutyReportTest {

    /** Robolectric answers MediaStore.Images.Media.getBitmap with a blank 100x100 bitmap; the
     *  screens read the camera's photo through it, so it runs the framework's own code here. */
    @Implements(MediaStore.Images.Media.class)
    public static class FrameworkMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) {
            return reflector(MediaReflector.class).getBitmap(resolver, uri);
        }
    }

    @ForType(MediaStore.Images.Media.class)
    interface MediaReflector {
        @Static
        @Direct
        Bitmap getBitmap(ContentResolver resolver, Uri uri);
    }

    /**
     * Starts the server once before any test in the class.
     */
    @BeforeClass
    public static void startServer() {
        TestSupport.startServer();
    }

    /**
     * Calls TestSupport.forgetFileProviderRoots before every test, ahead of any photo URI the
     * screens create.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        TestSupport.forgetFileProviderRoots();
    }

    @Test
    public void addDutyReportOnlineStoresStampedPhotoAndAllowsPunchOut() throws Exception {
        // Post 101 is the site this guard punches in at.
        WelcomePage home = punchedInHome("G100", "pass1", "101");
        // Right after punch-in, with isreportsend false, the punch-out tile asks for a duty report
        // first.
        assertEquals("Please Add Duty Report First", punchOutDialogMessage(home));

        home.findViewById(R.id.siteDetailsLayout).performClick();
        AddDutyReport report = open(shadowOf(home).getNextStartedActivity());
        // The EXIF says rotate 90, so the stored photo must come out upright (see the sizes
        // below).
        takePhoto(report, report.findViewById(R.id.iv1), ExifInterface.ORIENTATION_ROTATE_90);
        ((EditText) report.findViewById(R.id.etOtherFeedback)).setText("Gate locked, all clear");
        report.findViewById(R.id.cbSubmit).performClick();
        // Submitting runs a server request; the screen finishing is the sign that it completed.
        idleUntil("the report screen to close", report::isFinishing);

        Map<String, String> row = report("Gate locked, all clear");
        assertEquals("online", row.get("sync"));
        assertEquals("101", row.get("postId"));
        // The report carries the cloud attendance id that punchedInHome saved.
        assertEquals(SharePrefs.getSharePrefStringValue("attendanceid_cloud"), row.get("attendanceId"));
        // 400x200 turned upright (200x400), a quarter each side (50x100), a 50 px stamp strip below
        Bitmap stored = fetch(imagePath(row, 1));
        assertEquals(50, stored.getWidth());
        assertEquals(150, stored.getHeight());
        // Only iv1 held a photo, so the server counts one image.
        assertEquals("1", row.get("images"));
        // Once a report exists, the punch-out tile asks for confirmation instead.
        assertEquals("Are you sure you want to Punchout from Site", punchOutDialogMessage(home));
    }

    @Test
    public void addDutyReportRefusesEmptyAndLetsTheGuardRetryAfterARefusal() throws Exception {
        WelcomePage home = punchedInHome("G102", "pass5", "201");
        home.findViewById(R.id.siteDetailsLayout).performClick();
        AddDutyReport report = open(shadowOf(home).getNextStartedActivity());
        report.findViewById(R.id.iv1).performClick(); // the camera comes back without writing a photo
        // The camera answers OK, but no photo was written and no remark typed, so submitting must
        // be refused with a toast and nothing may reach the server.
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        report.findViewById(R.id.cbSubmit).performClick();
        assertEquals("Enter valid Data", ShadowToast.getTextOfLatestToast());
        assertTrue(server.rows("reports").stream().noneMatch(r -> r.get("urn").equals("G102")));

        // the password changed on the server meanwhile: the report is refused
        post("changePassword.jsp", "urn", "G102", "password", "other5");
        ((EditText) report.findViewById(R.id.etOtherFeedback)).setText("Lobby light broken");
        // The app still sends the saved pass5, which the server now rejects as "Invalid password".
        View submit = report.findViewById(R.id.cbSubmit);
        submit.performClick();
        TextView error = report.findViewById(R.id.tvErrorMessage);
        idleUntil("the refusal", () -> error.getText().toString().equals("Invalid password"));
        // After the refusal the submit button is enabled again, so the guard can retry from the
        // same screen.
        assertTrue(submit.isEnabled());

        // Restoring the password on the server lets the same screen's retry succeed.
        post("changePassword.jsp", "urn", "G102", "password", "pass5");
        submit.performClick();
        idleUntil("the report screen to close", report::isFinishing);
        assertEquals("online", report("Lobby light broken").get("sync"));
    }

    @Test
    public void offlineReportWithUploadedPicturesIsSentByTheHomeSync() throws Exception {
        WelcomePage home = punchedInHome("G100", "pass1", "101");
        home.findViewById(R.id.siteDetailsLayout).performClick();
        Intent toReport = shadowOf(home).getNextStartedActivity();
        // The network goes down after the intent is taken but before the report screen opens, so
        // the screen starts offline.
        network(false);
        AddDutyReport report = open(toReport);
        ((EditText) report.findViewById(R.id.etOtherFeedback)).setText("Written with no network");
        report.findViewById(R.id.cbSubmit).performClick();
        // Offline, the report is kept locally with this toast, and the isreportsend flag is set.
        assertEquals("Data Saves in background:", ShadowToast.getTextOfLatestToast());
        assertTrue(SharePrefs.getSharePrefBooleanValue("isreportsend"));
        String localId;
        // Column 6 of the offline row holds the remark; column 0 its local id, which becomes the
        // upload's batchId.
        try (Cursor c = new DatabaseHelper(report).getGuardResponseDetailsOffline()) {
            assertTrue(c.moveToFirst());
            assertEquals("Written with no network", c.getString(6));
            localId = c.getString(0);
        }

        // INTERNET "NO" makes the upload screen keep its photos with the local report instead of
        // sending them.
        UploadPicturesActivity upload = open(new Intent(report, UploadPicturesActivity.class)
                .putExtra("INTERNET", "NO").putExtra("guardProfile", "no").putExtra("batchId", localId));
        takePhoto(upload, upload.findViewById(R.id.button1), ExifInterface.ORIENTATION_NORMAL);
        takePhoto(upload, upload.findViewById(R.id.button2), ExifInterface.ORIENTATION_NORMAL);
        upload.findViewById(R.id.buttonHome).performClick();
        assertTrue(upload.isFinishing());
        // Nothing has reached the server yet.
        assertTrue(server.rows("reports").stream().noneMatch(r -> r.get("remark").equals("Written with no network")));

        network(true);
        WelcomePage again = open(new Intent(home, WelcomePage.class));
        // A fresh WelcomePage counts the one unsynced report; btnSync sends it and the server
        // marks it "offline" with both photos.
        assertTrue(((TextView) again.findViewById(R.id.fo_Unsynced_text)).getText().toString().startsWith("Unsync No of Report 1"));
        again.findViewById(R.id.btnSync).performClick();
        idleUntil("the synced report", () -> server.rows("reports").stream().anyMatch(r -> r.get("remark").equals("Written with no network")));
        Map<String, String> row = report("Written with no network");
        assertEquals("offline", row.get("sync"));
        assertEquals("2", row.get("images"));
        // The sync also deletes the local row; this polls until the offline query returns no rows.
        idleUntil("the local row to go", () -> {
            try (Cursor c = new DatabaseHelper(again).getGuardResponseDetailsOffline()) {
                return c.getCount() == 0;
            }
        });
    }

    @Test
    public void viewOwnReportsShowsThumbnailsAndTheFullImage() throws Exception {
        // An empty date leaves the entry date to the server; one photo is seeded.
        String srno = seedReport("G100", "pass1", "101", "Fence checked", "", 1);
        WelcomePage welcome = open(signIn("G100", "pass1"));
        welcome.findViewById(R.id.vievSiteDetailsLayout).performClick();
        SiteDetailsHistory history = open(shadowOf(welcome).getNextStartedActivity());
        LocalDate today = LocalDate.now();
        // DatePicker months are zero-based, hence getMonthValue() - 1.
        pickDate(history, R.id.FromDate, today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        pickDate(history, R.id.ToDate, today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        history.findViewById(R.id.btnSubmit).performClick();
        ViewSiteReport list = open(shadowOf(history).getNextStartedActivity());
        RecyclerView rows = list.findViewById(R.id.rcvReports);
        View row = rowWith(rows, "Fence checked");
        // The row shows the post's site name next to the remark.
        assertTrue(texts(row).contains("Lakeview Towers"));

        row.findViewById(R.id.imageLink).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView thumbs = dialog.findViewById(R.id.rcvImages);
        // Four thumbnail rows are expected even with one photo seeded; only the first is checked
        // for the seeded colour.
        idleUntil("four thumbnails", () -> layOut(thumbs) == 4);
        ImageView first = thumbs.getChildAt(0).findViewById(R.id.ivImage);
        idleUntil("the first thumbnail", () -> showsSeededPhoto(first));

        first.performClick();
        Intent full = shadowOf(list).getNextStartedActivity();
        Map<String, String> rep = report("Fence checked");
        assertEquals(srno, rep.get("srno"));
        // The full-image screen gets the server's base URL joined to the stored image path.
        assertEquals(TestSupport.server.baseUrl() + imagePath(rep, 1), full.getStringExtra("imgurl"));
        ViewImage_FO image = open(full);
        ImageView big = image.findViewById(R.id.full_image_view);
        idleUntil("the full image", () -> showsSeededPhoto(big));
    }

    @Test
    public void siteDetailsHistoryChecksDatesAndListsOnlyThatPeriod() throws Exception {
        WelcomePage welcome = open(signIn("G100", "pass1"));
        // The two reports are dated in January and February 2024, so only one falls in the January
        // range below.
        seedReport("G100", "pass1", "101", "January round", "2024-01-10 09:00:00", 0);
        seedReport("G100", "pass1", "101", "February round", "2024-02-10 09:00:00", 0);
        welcome.findViewById(R.id.vievSiteDetailsLayout).performClick();
        SiteDetailsHistory history = open(shadowOf(welcome).getNextStartedActivity());
        TextView error = history.findViewById(R.id.errorMsg);
        history.findViewById(R.id.btnSubmit).performClick();
        // Submitting with no dates shows this message.
        assertEquals("Enter 'from' and 'to' date", error.getText().toString());

        // From the 31st to the 1st of January is reversed: an error, and no list screen opens.
        pickDate(history, R.id.FromDate, 2024, 0, 31);
        pickDate(history, R.id.ToDate, 2024, 0, 1);
        history.findViewById(R.id.btnSubmit).performClick();
        assertEquals("From date should not be greater than to date.", error.getText().toString());
        assertEquals(null, shadowOf(history).getNextStartedActivity());

        pickDate(history, R.id.FromDate, 2024, 0, 1);
        pickDate(history, R.id.ToDate, 2024, 0, 31);
        history.findViewById(R.id.btnSubmit).performClick();
        ViewSiteReport list = open(shadowOf(history).getNextStartedActivity());
        RecyclerView rows = list.findViewById(R.id.rcvReports);
        rowWith(rows, "January round");
        // Only the January report is listed; the February one and reports dated today fall outside
        // the range.
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void uploadPicturesSendsBothPhotosEachUprightByItsOwnOrientation() throws Exception {
        signIn("G100", "pass1");
        String srno = seedReport("G100", "pass1", "101", "Pictures follow", "", 0);
        UploadPicturesActivity upload = open(new Intent(RuntimeEnvironment.getApplication(), UploadPicturesActivity.class)
                .putExtra("INTERNET", "YES").putExtra("guardProfile", "no").putExtra("batchId", srno));
        upload.findViewById(R.id.buttonHome).performClick();
        // With neither photo taken, leaving is refused.
        assertEquals("Please upload both Images", ShadowToast.getTextOfLatestToast());

        takePhoto(upload, upload.findViewById(R.id.button2), ExifInterface.ORIENTATION_NORMAL); // the second one first
        // A captured photo relabels its button IMG_n.
        assertEquals("IMG_2", ((TextView) upload.findViewById(R.id.button2)).getText().toString());
        upload.findViewById(R.id.button1).performClick(); // the first capture cancelled
        // A cancelled capture leaves photo 1 missing, so leaving is refused again.
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        upload.findViewById(R.id.buttonHome).performClick();
        assertEquals("Please upload both Images", ShadowToast.getTextOfLatestToast());
        takePhoto(upload, upload.findViewById(R.id.button1), ExifInterface.ORIENTATION_ROTATE_90);
        upload.findViewById(R.id.buttonHome).performClick();
        // INTERNET "YES" sends both photos; this polls until the server's image count is 2.
        idleUntil("both photos on the server", () -> report("Pictures follow").get("images").equals("2"));

        Map<String, String> row = report("Pictures follow");
        Bitmap one = fetch(imagePath(row, 1)), two = fetch(imagePath(row, 2));
        // photo 1 (EXIF 90 degrees) turned upright: 200x400 plus the 50 px stamp; photo 2 as taken
        assertEquals(200, one.getWidth());
        assertEquals(450, one.getHeight());
        // Photo 2 keeps its full 400x200 and gains the 50 px stamp, 250 high; unlike the
        // duty-report path, there is no quarter scaling here.
        assertEquals(400, two.getWidth());
        assertEquals(250, two.getHeight());
        // After the upload the screen returns to WelcomePage.
        assertEquals(WelcomePage.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void siteImagesGridShowsTheReportImagesOrSaysThereAreNone() throws Exception {
        signIn("G100", "pass1");
        String srno = seedReport("G100", "pass1", "101", "Two photos", "", 2);
        String empty = seedReport("G100", "pass1", "101", "No photos", "", 0);
        // The grid screen is keyed by batch srno and a date folder derived from the report's
        // dateofentry.
        String folder = HelperManager.dateFormatForDateFolder1(report("Two photos").get("dateofentry"));

        SiteImagesGridView none = open(grid(empty, folder));
        TextView title = none.findViewById(R.id.textView1);
        // A batch with no images shows this title instead of a grid.
        idleUntil("the no images message", () -> title.getText().toString().equals("No images available"));

        SiteImagesGridView grid = open(grid(srno, folder));
        GridView cells = grid.findViewById(R.id.imggridview);
        idleUntil("two images", () -> cells.getAdapter() != null && cells.getAdapter().getCount() == 2);
        idleUntil("the grid cells", () -> {
            // GridView only creates children when laid out, so each poll measures and lays it out
            // at 480x800 until both cells exist.
            cells.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            cells.layout(0, 0, 480, 800);
            return cells.getChildCount() == 2;
        });
        idleUntil("the images to load", () -> showsSeededPhoto((ImageView) cells.getChildAt(1)));

        // Clicking the second cell opens that image full screen.
        cells.performItemClick(cells.getChildAt(1), 1, 1);
        ViewSiteImage one = open(shadowOf(grid).getNextStartedActivity());
        ImageView big = one.findViewById(R.id.full_image_view);
        idleUntil("the full image", () -> showsSeededPhoto(big));
        // The full view shows the stored 400-wide original.
        assertEquals(400, ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth());
    }

    // ---- steps -------------------------------------------------------------------------------

    /** Device at the Main Gate with location permission; signs in, punches in at the post through
     *  the server and keeps it as WelcomePage's punch-in does; opens the home. */
    private WelcomePage punchedInHome(String urn, String password, String postId) throws Exception {
        // Grants both location permissions, enables GPS and simulates a fix stamped with the
        // current time, before sign-in.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);

        Intent home = signIn(urn, password);
        // Punches in through the server directly; the reply's "attendance" value becomes the cloud
        // attendance id.
        JSONObject in = post("insertUserAttendance.jsp", "urn", urn, "password", password, "siteId", postId,
                "lat", "12.9716", "lang", "77.5946", "action", "punchIn");
        SharePrefs.savesharePrefStringValue("punchin_siteid", postId);
        SharePrefs.savesharePrefStringValue("attendanceid_cloud", in.getString("attendance"));
        // An empty local id and isreportsend false mean a fresh punch-in with no report filed yet.
        SharePrefs.savesharePrefStringValue("attendanceid_local", "");
        SharePrefs.savesharePrefStringValue("punchin", "true");
        SharePrefs.savesharePrefBooleanValue("isreportsend", false);
        // The home is opened only after the prefs are written, so it starts in the punched-in
        // state.
        return open(home);
    }

    /** The message of the dialog the home's punch-out tile opens. */
    private static String punchOutDialogMessage(WelcomePage home) {
        home.findViewById(R.id.punchOutLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Dismissed so the dialog does not stay over the home for the test's next steps.
        dialog.dismiss();
        return message;
    }

    /** Taps a photo button and answers the camera by writing a 400x200 JPEG with that EXIF
     *  orientation into the file the app handed to the camera. */
    private static void takePhoto(Activity activity, View button, int orientation) throws Exception {
        button.performClick();
        // The app must ask for ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT URI.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The target is the file with the URI's last path segment in the app's external Pictures
        // dir; the app must have created it already.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment());
        assertTrue(file.isFile());
        Bitmap picture = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // Camera photos use this colour; seeded reports use rgb(200, 80, 40), which
        // showsSeededPhoto looks for.
        picture.eraseColor(Color.rgb(40, 120, 200));
        try (OutputStream stream = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        // The orientation tag is added after compress, which writes none of its own.
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        // The result carries no data; the app reads the photo from the file it named.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    private static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi NetworkInfo, either CONNECTED or DISCONNECTED, becomes the active network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * month is zero-based; idling the main looper lets the date listener's updates land before the
     * next step.
     */
    private static void pickDate(Activity activity, int field, int year, int month, int day) {
        activity.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the row of the list that shows that text and returns it (laid out). */
    private static View rowWith(RecyclerView rows, String text) {
        // A one-element array holds the match, because the lambda can only capture effectively
        // final locals.
        View[] found = new View[1];
        idleUntil("the row " + text, () -> {
            layOut(rows);
            // If several rows contain the text, the last one laid out is kept.
            for (int i = 0; i < rows.getChildCount(); i++)
                if (texts(rows.getChildAt(i)).contains(text)) found[0] = rows.getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }

    /** Measures and lays out a list the way a tall screen would; returns its number of children. */
    private static int layOut(RecyclerView rows) {
        // AT_MOST 8000 lets every row fit, so the whole list is laid out at once rather than one
        // screen's worth.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 480, rows.getMeasuredHeight());
        return rows.getChildCount();
    }

    private static Intent grid(String batchId, String siteDate) {
        return new Intent(RuntimeEnvironment.getApplication(), SiteImagesGridView.class)
                .putExtra("batchId", batchId).putExtra("siteDate", siteDate);
    }

    /** Lets a frame pass; true when the view shows a picture of the seeded reports' colour. */
    private static boolean showsSeededPhoto(ImageView view) {
        // Advances the looper 20 ms so image loading can make progress between polls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        if (!(view.getDrawable() instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Samples the centre pixel and allows 12 per channel for JPEG loss around the seeded
        // colour.
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Math.abs(Color.red(c) - 200) < 12 && Math.abs(Color.green(c) - 80) < 12 && Math.abs(Color.blue(c) - 40) < 12;
    }

    /** The server's report with that remark. */
    private static Map<String, String> report(String remark) {
        List<Map<String, String>> rows = server.rows("reports");
        for (Map<String, String> r : rows) if (r.get("remark").equals(remark)) return r;
        // The failure message lists all rows, to show what the server holds.
        throw new AssertionError("no report " + remark + " in " + rows);
    }

    private static String imagePath(Map<String, String> report, int n) {
        // For example, srno 7 and n 1 give DRSImage/<date folder>/7/1.jpg.
        return "DRSImage/" + HelperManager.dateFormatForDateFolder1(report.get("dateofentry")) + "/" + report.get("srno") + "/" + n + ".jpg";
    }

    /** Files a report through the server's endpoint with that many 400x200 photos; returns its srno. */
    private static String seedReport(String urn, String password, String postId, String remark, String date, int photos) throws Exception {
        // The picture is Base64-encoded without padding; image1 and image2 get it only when photos
        // is above 0 and above 1, and the other fields stay empty.
        Bitmap picture = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 80, 40));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        String image = Base64.encodeToString(jpeg.toByteArray(), Base64.NO_PADDING);
        JSONObject reply = post("insertSiteDetails.jsp", "urn", urn, "password", password, "siteId", postId,
                "image1", photos > 0 ? image : "", "image2", photos > 1 ? image : "", "image3", "", "image4", "",
                "remark", remark, "sync", "online", "dateOfEntry", date, "attendance_id", "");
        // The srno comes from the first entry of the reply's siteDetails array.
        return reply.getJSONArray("siteDetails").getJSONObject(0).getString("srno");
    }

    /**
     * Takes keys and values in pairs and form-encodes them; for example ("urn", "G1", "password",
     * "a b") gives urn=G1&password=a+b.
     */
    private static JSONObject post(String endpoint, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "mobileapi/" + endpoint).openConnection();
        // setDoOutput makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            // The reply is read as ISO-8859-1 and parsed as one JSON object.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
        }
    }

    private static Bitmap fetch(String path) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            // BitmapFactory.decodeStream returns null if the bytes are not an image.
            return BitmapFactory.decodeStream(in);
        }
    }
}
