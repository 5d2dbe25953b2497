/*
 * Drives the guard's profile screens end to end under Robolectric. Each test signs in through
 * TestSupport, then checks each outcome on screen and in the rows the test server records, and
 * sometimes in the app's local SQLite table. Screens are opened by clicking a view and then
 * launching, by hand, the intent the shadow recorded. Network work finishes later, so checks wait
 * with idleUntil on a condition instead of asserting at once. Most tests share guard G102 and call
 * addProfileIfNone first, so they do not depend on the order they run in; one test changes server
 * rows and restores them in a finally block.
 */
package com.melbelor.drs;

import static com.melbelor.drs.TestSupport.idleUntil;
import static com.melbelor.drs.TestSupport.open;
import static com.melbelor.drs.TestSupport.server;
import static com.melbelor.drs.TestSupport.signIn;
import static com.melbelor.drs.TestSupport.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melbelor.drs.activity.AddProfileImage;
import com.melbelor.drs.activity.AddProfileImage1;
import com.melbelor.drs.activity.ValidateMobileNo;
import com.melbelor.drs.activity.crew.PersonalDetailsActive;
import com.melbelor.drs.activity.crew.ViewPersonalDetailsActive;
import com.melbelor.drs.activity.crew.WelcomePage;
import com.melbelor.drs.helper.DatabaseHelper;
import com.melbelor.drs.helper.SharePrefs;
import com.melbelor.drs.helper.UploadProfilePhoto;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.File;
import java.nio.file.Files;
import java.net.URL;
import java.util.List;
import java.util.Map;

