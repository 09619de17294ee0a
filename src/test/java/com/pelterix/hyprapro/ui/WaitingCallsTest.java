package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The waiting calls of a zone on the map; taking one makes it the driver's. */
@RunWith(RobolectricTestRunner.class)
public class WaitingCallsTest {

    /**
     * Started logged in before each test and finished in stopServer.
     */
    private StandInServer server;

    @Before
    public void logIn() throws Exception {
        server = TestSupport.loggedIn();
    }

    @After
    public void stopServer() {
        TestSupport.finish(server);
    }

    @Test
    public void takingAWaitingCallOpensTheRoadmap() {
        WaitingCallsByZoneOnMapActivity screen = Robolectric.buildActivity(WaitingCallsByZoneOnMapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WaitingCallsByZoneOnMapActivity.class).putExtra("zid", 3))
                .setup().get();
        // The one-element array lets the callback lambda hand back the map.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Waits for both the map callback and the two markers loaded from the server.
        TestSupport.idleUntil(() -> map[0] != null && map[0].getMarkers().size() == 2);
        Marker call = map[0].getMarkers().get(0);
        assertEquals("W-7001", call.getTag());

        map[0].clickMarker(call);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for a new alert that is not the confirmation just answered.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != confirm
                && ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog taken = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The order W-7001 is yours.",
                ((TextView) taken.findViewById(android.R.id.message)).getText().toString());
        taken.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RoadmapActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Exactly one TryGetReservation request is expected for the whole flow.
        assertEquals(1, TestSupport.requests(server, "TryGetReservation").size());
    }
}
