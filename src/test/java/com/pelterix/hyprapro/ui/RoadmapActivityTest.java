/*
 * Checks the roadmap screen against the test server. The refresh button fills the today and
 * tomorrow tabs with their counts, the confirm button reports the day's roadmap and then hides
 * itself, and a row opens its reservation for a result. refresh waits for today's tab to read (2),
 * the count before any trip is added. The first test adds a third trip of today and waits for (3)
 * instead.
 */
package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/** The roadmap of today and tomorrow, as the stand-in plans it for the driver. */
@RunWith(RobolectricTestRunner.class)
public class RoadmapActivityTest extends RoadmapTestBase {

    @Test
    public void refreshShowsTodaysAndTomorrowsTripsInTheTwoLists() {
        // With this added trip of today, today's tab counts 3 while tomorrow's keeps 1.
        addTrip("R-5009", "2300", "Lea Cote", "1 Place Ville-Marie, Montreal", "Gare Centrale, Montreal");

        activity.findViewById(R.id.fab).performClick();
        TestSupport.idleUntil(() -> server.last("GetRdmapTodayAndTomorrow") != null && tabTitle(0).endsWith("(3)"));

        assertEquals(activity.getString(R.string.tab_today) + " (3)", tabTitle(0));
        assertEquals(activity.getString(R.string.tab_tomorrow) + " (1)", tabTitle(1));
        assertNotNull(TestSupport.findText(list(0), "5009"));
        assertNotNull(TestSupport.findText(list(1), "5003"));
    }

    @Test
    public void confirmingTheDayTellsTheServer() {
        refresh();
        // The confirm button lives in the view of the pager's first fragment, today.
        View confirm = activity.pagerAdapter.getItem(0).getView().findViewById(R.id.btn_view_roadmap);
        assertEquals(View.VISIBLE, confirm.getVisibility());

        confirm.performClick();

        TestSupport.idleUntil(() -> server.last("ConfirmRoadmapView") != null);
        // Field b carries the day's roadmap id: RM-D-1001- followed by the server's value for day
        // 0.
        assertEquals("RM-D-1001-" + StandInServer.day(0), server.last("ConfirmRoadmapView").get("b"));
        assertEquals(View.GONE, confirm.getVisibility());
    }

    @Test
    public void aRowOpensItsReservation() {
        refresh();
        // Two parents up from the reservation number's text is the row that takes the click.
        View row = (View) TestSupport.findText(list(0), "5001").getParent().getParent();

        row.performClick();

        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ReservationActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("R-5001", opened.intent.getStringExtra("ruid"));
        // The reservation opens for a result with request code 3 and the UID R-5001 in the ruid
        // extra.
        assertEquals(3, opened.requestCode);
    }

    private void refresh() {
        activity.findViewById(R.id.fab).performClick();
        TestSupport.idleUntil(() -> server.last("GetRdmapTodayAndTomorrow") != null && tabTitle(0).endsWith("(2)"));
    }

    private String tabTitle(int index) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        return String.valueOf(tabs.getTabAt(index).getText());
    }

    private RecyclerView list(int index) {
        // The list is laid out so its rows are bound, and it must not be empty before text is
        // searched in it.
        RecyclerView list = TestSupport.laidOut(activity.pagerAdapter.getItem(index).getView().<RecyclerView>findViewById(R.id.recycler_view));
        assertTrue(list.getAdapter().getItemCount() > 0);
        return list;
    }
}
