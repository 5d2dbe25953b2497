/*
 * Checks in Robolectric that the app's launcher entry is LoginActivity and that its login button
 * refuses blank input without leaving the screen. The launch intent comes from the package manager
 * and is reused to build the activity. The button is then tapped with both fields empty and again
 * with only a user ID, and the error text is checked each time.
 */
package com.melbelor.drs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.melbelor.drs.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    @Test
    public void launcherIsTheLoginScreenAndRefusesEmptyFields() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        TextView error = login.findViewById(R.id.errorMsg);
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Enter User ID", error.getText().toString());

        ((EditText) login.findViewById(R.id.etUserId)).setText("G100");
        // The user ID check runs before the password check, so the password message appears only
        // once an ID is filled in.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Enter Password", error.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
