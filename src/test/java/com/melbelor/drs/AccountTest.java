/*
 * Robolectric tests that drive LoginActivity, ChangePasswordActivity and each role's home screen
 * against a test server. They check the intents each screen starts, the texts shown, the session
 * values kept in SharePrefs and the server's users rows. The server is started once for the class,
 * so the test methods share its rows. user() reads one of those rows by urn. loginError() and
 * changePassword() each submit one form and hand back what the screen produced: the refusal text,
 * or the intent of the next screen.
 */
package com.melbelor.drs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melbelor.drs.activity.ChangePasswordActivity;
import com.melbelor.drs.activity.LoginActivity;
import com.melbelor.drs.activity.crew.WelcomePage;
import com.melbelor.drs.activity.fo.FOHomePage;
import com.melbelor.drs.activity.rm.RMHomePage;
import com.melbelor.drs.helper.DatabaseHelper;
import com.melbelor.drs.helper.HelperManager;
import com.melbelor.drs.helper.MyService;
import com.melbelor.drs.helper.SharePrefs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

/** Signing in, activation, change password, logout and the version check. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Runs once before any test, so every sign-in below has a server to talk to.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * Scans the server's users rows for the urn; throws AssertionError naming the urn when none
     * matches, so a mistyped urn fails the test at once instead of yielding null.
     */
    private static Map<String, String> user(String urn) {
        for (Map<String, String> u : TestSupport.server.rows("users")) if (u.get("urn").equals(urn)) return u;
        throw new AssertionError(urn);
    }

    /**
     * setup() creates, starts and resumes a fresh login screen for each call, so one refusal's
     * error text never carries into the next.
     */
    private static String loginError(String urn, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserId)).setText(urn);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        TextView error = login.findViewById(R.id.errorMsg);
        // Polled because the refusal text may only appear once the sign-in request has been
        // answered.
        TestSupport.idleUntil("a refusal", () -> error.getText().length() > 0);
        // A refusal must not navigate anywhere; this also consumes the queue entry.
        assertTrue(shadowOf(login).getNextStartedActivity() == null);
        return error.getText().toString();
    }

    /** Fills the change-password form and submits it; returns the screen it opens. */
    private static Intent changePassword(Intent screen, String old, String fresh) {
        // The same value goes into the new and confirm fields, so the form's match check passes.
        ChangePasswordActivity change = TestSupport.open(screen);
        ((EditText) change.findViewById(R.id.oldPassword)).setText(old);
        ((EditText) change.findViewById(R.id.newPassword)).setText(fresh);
        ((EditText) change.findViewById(R.id.ConfirmPassword)).setText(fresh);
        change.findViewById(R.id.btnSubmit).performClick();
        // peek, not get, so the polling does not consume the intent that the next line returns.
        TestSupport.idleUntil("the home screen", () -> shadowOf(change).peekNextStartedActivity() != null);
        return shadowOf(change).getNextStartedActivity();
    }

    @Test
    public void signInOpensEachRolesHomeAndKeepsTheSession() {
        // Each row holds urn, password, expected home class, the display name and the role label
        // shown on that home.
        String[][] users = {{"G100", "pass1", WelcomePage.class.getName(), "Ravi Sharma", "GUARD"},
                {"F200", "pass2", FOHomePage.class.getName(), "Priya Menon", "FO"},
                {"R300", "pass3", RMHomePage.class.getName(), "Anita Desai", "RM"}};
        for (String[] u : users) {
            Intent home = TestSupport.signIn(u[0], u[1]);
            assertEquals(u[2], home.getComponent().getClassName());
            List<String> shown = TestSupport.texts(TestSupport.open(home).getWindow().getDecorView());
            // The shown list is the failure message, so a miss prints what the home actually
            // displayed.
            assertTrue(shown.toString(), shown.contains(u[3]) && shown.contains(u[4]) && shown.contains(HelperManager.displayDate()));
            assertEquals(u[0], SharePrefs.getSharePrefStringValue("userid"));
            assertEquals(u[1], SharePrefs.getSharePrefStringValue("password"));
            assertEquals(u[4], SharePrefs.getSharePrefStringValue("role"));
            // The stored mobile number must equal the server's record for that urn.
            assertEquals(user(u[0]).get("mobile"), SharePrefs.getSharePrefStringValue("mobileNo"));
            assertFalse(SharePrefs.getSharePrefStringValue("deviceid").isEmpty());
        }
        // the last user and the guard's posts are kept for the punch-in
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // moveToFirst is true only if the local table holds a row for that urn.
        assertTrue(db.getuserDetails("R300").moveToFirst());
        TestSupport.signIn("G100", "pass1");
        // The post count comes from the server's seed data for G100.
        assertEquals(2, db.getPostList().size());
    }

    @Test
    public void refusals() {
        // An empty user ID is refused with this exact text.
        assertEquals("Enter User ID", loginError("", "x"));
        // Only a non-empty refusal is required for a wrong password or an unknown urn; the wording
        // is not pinned.
        assertTrue(loginError("G100", "wrong").length() > 0);
        assertTrue(loginError("NOBODY", "x").length() > 0);
        // G103 is an inactive account in the seed data, refused with the user_inactive_msg
        // resource string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.user_inactive_msg), loginError("G103", "pass6"));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline; this runs last so the earlier
        // refusals still reach the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("No internet connection", loginError("G100", "pass1"));
    }

    @Test
    public void firstSignInActivatesTheAccount() {
        // G101 is not yet activated, so sign-in opens the change-password screen carrying CODE
        // "ACTIVATIONGUARD" instead of a home.
        Intent activation = TestSupport.signIn("G101", "pass4");
        assertEquals(ChangePasswordActivity.class.getName(), activation.getComponent().getClassName());
        assertEquals("ACTIVATIONGUARD", activation.getStringExtra("CODE"));
        Intent home = changePassword(activation, "pass4", "4321");
        assertEquals(WelcomePage.class.getName(), home.getComponent().getClassName());
        // Activation must write the new password and the "yes" activated flag to the server, and
        // update the saved session password.
        assertEquals("4321", user("G101").get("password"));
        assertEquals("yes", user("G101").get("activated"));
        assertEquals("4321", SharePrefs.getSharePrefStringValue("password"));
        // Signing in again with the new password now goes straight to the guard's home.
        assertEquals(WelcomePage.class.getName(), TestSupport.signIn("G101", "4321").getComponent().getClassName());
    }

    @Test
    public void changePasswordReturnsToTheUsersOwnHome() {
        FOHomePage home = TestSupport.open(TestSupport.signIn("F202", "pass8"));
        home.findViewById(R.id.changePwd).performClick();
        Intent change = shadowOf(home).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), change.getComponent().getClassName());
        Intent back = changePassword(change, "pass8", "8765");
        // The form sends an FO back to the FO home, not to the guard's WelcomePage.
        assertEquals(FOHomePage.class.getName(), back.getComponent().getClassName());
        assertEquals("8765", user("F202").get("password"));
    }

    @Test
    public void logoutEndsTheSession() {
        for (String[] u : new String[][]{{"R300", "pass3"}, {"F200", "pass2"}}) {
            Activity home = TestSupport.open(TestSupport.signIn(u[0], u[1]));
            home.findViewById(R.id.logout).performClick();
            Intent login = shadowOf(home).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            // FLAG_ACTIVITY_CLEAR_TASK drops the home from the back stack, and the home itself
            // finishes.
            assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            assertTrue(home.isFinishing());
            // Logout empties the stored user ID rather than removing the key.
            assertEquals("", SharePrefs.getSharePrefStringValue("userid"));
        }
        // the FO's home started MyService (the position reports); the FO's logout stops it
        Intent stopped;
        // Drains stopped-service intents until MyService turns up or the queue is empty, since
        // other services may have been stopped before it.
        do stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        while (stopped != null && !stopped.getComponent().getClassName().equals(MyService.class.getName()));
        assertTrue(stopped != null);
    }

    @Test
    public void newerVersionAsksForTheUpdateAndCanBeClosed() {
        // With playStoreVersion 25 on the server, every role's home must show the update dialog.
        TestSupport.server.set("settings", "name", "playStoreVersion", "value", "25");
        for (String[] u : new String[][]{{"G100", "pass1"}, {"F200", "pass2"}, {"R300", "pass3"}}) {
            // Reset per role, so getLatestAlertDialog cannot return the previous role's dialog.
            ShadowAlertDialog.reset();
            Activity home = TestSupport.open(TestSupport.signIn(u[0], u[1]));
            TestSupport.idleUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.findViewById(R.id.cbUpdate).performClick();
            Intent store = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The update button opens an ACTION_VIEW whose data names the app id com.melbelor.drs.
            assertTrue(store.getDataString().contains("id=com.melbelor.drs"));
            dialog.findViewById(R.id.cbCancel).performClick();
            assertFalse(dialog.isShowing());
        }
        // Puts back 24, so later tests on the same server are not met by the dialog.
        TestSupport.server.set("settings", "name", "playStoreVersion", "value", "24");
    }
}