/** The guard's profile, KYC images and mobile number, from the login screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GuardProfileTest {
    /**
     * The same number is restored into the server row by the test that blanks the state, so later
     * tests see the profile as it was added.
     */
    private static final int KARNATAKA = 16; // stateId 16 of the local state master, at spinner position 16

    /**
     * Runs once before any test, so every test talks to the same server and sees rows left by
     * earlier tests.
     */
    @BeforeClass
    public static void startServer() {
        TestSupport.startServer();
    }

    /**
     * Runs before every test rather than once, so whatever TestSupport resets here does not carry
     * over from one test to the next.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        TestSupport.forgetFileProviderRoots();
    }

    @Test
    public void addPersonalDetailsOnceFromTheHome() {
        WelcomePage home = open(signIn("G100", "pass1"));
        ViewPersonalDetailsActive view = profile(home);
        // The view screen shows this message when G100 has no profile, which proves the add below
        // starts from nothing; the load is asynchronous, hence the wait.
        idleUntil("no profile yet", () -> "No data found".equals(text(view, R.id.errorMsg)));

        PersonalDetailsActive form = tileForm(home);
        fillProfile(form);
        click(form, R.id.submitBtn);
        // peek leaves the intent queued, so getNextStartedActivity on the next line can still take
        // it and check its class.
        idleUntil("the home again", () -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(WelcomePage.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        // Server rows hold strings, which is why the state is compared through String.valueOf.
        Map<String, String> row = serverProfile("G100");
        assertEquals(String.valueOf(KARNATAKA), row.get("currentState"));
        assertEquals("12 MG Road", row.get("permanentAddr1")); // the same-address box copies the current address
        assertEquals("560001", row.get("permanentPincode"));
        assertEquals("ABCDE1234F", row.get("panno"));
        assertEquals("SBIN0001234", row.get("IFSCCode"));
        assertEquals("Wife", row.get("relation"));

        // A second submit of the same form must be answered as a duplicate and must not add a row,
        // so the count of G100 rows stays at one.
        click(form, R.id.submitBtn);
        idleUntil("the second answer", () -> "Data already inserted.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.rows("guardProfiles").stream().filter(r -> r.get("urn").equals("G100")).count());

        // A fresh sign-in builds a new home; with a profile stored, the tile only shows a toast
        // and starts nothing, hence the assertNull.
        WelcomePage later = open(signIn("G100", "pass1"));
        click(later, R.id.personalDetailsLayout);
        assertEquals("Profile Already added You can Edit Profile", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    @Test
    public void personalDetailsRefuseBadPincodePanAndIfsc() {
        PersonalDetailsActive form = tileForm(open(signIn("G102", "pass5")));
        int rows = server.rows("guardProfiles").size();
        // Each refuses call puts the good value back, so the form has exactly one bad field at a
        // time.
        refuses(form, R.id.currentPincode, "012345", "Enter valid current pincode");
        refuses(form, R.id.pancard, "ABCD12345F", "Enter valid pancard number");
        refuses(form, R.id.bankIFSC, "SBI00012345", "Enter valid bank IFSC code");
        // A twenty-digit account number is refused like the malformed pincode, PAN and IFSC above.
        refuses(form, R.id.bankACNo, "12345678901234567890", "Enter valid bank account number");
        ((CheckBox) form.findViewById(R.id.checkBox1)).setChecked(false);
        // With the same-address box unchecked the permanent fields are read from the form; the
        // permanent state spinner is left unset, so a valid pincode is still refused for the
        // missing state.
        setText(form, R.id.permanentAddress1, "4 Hill Road");
        setText(form, R.id.permanentCity, "Mysuru");
        refuses(form, R.id.permanentPincode, "570001", "Please select permanent State.");
        // No toast at all means no refused submit reached the local insert or the server call.
        assertEquals(0, ShadowToast.shownToastCount()); // no local insert, no "Details inserted succesfully"
        assertEquals(rows, server.rows("guardProfiles").size());
    }

    @Test
    public void viewAndEditContactsBankAndNominee() {
        WelcomePage home = open(signIn("G102", "pass5"));
        addProfileIfNone(home, "G102");
        ViewPersonalDetailsActive view = loadedProfile(home);
        List<String> shown = texts(view.getWindow().getDecorView());
        // The view joins the address as line one, line two, city, state name and pincode,
        // separated by commas.
        assertTrue(shown.toString(), shown.contains("12 MG Road, Near Park, Bengaluru, Karnataka, 560001"));
        assertTrue(shown.contains("ABCDE1234F"));
        assertTrue(shown.contains("State Bank"));
        assertTrue(shown.contains("Asha (Wife ) "));

        // Each edit button opens PersonalDetailsActive again, filled from the stored profile and
        // scoped to one section.
        PersonalDetailsActive contacts = editForm(view, R.id.lleditPersonalDetails);
        setText(contacts, R.id.currentCity, "Mysuru");
        click(contacts, R.id.submitBtn);
        idleUntil("contacts saved", () -> "Mysuru".equals(serverProfile("G102").get("currentCity")));

        PersonalDetailsActive bank = editForm(view, R.id.lleditBankDetails);
        setText(bank, R.id.bankName, "Canara Bank");
        // An empty IFSC gets its own message, different from the one for a malformed code.
        refuses(bank, R.id.bankIFSC, "", "Enter bank IFSC code");
        assertNotEquals("Details inserted succesfully", ShadowToast.getTextOfLatestToast());
        // The local row still holds the old bank name, so the refused submit wrote nothing
        // locally.
        assertEquals("State Bank", local("G102", "bank_name"));
        setText(bank, R.id.bankIFSC, "CNRB0004321");
        click(bank, R.id.submitBtn);
        idleUntil("bank saved", () -> "Canara Bank".equals(serverProfile("G102").get("bankName")));
        // Saving only the bank section must leave the local permanent address as it was.
        assertEquals("12 MG Road", local("G102", "permanent_addr1"));
        assertEquals("Bengaluru", local("G102", "permanent_city"));

        PersonalDetailsActive nominee = editForm(view, R.id.lleditNomineeDetails);
        setText(nominee, R.id.nextOfKin, "Ravi");
        ((Spinner) nominee.findViewById(R.id.kinRelation)).setSelection(3);
        click(nominee, R.id.submitBtn);
        // The nominee form closes itself once the save succeeds, so isFinishing marks completion.
        idleUntil("nominee saved", () -> nominee.isFinishing());
        assertEquals("Nominee Details Submitted Successfully", ShadowToast.getTextOfLatestToast());
        // Spinner position 3 is stored on the server as this relation.
        assertEquals("Son", serverProfile("G102").get("relation"));
        assertEquals("12 MG Road", local("G102", "permanent_addr1"));

        // Opening the profile again reloads it, so the city changed in the contacts form now
        // appears in the joined address.
        List<String> after = texts(loadedProfile(home).getWindow().getDecorView());
        assertTrue(after.toString(), after.contains("12 MG Road, Near Park, Mysuru, Karnataka, 560001"));
        assertTrue(after.contains("Canara Bank"));
        assertTrue(after.contains("Ravi (Son ) "));
    }

    @Test
    public void aProfileWithoutStatesIsShownAndItsBankEditedWithAPasswordOfFormCharacters() {
        addProfileIfNone(open(signIn("G102", "pass5")), "G102");
        // Deleting every local profile row makes the view load the profile from the server only.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("sg_guardprofile", null, null); // a new phone
        // A blank state and a password containing & and + must both survive the requests made
        // below.
        server.set("guardProfiles", "urn", "G102", "currentState", "");
        server.set("users", "urn", "G102", "password", "p&ss+5");
        try {
            ViewPersonalDetailsActive view = loadedProfile(open(signIn("G102", "p&ss+5")));
            PersonalDetailsActive bank = editForm(view, R.id.lleditBankDetails);
            setText(bank, R.id.bankACNo, "998877665544");
            setText(bank, R.id.bankName, "Axis Bank");
            setText(bank, R.id.bankCity, "Pune");
            setText(bank, R.id.bankBranch, "FC Road");
            setText(bank, R.id.bankIFSC, "UTIB0000123");
            click(bank, R.id.submitBtn);
            idleUntil("bank saved", () -> "Axis Bank".equals(serverProfile("G102").get("bankName")));
        } finally {
            server.set("users", "urn", "G102", "password", "pass5");
            server.set("guardProfiles", "urn", "G102", "currentState", String.valueOf(KARNATAKA));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aKycPhotoTakenWhileTheScreenIsRecreatedIsKept() throws Exception {
        WelcomePage home = open(signIn("G102", "pass5"));
        addProfileIfNone(home, "G102");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ViewPersonalDetailsActive view = loadedProfile(home);
        click(view, R.id.viewImage);
        // Built through a controller, not open, so the same screen can be recreated below.
        ActivityController<AddProfileImage> kyc = Robolectric.buildActivity(AddProfileImage.class, shadowOf(view).getNextStartedActivity()).setup();
        click(kyc.get(), R.id.iv3);
        Intent camera = shadowOf(kyc.get()).getNextStartedActivityForResult().intent;
        Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        kyc.recreate(); // the system recreates the screen while the camera is open
        AddProfileImage again = kyc.get();
        // The file is written where the recreated activity looks for it; the upload can succeed
        // only if the target chosen before recreation was kept.
        Files.write(new File(again.getExternalFilesDir(Environment.DIRECTORY_PICTURES), target.getLastPathSegment()).toPath(), jpeg(Color.GREEN));
        // The result goes to the new instance, as the system would deliver it after recreation.
        shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
        click(again, R.id.cbUpload3);
        idleUntil("the photo uploaded", () -> "Success".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void kycImagesAreUploadedAndShownAgain() throws Exception {
        WelcomePage home = open(signIn("G102", "pass5"));
        addProfileIfNone(home, "G102");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddProfileImage images = kycScreen(loadedProfile(home));
        ImageView first = images.findViewById(R.id.iv1);
        // Before any upload, slot 1 shows the error placeholder.
        idleUntil("nothing to show yet", () -> shows(first, R.drawable.error_imageholder));
        // The ten slots have ids iv1 to iv10 and cbUpload1 to cbUpload10, looked up by name; the
        // server stores the slot number as the row's type.
        for (int n = 1; n <= 10; n++) {
            final String type = String.valueOf(n);
            takePhoto(images, "iv" + n);
            click(images, id("cbUpload" + n));
            idleUntil("slot " + n + " stored", () -> server.rows("profileImages").stream()
                    .anyMatch(r -> r.get("userId").equals("G102") && r.get("type").equals(type)));
        }
        assertEquals("Success", ShadowToast.getTextOfLatestToast());

        AddProfileImage again = kycScreen(loadedProfile(home));
        for (int n = 1; n <= 10; n++) {
            ImageView slot = again.findViewById(id("iv" + n));
            // A slot counts as shown only when it holds a bitmap equal to neither placeholder.
            idleUntil("slot " + n + " shown from the server", () -> slot.getDrawable() instanceof BitmapDrawable
                    && !shows(slot, R.drawable.image_holder) && !shows(slot, R.drawable.error_imageholder));
        }

        byte[] jpeg = jpeg(Color.RED);
        // A one-element array lets the callback in the anonymous class hand its result back to the
        // waiting lambda.
        String[] sent = new String[1];
        new UploadProfilePhoto(again) {
            @Override
            public void performInPostExecute(String result) {
                sent[0] = "done " + result;
            }
        }.execute(Base64.encodeToString(jpeg, Base64.NO_PADDING), "G102", "2");
        idleUntil("the task's upload", () -> sent[0] != null);
        // The callback must be reached with a null result.
        assertEquals("done null", sent[0]);
        // The server serves the stored photo as GuardProfile/<urn>_<type>.jpg; matching bytes show
        // the unpadded Base64 decoded back to the original JPEG.
        try (InputStream in = new URL(server.baseUrl() + "GuardProfile/G102_2.jpg").openStream()) {
            assertArrayEquals(jpeg, in.readAllBytes());
        }

        // The other image screen is only built bare, and only its button label is checked.
        AddProfileImage1 other = Robolectric.buildActivity(AddProfileImage1.class).setup().get();
        assertEquals("Upload", text(other, R.id.cbUpload));
    }

    @Test
    public void changeMobileNumberWithOtp() {
        WelcomePage home = open(signIn("G102", "pass5"));
        // performClick directly, not the click helper, so the tile is not asserted shown and
        // enabled.
        home.findViewById(R.id.viewPersonalDetailsLayout).performClick();
        // The controller is kept so the profile screen can be paused and resumed around the mobile
        // change.
        ActivityController<ViewPersonalDetailsActive> profile = Robolectric.buildActivity(
                ViewPersonalDetailsActive.class, shadowOf(home).getNextStartedActivity()).setup();
        ViewPersonalDetailsActive view = profile.get();
        assertEquals("9876500102", text(view, R.id.tvMobileNo));

        ValidateMobileNo otp = mobileScreen(view);
        profile.pause();
        // A five-digit number is refused on the field itself before any OTP is requested.
        setText(otp, R.id.etMobile, "98765");
        click(otp, R.id.cbSubmitMobile);
        assertEquals("Enter Valid Mobile No", ((EditText) otp.findViewById(R.id.etMobile)).getError().toString());
        String first = sendOtp(otp, "9123456789");
        // A three-digit OTP is refused locally with a toast, before the server is asked.
        setText(otp, R.id.etOTP, "123");
        click(otp, R.id.cbSubmitOTP);
        assertEquals("Enter valid OTP Message", ShadowToast.getTextOfLatestToast());
        // Picks a six-digit code that cannot equal the issued one: if the first OTP is 000000,
        // 111111 is sent, otherwise 000000.
        setText(otp, R.id.etOTP, first.equals("000000") ? "111111" : "000000");
        click(otp, R.id.cbSubmitOTP);
        idleUntil("the refusal", () -> "OTP doesnt match".equals(ShadowToast.getTextOfLatestToast()));
        // After the server's refusal the screen stays open and the stored number is unchanged.
        assertFalse(otp.isFinishing());
        assertEquals("9876500102", serverMobile("G102"));

        click(otp, R.id.cbResendOTP);
        idleUntil("a new OTP", () -> !first.equals(server.lastOtp("G102")));
        setText(otp, R.id.etOTP, server.lastOtp("G102"));
        // The correct code fails while the server is down; the same code then succeeds once it is
        // back, so a failed request did not use it up.
        TestSupport.withServerDown(() -> {
            click(otp, R.id.cbSubmitOTP);
            idleUntil("the failure", () -> "Can not communicate to server!".equals(ShadowToast.getTextOfLatestToast()));
        });
        click(otp, R.id.cbSubmitOTP);
        idleUntil("the match", () -> otp.isFinishing());
        assertEquals("Mobile No updated Successfuly", ShadowToast.getTextOfLatestToast());
        assertEquals("9123456789", serverMobile("G102"));
        // The new number is also written to shared preferences.
        assertEquals("9123456789", SharePrefs.getSharePrefStringValue("mobileNo"));
        // Resuming the profile screen rereads the number, so the new one shows without reopening
        // it.
        profile.resume();
        assertEquals("9123456789", text(view, R.id.tvMobileNo));
    }

    // ---- shared steps ----------------------------------------------------------------------

    private static PersonalDetailsActive tileForm(WelcomePage home) {
        // The intent must carry KEY set to NORMAL before the form is opened from it.
        click(home, R.id.personalDetailsLayout);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("NORMAL", intent.getStringExtra("KEY"));
        return open(intent);
    }

    private static void fillProfile(PersonalDetailsActive form) {
        // Fills every field with a valid value; the checked same-address box supplies the
        // permanent address, so those fields and the permanent state are left empty.
        setText(form, R.id.currentAddress1, "12 MG Road");
        setText(form, R.id.currentAddress2, "Near Park");
        ((Spinner) form.findViewById(R.id.currentState)).setSelection(KARNATAKA);
        setText(form, R.id.currentCity, "Bengaluru");
        setText(form, R.id.currentPincode, "560001");
        ((CheckBox) form.findViewById(R.id.checkBox1)).setChecked(true);
        setText(form, R.id.emailId, "guard@example.com");
        setText(form, R.id.pancard, "ABCDE1234F");
        setText(form, R.id.bankACNo, "123456789012");
        setText(form, R.id.bankName, "State Bank");
        setText(form, R.id.bankCity, "Bengaluru");
        setText(form, R.id.bankBranch, "MG Road");
        setText(form, R.id.bankIFSC, "SBIN0001234");
        setText(form, R.id.nextOfKin, "Asha");
        setText(form, R.id.kinMobile, "9000000001");
        ((Spinner) form.findViewById(R.id.kinRelation)).setSelection(1);
    }

    /** Adds the guard's profile through the home's tile unless the stand-in already holds one. */
    private static void addProfileIfNone(WelcomePage home, String urn) {
        // The early return keeps one profile per guard however many tests call this first.
        if (serverProfile(urn) != null) return;
        PersonalDetailsActive form = tileForm(home);
        fillProfile(form);
        click(form, R.id.submitBtn);
        idleUntil("the profile stored", () -> serverProfile(urn) != null);
    }

    /** With the rest of the form valid, one bad value is refused with that message. */
    private static void refuses(PersonalDetailsActive form, int field, String value, String message) {
        // An empty first address line marks a form not yet filled, so only the first call on a
        // form fills it and later calls reuse those values.
        if (((TextView) form.findViewById(R.id.currentAddress1)).length() == 0) fillProfile(form);
        // The good value is saved and written back at the end, so the next call starts from a
        // fully valid form.
        String good = text(form, field);
        setText(form, field, value);
        click(form, R.id.submitBtn);
        // The form reports refusals in its errorMsg text view, not in a toast.
        assertEquals(message, text(form, R.id.errorMsg));
        setText(form, field, good);
    }

    private static ViewPersonalDetailsActive profile(WelcomePage home) {
        click(home, R.id.viewPersonalDetailsLayout);
        // Returns without waiting; loadedProfile adds the wait.
        return open(shadowOf(home).getNextStartedActivity());
    }

    private static ViewPersonalDetailsActive loadedProfile(WelcomePage home) {
        ViewPersonalDetailsActive view = profile(home);
        // A non-empty bank name is the sign that the profile has arrived from the server.
        idleUntil("the profile", () -> text(view, R.id.bankName).length() > 0);
        return view;
    }

    private static PersonalDetailsActive editForm(ViewPersonalDetailsActive view, int editButton) {
        click(view, editButton);
        // Opens whichever form the clicked edit button started.
        return open(shadowOf(view).getNextStartedActivity());
    }

    private static AddProfileImage kycScreen(ViewPersonalDetailsActive view) {
        click(view, R.id.viewImage);
        return open(shadowOf(view).getNextStartedActivity());
    }

    private static ValidateMobileNo mobileScreen(ViewPersonalDetailsActive view) {
        click(view, R.id.lleditMobileDetails);
        return open(shadowOf(view).getNextStartedActivity());
    }

    /** Submits the number, confirms the dialog and returns the OTP the stand-in issued. */
    private static String sendOtp(ValidateMobileNo screen, String mobile) {
        // The OTP read before is compared afterwards to prove a new one was issued; the guard is
        // fixed to G102.
        String before = server.lastOtp("G102");
        setText(screen, R.id.etMobile, mobile);
        click(screen, R.id.cbSubmitMobile);
        // The number is sent only after the confirmation dialog's positive button is pressed.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The OTP box becomes visible once the request succeeds.
        idleUntil("the OTP box", () -> screen.findViewById(R.id.llOTP).getVisibility() == View.VISIBLE);
        assertEquals("OTP sent successfully", ShadowToast.getTextOfLatestToast());
        assertNotEquals(before, server.lastOtp("G102"));
        return server.lastOtp("G102");
    }

    /** The camera writes a photo into the file the screen handed it (the provider's external-files-path "pictures"). */
    private static void takePhoto(AddProfileImage screen, String slot) throws Exception {
        // The slot name is the ImageView id, for example iv3.
        click(screen, id(slot));
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.melbelor.drs.provider", target.getAuthority());
        // The file under the external pictures directory takes the last path segment of the URI
        // the screen handed the camera.
        File file = new File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), target.getLastPathSegment());
        Files.write(file.toPath(), jpeg(Color.BLUE));
        // RESULT_OK with null data, since the camera wrote to EXTRA_OUTPUT rather than returning
        // the image.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private static byte[] jpeg(int colour) {
        // A solid 400 by 300 image compressed at JPEG quality 90; each test passes its own colour.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Whether the view shows that drawable of the app's. */
    private static boolean shows(ImageView view, int drawable) {
        // Pixels are compared with sameAs, so anything other than a BitmapDrawable counts as not
        // shown.
        Bitmap resource = ((BitmapDrawable) view.getContext().getDrawable(drawable)).getBitmap();
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(resource);
    }

    private static Map<String, String> serverProfile(String urn) {
        // Returns null when the guard has no row, which addProfileIfNone uses as its existence
        // check.
        return server.rows("guardProfiles").stream().filter(r -> r.get("urn").equals(urn)).findFirst().orElse(null);
    }

    private static String serverMobile(String urn) {
        // get throws if the guard has no user row, so callers expect the user to exist.
        return server.rows("users").stream().filter(r -> r.get("urn").equals(urn)).findFirst().get().get("mobile");
    }

    /** A column of the guard's row in the app's own sg_guardprofile. */
    private static String local(String urn, String column) {
        // try-with-resources closes the cursor; the assertion fails when the guard has no local
        // row.
        try (Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getPersonalDetails(urn)) {
            assertTrue(c.moveToFirst());
            return c.getString(c.getColumnIndex(column));
        }
    }

    /** Clicks a view the user can reach: shown and enabled. */
    private static void click(Activity screen, int viewId) {
        // Fails the test, instead of clicking silently, when the view is missing, hidden or
        // disabled.
        View v = screen.findViewById(viewId);
        assertNotNull(v);
        assertTrue("shown", v.isShown());
        assertTrue("enabled", v.isEnabled());
        v.performClick();
    }

    private static void setText(Activity screen, int viewId, String value) {
        ((TextView) screen.findViewById(viewId)).setText(value);
    }

    private static String text(Activity screen, int viewId) {
        // Reads the current text of a TextView as a plain string.
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    private static int id(String name) {
        // getIdentifier returns 0 for an unknown name, so a bad slot name fails at assertNotNull
        // in click.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.melbelor.drs");
    }
}
