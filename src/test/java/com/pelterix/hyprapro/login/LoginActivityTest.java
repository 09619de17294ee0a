/*
 * Exercises the login screen under Robolectric against a local test server that is started before
 * each test and finished after it; teardown also clears the two AppConfig URL properties that
 * firstStart sets. The tests go through TestSupport. logIn drives a whole login and returns the
 * intent of the screen opened at the end. submitLogin only fills and submits the form. requests
 * lists the calls the server received, in order. Assertions cover which home screen opens, the
 * exact request chain, the stored settings and username, and the dialogs behind the
 * forgot-password and privacy buttons.
 */
package com.pelterix.hyprapro.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.config.AppConfig;
import app.core.AppSettings;
import app.core.LoginPrefs;

import com.pelterix.hyprapro.PageSupport;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;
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

import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Assigned anew by startServer before each test and handed to TestSupport.finish after it, so
     * each test asserts only on its own traffic.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        TestSupport.finish(server);
        // Both properties are cleared so that first-start URLs set by one test do not leak into
        // later tests run in the same JVM.
        System.clearProperty(AppConfig.SERVICE_URL);
        System.clearProperty(AppConfig.WEB_URL);
    }

    @Test
    public void loginRunsTheChainAndOpensTheHomeScreen() {
        Intent home = TestSupport.logIn("driver1", "pass1234");

        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        List<String> names = TestSupport.requests(server);
        // the printer is asked for beside the chain, without waiting for its answer
        assertTrue(names.remove("GetPrn"));
        // The order is exact, and GetAvailability is expected twice, so any change in how often
        // availability is fetched fails here.
        assertEquals(List.of("pro", "Login", "GetDriverData", "GetAvailability", "GetAvailability",
                "GetApplicationData", "GetRdmaps", "GetPrnTmp"), names);
        // After the chain, the settings hold this server's service and web base URLs, and
        // LoginPrefs keeps the typed username.
        assertEquals(server.baseUrl(StandInServer.SERVICE), AppSettings.getInstance(app).getServiceUrl());
        assertEquals(server.baseUrl(StandInServer.WEB), AppSettings.getInstance(app).getWebUrl());
        assertEquals("driver1", LoginPrefs.getUsername(app));
    }

    @Test
    public void aDriverWithLimitedAccessGoesToTheHomeWithoutDispatch() {
        Intent home = TestSupport.logIn("limited1", "pass5678");

        // The limited driver lands on NoDispatchHomeActivity instead of HomeActivity, with a
        // shorter request chain.
        assertEquals(NoDispatchHomeActivity.class.getName(), home.getComponent().getClassName());
        // no availability, vehicle checks, printer or roadmaps without dispatch
        assertEquals(List.of("pro", "Login", "GetDriverData", "GetApplicationData", "GetPrnTmp"), TestSupport.requests(server));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        LoginActivity activity = TestSupport.submitLogin("driver1", "wrong");

        // Waits for both the Login request and the error text in the view tree, because the
        // request can arrive before the message is shown.
        TestSupport.idleUntil(() -> server.last("Login") != null && TestSupport.findText(activity.getWindow().getDecorView(), "Invalid user name or password.") != null);

        // A failed login starts no screen and saves no login response.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(LoginPrefs.getInstance(activity).getLoginResponse());
    }

    @Test
    public void anEmptyPasswordIsRefusedBeforeAnyRequest() {
        // A password of a single space counts as missing.
        LoginActivity activity = TestSupport.submitLogin("driver1", " ");

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.error_field_required),
                String.valueOf(((com.google.android.material.textfield.TextInputLayout) activity.findViewById(R.id.til_password)).getError()));
        // The server saw nothing at all, so validation stops the submit before any network call.
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void forgotPasswordOnAFirstStartAsksTheServerForTheTypedPocketNumber() {
        // Sets the URL properties before the activity is built, so the screen starts with them
        // already in place.
        firstStart();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_forgot_pass).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.txt_forgot_pass_pocket)).setText("1001");
        ((TextView) dialog.findViewById(R.id.txt_forgot_pass_phone)).setText("5145550101");
        // The pocket and phone fields are filled before the positive button is pressed, and the
        // test then waits for the dialog to close.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        TestSupport.idleUntil(() -> !dialog.isShowing());

        assertEquals("1001", server.last("RequestPassword").get("a"));
        // Server state records the request under driver D-1001 for pocket number 1001.
        assertEquals("D-1001", server.state().getAsJsonArray("passwordRequests").get(0).getAsString());
    }

    @Test
    public void thePrivacyLinkOnAFirstStartOpensThePageOfTheWebServer() throws Exception {
        firstStart();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_privacy_policy).performClick();

        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(note.isShowing());
        WebView page = (WebView) TestSupport.findView(note.getWindow().getDecorView(), WebView.class);
        // The page URL is the web base URL plus a fixed path; PageSupport.loaded then returns the
        // content that page served.
        assertEquals(server.baseUrl(StandInServer.WEB) + "/HypraPro/PrivacyPolicyEn.aspx", shadowOf(page).getLastLoadedUrl());
        assertTrue(PageSupport.loaded(page).contains("Taxi Central keeps the position of your device"));
    }

    /** A device that has never logged in, of a build that names its service and web servers. */
    private void firstStart() {
        System.setProperty(AppConfig.SERVICE_URL, server.baseUrl(StandInServer.SERVICE));
        System.setProperty(AppConfig.WEB_URL, server.baseUrl(StandInServer.WEB));
    }
}
