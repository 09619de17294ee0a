/*
 * Robolectric tests of the step-by-step registration of a new driver, against the test server.
 * Before each test the server starts, RegistrationPrefs is cleared and a GPS fix in Montreal is
 * simulated. The main test walks every step screen in turn: awaitNext waits until a screen has
 * started its next one, and start builds that one from its intent. The other tests check that the
 * login's register link opens the sign-up page in a browser and which step the home resumes at for
 * a registration already on the server. Server state is read as JSON to check what each step sent.
 */
package com.pelterix.registration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.RegistrationPrefs;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.FormPages;
import com.pelterix.hyprapro.PageSupport;
import com.pelterix.hyprapro.TestSupport;
import com.pelterix.hyprapro.login.LoginActivity;

import res.StringIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import standin.StandInServer;

/** The registration of a new driver, started from RegistrationHomeActivity.start (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
        // Clearing the prefs instance makes each test start with no saved registration.
        RegistrationPrefs.clearInstance();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5088);
        fix.setLongitude(-73.5540);
        // The fix is stamped with the current time, and the first step's locality and region are
        // taken from it.
        fix.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    @After
    public void stopServer() {
        TestSupport.finish(server);
    }

    @Test
    public void aNewDriverRegistersStepByStep() throws Exception {
        // from the login screen, the app's start
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // start(login, true) queues the home screen, and the two awaitNext calls build the home
        // and then the first step it starts.
        RegistrationHomeActivity.start(login, true);
        RegistrationStep1Activity step1 = (RegistrationStep1Activity) awaitNext(awaitNext(login));
        assertEquals("Montreal", RegistrationPrefs.getInstance(step1).getLocality());
        assertEquals("CA", ((TextView) step1.findViewById(R.id.region_input)).getText().toString());

        // an empty address once
        ((TextView) step1.findViewById(R.id.country_code_input)).setText("+1");
        ((TextView) step1.findViewById(R.id.phone_number_input)).setText("514 555 0199");
        // Submitting with the address empty must put an error on its field and send nothing to
        // RegisterUser.
        step1.findViewById(R.id.input_view).performClick();
        assertNotNull(((TextInputLayout) step1.findViewById(R.id.address_layout)).getError());
        assertNull(server.last("RegisterUser"));
        ((TextView) step1.findViewById(R.id.address_input)).setText("10 Rue Peel, Montreal");
        // With the address filled in, the submit registers the user. The server's first
        // registration record is the one checked from here on, and its id must be saved in the
        // prefs.
        step1.findViewById(R.id.input_view).performClick();
        RegistrationStep2Activity step2 = (RegistrationStep2Activity) awaitNext(step1);
        JsonObject registration = server.state().getAsJsonArray("registrations").get(0).getAsJsonObject();
        assertEquals(registration.get("id").getAsString(), RegistrationPrefs.getInstance(step2).getRegistrationId());

        // a wrong code once, then the one texted to the phone
        String code = registration.get("code").getAsString();
        ((TextView) step2.findViewById(R.id.code_input)).setText(code.equals("0000") ? "1111" : "0000");
        // The typed code always differs from the real one: 1111 is typed when the real code is
        // 0000, and 0000 in every other case.
        step2.findViewById(R.id.input_view).performClick();
        // The rejection message appears only after the server replies, hence the wait.
        TestSupport.idleUntil(() -> TestSupport.findText(step2.getWindow().getDecorView(), step2.getString(StringIds.code_rejected)) != null);
        // The server texts the code to the phone, and its first text message must carry the code.
        assertEquals("Your validation code is " + code,
                server.state().getAsJsonArray("textMessages").get(0).getAsJsonObject().get("text").getAsString());
        ((TextView) step2.findViewById(R.id.code_input)).setText(code);
        step2.findViewById(R.id.input_view).performClick();
        RegistrationStep3Activity step3 = (RegistrationStep3Activity) awaitNext(step2);

        RecyclerView professions = step3.findViewById(R.id.option_list);
        // The professions arrive in a reply, and laidOut makes the rows exist as child views so
        // they can be searched and clicked.
        TestSupport.idleUntil(() -> professions.getAdapter() != null);
        TestSupport.laidOut(professions);
        assertNotNull(TestSupport.findText(professions, "Limousine driver"));
        // The first row is picked, and the server must then record profession 1.
        professions.getChildAt(0).performClick();
        step3.findViewById(R.id.input_view).performClick();
        RegistrationStep4Activity step4 = (RegistrationStep4Activity) awaitNext(step3);
        assertEquals(1, registration.get("profession").getAsInt());

        // the explanation, then the form page, which the button saves
        String pages = server.baseUrl(StandInServer.SERVICE).replace("/service", "/Registration/") + registration.get("id").getAsString();
        WebView page = step4.findViewById(R.id.web_view);
        assertEquals(pages + "/ProExplanation.aspx", shadowOf(page).getLastLoadedUrl());
        assertTrue(PageSupport.loaded(page).contains("Registration as Taxi driver"));
        // The first press moves from the explanation page to the form page.
        step4.findViewById(R.id.input_view).performClick();
        assertEquals(pages + "/ProForm.aspx", shadowOf(page).getLastLoadedUrl());
        step4.findViewById(R.id.input_view).performClick();
        // FormPages.save fills the form's four fields and saves it. With the e-mail empty, the
        // page's message comes back and the step stays.
        assertEquals("Fill in every field.", FormPages.save(page, pages + "/ProForm.aspx", "Alex", "Roy", "", "P-4471"));
        step4.findViewById(R.id.input_view).performClick();
        // A full save moves on to step 5, and the server keeps the form's fields under their
        // labels.
        FormPages.save(page, pages + "/ProForm.aspx", "Alex", "Roy", "alex@example.com", "P-4471");
        RegistrationStep5Activity step5 = (RegistrationStep5Activity) awaitNext(step4);
        assertEquals("alex@example.com", registration.getAsJsonObject("form").get("E-mail").getAsString());

        // the licence from the gallery (it may not be skipped), the permit skipped
        TestSupport.idleUntil(() -> "Driver's licence".contentEquals(((TextView) step5.findViewById(R.id.title_view)).getText()));
        // The licence step hides its skip button, so this document must be given.
        assertEquals(View.GONE, step5.findViewById(R.id.skip_button).getVisibility());
        step5.findViewById(R.id.gallery_button).performClick();
        File photo = File.createTempFile("licence", ".jpg");
        // 1 << 20 is 1,048,576, so the file is 1,048,876 bytes, just past 1 MiB. Every byte is 7
        // except the first two.
        byte[] picked = new byte[(1 << 20) + 300];
        Arrays.fill(picked, (byte) 7);
        picked[0] = (byte) 0xFF;
        picked[1] = (byte) 0xD8;
        Files.write(photo.toPath(), picked);
        // The gallery pick is answered by returning the file's URI to the intent the gallery
        // button started.
        shadowOf(step5).receiveResult(shadowOf(step5).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TestSupport.idleUntil(() -> "Taxi permit".contentEquals(((TextView) step5.findViewById(R.id.title_view)).getText()));
        // The permit step does show a skip button, and pressing it ends the documents.
        step5.findViewById(R.id.skip_button).performClick();
        RegistrationCompletedActivity completed = (RegistrationCompletedActivity) awaitNext(step5);
        // The SetAttachment requests are checked in the order they were sent: the licence first,
        // then the permit.
        List<StandInServer.Request> uploads = server.received().stream().filter(r -> r.name.equals("SetAttachment")).collect(Collectors.toList());
        String id = registration.get("id").getAsString(), language = Locale.getDefault().getLanguage();
        // Each upload's arguments are the registration id, the document, its type (or skip) and
        // the device language.
        assertEquals(List.of(id, "licence", "jpg", language), uploads.get(0).args);
        // a picked image goes up whole, larger than 1 MiB too, with nothing after it
        assertArrayEquals(picked, uploads.get(0).raw);
        assertEquals(List.of(id, "permit", "skip", language), uploads.get(1).args);
        // The server records step 5 once both documents are handled.
        assertEquals(5, registration.get("step").getAsInt());

        WebView status = completed.findViewById(R.id.web_view);
        // The completed screen loads the form page URL again, which now shows the status and each
        // document's state.
        assertEquals(pages + "/ProForm.aspx", shadowOf(status).getLastLoadedUrl());
        String statusPage = PageSupport.loaded(status);
        assertTrue(statusPage.contains("Your registration is complete"));
        assertTrue(statusPage.contains("<b>licence</b>: received"));
    }

    @Test
    public void theLoginsRegisterLinkOpensTheSignUpPageInABrowser() throws Exception {
        // a browser is installed
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, view);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // The register button must start ACTION_VIEW on the dispatch server's SignUp.aspx.
        login.findViewById(R.id.btn_register).performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(server.baseUrl(StandInServer.DISPATCH) + "/SignUp.aspx", page.getDataString());
        // The page is fetched directly to check that it lists the cities and the professions.
        String signUp = PageSupport.fetch(page.getDataString());
        assertTrue(signUp.contains("<li>Quebec City</li>"));
        assertTrue(signUp.contains("<li>Limousine driver</li>"));
    }

    @Test
    public void theHomeResumesAtTheStepTheServerGives() {
        // A server registration holding only an id, with the prefs pointing at it, lets the home
        // find an existing registration.
        JsonObject registration = new JsonObject();
        registration.addProperty("id", "REG-1");
        server.state().getAsJsonArray("registrations").add(registration);
        RegistrationPrefs.getInstance(RuntimeEnvironment.getApplication()).saveServiceUrl(server.baseUrl(StandInServer.SERVICE));
        RegistrationPrefs.getInstance(RuntimeEnvironment.getApplication()).saveRegistrationId("REG-1");
        RegistrationPrefs.getInstance(RuntimeEnvironment.getApplication()).saveGenInfo("+1", "5145550199", "CA", "10 Rue Peel");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Class<?>[] screens = {RegistrationStep1Activity.class, RegistrationStep2Activity.class, RegistrationStep3Activity.class,
                RegistrationStep4Activity.class, RegistrationStep5Activity.class, RegistrationCompletedActivity.class};
        // For each step value from 0 to 5, the home must start the screen at that index (0 is the
        // first step, 5 the completed screen) and finish itself.
        for (int step = 0; step < screens.length; step++) {
            registration.addProperty("step", step);
            RegistrationHomeActivity.start(login, false);
            // The home reads the step from the server, so the test waits for the intent it starts
            // next.
            Activity home = start(shadowOf(login).getNextStartedActivity());
            TestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
            assertEquals(screens[step].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            assertTrue(home.isFinishing());
        }

        // a registration the server no longer has: its message, and the home stays to start over
        server.state().getAsJsonArray("registrations").remove(registration);
        // With the record gone from the server, the home must show a dialog and start nothing.
        RegistrationHomeActivity.start(login, false);
        Activity home = start(shadowOf(login).getNextStartedActivity());
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** The screen that activity starts next, once Volley's replies have come. */
    private Activity awaitNext(Activity activity) {
        // Peeking leaves the intent queued during the wait, and getNextStartedActivity then
        // removes it, so a later call sees only later starts.
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return start(shadowOf(activity).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            // The class named in the intent's component is loaded and built with that same intent.
            return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class that cannot be found fails the test instead of being skipped.
            throw new AssertionError(e);
        }
    }
}
