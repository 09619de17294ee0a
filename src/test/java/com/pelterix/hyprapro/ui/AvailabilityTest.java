package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** B17: the availability of today and tomorrow, for a driver whose drawer offers it (driver3). */
@RunWith(RobolectricTestRunner.class)
public class AvailabilityTest {

    StandInServer server;
    AvailabilityActivity availability;

    @Before
    public void openTheAvailability() throws Exception {
        server = TestSupport.startServer();
        TestSupport.logIn("driver3", "pass9012");
        TestSupport.bindableService();
        RoadmapActivity roadmap = Robolectric.buildActivity(RoadmapActivity.class).setup().get();
        NavigationView drawer = roadmap.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().findItem(R.id.nav_availability).isVisible());
        roadmap.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_availability));
        availability = Robolectric.buildActivity(AvailabilityActivity.class, shadowOf(roadmap).getNextStartedActivity()).setup().get();
        TestSupport.laidOut(availability.findViewById(R.id.container));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    View page(int index) {
        return availability.pagerAdapter.getItem(index).getView();
    }

    @Test
    public void aSlotIsAddedForTomorrow() {
        assertNotNull(TestSupport.findText(TestSupport.laidOut(page(0).findViewById(R.id.listAvailability)), "Morning"));
        page(1).findViewById(R.id.btn_availability_add).performClick();
        Intent add = shadowOf(availability).getNextStartedActivity();
        AvailabilityAddActivity form = Robolectric.buildActivity(AvailabilityAddActivity.class, add).setup().get();
        ((Spinner) form.findViewById(R.id.ddl_availability_from_hh)).setSelection(9);
        ((Spinner) form.findViewById(R.id.ddl_availability_to_hh)).setSelection(17);
        form.findViewById(R.id.btn_save).performClick();

        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        JsonObject slot = server.state().getAsJsonArray("availabilities").get(2).getAsJsonObject();
        assertEquals("D-1003", slot.get("driver").getAsString());
        assertEquals(1, slot.get("day").getAsInt());
        assertEquals("0900", slot.get("from").getAsString());
        assertEquals("1700", slot.get("to").getAsString());
        assertEquals("AT-1", slot.get("type").getAsString());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AvailabilityActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void todaysSlotIsExtended() {
        ListView today = TestSupport.laidOut(page(0).findViewById(R.id.listAvailability));
        View row = today.getChildAt(0);
        row.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(16, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TestSupport.idleUntil(() -> server.last("UpdateAvailability") != null);
        assertEquals("AV-1", server.last("UpdateAvailability").get("b"));
        TestSupport.idleUntil(() -> "1630".equals(server.find("availabilities", "uid", "AV-1").get("to").getAsString()));
    }
}
