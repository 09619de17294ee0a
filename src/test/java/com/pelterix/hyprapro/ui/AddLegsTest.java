/*
 * Tests the stop and passenger screens reached from a reservation's menu. Before each test the
 * roadmap's fab is tapped, and the reservation screen opens only once R-5002 is saved locally.
 * fromMenu clicks the real menu button, then gives the first fragment an item from a separately
 * inflated copy of the same menu. It returns the activity that this starts. pickLandmark fills a
 * picker's landmark field through its suggestion list. The checks look at the ActionV2 request,
 * the legs the server adds and the count of local legs.
 */
package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import app.database.DatabaseHelper;
import app.database.ReservationDao;
import app.database.VoyageTable;

import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** A stop or a passenger added to a reservation from its menu: new legs, action 17. */
@RunWith(RobolectricTestRunner.class)
public class AddLegsTest extends RoadmapTestBase {

    ReservationActivity reservation;

    /**
     * Each test gets a freshly opened reservation screen.
     */
    @Before
    public void openTheReservation() {
        // Tapping the fab leads to R-5002 being fetched; the wait ends once it is in the local
        // database.
        activity.findViewById(R.id.fab).performClick();
        TestSupport.idleUntil(() -> ReservationDao.getReservation("R-5002", activity) != null);
        // The "ruid" extra selects which reservation the screen shows.
        reservation = Robolectric.buildActivity(ReservationActivity.class,
                new Intent(activity, ReservationActivity.class).putExtra("ruid", "R-5002")).setup().get();
    }

    <T extends Activity> T fromMenu(int item, Class<T> type) {
        View button = reservation.findViewById(R.id.btn_menu);
        button.performClick();
        // the item as the reservation's popup menu (menu_actions_on_voyage_list) hands it to its fragment
        androidx.appcompat.widget.PopupMenu menu = new androidx.appcompat.widget.PopupMenu(reservation, button);
        menu.inflate(R.menu.menu_actions_on_voyage_list);
        ((androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener) reservation.getSupportFragmentManager().getFragments().get(0))
                .onMenuItemClick(menu.getMenu().findItem(item));
        Intent opened = shadowOf(reservation).getNextStartedActivity();
        // Fails early if the item opened a screen of another type than the caller expects.
        assertEquals(type.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(type, opened).setup().get();
    }

    /** Types into the picker's landmark (pastille) field and taps the only suggestion left, as the driver does. */
    static void pickLandmark(View picker, String typed) {
        // The mode button is tapped before typing, so input goes to the landmark field.
        picker.findViewById(R.id.mode_button).performClick();
        AutoCompleteTextView landmark = picker.findViewById(R.id.landmark_input);
        landmark.setText(typed);
        // Suggestion filtering runs asynchronously, so the test waits until the typed text leaves
        // exactly one suggestion.
        TestSupport.idleUntil(() -> landmark.getAdapter().getCount() == 1);
        landmark.showDropDown();
        // The dropdown's list lives in the private mPopup field; it is laid out so that row 0
        // exists to be clicked.
        ListView suggestions = TestSupport.laidOut(((ListPopupWindow) ReflectionHelpers.getField(landmark, "mPopup")).getListView());
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
    }

    int legs() {
        // Counts the voyage uids stored locally for R-5002, one per leg.
        return VoyageTable.listUidsByReservation("R-5002", new DatabaseHelper(reservation).getReadableDatabase()).size();
    }

    @Test
    public void aStopIsAddedAsALegAndSent() {
        AddStopActivity stop = fromMenu(R.id.mnu_voyage_list_add_stop, AddStopActivity.class);
        pickLandmark(stop.findViewById(R.id.picker1), "Gare");
        stop.findViewById(R.id.btn_add).performClick();

        // The screen finishes only after the add has gone through.
        TestSupport.idleUntil(() -> stop.isFinishing());
        // The request body's "c.a" must be action 17.
        assertEquals(17, server.last("ActionV2").body.getAsJsonObject("c").get("a").getAsInt());
        // The new leg is also saved locally.
        assertEquals(3, legs());
        assertEquals(1, server.find("reservations", "uid", "R-5002").getAsJsonArray("addedLegs").size());
    }

    @Test
    public void aPassengerIsAddedWithPickUpAndDropOff() {
        AddPassengerActivity passenger = fromMenu(R.id.mnu_voyage_list_add_passenger, AddPassengerActivity.class);
        pickLandmark(passenger.findViewById(R.id.pickerFrom), "Gare");
        pickLandmark(passenger.findViewById(R.id.pickerTo), "Place");
        ((TextView) passenger.findViewById(R.id.txt_name)).setText("Lucie Roy");
        passenger.findViewById(R.id.btn_add).performClick();

        TestSupport.idleUntil(() -> passenger.isFinishing());
        // One added passenger gives two legs on the server: the pickup and the drop-off.
        assertEquals(2, server.find("reservations", "uid", "R-5002").getAsJsonArray("addedLegs").size());
        // the drop-off is the landmark tapped, the only one left for "Place"
        assertEquals("PVM", server.find("reservations", "uid", "R-5002").getAsJsonArray("addedLegs").get(1).getAsJsonObject()
                .getAsJsonObject("e").get("a").getAsString());
        // Both of the passenger's legs are saved locally as well.
        assertEquals(4, legs());
    }

    @Test
    public void aStopWithoutAPlaceIsRefused() {
        AddStopActivity stop = fromMenu(R.id.mnu_voyage_list_add_stop, AddStopActivity.class);
        // Tapped with no place picked.
        stop.findViewById(R.id.btn_add).performClick();
        // Idling lets the refusal's error text appear.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNotNull(TestSupport.findText(stop.getWindow().getDecorView(), stop.getString(R.string.invalid_entry)));
        // A refused stop sends no ActionV2 request at all.
        assertNull(server.last("ActionV2"));
    }
}
