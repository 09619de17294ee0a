package com.pelterix.hyprapro.service;

import static com.pelterix.hyprapro.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.core.LoginPrefs;
import app.core.SettingsHolder;
import app.database.ReservationDao;

import com.pelterix.common.types.DeviceProfile;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;
import com.pelterix.hyprapro.ui.CallActivity;
import com.pelterix.hyprapro.ui.ReservationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An incoming call that the heartbeat brings to the driver's screen. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest extends HTServiceTestBase {

    @Before
    public void asAfterTheLogin() {
        // the login reply's driver profile, and the service the screens bind
        session.options = new DeviceProfile();
        LoginPrefs.getInstance(app).saveLoginResponse(session);
        TestSupport.bindableService();
    }

    /** The screen the heartbeat opened, over the lock screen as on a locked phone. */
    <T extends android.app.Activity> T opened(Class<T> type) {
        // The activity is started from the heartbeat's handling, so the test waits until an intent
        // is queued; peek leaves it in place for the get on the next line.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The keyguard is locked before the activity is built, so the screen's setup runs as it
        // would on a locked phone.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void anAcceptedCallPutsTheDriverInPickupWithItsVehicle() {
        // Marks the app as in the foreground, so the call is expected as a started CallActivity
        // rather than only as a notification.
        MyApplication.inForeground = true;
        start();
        // fire fails its assertion unless a HEARTBEAT alarm is scheduled, so the test waits for
        // the service to report itself online first.
        idleUntil(HTService::isOnline);
        hold("calls", "[{\"a\":\"CALL-9\",\"b\":\"1200 Rue Peel\",\"g\":30}]");
        fire(HEARTBEAT);
        CallActivity call = opened(CallActivity.class);

        call.findViewById(R.id.btn_accept).performClick();

        idleUntil(() -> call.isFinishing());
        assertEquals(session.host, server.last("CallRsp").get("a"));
        // The server records the driver's reply on the first held call, so index 0 is the call
        // held just above.
        assertEquals("accept", driver.getAsJsonArray("calls").get(0).getAsJsonObject().get("answer").getAsString());
        // Pickup is set once the response has been handled in the background, hence the wait
        // rather than a direct check.
        idleUntil(() -> SettingsHolder.getInstance(app).getSettings().pickup);

        // the driver keeps the vehicle: a trip that dispatch sends next can be started
        hold("commands", "[{\"a\":\"C-1\",\"b\":\"Add\",\"c\":\"R-5002\",\"d\":\"Reservation\",\"e\":\"209901010000\",\"f\":\"0\"}]");
        fire(HEARTBEAT);
        // The command adds R-5002, and the reservation is stored locally only after the
        // heartbeat's reply is processed.
        idleUntil(() -> ReservationDao.getReservation("R-5002", app) != null);
        ReservationActivity trip = Robolectric.buildActivity(ReservationActivity.class,
                new Intent(app, ReservationActivity.class).putExtra("ruid", "R-5002")).setup().get();
        assertEquals(View.VISIBLE, trip.findViewById(R.id.btn_start).getVisibility());
    }
}
