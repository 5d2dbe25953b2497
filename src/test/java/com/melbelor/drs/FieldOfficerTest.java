/*
 * Drives the field officer's screens under Robolectric. Each test signs in as F200 through
 * TestSupport.signIn, opens FOHomePage and clicks its tiles to reach the add-visit, visit list,
 * guard report, guard closing and map screens. Assertions read back the rows the server recorded
 * (foVisits, attendance, tracking) and the HTTP status codes of uploaded images. The server is
 * started once for the class, and the Application is fetched again before every test, where
 * location permission and a default fix are set before any screen opens. The helpers at the end
 * fake the device's GPS fixes, connectivity, camera results and date dialogs, and post forms
 * straight to the server's mobileapi endpoints.
 */
package com.melbelor.drs;

import static com.melbelor.drs.TestSupport.idleUntil;
import static com.melbelor.drs.TestSupport.server;
import static com.melbelor.drs.TestSupport.signIn;
import static com.melbelor.drs.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.messaging.RemoteMessage;
import com.melbelor.drs.activity.GuardClosing;
import com.melbelor.drs.activity.ViewImage_FO;
import com.melbelor.drs.activity.fo.FOHomePage;
import com.melbelor.drs.activity.fo.FO_AddSiteDetailsActivity;
import com.melbelor.drs.activity.fo.FO_ViewGuardDetails;
import com.melbelor.drs.activity.fo.FO_ViewSiteDetailsActivity;
import com.melbelor.drs.activity.fo.GuardClosingReport;
import com.melbelor.drs.fcm.MyFirebaseMessagingService;
import com.melbelor.drs.helper.CurrentLocationService;
import com.melbelor.drs.helper.DatabaseHelper;
import com.melbelor.drs.helper.MyService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The field officer's jobs, each from the login screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FieldOfficerTest {
    /**
     * Set in device before each test; the helpers use it for system services and shadows.
     */
    private Application app;

    /**
     * Runs once before any test in the class signs in, so every test talks to the same server.
     */
    @BeforeClass
    public static void startServer() {
        TestSupport.startServer();
    }

    @Before
    public void device() {
        // Permission is granted before any screen opens, so location requests from the app do not
        // stop at a prompt.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The default fix is the same point as GuardHomeTest's Main Gate post.
        at(12.9716, 77.5946);
    }

    // ---- jobs ------------------------------------------------------------------------------

    @Test
    public void addSiteVisitOnlineStoresVisitAndPhoto() throws Exception {
        // home().get() returns an activity that has already been through setup, so its tiles can
        // be clicked at once.
        FOHomePage home = home().get();
        FO_AddSiteDetailsActivity add = openFrom(home, R.id.AddSite);
        Spinner site = add.findViewById(R.id.spSelectSite);
        // The spinner fills in the background. A count of 3 is one entry at position 0 that counts
        // as no site, plus the FO's two sites at positions 1 and 2.
        idleUntil("the FO's sites", () -> site.getCount() == 3);
        assertEquals("Lakeview Towers", site.getItemAtPosition(1));
        assertEquals("Cedar Tech Park", site.getItemAtPosition(2));
        // After the sites have loaded, the local DatabaseHelper post list holds two entries as
        // well.
        assertEquals(2, new DatabaseHelper(app).getPostListdata().size());

        // A photo goes into slot iv1 before submitting, which is why the stored visit reports one
        // image.
        takePhoto(add, R.id.iv1);
        site.setSelection(2);
        ((EditText) add.findViewById(R.id.etOtherFeedback)).setText("Visit online");
        add.findViewById(R.id.cbSubmit).performClick();
        // An online submit closes the screen only after the server answers, so the test waits. In
        // the offline test the check is immediate.
        idleUntil("the visit stored", () -> add.isFinishing());
        Map<String, String> visit = visit("Visit online");
        assertEquals("2", visit.get("siteId"));
        assertEquals("online", visit.get("sync"));
        assertEquals("1", visit.get("images"));
        // Status 200 shows the upload was saved under FoSiteVisit/<srno>/<slot>.jpg, with slot 1
        // matching iv1.
        assertEquals(200, get("FoSiteVisit/" + visit.get("srno") + "/1.jpg"));
    }

    @Test
    public void offlineVisitsAreCountedAndSynced() throws Exception {
        // The controller is kept so that the home can be paused and resumed later to refresh its
        // counter.
        ActivityController<FOHomePage> controller = home();
        FOHomePage home = controller.get();
        TextView count = home.findViewById(R.id.fo_Unsynced_text);
        assertEquals("Unsync No of Report 0", count.getText().toString());

        for (String remark : new String[]{"Offline one", "Offline two"}) {
            FO_AddSiteDetailsActivity add = openFrom(home, R.id.AddSite);
            Spinner site = add.findViewById(R.id.spSelectSite);
            // The sites load while the device is online. The network is cut only for the submit
            // and then restored, so the next round can load the list again.
            idleUntil("the FO's sites", () -> site.getCount() == 3);
            online(false);
            site.setSelection(1);
            ((EditText) add.findViewById(R.id.etOtherFeedback)).setText(remark);
            add.findViewById(R.id.cbSubmit).performClick();
            // An offline submit stores the visit locally and finishes the screen at once, with no
            // server reply to wait for.
            assertTrue(add.isFinishing());
            online(true);
        }
        // The unsynced counter is read again on resume, so pausing and resuming makes it show the
        // two stored visits.
        controller.pause().resume();
        assertEquals("Unsync No of Report 2", count.getText().toString());

        home.findViewById(R.id.btnSync).performClick();
        // Sync uploads the stored visits, and the counter returns to 0 once they are sent.
        idleUntil("the visits synced", () -> count.getText().toString().equals("Unsync No of Report 0"));
        // Visits uploaded by sync are marked offline on the server, unlike direct submits, which
        // are marked online. Spinner position 1 gives siteId 1, just as position 2 gave siteId 2
        // in the online test.
        assertEquals("offline", visit("Offline one").get("sync"));
        assertEquals("1", visit("Offline two").get("siteId"));
        // After a sync, nothing is left in the local store.
        assertEquals(0, new DatabaseHelper(app).isFoSyncDataAvailable());
    }

    @Test
    public void ownVisitsListFilterAndImages() throws Exception {
        // Stores a visit directly through the endpoint, with two of the four image slots filled;
        // the empty strings leave slots 3 and 4 without files.
        JSONObject stored = post("insertFoVisitDetails.jsp", "userId", "F200", "password", "pass2", "postId", "1",
                "image1", jpeg(), "image2", jpeg(), "image3", "", "image4", "", "remarks", "Own visit",
                "lat", "12.97", "long", "77.59", "dateOfEntry", "", "sync", "online");
        // The foId in the reply names the folder that holds the visit's images.
        String srno = stored.getJSONArray("foDetails").getJSONObject(0).getString("foId");

        FO_ViewSiteDetailsActivity visits = openFrom(home().get(), R.id.viewSite);
        RecyclerView list = visits.findViewById(R.id.rcvList);
        // Waits for a row whose texts include the remarks line; row scrolls through the list to
        // find it.
        idleUntil("the visits", () -> row(list, "Remarks : Own visit") != null);
        assertTrue(texts(row(list, "Remarks : Own visit")).contains("Lakeview Towers"));

        // The dialog still lists four images, although only two were uploaded.
        List<String> images = images(visits, row(list, "Remarks : Own visit").findViewById(R.id.tvViewImages));
        assertEquals(4, images.size());
        // Each URL is built from the serial and the slot number 1 to 4, whether or not the file
        // exists. The 404 for slot 3 below shows this.
        for (int n = 1; n <= 4; n++) assertEquals(server.baseUrl() + "FoSiteVisit/" + srno + "/" + n + ".jpg", images.get(n - 1));
        assertEquals(200, get("FoSiteVisit/" + srno + "/2.jpg"));
        assertEquals(404, get("FoSiteVisit/" + srno + "/3.jpg"));

        TextView error = visits.findViewById(R.id.tvErrorMessage);
        // A range from tomorrow to tomorrow excludes the visit stored today, so the list empties
        // and the error text appears.
        pickDate(visits, R.id.tvFromDate, 1);
        pickDate(visits, R.id.tvToDate, 1);
        visits.findViewById(R.id.btnGO).performClick();
        idleUntil("no visit tomorrow", () -> error.getText().toString().equals("No Reports Available"));
        assertEquals(0, list.getAdapter().getItemCount());
        // Switching both dates back to today brings the row back.
        pickDate(visits, R.id.tvFromDate, 0);
        pickDate(visits, R.id.tvToDate, 0);
        visits.findViewById(R.id.btnGO).performClick();
        idleUntil("today's visits", () -> row(list, "Remarks : Own visit") != null);
    }

    @Test
    public void guardsReportsAtTheFoSites() throws Exception {
        // The report is posted as guard G100 at site 101 through the endpoint the guard's app
        // uses, with one photo.
        JSONObject stored = post("insertSiteDetails.jsp", "urn", "G100", "password", "pass1", "siteId", "101",
                "image1", jpeg(), "image2", "", "image3", "", "image4", "", "remark", "All quiet",
                "sync", "online", "dateOfEntry", "", "attendance_id", "");
        String srno = stored.getJSONArray("siteDetails").getJSONObject(0).getString("srno");
        // Guard images sit in a folder named after the day in dd-MM-yyyy, so the test formats
        // today's date the same way.
        String folder = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());

        FO_ViewGuardDetails reports = openFrom(home().get(), R.id.llGuardSiteDetails);
        RecyclerView list = reports.findViewById(R.id.rcvList);
        idleUntil("the guards' reports", () -> row(list, "Ravi Sharma") != null);
        assertTrue(texts(row(list, "Ravi Sharma")).contains("Lakeview Towers"));

        List<String> images = images(reports, row(list, "Ravi Sharma").findViewById(R.id.tvViewImages));
        // The URL form is DRSImage/<day>/<srno>/<slot>.jpg, and the first entry is slot 1.
        assertEquals(server.baseUrl() + "DRSImage/" + folder + "/" + srno + "/1.jpg", images.get(0));
        assertEquals(4, images.size());
        assertEquals(200, get("DRSImage/" + folder + "/" + srno + "/1.jpg"));

        // the same day as from and to date is a valid range
        TextView error = reports.findViewById(R.id.tvErrorMessage);
        // Today to today passes validation. The error view is GONE straight after the click,
        // before any loading.
        pickDate(reports, R.id.tvFromDate, 0);
        pickDate(reports, R.id.tvToDate, 0);
        reports.findViewById(R.id.btnGO).performClick();
        assertEquals(View.GONE, error.getVisibility());
        idleUntil("today's reports", () -> row(list, "Ravi Sharma") != null);
    }

    @Test
    public void guardReportTableOfTheFoSites() throws Exception {
        // The punch-in gives the report an attendance row with a punch-in time to show.
        punchIn("G100", "pass1", "101", "12.9716", "77.5946");
        server.set("users", "urn", "F200", "password", "p&ss+2 x"); // form characters reach the server whole
        // Declared outside try so that the assertions after finally can use it. finally restores
        // pass2 even if loading fails, so later sign-ins still work.
        TableLayout table;
        try {
            // Signs in with the changed password, so every request this screen makes carries the
            // encoded form characters.
            table = openFrom(home("p&ss+2 x").get(), R.id.guardReport).findViewById(R.id.table_main);
            idleUntil("the guard report", () -> table.getChildCount() > 1);
        } finally {
            server.set("users", "urn", "F200", "password", "pass2");
        }
        // Child 0 of the table is the header row.
        assertEquals(List.of("Site", "Client", "Guard Name", "Duty Hrs", "Close Up", "Close Up Time", "Sign Off Time"),
                texts(table.getChildAt(0)));
        // Keeps the last data row that names the guard; row stays null if none matches.
        List<String> row = null;
        for (int i = 1; i < table.getChildCount(); i++)
            if (texts(table.getChildAt(i)).contains("Ravi Sharma")) row = texts(table.getChildAt(i));
        assertNotNull(row);
        // reduce((a, b) -> b) keeps the last G100 attendance row, so any earlier rows for that
        // guard are skipped.
        Map<String, String> attendance = server.rows("attendance").stream()
                .filter(a -> a.get("urn").equals("G100")).reduce((a, b) -> b).get();
        assertEquals(List.of("Lakeview Towers", "Northwind Properties", "Ravi Sharma"), row.subList(0, 3));
        // Only the HH:mm shape of the duty hours is checked, because the value depends on the time
        // that has passed.
        assertTrue(row.get(3).matches("\\d\\d:\\d\\d"));
        // Column 5, Close Up Time, shows that row's punchInTime.
        assertEquals(attendance.get("punchInTime"), row.get(5));
    }

    @Test
    public void guardClosingListsGuardsAndShowsThemOnTheMap() throws Exception {
        // Mohan Das punches in at Cedar Tech Park, about 1.2 km from its Reception post
        punchIn("G102", "pass5", "201", "12.9450", "77.6300");
        // Saving a profile photo for G102 gives the details dialog a photo to load later.
        post("saveGuardProfile.jsp", "userId", "G102", "image", jpeg(), "type", "1");

        GuardClosingReport report = openFrom(home().get(), R.id.guardClosingLyt);
        Spinner site = report.findViewById(R.id.spSite);
        idleUntil("the FO's sites", () -> site.getCount() == 3);
        // Position 2 is the second of the FO's sites.
        site.setSelection(2);
        pickDate(report, R.id.tvFromDate, 0);
        pickDate(report, R.id.tvToDate, 0);
        report.findViewById(R.id.btnGO).performClick();
        RecyclerView list = report.findViewById(R.id.rcvList);
        idleUntil("the guards on duty", () -> row(list, "Mohan Das") != null);
        View row = row(list, "Mohan Das");
        assertTrue(texts(row).contains("Cedar Tech Park"));
        // tvDistance holds whole metres as plain digits. The range rather than an exact value
        // keeps the check free of rounding, and the failure message shows the parsed value.
        long metres = Long.parseLong(((TextView) row.findViewById(R.id.tvDistance)).getText().toString());
        assertTrue(String.valueOf(metres), metres > 1000 && metres < 1500);

        row.findViewById(R.id.tvViewMap).performClick();
        // The map link starts GuardClosing with KEY set to GUARD; the intent is captured and built
        // by hand below.
        Intent mapIntent = shadowOf(report).getNextStartedActivity();
        assertEquals("GUARD", mapIntent.getStringExtra("KEY"));
        // The FO's fix is moved before the map screen is built, so the FO marker lands at 12.9400.
        at(12.9400, 77.6200);
        GuardClosing map = Robolectric.buildActivity(GuardClosing.class, mapIntent).setup().get();
        GoogleMap googleMap = map(map);
        // Two seconds of main looper time let the screen place its markers once the map is ready.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<Marker> markers = googleMap.getMarkers();
        // Markers are checked by index in the order they were added, each identified by its
        // latitude to within 1e-6.
        assertEquals(3, markers.size());
        assertEquals(12.9352, markers.get(0).getPosition().latitude, 1e-6); // the post
        assertEquals(12.9400, markers.get(1).getPosition().latitude, 1e-6); // the FO
        assertEquals(12.9450, markers.get(2).getPosition().latitude, 1e-6); // the guard

        // The placeholder's intrinsic width is the baseline: the photo counts as loaded once the
        // ImageView's drawable has a different width.
        Drawable placeholder = app.getDrawable(R.drawable.ic_guard);
        // The click is repeated inside the wait until a dialog with tvMobileNo appears, in case
        // the marker listener is not attached yet.
        idleUntil("the marker listener", () -> {
            googleMap.clickMarker(markers.get(2));
            return ShadowDialog.getLatestDialog().findViewById(R.id.tvMobileNo) != null;
        });
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("9876500102", ((TextView) details.findViewById(R.id.tvMobileNo)).getText().toString());
        ImageView photo = details.findViewById(R.id.image);
        idleUntil("the guard's photo", () -> photo.getDrawable() != null
                && photo.getDrawable().getIntrinsicWidth() != placeholder.getIntrinsicWidth());
    }

    @Test
    public void pushMessageIsShownAsNotification() {
        // The service is created directly, and onMessageReceived is called without any real
        // messaging connection.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle message = new Bundle();
        message.putString("title", "Shift change");
        message.putString("body", "Report to Cedar Tech Park");
        // A bundle with title and body becomes a notification that uses them as its title and
        // text.
        service.onMessageReceived(new RemoteMessage(message));
        Notification shown = lastNotification();
        assertEquals("Shift change", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Report to Cedar Tech Park", shown.extras.getString(Notification.EXTRA_TEXT));

        // A bundle with only a message key still produces a notification, with message as its
        // text.
        Bundle data = new Bundle();
        data.putString("message", "Data only");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals("Data only", lastNotification().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void foHomeStartsLocationTrackingAndTheBootBroadcastSendsPosition() {
        // This fix must be set before the home opens, so that the first tracked position is
        // 12.9801.
        at(12.9801, 77.6001);
        home();
        // Opening the home starts MyService. Robolectric only records the start, so the test
        // builds the service from that intent and runs it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
        // tracked matches the latitude as a string, so the server must store it exactly as
        // 12.9801.
        idleUntil("the position sent", () -> tracked("12.9801"));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)); // the phone restarts
        // Idling delivers the broadcast to its receiver, which starts CurrentLocationService.
        shadowOf(Looper.getMainLooper()).idle();
        Intent current = shadowOf(app).getNextStartedService();
        assertEquals(CurrentLocationService.class.getName(), current.getComponent().getClassName());
        // A new latitude makes the row from this service distinct from the earlier one.
        at(12.9802, 77.6002);
        CurrentLocationService service = Robolectric.buildService(CurrentLocationService.class, current).create().startCommand(0, 2).get();
        // The service must have called startForeground with a notification.
        assertNotNull("runs in the foreground", shadowOf(service).getLastForegroundNotification());
        idleUntil("the broadcast's position sent", () -> tracked("12.9802"));
    }

    // ---- refusals --------------------------------------------------------------------------

    @Test
    public void addSiteVisitRefusesNoSiteAndAnEmptyVisit() {
        FO_AddSiteDetailsActivity add = openFrom(home().get(), R.id.AddSite);
        Spinner site = add.findViewById(R.id.spSelectSite);
        idleUntil("the FO's sites", () -> site.getCount() == 3);
        // With the device offline, a valid submit would be stored locally, so the checks below
        // show that nothing was stored.
        online(false);
        ((EditText) add.findViewById(R.id.etOtherFeedback)).setText("No site");
        add.findViewById(R.id.cbSubmit).performClick();
        // Position 0 is still selected, so the site check fails before anything is sent or stored.
        assertEquals("Select Appropriate Site", ((TextView) add.findViewById(R.id.tvErrorMessage)).getText().toString());

        ((EditText) add.findViewById(R.id.etOtherFeedback)).setText("");
        // With a site chosen but empty remarks, the screen stays open and nothing is queued for
        // sync.
        site.setSelection(1);
        add.findViewById(R.id.cbSubmit).performClick();
        assertFalse(add.isFinishing());
        assertEquals(0, new DatabaseHelper(app).isFoSyncDataAvailable());

        online(true); // the server refuses the visit: the screen stays with what was entered
        // Changing the server-side password makes the server refuse the submit. finally restores
        // it for later tests.
        server.set("users", "urn", "F200", "password", "changed2");
        try {
            ((EditText) add.findViewById(R.id.etOtherFeedback)).setText("Refused visit");
            add.findViewById(R.id.cbSubmit).performClick();
            // The refusal arrives as a toast with the server's message, and the screen keeps what
            // was entered.
            idleUntil("the refusal", () -> "Invalid password".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(add.isFinishing());
        } finally {
            server.set("users", "urn", "F200", "password", "pass2");
        }
    }

    @Test
    public void screensSayWhenTheServerCannotBeReached() {
        FOHomePage home = home().get();
        // withServerDown runs the block while the server cannot be reached.
        TestSupport.withServerDown(() -> {
            FO_AddSiteDetailsActivity add = openFrom(home, R.id.AddSite); // the day's first site list fails
            add.findViewById(R.id.cbSubmit).performClick();
            // With no sites loaded, submit shows the no-site error rather than a network one.
            assertEquals("Select Appropriate Site", ((TextView) add.findViewById(R.id.tvErrorMessage)).getText().toString());

            openFrom(home, R.id.viewSite);
            // The visit list reports the failed request with a toast.
            assertEquals("Can not communicate to server!", ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void dateFiltersRefuseMissingAndReversedDates() {
        FOHomePage home = home().get();
        // Both date-filtered lists share the same validation messages.
        for (int tile : new int[]{R.id.viewSite, R.id.llGuardSiteDetails}) {
            Activity screen = openFrom(home, tile);
            TextView error = screen.findViewById(R.id.tvErrorMessage);
            // A from date without a to date is refused as invalid.
            pickDate(screen, R.id.tvFromDate, 0);
            screen.findViewById(R.id.btnGO).performClick();
            assertEquals("Enter Valid Dates", error.getText().toString());
            // From tomorrow to today is a reversed range and gets its own message.
            pickDate(screen, R.id.tvFromDate, 1);
            pickDate(screen, R.id.tvToDate, 0);
            screen.findViewById(R.id.btnGO).performClick();
            assertEquals("To Date Should Not be Less Than From date", error.getText().toString());
        }

        GuardClosingReport closing = openFrom(home, R.id.guardClosingLyt);
        TextView error = closing.findViewById(R.id.tvErrorMessage);
        Spinner site = closing.findViewById(R.id.spSite);
        idleUntil("the FO's sites", () -> site.getCount() == 3);
        // The site check comes before the date checks, so with position 0 the dates are never
        // looked at.
        closing.findViewById(R.id.btnGO).performClick();
        assertEquals("Select Appropriate Site", error.getText().toString());
        site.setSelection(1);
        closing.findViewById(R.id.btnGO).performClick();
        assertEquals("Enter Valid Dates", error.getText().toString());
        pickDate(closing, R.id.tvFromDate, 1);
        pickDate(closing, R.id.tvToDate, 0);
        closing.findViewById(R.id.btnGO).performClick();
        assertEquals("To Date Should Not be Less Than From date", error.getText().toString());
    }

    // ---- steps -----------------------------------------------------------------------------

    /** Signs in as F200 and opens the FO home the login screen starts. */
    private ActivityController<FOHomePage> home() {
        // pass2 is F200's usual password on the server.
        return home("pass2");
    }

    private ActivityController<FOHomePage> home(String password) {
        // signIn returns the intent the login screen would start. Checking its class proves that
        // F200 is routed to the FO home.
        Intent intent = signIn("F200", password);
        assertEquals(FOHomePage.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FOHomePage.class, intent).setup();
    }

    /** Clicks a view and opens the screen it starts. */
    private <T extends Activity> T openFrom(Activity from, int viewId) {
        // Clicking records the started intent, and TestSupport.open builds that activity.
        from.findViewById(viewId).performClick();
        T screen = TestSupport.open(shadowOf(from).getNextStartedActivity());
        // The wait lasts until the latest dialog is no longer showing.
        idleUntil("the screen loaded", () -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    /** The device's position, from both providers. */
    private void at(double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are enabled and given the same fix stamped now, so whichever provider the
        // app asks gets this point.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(l);
        }
    }

    private void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo means online; null leaves the device with no active
        // network.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /** Taps a photo slot and returns a camera photo for it. */
    private void takePhoto(Activity screen, int slot) throws Exception {
        screen.findViewById(slot).performClick();
        // The camera intent must carry EXTRA_OUTPUT, the file the app expects the photo in.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        File newest = null;
        // Takes the newest file in the app's Pictures directory as that output; with >= a tie goes
        // to the file listed later.
        for (File f : screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles())
            if (newest == null || f.lastModified() >= newest.lastModified()) newest = f;
        try (OutputStream out = new FileOutputStream(newest)) {
            // A real JPEG is written into the file before RESULT_OK is delivered, so the app reads
            // a valid image.
            photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
    }

    private static Bitmap photo() {
        // A 64×48 bitmap filled with one colour, small enough to keep the uploads tiny.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(40, 120, 200));
        return b;
    }

    private static String jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
        // Image fields are sent as Base64 text without padding characters.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_PADDING);
    }

    /** Picks today plus some days in the date dialog a date view opens. */
    private static void pickDate(Activity screen, int viewId, int daysFromToday) {
        screen.findViewById(viewId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls over months and years, so an offset of 1 on the 31st gives the 1st of
        // the next month.
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The positive button applies the date, and idling runs the screen's listener.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list row showing a text (scrolled into view), or null. */
    private static View row(RecyclerView list, String text) {
        // Each position is scrolled to, because a RecyclerView binds only the rows on screen. The
        // first matching row wins.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = item(list, i);
            if (texts(item).contains(text)) return item;
        }
        return null;
    }

    private static View item(RecyclerView list, int position) {
        // Scrolling and then idling lays the row out, so its view holder exists before it is read.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens a row's images and taps each: the full size image URL each one opens. */
    private static List<String> images(Activity screen, View link) {
        // The link opens a dialog with an image grid. Idling lets the grid bind its items.
        link.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = ShadowDialog.getLatestDialog().findViewById(R.id.rcvImages);
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Each tap starts ViewImage_FO with an imgurl extra. The URLs are collected in grid
            // order, so index 0 is slot 1.
            item(grid, i).findViewById(R.id.ivImage).performClick();
            Intent full = shadowOf(screen).getNextStartedActivity();
            assertEquals(ViewImage_FO.class.getName(), full.getComponent().getClassName());
            urls.add(full.getStringExtra("imgurl"));
        }
        return urls;
    }

    private static GoogleMap map(FragmentActivity screen) {
        SupportMapFragment fragment = (SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map);
        // A one-element array lets the lambda hand the map back. Idling delivers the callback; if
        // it never runs, the method returns null.
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private Notification lastNotification() {
        // Asserts that something was posted, then returns the most recent notification.
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertFalse(all.isEmpty());
        return all.get(all.size() - 1);
    }

    private static Map<String, String> visit(String remarks) {
        // The first visit whose remarks match. If none matches, the AssertionError names the
        // missing remarks.
        return server.rows("foVisits").stream().filter(v -> remarks.equals(v.get("remarks"))).findFirst()
                .orElseThrow(() -> new AssertionError("no visit " + remarks));
    }

    private static boolean tracked(String lat) {
        // Matches F200 rows and compares the latitude as a string.
        return server.rows("tracking").stream().anyMatch(t -> t.get("urn").equals("F200") && t.get("lat").equals(lat));
    }

    /** A guard punches in through the endpoint the guard's app uses. */
    private static void punchIn(String urn, String password, String postId, String lat, String lng) throws Exception {
        // The longitude goes in the lang field, and an empty attendanceId starts a new duty.
        JSONObject reply = post("insertUserAttendance.jsp", "urn", urn, "password", password, "siteId", postId,
                "lat", lat, "lang", lng, "action", "punchIn", "attendanceId", "");
        // The reply's result[0].success is the string "true", not a boolean.
        assertEquals("true", reply.getJSONArray("result").getJSONObject(0).getString("success"));
    }

    private static JSONObject post(String endpoint, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        // kv holds alternating keys and values and must have an even count. Values are URL-encoded
        // and keys are sent as they are.
        for (int i = 0; i < kv.length; i += 2)
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "mobileapi/" + endpoint).openConnection();
        c.setDoOutput(true);
        // Writing the body sends a POST; reading the reply parses it as one JSON object.
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static int get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // Only the response code is read, so 200 or 404 tells whether the file exists.
        return c.getResponseCode();
    }
}
