package com.pelterix.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

/** F1: the registration of a new driver, started from RegistrationHomeActivity.start (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
        RegistrationPrefs.clearInstance();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5088);
        fix.setLongitude(-73.5540);
        fix.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aNewDriverRegistersStepByStep() throws Exception {
        // from the login screen, the app's start
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegistrationHomeActivity.start(login, true);
        RegistrationStep1Activity step1 = (RegistrationStep1Activity) awaitNext(awaitNext(login));
        assertEquals("Montreal", RegistrationPrefs.getInstance(step1).getLocality());
        assertEquals("CA", ((TextView) step1.findViewById(R.id.region_input)).getText().toString());

        // an empty address once
        ((TextView) step1.findViewById(R.id.country_code_input)).setText("+1");
        ((TextView) step1.findViewById(R.id.phone_number_input)).setText("514 555 0199");
        step1.findViewById(R.id.input_view).performClick();
        assertNotNull(((TextInputLayout) step1.findViewById(R.id.address_layout)).getError());
        assertNull(server.last("RegisterUser"));
        ((TextView) step1.findViewById(R.id.address_input)).setText("10 Rue Peel, Montreal");
        step1.findViewById(R.id.input_view).performClick();
        RegistrationStep2Activity step2 = (RegistrationStep2Activity) awaitNext(step1);
        JsonObject registration = server.state().getAsJsonArray("registrations").get(0).getAsJsonObject();
        assertEquals(registration.get("id").getAsString(), RegistrationPrefs.getInstance(step2).getRegistrationId());

        // a wrong code once, then the one texted to the phone
        String code = registration.get("code").getAsString();
        ((TextView) step2.findViewById(R.id.code_input)).setText(code.equals("0000") ? "1111" : "0000");
        step2.findViewById(R.id.input_view).performClick();
        TestSupport.idleUntil(() -> TestSupport.findText(step2.getWindow().getDecorView(), step2.getString(StringIds.code_rejected)) != null);
        assertEquals("Your validation code is " + code,
                server.state().getAsJsonArray("textMessages").get(0).getAsJsonObject().get("text").getAsString());
        ((TextView) step2.findViewById(R.id.code_input)).setText(code);
        step2.findViewById(R.id.input_view).performClick();
        RegistrationStep3Activity step3 = (RegistrationStep3Activity) awaitNext(step2);

        RecyclerView professions = step3.findViewById(R.id.option_list);
        TestSupport.idleUntil(() -> professions.getAdapter() != null);
        TestSupport.laidOut(professions);
        assertNotNull(TestSupport.findText(professions, "Limousine driver"));
        professions.getChildAt(0).performClick();
        step3.findViewById(R.id.input_view).performClick();
        RegistrationStep4Activity step4 = (RegistrationStep4Activity) awaitNext(step3);
        assertEquals(1, registration.get("profession").getAsInt());

        String host = server.baseUrl(StandInServer.SERVICE).replace("/service", "");
        WebView page = step4.findViewById(R.id.web_view);
        assertEquals(host + "/Registration/" + registration.get("id").getAsString() + "/ProExplanation.aspx",
                shadowOf(page).getLastLoadedUrl());
    }

    /** The screen that activity starts next, once Volley's replies have come. */
    private Activity awaitNext(Activity activity) {
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return start(shadowOf(activity).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
