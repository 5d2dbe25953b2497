/*
 * Exercises the guard's home, WelcomePage, under Robolectric: punching in and out, breaks and
 * their timers, offline storage and sync, the geofence alert, and the SOS and website links. Each
 * test signs in through TestSupport.signIn and opens the home with start, which hands the home
 * back only after its background tasks have finished. State lives in three places the tests check
 * together: the server's rows, SharePrefs keys such as punchin, attendanceid_cloud,
 * attendanceid_local, breakid_cloud and isreportsend, and the local DatabaseHelper tables. After
 * each test, closeOpenAttendance punches out through the same endpoint the app uses.
 */
package com.melbelor.drs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.melbelor.drs.activity.crew.AddDutyReport;
import com.melbelor.drs.activity.crew.WelcomePage;
import com.melbelor.drs.helper.DatabaseHelper;
import com.melbelor.drs.helper.LocationForegroundService;
import com.melbelor.drs.helper.SharePrefs;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

/** The guard's home (WelcomePage): punch in and out, breaks, sync, geofence, SOS, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class GuardHomeTest {
    /**
     * A latitude offset from this point gives a fixed distance: 0.0001 degree is about 11 m and
     * 0.002 about 222 m, which fall inside and outside the radius.
     */
    private static final double GATE_LAT = 12.9716, GATE_LNG = 77.5946; // post 101 "Main Gate", radius 100 m

    @BeforeClass
    public static void server() {
        // Starts the server once for the class.
        TestSupport.startServer();
    }

    /** Each test starts from a guard with no open attendance on the server. */
    @After
    public void closeOpenAttendance() throws Exception {
        // A row with an empty punchOutTime is still open, and each one is closed by its
        // attendanceId.
        for (Map<String, String> a : TestSupport.server.rows("attendance"))
            if (a.get("punchOutTime").isEmpty()) {
                // G100 gets pass1 and any other urn gets pass5, G102's password.
                String pw = a.get("urn").equals("G100") ? "pass1" : "pass5";
                // The body is built by hand without encoding. The password test restores pass1 in
                // its finally block, which runs before this method.
                post("insertUserAttendance.jsp", "urn=" + a.get("urn") + "&password=" + pw
                        + "&siteId=&lat=0&lang=0&action=punchOut&attendanceId=" + a.get("attendanceId"));
            }
    }

    // ---- punch in --------------------------------------------------------------------------

    @Test
    public void punchInInsideTheFence() {
        at(GATE_LAT, GATE_LNG);
        WelcomePage page = home("G100", "pass1");
        // Picks Main Gate and confirms. At the gate there is no distance prompt.
        punchIn(page, "Main Gate");
        // Waits until the server's reply has set punchin to "true".
        idleUntil("the punch-in", () -> "true".equals(SharePrefs.getSharePrefStringValue("punchin")));

        Map<String, String> a = last("attendance");
        assertEquals("G100", a.get("urn"));
        assertEquals("101", a.get("postId"));
        // inLocation is the two doubles joined with a comma: 12.9716,77.5946.
        assertEquals(GATE_LAT + "," + GATE_LNG, a.get("inLocation"));
        // attendanceid_cloud holds the server's id for this duty.
        assertEquals(a.get("attendanceId"), SharePrefs.getSharePrefStringValue("attendanceid_cloud"));
        assertTrue(ShadowToast.showedToast("Punched in succesfully."));
        // After punching in, the button's label is replaced by the punch-in time.
        assertFalse(text(page, R.id.punchInTime).equals("Punch In"));
        assertFalse(page.findViewById(R.id.punchInLayout).isEnabled());
        // Punching in starts LocationForegroundService, which the geofence test runs.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(LocationForegroundService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void punchInRefusalsAndTheMismatchDialogOffline() {
        // The server's count before, which shows later that nothing was sent.
        int onServer = TestSupport.server.rows("attendance").size();
        WelcomePage page = home("G100", "pass1"); // no location fix yet
        // The first click has no post selected and gets the site error. The second has a post but
        // no fix and gets the location error.
        page.findViewById(R.id.punchInLayout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.button1).performClick();
        assertEquals("Please Select Site.", ((TextView) picker.findViewById(R.id.errorMsg)).getText().toString());
        ((Spinner) picker.findViewById(R.id.spinner1)).setSelection(1);
        picker.findViewById(R.id.button1).performClick();
        assertEquals("Please try Again..Location not found", ((TextView) picker.findViewById(R.id.errorMsg)).getText().toString());

        at(GATE_LAT + 0.002, GATE_LNG); // about 222 m north of the gate
        // The network is off and the home is reopened after the new fix, so the punch-in below
        // goes through the offline path.
        network(false);
        page = open(page);
        punchIn(page, "Main Gate");
        AlertDialog mismatch = ShadowAlertDialog.getLatestAlertDialog();
        // The distance is printed with one decimal, 222.0, which is the 0.002 degree offset.
        assertEquals("You Location is 222.0m away from Site Location. Do you still want to Punch In",
                shadowOf(mismatch).getMessage().toString());
        // Accepting the prompt stores the punch-in locally.
        mismatch.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Cursor c = db().getGuardAttendanceDetailsOffline();
        assertTrue(c.moveToFirst());
        // Column 3 holds the post id and column 7 the "lat,lng" in-location; column 0 is the local
        // id, which is copied into attendanceid_local.
        assertEquals("101", c.getString(3));
        assertEquals((GATE_LAT + 0.002) + "," + GATE_LNG, c.getString(7));
        assertEquals(String.valueOf(c.getLong(0)), SharePrefs.getSharePrefStringValue("attendanceid_local"));
        // The server's count is unchanged, so nothing went out.
        assertEquals(onServer, TestSupport.server.rows("attendance").size());
    }

    // ---- punch out -------------------------------------------------------------------------

    @Test
    public void punchOutAfterTheReportOnlineAndOffline() {
        at(GATE_LAT, GATE_LNG);
        WelcomePage page = home("G100", "pass1");
        punchIn(page, "Main Gate");
        idleUntil("the punch-in", () -> "true".equals(SharePrefs.getSharePrefStringValue("punchin")));
        String id = SharePrefs.getSharePrefStringValue("attendanceid_cloud");

        page.findViewById(R.id.punchOutLayout).performClick();
        // Punch-out is refused until the duty report flag is set.
        assertEquals("Please Add Duty Report First", message());
        // reportSent sets isreportsend directly, without sending a report.
        reportSent();
        page.findViewById(R.id.punchOutLayout).performClick();
        assertEquals("Are you sure you want to Punchout from Site", message());
        yes();
        // A successful punch-out clears punchin to an empty string.
        idleUntil("the punch-out", () -> SharePrefs.getSharePrefStringValue("punchin").isEmpty());
        assertFalse(row("attendance", "attendanceId", id).get("punchOutTime").isEmpty());
        // The out-location is stored in the same "lat,lng" form as the in-location.
        assertEquals(GATE_LAT + "," + GATE_LNG, row("attendance", "attendanceId", id).get("outLocation"));
        // The flag is reset, so the next duty needs a new report before punch-out.
        assertFalse(SharePrefs.getSharePrefBooleanValue("isreportsend"));
        assertTrue(page.findViewById(R.id.punchInLayout).isEnabled());
        // Punching out stops the location service; stoppedServices drains the queue, so only stops
        // after this point are counted.
        assertEquals(LocationForegroundService.class.getName(), stoppedServices().get(0));

        // again, the punch-out with the network off: kept in sg_user_attendance with the server's id
        punchIn(page, "Main Gate");
        idleUntil("the second punch-in", () -> "true".equals(SharePrefs.getSharePrefStringValue("punchin")));
        String second = SharePrefs.getSharePrefStringValue("attendanceid_cloud");
        reportSent();
        network(false);
        page.findViewById(R.id.punchOutLayout).performClick();
        yes();
        Cursor c = db().getGuardAttendanceDetailsOffline();
        assertTrue(c.moveToFirst());
        // An offline punch-out keeps the server's id in column 1 and the punch-out time in column
        // 5, and clears attendanceid_cloud.
        assertEquals(second, c.getString(1));
        assertFalse(c.getString(5).isEmpty());
        assertEquals("", SharePrefs.getSharePrefStringValue("attendanceid_cloud"));
        // The server row stays open; closeOpenAttendance closes it after the test.
        assertTrue(row("attendance", "attendanceId", second).get("punchOutTime").isEmpty());
    }

    @Test
    public void offlinePunchInThenOnlinePunchOut() {
        at(GATE_LAT, GATE_LNG);
        WelcomePage page = home("G100", "pass1");
        // The punch-in happens offline, so the duty has only a local id.
        network(false);
        punchIn(page, "Main Gate");
        reportSent();
        network(true);
        // Even online, a duty with no server id is punched out locally and the guard is asked to
        // sync.
        page.findViewById(R.id.punchOutLayout).performClick();
        yes();
        idle();

        Cursor c = db().getGuardAttendanceDetailsOffline();
        assertTrue(c.moveToFirst());
        assertFalse("punched out in sg_user_attendance", c.getString(5).isEmpty());
        assertEquals("", SharePrefs.getSharePrefStringValue("punchin"));
        assertEquals("Please Sync Offline Messages", message());
    }

    // ---- breaks ----------------------------------------------------------------------------

    @Test
    public void breaksOnlineRunTheirTimeThenGrey() {
        at(GATE_LAT, GATE_LNG);
        WelcomePage page = home("G100", "pass1");
        punchIn(page, "Main Gate");
        idleUntil("the punch-in", () -> "true".equals(SharePrefs.getSharePrefStringValue("punchin")));
        // Each entry holds the tile, its label view and its timer view, in the same order as
        // names.
        int[][] tiles = {{R.id.bioBreak1Layout, R.id.finish1, R.id.bb1Txt}, {R.id.bioBreak2Layout, R.id.finish2, R.id.bb2Txt},
                {R.id.bioBreak3Layout, R.id.finish3, R.id.bb3Txt}, {R.id.mealBreakLayout, R.id.finish4, R.id.mbTxt}};
        String[] names = {"Bio Break-1", "Bio Break-2", "Bio Break-3", "Meal Break"};
        for (int i = 0; i < 4; i++) {
            int[] t = tiles[i];
            int before = TestSupport.server.rows("breaks").size();
            page.findViewById(t[0]).performClick();
            // While the confirmation is open, the other three tiles are not clickable.
            for (int[] other : tiles) if (other != t) assertFalse("other tiles wait", page.findViewById(other[0]).isClickable());
            yes();
            // Waits for exactly one new break row on the server.
            idleUntil(names[i] + " starting", () -> TestSupport.server.rows("breaks").size() == before + 1);
            idle();
            assertEquals("STOP", text(page, t[1]));
            // 65.5 s of ticks brings the m:ss timer to 1:05.
            later(Duration.ofMillis(65500));
            assertTrue(text(page, t[2]).matches("1:0\\d")); // the running time, m:ss
            // Punch-out stays disabled while a break runs.
            assertFalse(page.findViewById(R.id.punchOutLayout).isEnabled());
            page.findViewById(t[0]).performClick();
            // The break's row is captured before it ends, so its trackingId can be looked up again
            // afterwards.
            Map<String, String> b = last("breaks");
            idleUntil(names[i] + " ending", () -> !row("breaks", "trackingId", b.get("trackingId")).get("endTime").isEmpty());
            idle();
            assertEquals(names[i], b.get("breakType"));
            assertEquals("101", b.get("postId"));
            assertEquals(GATE_LAT + "," + GATE_LNG, row("breaks", "trackingId", b.get("trackingId")).get("endLocation"));
            // Once the break ends, the label shows the break name with its hyphen turned into a
            // space, for example Bio Break 1.
            assertEquals(names[i].replace("-", " "), text(page, t[1]));
            assertTrue(page.findViewById(R.id.punchOutLayout).isEnabled());
        }

        // the home opened again shows today's finished breaks (FetchBioBreakData)
        WelcomePage again = open(page);
        // On the reopened home, labels and durations come from the server, with durations in
        // hh:mm:ss form.
        idleUntil("today's breaks", () -> text(again, R.id.finish1).equals("Bio Break 1") && text(again, R.id.mbTxt).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(text(again, R.id.bb2Txt).matches("\\d\\d:\\d\\d:\\d\\d")); // the server's hh:mm:ss
        // A break already taken today leaves its tile disabled.
        assertFalse(again.findViewById(R.id.bioBreak3Layout).isEnabled());
    }

    @Test
    public void breakTimeIsUpOnceAndRefusals() {
        WelcomePage page = home("G100", "pass1");
        page.findViewById(R.id.bioBreak1Layout).performClick();
        // Breaks are refused before punching in.
        assertTrue(ShadowToast.showedToast("Please Punch-In.You cannot take Breaks."));

        at(GATE_LAT, GATE_LNG);
        network(false);
        // Reopened after the fix and with the network off, so the break is stored locally.
        page = open(page);
        punchIn(page, "Main Gate");
        page.findViewById(R.id.bioBreak1Layout).performClick();
        yes();
        Cursor c = db().getGuardBioBreakDetailsOffline();
        assertTrue(c.moveToFirst());
        // Column 3 of the local break row holds the break type.
        assertEquals("Bio Break-1", c.getString(3));
        // Ten minutes and five seconds run past a bio break's ten-minute limit.
        later(Duration.ofMinutes(10).plusSeconds(5));
        // toasts counts exact matches, so 1 means the toast was shown once and not on every later
        // tick.
        assertEquals(1, toasts("You BioBreak Time is up"));
        assertEquals("You BioBreak 1 Time is up", alert());
        page.findViewById(R.id.bioBreak1Layout).performClick();
        c = db().getGuardBioBreakDetailsOffline();
        assertTrue(c.moveToFirst());
        // Ending the break fills column 5 of the local row.
        assertFalse(c.getString(5).isEmpty());

        page.findViewById(R.id.mealBreakLayout).performClick();
        yes();
        move(GATE_LAT, GATE_LNG); // (clears the last alert)
        // Ten minutes into the meal break there is still no alert.
        later(Duration.ofMinutes(10).plusSeconds(5));
        assertNull("the meal break is 20 minutes", alert());
        later(Duration.ofMinutes(10));
        // After twenty minutes in total, the meal break alert fires once.
        assertEquals(1, toasts("You Meal Break Time is up"));
        assertEquals("You Meal Break Time is up", alert());
        page.findViewById(R.id.mealBreakLayout).performClick();

        reportSent();
        page.findViewById(R.id.punchOutLayout).performClick();
        yes();
        page.findViewById(R.id.bioBreak2Layout).performClick();
        // After punch-out, breaks are refused, and the tile keeps its "10 Mins" label.
        assertTrue(ShadowToast.showedToast("You cannot take Breaks after Punch Out"));
        assertEquals("10 Mins", text(page, R.id.finish2));
    }

    // ---- sync ------------------------------------------------------------------------------

    @Test
    public void syncUploadsWhatWasKeptOffline() throws Exception {
        at(GATE_LAT, GATE_LNG);
        // G102 signs in through the login screen; the controller is kept to pause and restart the
        // same home.
        ActivityController<WelcomePage> home = start(TestSupport.signIn("G102", "pass5"));
        WelcomePage page = home.get();
        page.findViewById(R.id.btnSync).performClick();
        // With nothing stored, sync only shows a toast.
        assertEquals("No data Available To Sync", ShadowToast.getTextOfLatestToast());

        post("insertUserAttendance.jsp", "urn=G100&password=pass1&siteId=101&lat=0&lang=0&action=punchIn"); // server and phone ids differ
        network(false);
        // Reception is G102's post, so the local duty belongs to G102.
        punchIn(page, "Reception");
        yes(); // Reception is far from the gate: punch in anyway
        // One break is started and ended offline, giving one complete break row to upload.
        page.findViewById(R.id.bioBreak1Layout).performClick();
        yes();
        page.findViewById(R.id.bioBreak1Layout).performClick();
        page.findViewById(R.id.siteDetailsLayout).performClick();
        // The home is paused and stopped while the report screen is in front.
        home.pause().stop();
        AddDutyReport report = TestSupport.open(shadowOf(page).getNextStartedActivity());
        ((EditText) report.findViewById(R.id.etOtherFeedback)).setText("All quiet");
        report.findViewById(R.id.cbSubmit).performClick();
        // An offline report save confirms with this toast.
        assertEquals("Data Saves in background:", ShadowToast.getTextOfLatestToast());
        home.restart().resume(); // back to the same home
        // The counter shows one report, one attendance and one break waiting.
        assertEquals("Unsync No of Report 1\nUnsync No of Attendance 1\nUnsync No of BioBreaks 1", text(page, R.id.fo_Unsynced_text));
        page.findViewById(R.id.btnSync).performClick();
        // Sync is refused while offline.
        assertEquals("Internet is Not Available", ShadowToast.getTextOfLatestToast());

        network(true);
        page.findViewById(R.id.btnSync).performClick();
        idleUntil("the upload", () -> text(page, R.id.fo_Unsynced_text).equals("Unsync No of Report 0\nUnsync No of Attendance 0\nUnsync No of BioBreaks 0"));
        Map<String, String> a = last("attendance");
        assertEquals("G102", a.get("urn"));
        // Uploaded attendance is marked offline, and the server's id replaces the local one in
        // attendanceid_cloud.
        assertEquals("offline", a.get("sync"));
        assertEquals(a.get("attendanceId"), SharePrefs.getSharePrefStringValue("attendanceid_cloud"));
        assertEquals("Bio Break-1", last("breaks").get("breakType"));
        assertFalse(last("breaks").get("endTime").isEmpty());
        // The report is linked to the server's attendance id, not the phone's, and only one report
        // with these remarks exists.
        assertEquals("[" + a.get("attendanceId") + "]", TestSupport.server.rows("reports").stream()
                .filter(r -> r.get("remark").equals("All quiet")).map(r -> r.get("attendanceId")).collect(Collectors.toList()).toString());

        // The row totals before a second sync; they must not change.
        int sent = TestSupport.server.rows("attendance").size() + TestSupport.server.rows("breaks").size() + TestSupport.server.rows("reports").size();
        page.findViewById(R.id.btnSync).performClick();
        idle();
        assertEquals("No data Available To Sync", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, TestSupport.server.rows("attendance").size() + TestSupport.server.rows("breaks").size() + TestSupport.server.rows("reports").size());
    }

    @Test
    public void syncOfAnEarlierOfflineDutyKeepsTheCurrentDutysAttendance() {
        at(GATE_LAT, GATE_LNG);
        WelcomePage page = home("G100", "pass1");
        // Punch-in and punch-out both happen offline, leaving one complete duty stored locally.
        network(false); // a whole duty offline
        punchIn(page, "Main Gate");
        reportSent();
        page.findViewById(R.id.punchOutLayout).performClick();
        yes();
        network(true);
        WelcomePage now = open(page);
        punchIn(now, "Main Gate");
        // The new duty is online and gets a server id.
        idleUntil("the punch-in", () -> !SharePrefs.getSharePrefStringValue("attendanceid_cloud").isEmpty());
        String current = SharePrefs.getSharePrefStringValue("attendanceid_cloud");

        now.findViewById(R.id.btnSync).performClick();
        // The sync is done once the local attendance table is empty.
        idleUntil("the earlier duty sent", () -> db().getGuardAttendanceDetailsOffline().getCount() == 0);
        // Uploading the earlier duty must leave the current duty's id in attendanceid_cloud.
        assertEquals(current, SharePrefs.getSharePrefStringValue("attendanceid_cloud"));
        reportSent();
        now.findViewById(R.id.punchOutLayout).performClick();
        yes();
        // The current duty's punch-out reaches its own server row.
        idleUntil("the current duty's punch-out", () -> !row("attendance", "attendanceId", current).get("punchOutTime").isEmpty());
    }

    @Test
    public void aPasswordWithFormCharactersReachesTheServerWhole() {
        // The password holds form characters (&, + and a space), so any request that skips
        // encoding is refused. finally restores pass1.
        TestSupport.server.set("users", "urn", "G100", "password", "p&ss+1 x");
        try {
            at(GATE_LAT, GATE_LNG);
            WelcomePage page = home("G100", "p&ss+1 x"); // its posts come through getPostData
            punchIn(page, "Main Gate");
            idleUntil("the punch-in", () -> "true".equals(SharePrefs.getSharePrefStringValue("punchin")));
            int before = TestSupport.server.rows("breaks").size();
            page.findViewById(R.id.bioBreak1Layout).performClick();
            yes();
            // The start of the break reaches the server with the encoded password.
            idleUntil("the break on the server", () -> TestSupport.server.rows("breaks").size() == before + 1);
            page.findViewById(R.id.bioBreak1Layout).performClick();
            idleUntil("its end", () -> !last("breaks").get("endTime").isEmpty());
        } finally {
            TestSupport.server.set("users", "urn", "G100", "password", "pass1");
        }
    }

    // ---- geofence --------------------------------------------------------------------------

    @Test
    public void geofenceAlertsOutsideUnlessOnABreak() {
        at(GATE_LAT, GATE_LNG);
        WelcomePage page = home("G100", "pass1");
        punchIn(page, "Main Gate");
        idleUntil("the punch-in", () -> "true".equals(SharePrefs.getSharePrefStringValue("punchin")));
        // The service started at punch-in is built and run by hand so that it receives the fixes.
        Intent started = shadowOf(app()).getNextStartedService();
        ServiceController<LocationForegroundService> service = Robolectric.buildService(LocationForegroundService.class, started).create().startCommand(0, 1);

        move(GATE_LAT + 0.0001, GATE_LNG); // 11 m
        // 11 m is inside the radius, so no alert.
        assertNull(alert());
        move(GATE_LAT + 0.002, GATE_LNG); // 222 m
        // The alert text runs the distance into the words with no spaces around it.
        assertEquals("You have exceed222.0metres mark from your Post", alert());

        page.findViewById(R.id.bioBreak2Layout).performClick();
        yes();
        // The break is running once breakid_cloud is set.
        idleUntil("the break", () -> !SharePrefs.getSharePrefStringValue("breakid_cloud").isEmpty());
        move(GATE_LAT + 0.003, GATE_LNG);
        // About 333 m away, but no alert while a break runs.
        assertNull("no alert during a break", alert());
        page.findViewById(R.id.bioBreak2Layout).performClick();
        // Ending the break clears breakid_cloud, and the watch alerts again.
        idleUntil("the break's end", () -> SharePrefs.getSharePrefStringValue("breakid_cloud").isEmpty());
        move(GATE_LAT + 0.002, GATE_LNG);
        assertEquals("You have exceed222.0metres mark from your Post", alert());

        page.findViewById(R.id.logout).performClick();
        // Logging out stops the location service.
        assertTrue(stoppedServices().contains(LocationForegroundService.class.getName()));
        service.destroy();
    }

    // ---- SOS and the website ---------------------------------------------------------------

    @Test
    public void sosCallsAndTheLinkOpensTheWebsite() {
        WelcomePage page = home("G100", "pass1");
        page.findViewById(R.id.llSOS).performClick();
        // The SOS tile places a call directly, with ACTION_CALL.
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15555550100", call.getDataString());
        // The SOS button dials the same number.
        page.findViewById(R.id.btnSOS).performClick();
        assertEquals("tel:+15555550100", shadowOf(page).getNextStartedActivity().getDataString());
        page.findViewById(R.id.tvAnikWebsite).performClick();
        // The website intent is read from the application's shadow, not the page's.
        Intent site = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.company.example/", site.getDataString());
    }

    // ---- shared steps ----------------------------------------------------------------------

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in from the login screen and opens the home it leads to. */
    private static WelcomePage home(String urn, String password) {
        return open(TestSupport.signIn(urn, password));
    }

    /** Opens the home and lets it show today's finished breaks (FetchBioBreakData, a second after it opens). */
    private static WelcomePage open(Intent home) {
        return start(home).get();
    }

    private static ActivityController<WelcomePage> start(Intent home) {
        // AsyncTask's shared pool; its task counters show when the home's background work has
        // finished.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long before = tasks.getTaskCount();
        ActivityController<WelcomePage> page = Robolectric.buildActivity(WelcomePage.class, home).setup();
        // Waits until at least one new task was submitted and every submitted task has completed.
        idleUntil("today's breaks", () -> tasks.getTaskCount() > before && tasks.getCompletedTaskCount() == tasks.getTaskCount());
        // Idling then lets the results of those tasks reach the screen.
        idle();
        return page;
    }

    /** The guard's home opened again (as the app does on coming back to it). */
    private static WelcomePage open(WelcomePage page) {
        // Reuses the home's own intent to build a new home.
        return open(page.getIntent());
    }

    /** Picks a post in the punch-in dialog and continues. */
    private static void punchIn(WelcomePage page, String post) {
        page.findViewById(R.id.punchInLayout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        Spinner spinner = picker.findViewById(R.id.spinner1);
        // Selects the spinner entry that equals the post name. With no match, the selection stays
        // as it was.
        for (int i = 0; i < spinner.getCount(); i++) if (post.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        picker.findViewById(R.id.button1).performClick();
        idle();
    }

    /** The device's position: location permission granted, GPS on, a fix there. */
    private static void at(double lat, double lng) {
        // Only GPS is enabled here, and the fix is sent through move.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        move(lat, lng);
    }

    /** A new fix, 11 s after the last one (the geofence watch asks for one each 10 s at most). */
    private static void move(double lat, double lng) {
        // The clock moves first, so this fix is newer than the last one.
        later(Duration.ofSeconds(11));
        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // Both the wall-clock time and the elapsed-realtime stamp are set to now, after the 11 s
        // advance.
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        idle();
    }

    /** The text of the "ALERT" notification (id 0) NotificationHelper posted, or null. */
    private static String alert() {
        Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        // null when no notification 0 is posted.
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected Wi-Fi means online; null leaves no active network.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** What the app keeps once a duty report has been sent (AddDutyReport). */
    private static void reportSent() {
        SharePrefs.savesharePrefBooleanValue("isreportsend", true);
    }

    private static String message() {
        // The message of the most recent alert dialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void yes() {
        // Presses the positive button and idles so that its handler's work runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(WelcomePage page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int toasts(String text) {
        int n = 0;
        // Reads each shown toast's text from its shadow by reflection and counts exact matches.
        for (android.widget.Toast t : shadowOf(app()).getShownToasts())
            if (text.equals(ReflectionHelpers.getField(Shadow.extract(t), "text"))) n++;
        return n;
    }

    private static List<String> stoppedServices() {
        List<String> names = new java.util.ArrayList<>();
        // Drains the stopped-service queue, so a later call sees only newer stops.
        for (Intent i; (i = shadowOf(app()).getNextStoppedService()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    private static DatabaseHelper db() {
        // A new helper each time, so every read sees what the app has just written.
        return new DatabaseHelper(app());
    }

    private static Map<String, String> last(String table) {
        List<Map<String, String>> rows = TestSupport.server.rows(table);
        // The last row on the server for the table.
        return rows.get(rows.size() - 1);
    }

    private static Map<String, String> row(String table, String key, String value) {
        for (Map<String, String> r : TestSupport.server.rows(table)) if (value.equals(r.get(key))) return r;
        // The first row whose key equals value. If none matches, the error names the table, key
        // and value.
        throw new AssertionError("no " + table + " row " + key + "=" + value);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleUntil(String what, java.util.function.BooleanSupplier condition) {
        TestSupport.idleUntil(what, condition);
    }

    /** Lets the screen's clock run (the break timers tick each second). */
    private static void later(Duration d) {
        // idleFor moves the main looper's clock, running the timer ticks due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private static void post(String endpoint, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.server.baseUrl() + "mobileapi/" + endpoint).openConnection();
        c.setDoOutput(true);
        // The body arrives already encoded by the caller and is written as it is.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the whole reply makes the request complete before the caller goes on.
        c.getInputStream().readAllBytes();
        c.disconnect();
    }
}
