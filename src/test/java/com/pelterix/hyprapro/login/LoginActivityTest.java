package com.pelterix.hyprapro.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.config.AppConfig;
import app.core.AppSettings;
import app.core.LoginPrefs;
import app.database.SettingsStore;

import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.ui.HomeActivity;
import com.pelterix.hyprapro.ui.NoDispatchHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        System.setProperty(AppConfig.DISPATCH_URL, server.baseUrl(StandInServer.DISPATCH));
        // process-wide snapshots of the previous test's application
        AppSettings.reset();
        LoginPrefs.clearInstance();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loginRunsTheChainAndOpensTheHomeScreen() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(activity, "driver1", "pass1234");

        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        List<String> names = names();
        // the printer is asked for beside the chain, without waiting for its answer
        assertTrue(names.remove("GetPrn"));
        assertEquals(List.of("pro", "Login", "GetDriverData", "GetAvailability", "GetAvailability",
                "GetApplicationData", "GetRdmaps", "GetPrnTmp"), names);
        assertEquals(server.baseUrl(StandInServer.SERVICE), AppSettings.getInstance(activity).getCompanyName());
        assertEquals(server.baseUrl(StandInServer.WEB), AppSettings.getInstance(activity).getTerminalName());
        assertEquals("driver1", LoginPrefs.getUsername(activity));
    }

    @Test
    public void aDriverWithLimitedAccessGoesToTheHomeWithoutDispatch() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(activity, "limited1", "pass5678");

        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(NoDispatchHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // no availability, vehicle checks, printer or roadmaps without dispatch
        assertEquals(List.of("pro", "Login", "GetDriverData", "GetApplicationData", "GetPrnTmp"), names());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(activity, "driver1", "wrong");

        idleUntil(() -> server.last("Login") != null && find(activity.getWindow().getDecorView(), "Invalid user name or password.") != null);

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(LoginPrefs.getInstance(activity).getLoginResponse());
    }

    @Test
    public void anEmptyPasswordIsRefusedBeforeAnyRequest() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(activity, "driver1", " ");

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.error_field_required),
                String.valueOf(((com.google.android.material.textfield.TextInputLayout) activity.findViewById(R.id.til_password)).getError()));
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void forgotPasswordAsksTheServerForTheTypedPocketNumber() {
        // a device that has logged in before knows its service server
        SettingsStore.setServiceUrl(server.baseUrl(StandInServer.SERVICE), RuntimeEnvironment.getApplication());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_forgot_pass).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.txt_forgot_pass_pocket)).setText("1001");
        ((TextView) dialog.findViewById(R.id.txt_forgot_pass_phone)).setText("5145550101");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        idleUntil(() -> !dialog.isShowing());

        assertEquals("1001", server.last("RequestPassword").get("a"));
        assertEquals("D-1001", server.state().getAsJsonArray("passwordRequests").get(0).getAsString());
    }

    @Test
    public void thePrivacyLinkOpensThePageOfTheWebServer() {
        // a device that has logged in before knows its web server
        SettingsStore.setWebUrl(server.baseUrl(StandInServer.WEB), RuntimeEnvironment.getApplication());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_privacy_policy).performClick();

        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(note.isShowing());
        WebView page = (WebView) find(note.getWindow().getDecorView(), WebView.class);
        assertEquals(server.baseUrl(StandInServer.WEB) + "/HypraPro/PrivacyPolicyEn.aspx", shadowOf(page).getLastLoadedUrl());
    }

    private static void logIn(Activity activity, String user, String password) {
        ((TextView) activity.findViewById(R.id.txt_username)).setText(user);
        ((TextView) activity.findViewById(R.id.txt_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (StandInServer.Request request : server.received()) {
            names.add(request.name);
        }
        return names;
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

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
