/*
 * Checks where each login lands and what that home screen does next. TestSupport.logIn returns the
 * intent for the home screen, and the test builds that screen with Robolectric. A full-access
 * login goes to HomeActivity, which starts the background service, forwards to the roadmap and
 * finishes. A limited login goes to NoDispatchHomeActivity, which shows a web note; dismissing the
 * note is reported to the server and clears the note flag there. Each test runs against its own
 * server.
 */
package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import app.core.AppSettings;
import app.core.LoginPrefs;

import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.PageSupport;
import com.pelterix.hyprapro.TestSupport;
import com.pelterix.hyprapro.service.HTService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import standin.StandInServer;

/** After the login, the home screen that the driver's access level calls for. */
@RunWith(RobolectricTestRunner.class)
public class HomeRoutingTest {

    /**
     * Set by startServer before each test and handed to finish after it, so one test's changes to
     * the server's records do not reach the next.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        TestSupport.finish(server);
    }

    @Test
    public void aFullAccessDriverGoesThroughHomeToTheRoadmap() {
        Intent home = TestSupport.logIn("driver1", "pass1234");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();

        // Robolectric keeps started services and started activities in separate queues, and each
        // getNext call takes an item out, so each queue is read only once here.
        assertEquals(HTService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        Intent roadmap = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoadmapActivity.class.getName(), roadmap.getComponent().getClassName());
        // The roadmap is told it was reached through home, and home finishes itself rather than
        // staying under the roadmap.
        assertTrue(roadmap.getBooleanExtra("fromHome", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLimitedDriverGetsTheHomeWithoutDispatchAndItsLoginNote() throws Exception {
        Intent home = TestSupport.logIn("limited1", "pass5678");
        assertEquals(NoDispatchHomeActivity.class.getName(), home.getComponent().getClassName());
        TestSupport.bindableService();

        NoDispatchHomeActivity activity = Robolectric.buildActivity(NoDispatchHomeActivity.class, home).setup().get();

        Session session = LoginPrefs.getInstance(activity).getLoginResponse();
        assertEquals("Van 14", AppSettings.getInstance(activity).getCurrentVignette(activity));
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        WebView page = (WebView) TestSupport.findView(note.getWindow().getDecorView(), WebView.class);
        // The note's URL is the web base, the fixed page path, the session's host as suid and the
        // device's language code; with an English locale it ends in "&lang=en".
        assertEquals(AppSettings.getInstance(activity).getWebUrl() + "/Partners/Hypra/HypraPro/LoginNote.aspx?suid="
                + session.host + "&lang=" + Locale.getDefault().getLanguage(), shadowOf(page).getLastLoadedUrl());
        assertTrue(PageSupport.loaded(page).contains("Hello Sam Roy, you have 0 trip(s) today."));
        // While the note is only shown, the server has no dismissal yet; the count is checked
        // before the click so that the later request comes from the click itself.
        assertEquals(0, TestSupport.requests(server, "DismissNote").size());

        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The dismissal is sent in the background, so the test waits both for the server to log it
        // and for TestSupport to report it answered before reading the result.
        TestSupport.idleUntil(() -> server.last("DismissNote") != null && TestSupport.answered());
        assertEquals(session.host, server.last("DismissNote").get("a"));
        // The server's record of this driver ends with loginNote false.
        assertFalse(server.find("drivers", "user", "limited1").get("loginNote").getAsBoolean());
    }
}
