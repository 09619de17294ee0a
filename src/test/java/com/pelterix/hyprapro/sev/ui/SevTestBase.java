package com.pelterix.hyprapro.sev.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import android.location.LocationManager;

import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;
import com.pelterix.hyprapro.ui.HomeActivity;
import com.pelterix.hyprapro.ui.RoadmapActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * What the SEV tests start from: the SEV driver sev1 logged in through the login screen, on the home
 * roadmap that the home opens; the SEV screens are opened from behind the drawer's licence check,
 * as nav_sev opens them when it passes (SevPinActivity.openPinScreen).
 */
abstract class SevTestBase {

    StandInServer server;
    RoadmapActivity home;

    @Before
    public void logInSevDriver() throws Exception {
        server = TestSupport.startServer();
        Intent intent = TestSupport.logIn("sev1", "pass9012");
        TestSupport.bindableService();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        home = next(Robolectric.buildActivity(HomeActivity.class, intent).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the PIN screen as nav_sev does behind its licence check and types the PIN. */
    SevPinActivity enterPin(String pin) {
        SevPinActivity.openPinScreen(home);
        SevPinActivity screen = next(home);
        ((TextView) screen.findViewById(R.id.pin)).setText(pin);
        return screen;
    }

    /** The dashboard, opened with the driver's PIN; its settings come up with the posted refresh. */
    SevOptionsActivity openDashboard() {
        SevOptionsActivity dashboard = next(enterPin("2468"));
        shadowOf(Looper.getMainLooper()).idle();
        return dashboard;
    }

    /** Starts the activity that from started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
