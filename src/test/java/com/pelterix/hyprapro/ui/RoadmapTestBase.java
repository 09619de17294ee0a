package com.pelterix.hyprapro.ui;

import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.os.Looper;

import app.core.LoginPrefs;

import com.google.gson.JsonObject;
import com.pelterix.hyprapro.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** What the tests of the roadmap screen start from: driver1 logged in, the GPS on and the roadmap open. */
abstract class RoadmapTestBase {

    StandInServer server;
    RoadmapActivity activity;

    @Before
    public void openRoadmap() throws Exception {
        server = TestSupport.loggedIn();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity = Robolectric.buildActivity(RoadmapActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        TestSupport.finish(server);
    }

    /** driver2 (whose drawer shows every item) logged in on the device instead, the roadmap of its home open. */
    void logInDriver2() {
        LoginPrefs.getInstance(activity).clearLoginResponse();
        activity = DispatchTestBase.started(DispatchTestBase.open(TestSupport.logIn("driver2", "pass2468")));
    }

    /** A trip of today that the dispatcher gives driver1 after the login. */
    void addTrip(String uid, String time, String passenger, String from, String to) {
        JsonObject trip = new JsonObject();
        trip.addProperty("uid", uid);
        trip.addProperty("driver", "D-1001");
        trip.addProperty("day", 0);
        trip.addProperty("time", time);
        trip.addProperty("passenger", passenger);
        trip.addProperty("from", from);
        trip.addProperty("to", to);
        server.state().getAsJsonArray("reservations").add(trip);
    }
}
