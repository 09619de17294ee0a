/*
 * Opens the services screen from the roadmap's drawer, turns on a service that was off, and checks
 * the SetService call and the driver's record on the test server. toggle finds a service's switch
 * through the parent of its name text.
 */
package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The services the driver offers, turned on and off from the drawer's services screen. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends RoadmapTestBase {

    @Test
    public void aServiceIsTurnedOn() {
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_service));
        ServicesActivity services = Robolectric.buildActivity(ServicesActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView list = services.findViewById(R.id.recycler_view);
        // Waits until the list has an adapter before any row is looked up.
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        SwitchCompat adapted = toggle(list, "Adapted transport");
        assertTrue(toggle(list, "Taxi").isChecked());
        assertFalse(adapted.isChecked());

        // Checking the switch is what sends SetService, with no further tap.
        adapted.setChecked(true);

        TestSupport.idleUntil(() -> server.last("SetService") != null && TestSupport.answered());
        // Field b is 2 and field c is 1, and the driver then has two services on: Taxi and the new
        // one.
        assertEquals("2", server.last("SetService").get("b"));
        assertEquals("1", server.last("SetService").get("c"));
        assertEquals(2, server.find("drivers", "user", "driver1").getAsJsonArray("servicesOn").size());
    }

    static SwitchCompat toggle(RecyclerView list, String service) {
        // The row is the direct parent of the service name, and its switch is R.id.tgl.
        View row = (View) TestSupport.findText(TestSupport.laidOut(list), service).getParent();
        return row.findViewById(R.id.tgl);
    }
}
