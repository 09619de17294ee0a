/*
 * Runs the forms flow against the server from TestSupport.loggedIn, with a fresh login per test.
 * The first test goes from the drawer through the form list and the form's web pages to the upload
 * steps and the completion page, checking what the server recorded. The second seeds a form
 * request and opens the upload screen directly to see how it follows the server's statuses. Pages
 * are fetched and saved through PageSupport and FormPages.
 */
package com.pelterix.hyprapro.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.LoginPrefs;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.pelterix.hyprapro.FormPages;
import com.pelterix.hyprapro.PageSupport;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;
import com.pelterix.hyprapro.ui.RoadmapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import standin.StandInServer;

/** The drawer's forms: a form chosen, filled on its page, its attachments sent. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    private StandInServer server;
    private String session;

    @Before
    public void logIn() throws Exception {
        server = TestSupport.loggedIn();
        // The login response's host is the session id sent as suid in every form page URL.
        session = LoginPrefs.getInstance(RuntimeEnvironment.getApplication()).getLoginResponse().host;
    }

    @After
    public void stopServer() {
        // finish waits until every Volley request is answered, stops the services created, then
        // the server, so no reply reaches the next test.
        TestSupport.finish(server);
    }

    @Test
    public void aFormIsFilledAndItsAttachmentsSent() throws Exception {
        RoadmapActivity roadmap = Robolectric.buildActivity(RoadmapActivity.class).setup().get();
        // Runs the work the roadmap posted to the main looper before its drawer menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        NavigationView drawer = roadmap.findViewById(R.id.nav_view);
        // offered to the driver's profession
        assertTrue(drawer.getMenu().findItem(R.id.nav_forms).isVisible());
        roadmap.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_forms));
        FormListActivity list = Robolectric.buildActivity(FormListActivity.class, shadowOf(roadmap).getNextStartedActivity()).setup().get();
        RecyclerView forms = list.findViewById(R.id.recycler_view);
        // The adapter is not set at once, so the looper runs until it is. Laying the list out at
        // phone size then creates the rows that findViewHolderForAdapterPosition needs.
        TestSupport.idleUntil(() -> forms.getAdapter() != null);
        TestSupport.laidOut(forms);
        assertEquals(2, forms.getAdapter().getItemCount());
        assertNotNull(TestSupport.findText(forms, "Lost object"));
        // Choosing the first form and pressing next starts the form's web view screen, built from
        // that intent.
        forms.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewById(R.id.btn_next).performClick();
        FormWebViewActivity page = (FormWebViewActivity) start(shadowOf(list).getNextStartedActivity());

        // the explanation, then the form, which the button saves: a field left empty once
        String web = server.baseUrl(StandInServer.WEB) + "/hyprapro/form/";
        // The page query carries the session, the chosen form F-1, the device language and m=1.
        String query = "?suid=" + session + "&fuid=F-1&lang=" + Locale.getDefault().getLanguage() + "&m=1";
        WebView view = page.findViewById(R.id.webview);
        assertEquals(web + "explanation.aspx" + query, shadowOf(view).getLastLoadedUrl());
        assertTrue(PageSupport.loaded(view).contains("note the odometer"));
        page.findViewById(R.id.btn_next).performClick();
        assertEquals(web + "form.aspx" + query, shadowOf(view).getLastLoadedUrl());
        page.findViewById(R.id.btn_next).performClick();
        // Clicking next loads javascript:save(). The blank second field earns the "Fill in every
        // field." reply, which FormPages hands to JSInterface.gotResult with true, and the screen
        // keeps the form for a second save.
        assertEquals("Fill in every field.", FormPages.save(view, web + "form.aspx" + query, "48211", " "));
        page.findViewById(R.id.btn_next).performClick();
        // With every field filled, the reply is the new request's uid, used to find the stored
        // request on the server.
        String ruid = FormPages.save(view, web + "form.aspx" + query, "48211", "None");
        JsonObject filled = server.find("formRequests", "uid", ruid);
        assertEquals("48211", filled.getAsJsonObject("answers").get("Odometer").getAsString());

        // the front from the gallery (required), the damage skipped
        FormUploadActivity upload = (FormUploadActivity) start(shadowOf(page).getNextStartedActivity());
        // The upload screen starts on the required front step, whose skip button is hidden.
        TestSupport.idleUntil(() -> "Front of the vehicle".contentEquals(((TextView) upload.findViewById(R.id.lbl)).getText()));
        assertEquals(View.GONE, upload.findViewById(R.id.btn_skip).getVisibility());
        upload.findViewById(R.id.btn_pick).performClick();
        File photo = File.createTempFile("front", ".jpg");
        // Four bytes starting with the JPEG marker FF D8; the server later records a size of 4.
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 7, 7});
        // Hands the file back as the picker's result, as a gallery would.
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TestSupport.idleUntil(() -> "Damage".contentEquals(((TextView) upload.findViewById(R.id.lbl)).getText()));
        // The title counts steps, here the second of two.
        assertEquals(upload.getString(R.string.registration_step5_caption) + " (2 / 2)", ((TextView) upload.findViewById(R.id.lbl_title)).getText().toString());
        upload.findViewById(R.id.btn_skip).performClick();
        TestSupport.idleUntil(() -> shadowOf(upload).peekNextStartedActivity() != null);
        FormCompletedActivity completed = (FormCompletedActivity) start(shadowOf(upload).getNextStartedActivity());
        assertEquals(4, filled.getAsJsonObject("attachments").getAsJsonObject("front").get("size").getAsInt());
        // A skipped step is recorded with the extension skip instead of a file.
        assertEquals("skip", filled.getAsJsonObject("attachments").getAsJsonObject("damage").get("extension").getAsString());

        WebView status = completed.findViewById(R.id.webview);
        // The completion page lists the form by name with its state sent.
        assertTrue(PageSupport.loaded(status).contains("<b>Vehicle inspection</b>: sent"));
    }

    @Test
    public void theUploadFollowsTheServersStatus() throws Exception {
        // Seeds request REQ-1 with no attachments straight into the server's state, so the upload
        // screen opens without a form being filled.
        JsonObject filled = new JsonObject();
        filled.addProperty("uid", "REQ-1");
        filled.addProperty("driver", "D-1001");
        filled.addProperty("form", "F-1");
        filled.add("attachments", new JsonObject());
        server.state().getAsJsonArray("formRequests").add(filled);
        RoadmapActivity roadmap = Robolectric.buildActivity(RoadmapActivity.class).setup().get();

        // 0: an empty file is refused with the server's message, and the step stays
        FormUploadActivity.start(roadmap, "REQ-1");
        FormUploadActivity upload = (FormUploadActivity) start(shadowOf(roadmap).getNextStartedActivity());
        TestSupport.idleUntil(() -> "Front of the vehicle".contentEquals(((TextView) upload.findViewById(R.id.lbl)).getText()));
        upload.findViewById(R.id.btn_pick).performClick();
        File empty = File.createTempFile("front", ".jpg");
        // createTempFile makes a zero-length file, which the server refuses.
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(empty)));
        TestSupport.idleUntil(() -> TestSupport.findText(upload.getWindow().getDecorView(), "The file is empty.") != null);
        assertEquals("Front of the vehicle", ((TextView) upload.findViewById(R.id.lbl)).getText().toString());
        // Nothing was stored for the refused file.
        assertTrue(filled.getAsJsonObject("attachments").keySet().isEmpty());

        // -3: a request the driver does not have goes back to the list of forms
        FormUploadActivity.start(roadmap, "REQ-2");
        // REQ-2 was never seeded, so the screen finishes itself and starts the form list.
        FormUploadActivity unknown = (FormUploadActivity) start(shadowOf(roadmap).getNextStartedActivity());
        TestSupport.idleUntil(unknown::isFinishing);
        assertEquals(FormListActivity.class.getName(), shadowOf(unknown).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds and sets up the activity named by the intent's component, as the system would start
     * it. The class comes from a name, hence the unchecked cast.
     */
    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
