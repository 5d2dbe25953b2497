package com.melbelor.drs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.melbelor.drs.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import drs.stub.DrsServer;

/** Shared steps of the tests: the in-process stand-in server, waiting for the network, reading screens. */
public final class TestSupport {
    public static DrsServer server;

    private TestSupport() {
    }

    /** Starts the stand-in on a free loopback port and points the app at it (once per test JVM). */
    public static DrsServer startServer() {
        if (server == null) {
            server = new DrsServer();
            server.start(0);
            System.setProperty("drs.server", server.baseUrl());
        }
        return server;
    }

    /** FileProvider keeps each authority's folders in a static cache: drop the last test's folders. */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs a step while the stand-in is down (the app's requests then fail), then starts it again on its port. */
    public static void withServerDown(Runnable step) {
        int port = server.port();
        server.stop();
        try {
            step.run();
        } finally {
            server.start(port);
        }
    }

    /**
     * Runs the main looper until the condition holds (server replies arrive on other threads), then
     * a little longer: the server's state changes before its reply reaches the app.
     */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        long settled = Long.MAX_VALUE;
        while (System.currentTimeMillis() < settled) {
            shadowOf(Looper.getMainLooper()).idle();
            if (settled == Long.MAX_VALUE && condition.getAsBoolean()) settled = System.currentTimeMillis() + 300;
            if (settled == Long.MAX_VALUE && System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the visible TextViews of a view tree, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Signs in from the login screen and returns the Intent of the screen it opens. */
    public static Intent signIn(String urn, String password) {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = login.get();
        ((EditText) activity.findViewById(R.id.etUserId)).setText(urn);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        idleUntil("the home screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the screen an Intent names. */
    public static <T extends Activity> T open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
