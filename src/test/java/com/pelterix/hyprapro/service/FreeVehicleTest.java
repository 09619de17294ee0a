/*
 * Runs a vehicle request from end to end. driver1's session is saved with a default DeviceProfile,
 * the service goes online, and the server is given a pending request and a Vehicle command for
 * driver1. The next heartbeat brings the command in, and the service starts FreeVehicleActivity.
 * Pressing accept is then checked on the server in three places: the FreeVehicle call, the granted
 * flag on request VR-1, and the confirmation of command CMD-VR-1.
 */
package com.pelterix.hyprapro.service;

import static com.pelterix.hyprapro.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.core.LoginPrefs;

import com.google.gson.JsonParser;
import com.pelterix.common.types.DeviceProfile;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;
import com.pelterix.hyprapro.ui.FreeVehicleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Another driver asks for the vehicle that driver1 holds; driver1 lets it go. */
@RunWith(RobolectricTestRunner.class)
public class FreeVehicleTest extends HTServiceTestBase {

    @Test
    public void theVehicleCommandAsksTheDriverToFreeTheVehicle() {
        session.options = new DeviceProfile();
        // Saved before start, so the service runs with this session and its default profile.
        LoginPrefs.getInstance(app).saveLoginResponse(session);
        TestSupport.bindableService();
        MyApplication.inForeground = true;
        start();
        idleUntil(HTService::isOnline);
        // driver2 asked for Taxi 12 (/AskVehicle): the request, and the command it leaves driver1
        server.state().add("vehicleRequests", JsonParser.parseString(
                "[{\"uid\":\"VR-1\",\"driver\":\"D-1003\",\"holder\":\"D-1001\",\"vehicle\":\"V-12\"}]"));
        // The value for field e is two minutes (120000 ms) after now, in yyyyMMddHHmm form.
        String expiration = new SimpleDateFormat("yyyyMMddHHmm").format(new Date(System.currentTimeMillis() + 120000));
        hold("commands", "[{\"a\":\"CMD-VR-1\",\"b\":\"Chloe Bernard asks for <b>Taxi 12</b>.\",\"c\":\"VR-1\",\"d\":\"Vehicle\",\"e\":\""
                + expiration + "\",\"f\":\"0\"}]");

        fire(HEARTBEAT);
        // peek leaves the intent in place; the following getNextStartedActivity then takes it.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FreeVehicleActivity.class.getName(), intent.getComponent().getClassName());
        // it shows over the lock screen, as on a locked phone
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        FreeVehicleActivity screen = Robolectric.buildActivity(FreeVehicleActivity.class, intent).setup().get();
        // The label shows the command text with its <b> tags removed.
        assertEquals("Chloe Bernard asks for Taxi 12.", ((TextView) screen.findViewById(R.id.lbl_message)).getText().toString());

        screen.findViewById(R.id.btn_accept).performClick();

        // Waits for the screen to finish before the three server-side checks run.
        idleUntil(screen::isFinishing);
        assertEquals("accept", server.last("FreeVehicle").get("c"));
        assertTrue(server.find("vehicleRequests", "uid", "VR-1").get("granted").getAsBoolean());
        assertEquals("CMD-VR-1", server.last("ConfirmCommandExecution").get("b"));
    }
}
