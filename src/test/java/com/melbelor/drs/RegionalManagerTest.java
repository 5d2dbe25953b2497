/*
 * Drives each regional-manager report screen end to end in Robolectric against the server started
 * by TestSupport, using data this class posts once before any test runs. Setup sends visits for
 * two FOs across this month and the three before it, keeps the srnos of two of them, and records
 * one position for F200. Each test signs in as R300, taps a tile on RMHomePage, waits through
 * idleUntil for rows loaded from the server, and compares the rows' texts. Follow-on screens are
 * opened from the intent a click starts, so the extras carry the state from one screen to the
 * next.
 */
package com.melbelor.drs;

import static com.melbelor.drs.TestSupport.idleUntil;
import static com.melbelor.drs.TestSupport.open;
import static com.melbelor.drs.TestSupport.server;
import static com.melbelor.drs.TestSupport.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.melbelor.drs.activity.GuardClosing;
import com.melbelor.drs.activity.ViewImage_FO;
import com.melbelor.drs.activity.rm.FOClosingReport;
import com.melbelor.drs.activity.rm.RMAccumulatedReport;
import com.melbelor.drs.activity.rm.RMHomePage;
import com.melbelor.drs.activity.rm.RMThreeMonthAccumulatedReport;
import com.melbelor.drs.activity.rm.RM_ViewFoSiteReport;
import com.melbelor.drs.activity.rm.RM_ViewFoSiteReport_SiteWise;
import com.melbelor.drs.helper.serverInterface;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormatSymbols;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/**
 * The regional manager's reports, run from RMHomePage as R300 (who leads F200 and F202)
 * against visits and positions sent as the FO's app sends them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp") // room for every row of the lists
public class RegionalManagerTest {
    /**
     * Holds four distinct JPEGs, made once in visitsAndPositions. Every posted visit carries all
     * four, and checkImages compares downloaded bytes against them by index, so image n of a visit
     * is IMAGES[n - 1].
     */
    private static final byte[][] IMAGES = new byte[4][];
    /**
     * Holds the srnos the server returned for this month's F200 visits to sites 1 and 2. They
     * build the image URLs the FO-wise and site-wise tests expect.
     */
    private static String lakeviewVisit, cedarVisit;

    /**
     * Runs once for the class, so all tests read the same server data. No test posts anything,
     * which keeps every count below fixed. The server must be up before the first post.
     */
    @BeforeClass
    public static void visitsAndPositions() throws Exception {
        TestSupport.startServer();
        for (int i = 0; i < 4; i++) IMAGES[i] = jpeg(i);
        // this month (server time): F200 at both its sites, F202 at Harbor Mall
        lakeviewVisit = visit("F200", "pass2", "1", "Gate register checked", "");
        cedarVisit = visit("F200", "pass2", "2", "Lobby lights out", "");
        visit("F202", "pass8", "3", "Parking guard briefed", "");
        // earlier months, sent as the FO's offline sync sends them (with their dateOfEntry)
        visit("F200", "pass2", "1", "Last month A", monthsBack(1));
        visit("F200", "pass2", "1", "Last month B", monthsBack(1));
        visit("F200", "pass2", "2", "Last month C", monthsBack(1));
        visit("F200", "pass2", "2", "Two months back", monthsBack(2));
        visit("F202", "pass8", "3", "Three months back", monthsBack(3));
        // only F200's app has sent a position
        serverInterface.insertLocationTracking("imei-1", "12.9352", "77.6245", "F200");
    }

    @Test
    public void foWiseReportListsTheChosenFosVisitsWithTheirImages() throws Exception {
        RM_ViewFoSiteReport report = tile(R.id.llFoSiteReport);
        Spinner spFo = report.findViewById(R.id.spFo);
        // The three entries are the placeholder plus the two FOs. The list loads asynchronously,
        // so the spinner is polled rather than read at once.
        idleUntil("the FO list", () -> spFo.getCount() == 3);
        assertEquals(Arrays.asList("Select FO", "Priya Menon", "Vikram Singh"),
                Arrays.asList(spFo.getItemAtPosition(0), spFo.getItemAtPosition(1), spFo.getItemAtPosition(2)));
        // Position 1 is F200, the first FO after the placeholder.
        spFo.setSelection(1);
        // The range runs from the first of this month to today. F200's two visits this month fall
        // inside it, while the backdated ones, set on the 15th of earlier months, fall outside.
        pickDate(report, R.id.tvFromDate, LocalDate.now().withDayOfMonth(1));
        pickDate(report, R.id.tvToDate, LocalDate.now());
        report.findViewById(R.id.btnGO).performClick();

        RecyclerView rows = report.findViewById(R.id.rcvList);
        idleUntil("the visits", () -> rows.getChildCount() == 2);
        assertEquals("Site Report for FO : Priya Menon", text(report, R.id.tvHeader));
        // In each row's text list, index 0 is the FO name, 1 the site name and 3 the remarks line;
        // index 2 is left unchecked.
        List<String> first = texts(rows.getChildAt(0));
        assertEquals(Arrays.asList("Priya Menon", "Lakeview Towers"), first.subList(0, 2));
        assertEquals("Remarks : Gate register checked", first.get(3));
        assertEquals("Remarks : Lobby lights out", texts(rows.getChildAt(1)).get(3));

        // Row 0 is the site 1 visit, so its image URLs must carry lakeviewVisit's srno.
        checkImages(report, rows, lakeviewVisit);
    }

    @Test
    public void foWiseReportRefusesMissingFoMissingDatesAndReversedDates() {
        RM_ViewFoSiteReport report = tile(R.id.llFoSiteReport);
        Spinner spFo = report.findViewById(R.id.spFo);
        idleUntil("the FO list", () -> spFo.getCount() == 3);
        // With the placeholder still selected, the FO error shows even though dates are also
        // missing, so the FO check runs before the date checks.
        report.findViewById(R.id.btnGO).performClick();
        assertEquals("Please select Valid Field Officer", text(report, R.id.tvErrorMessage));

        // Once F202 is picked and no dates are set, the next check reached is the date check.
        spFo.setSelection(2);
        report.findViewById(R.id.btnGO).performClick();
        assertEquals("Enter Valid Dates", text(report, R.id.tvErrorMessage));

        // Today as From and yesterday as To passes both earlier checks and trips only the ordering
        // check.
        pickDate(report, R.id.tvFromDate, LocalDate.now());
        pickDate(report, R.id.tvToDate, LocalDate.now().minusDays(1));
        report.findViewById(R.id.btnGO).performClick();
        assertEquals("To Date Should Not be Less Than From date", text(report, R.id.tvErrorMessage));
    }

    @Test
    public void siteWiseReportFindsASiteByPrefixAndListsItsVisitsWithTheirImages() throws Exception {
        RM_ViewFoSiteReport_SiteWise report = tile(R.id.llSiteReport);
        RecyclerView found = report.findViewById(R.id.rcvSearch);
        SearchView svSite = report.findViewById(R.id.svSite);
        // The unfiltered list holds the three visited sites before any query is typed.
        idleUntil("the RM's sites", () -> found.getAdapter().getItemCount() == 3);
        // Passing false only changes the query text without submitting it, yet the list still
        // narrows. The lowercase "ced" matching the capitalised site shows the match ignores case.
        svSite.setQuery("ced", false);
        // Waiting on both counts ensures the one filtered row has been laid out, not just that the
        // adapter changed, before its view is read and clicked.
        idleUntil("the matching site", () -> found.getAdapter().getItemCount() == 1 && found.getChildCount() == 1);
        assertEquals(Arrays.asList("Cedar Tech Park"), texts(found));
        // Clicking the site name selects that site for the report. This month's range then yields
        // the single site 2 visit.
        found.getChildAt(0).findViewById(R.id.tvSite).performClick();
        pickDate(report, R.id.tvFromDate, LocalDate.now().withDayOfMonth(1));
        pickDate(report, R.id.tvToDate, LocalDate.now());
        report.findViewById(R.id.btnGO).performClick();

        RecyclerView rows = report.findViewById(R.id.rcvList);
        idleUntil("the visits", () -> rows.getChildCount() == 1);
        List<String> row = texts(rows.getChildAt(0));
        assertEquals(Arrays.asList("Priya Menon", "Cedar Tech Park"), row.subList(0, 2));
        assertEquals("Remarks : Lobby lights out", row.get(3));

        checkImages(report, rows, cedarVisit);
    }

    @Test
    public void threeMonthReportCountsVisitsPerMonthAndOpensAMonthsSites() {
        RMThreeMonthAccumulatedReport report = tile(R.id.llThreeMonthReport);
        RecyclerView rows = report.findViewById(R.id.rcvList);
        idleUntil("the counts", () -> rows.getChildCount() == 2);
        // getMonths is zero-based from January, hence getMonthValue() - 1. Column M1 is three
        // months back and M3 is last month.
        String[] months = new DateFormatSymbols().getMonths();
        YearMonth now = YearMonth.now();
        assertEquals(Arrays.asList(months[now.minusMonths(3).getMonthValue() - 1], months[now.minusMonths(2).getMonthValue() - 1],
                months[now.minusMonths(1).getMonthValue() - 1]),
                Arrays.asList(text(report, R.id.tvNoOfVisitsM1), text(report, R.id.tvNoOfVisitsM2), text(report, R.id.tvNoOfVisitsM3)));
        // The columns are serial, FO name, M1, M2 and M3. F200 has none three months back, one two
        // back and three last month; F202 has only its visit three months back.
        assertEquals(Arrays.asList("1", "Priya Menon", "0", "1", "3"), texts(rows.getChildAt(0)));
        assertEquals(Arrays.asList("2", "Vikram Singh", "1", "0", "0"), texts(rows.getChildAt(1)));

        // Tapping F200's M3 count raises a dialog that breaks that month's visits down by site.
        rows.getChildAt(0).findViewById(R.id.tvNoOfVisitsM3).performClick();
        Dialog sites = ShadowDialog.getLatestDialog();
        RecyclerView siteRows = sites.findViewById(R.id.rcvMonthList);
        idleUntil("last month's sites", () -> siteRows.getChildCount() == 2);
        assertEquals("Report Details for " + months[now.minusMonths(1).getMonthValue() - 1], text(sites, R.id.tvTitle));
        // Site 1 has two of last month's visits and site 2 has one, which adds up to the three
        // counted in the row.
        assertEquals(Arrays.asList("1", "Lakeview Towers", "2"), texts(siteRows.getChildAt(0)));
        assertEquals(Arrays.asList("2", "Cedar Tech Park", "1"), texts(siteRows.getChildAt(1)));

        // Tapping a site row starts the site-wise screen with the site and the tapped column as
        // extras. Without any date being picked here, that screen lists exactly the two site 1
        // visits from last month.
        siteRows.getChildAt(0).performClick();
        Intent next = shadowOf(report).getNextStartedActivity();
        assertEquals(Arrays.asList("1", "Lakeview Towers", "m3"),
                Arrays.asList(next.getStringExtra("SITEID"), next.getStringExtra("SITENAME"), next.getStringExtra("CLICK")));
        RM_ViewFoSiteReport_SiteWise siteWise = open(next);
        RecyclerView visits = siteWise.findViewById(R.id.rcvList);
        idleUntil("last month's visits there", () -> visits.getChildCount() == 2);
        assertEquals("Site Report site : Lakeview Towers", text(siteWise, R.id.tvHeader));
        assertEquals("Remarks : Last month A", texts(visits.getChildAt(0)).get(3));
        assertEquals("Remarks : Last month B", texts(visits.getChildAt(1)).get(3));
    }

    @Test
    public void accumulatedReportCountsThisMonthsVisitsAndOpensAnFosVisits() {
        RMAccumulatedReport report = tile(R.id.llAccumulatedReport);
        RecyclerView rows = report.findViewById(R.id.rcvList);
        // Only this month's visits are counted: F200 has 2 and F202 has 1. The backdated visits
        // are left out.
        idleUntil("the counts", () -> rows.getChildCount() == 2);
        assertEquals(Arrays.asList("1", "Priya Menon", "2"), texts(rows.getChildAt(0)));
        assertEquals(Arrays.asList("2", "Vikram Singh", "1"), texts(rows.getChildAt(1)));

        // Tapping F202's count passes its URN and name. The FO-wise screen opened from that intent
        // loads F202's visit without a date pick or FO selection in the test.
        rows.getChildAt(1).findViewById(R.id.tvNoOfVisits).performClick();
        Intent next = shadowOf(report).getNextStartedActivity();
        assertEquals(Arrays.asList("F202", "Vikram Singh"), Arrays.asList(next.getStringExtra("FO_URN"), next.getStringExtra("FO_NAME")));
        RM_ViewFoSiteReport visits = open(next);
        RecyclerView visitRows = visits.findViewById(R.id.rcvList);
        idleUntil("the FO's visits this month", () -> visitRows.getChildCount() == 1);
        assertEquals("Site Report for FO : Vikram Singh", text(visits, R.id.tvHeader));
        assertEquals(Arrays.asList("Vikram Singh", "Harbor Mall"), texts(visitRows.getChildAt(0)).subList(0, 2));
        assertEquals("Remarks : Parking guard briefed", texts(visitRows.getChildAt(0)).get(3));
    }

    @Test
    public void foClosingShowsWhereEachFoWasLastAndMarksItOnTheMap() {
        FOClosingReport report = tile(R.id.llFoClosing);
        RecyclerView rows = report.findViewById(R.id.rcvList);
        idleUntil("the FOs", () -> rows.getChildCount() == 2);
        assertEquals(Arrays.asList("1", "Priya Menon", "Available", "View Map"), texts(rows.getChildAt(0)));
        assertEquals(Arrays.asList("2", "Vikram Singh", "Not Available", "View Map"), texts(rows.getChildAt(1)));

        // F202 has no position, so its map link only shows a toast and starts nothing.
        rows.getChildAt(1).findViewById(R.id.tvViewMap).performClick();
        assertEquals("Location Not Available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(report).getNextStartedActivity());

        rows.getChildAt(0).findViewById(R.id.tvViewMap).performClick();
        Intent next = shadowOf(report).getNextStartedActivity();
        assertEquals(GuardClosing.class.getName(), next.getComponent().getClassName());
        assertEquals("FO", next.getStringExtra("KEY"));
        GuardClosing map = open(next);
        // The map arrives through an async callback, so the helper waits for it before markers are
        // read.
        GoogleMap googleMap = map(map);
        // idleFor advances the main looper's clock by two seconds so that tasks posted with a
        // delay run before the markers are counted.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(1, googleMap.getMarkers().size());
        LatLng where = googleMap.getMarkers().get(0).getPosition();
        // The single marker must sit at the exact position posted in setup, within 1e-9 degrees.
        assertEquals(12.9352, where.latitude, 1e-9);
        assertEquals(77.6245, where.longitude, 1e-9);
    }

    @Test
    public void everyTileChecksTheNetworkFirst() {
        RMHomePage home = open(TestSupport.signIn("R300", "pass3"));
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to any code asking
        // ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int id : new int[]{R.id.llFoSiteReport, R.id.llFoClosing, R.id.llAccumulatedReport, R.id.llThreeMonthReport, R.id.llSiteReport}) {
            // Resetting on each round ensures the toast checked is the one this tap raised, not
            // one left over from the previous tile.
            ShadowToast.reset();
            home.findViewById(id).performClick();
            assertEquals("Please TurnOn Internet", ShadowToast.getTextOfLatestToast());
            // No started activity shows the network check blocks navigation rather than only
            // warning.
            assertNull(shadowOf(home).getNextStartedActivity());
        }
    }

    // ---- shared steps ----------------------------------------------------------------------

    /** Signs in as the RM, taps a tile of RMHomePage and opens the screen it starts. */
    private static <T extends Activity> T tile(int id) {
        // Each call signs in afresh, so no test reuses another test's screens.
        RMHomePage home = open(TestSupport.signIn("R300", "pass3"));
        home.findViewById(id).performClick();
        return open(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Taps the date field to raise its picker, sets the date and confirms. DatePicker months are
     * zero-based, hence the minus one. Idling afterwards lets the dialog's listener fill in the
     * field before the next step.
     */
    private static void pickDate(Activity screen, int view, LocalDate date) {
        screen.findViewById(view).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visit row's images link shows its four images (two fit the dialog); each opens full size from the server. */
    private static void checkImages(Activity screen, RecyclerView rows, String srno) throws Exception {
        rows.getChildAt(0).findViewById(R.id.tvViewImages).performClick();
        RecyclerView images = ShadowDialog.getLatestDialog().findViewById(R.id.rcvImages);
        // The adapter must hold four images, but only some rows are laid out in the dialog, so the
        // wait asks for at least one child rather than four.
        idleUntil("the images", () -> images.getAdapter().getItemCount() == 4 && images.getChildCount() > 0);
        // Images 2 and 4 are opened, one inside the visible rows and one that needs a scroll.
        // scrollToPosition lays the item out first, since findViewHolderForAdapterPosition finds
        // only laid-out items. For n = 4: position 3, URL ending FoSiteVisit/<srno>/4.jpg, bytes
        // IMAGES[3].
        for (int n : new int[]{2, 4}) {
            images.scrollToPosition(n - 1);
            shadowOf(Looper.getMainLooper()).idle();
            images.findViewHolderForAdapterPosition(n - 1).itemView.findViewById(R.id.ivImage).performClick();
            Intent full = shadowOf(screen).getNextStartedActivity();
            assertEquals(ViewImage_FO.class.getName(), full.getComponent().getClassName());
            assertEquals(server.baseUrl() + "FoSiteVisit/" + srno + "/" + n + ".jpg", full.getStringExtra("imgurl"));
            // Downloading the URL and matching bytes shows the server stored exactly what was
            // posted.
            assertArrayEquals(IMAGES[n - 1], get(full.getStringExtra("imgurl")));
        }
    }

    private static GoogleMap map(FragmentActivity screen) {
        // The callback runs later, and a lambda can only capture effectively final locals, so an
        // AtomicReference carries the map out of getMapAsync.
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(map::set);
        idleUntil("the map", () -> map.get() != null);
        return map.get();
    }

    /**
     * There are two overloads because Activity and Dialog share no supertype declaring
     * findViewById.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String monthsBack(int n) {
        // Day 15 exists in every month. LocalDateTime.toString drops zero seconds, giving
        // "YYYY-MM-15T10:30", so ":00" completes the time; visit later swaps the T for a space.
        return YearMonth.now().minusMonths(n).atDay(15).atTime(10, 30) + ":00";
    }

    /** A visit with four photos, as the FO's app posts it to insertFoVisitDetails; returns its srno. */
    private static String visit(String urn, String password, String siteId, String remarks, String dateOfEntry) throws Exception {
        StringBuilder form = new StringBuilder();
        // Keys sit at even indices and values at odd ones; this pairing is what the encoding loop
        // below relies on.
        List<String> kv = new ArrayList<>(Arrays.asList("userId", urn, "password", password, "postId", siteId, "remarks", remarks,
                "lat", "12.9716", "long", "77.5946", "dateOfEntry", dateOfEntry.replace('T', ' '),
                "sync", dateOfEntry.isEmpty() ? "online" : "offline"));
        // The MIME encoder breaks lines every 76 characters. Those breaks become part of the value
        // and are URL-encoded with it.
        for (int i = 0; i < 4; i++) kv.addAll(Arrays.asList("image" + (i + 1), Base64.getMimeEncoder().encodeToString(IMAGES[i])));
        for (int i = 0; i < kv.size(); i += 2)
            form.append(i == 0 ? "" : "&").append(kv.get(i)).append('=').append(URLEncoder.encode(kv.get(i + 1), "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(serverInterface.DOMAIN_NAME + "insertFoVisitDetails.jsp").openConnection();
        // setDoOutput(true) turns the request into a POST carrying the form body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        JSONObject reply;
        // The reply is read only after the body stream has been closed, which completes the
        // request.
        try (InputStream in = c.getInputStream()) {
            reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The post counts as accepted only if result[0].success is the string "true".
        assertEquals("true", reply.getJSONArray("result").getJSONObject(0).getString("success"));
        // The first foDetails entry's foId is what the tests use as the visit's srno in image
        // URLs.
        return reply.getJSONArray("foDetails").getJSONObject(0).getString("foId");
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Checking for 200 before reading makes a missing image fail on its status rather than on
        // an exception from the stream.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private static byte[] jpeg(int shade) throws Exception {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        // Each image is a solid 8x8 fill whose colour depends on shade, so the four encode to
        // different bytes and a mixed-up image would fail assertArrayEquals.
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) image.setRGB(x, y, 0x204060 + shade * 0x303030);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO.write returns false when no writer exists for the format, so the assert stops an
        // empty image from going unnoticed.
        assertTrue(ImageIO.write(image, "jpg", out));
        return out.toByteArray();
    }
}
