package com.pelterix.hyprapro.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.config.AppConfig;
import app.core.AppSettings;
import app.core.LoginPrefs;
import app.core.SettingsHolder;

import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.login.LoginActivity;
import com.pelterix.hyprapro.service.HTService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the stand-in and logs in through the login screen, for the tests of the home screens. */
final class HomeTestSupport {

    private HomeTestSupport() {
    }

    static StandInServer startServer() throws Exception {
        StandInServer server = StandInServer.start();
        System.setProperty(AppConfig.DISPATCH_URL, server.baseUrl(StandInServer.DISPATCH));
        // process-wide snapshots of the previous test's application
        AppSettings.reset();
        LoginPrefs.clearInstance();
        SettingsHolder.clearInstance();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS);
        return server;
    }

    /** Logs in on the login screen and returns the home intent it starts. */
    static Intent logIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.txt_username)).setText(user);
        ((TextView) login.findViewById(R.id.txt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // the settings snapshot is read again by the next screen, as after a real start
        AppSettings.reset();
        return shadowOf(login).getNextStartedActivity();
    }

    /** Lets the screens bind the background service, created as the system would on their bind. */
    static HTService bindableService() {
        HTService service = Robolectric.buildService(HTService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), HTService.class), service.onBind(null));
        return service;
    }

    /** Lays a list out at a phone's size, as a frame would, so that its rows exist. */
    static <T extends View> T laidOut(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    /** The first view of that type under view, or null. */
    static View findView(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until done, letting Volley's replies from the stand-in arrive. */
    static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first text view under view that shows text, or null. */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** How many requests of that name the stand-in has received. */
    static int requestCount(StandInServer server, String name) {
        int count = 0;
        for (StandInServer.Request request : server.received()) {
            if (request.name.equals(name)) {
                count++;
            }
        }
        return count;
    }
}
