/*
 * Before each test, opens the cancel dialog of reservation R-5002 and lays out its reason list.
 * Tests cancel for a reason and check the status code sent, the screen's outcome, and the local
 * and server records. The last test checks TimeWindow.isWithin directly. reason() and cancelFor()
 * both work through the list's adapter, so they need the reasons field set up first.
 */
package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;

import app.database.ReservationDao;

import com.pelterix.common.types.TimeWindow;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

/** A reservation cancelled by the driver, for one of the reasons allowed now. */
@RunWith(RobolectricTestRunner.class)
public class CancelReservationTest extends RoadmapTestBase {

    ReservationActivity reservation;
    Dialog cancel;
    ListView reasons;

    @Before
    public void openTheCancelDialog() {
        activity.findViewById(R.id.fab).performClick();
        TestSupport.idleUntil(() -> ReservationDao.getReservation("R-5002", activity) != null);
        reservation = Robolectric.buildActivity(ReservationActivity.class,
                new Intent(activity, ReservationActivity.class).putExtra("ruid", "R-5002")).setup().get();
        reservation.findViewById(R.id.btn_cancelation).performClick();
        cancel = ShadowDialog.getLatestDialog();
        reasons = TestSupport.laidOut(cancel.<ListView>findViewById(R.id.list));
    }

    /**
     * Builds a fresh row view for the position from the adapter and reads its radio button label.
     */
    String reason(int position) {
        return String.valueOf(((RadioButton) reasons.getAdapter().getView(position, null, reasons).findViewById(R.id.radio)).getText());
    }

    /**
     * Clicks every row with this label, then presses the cancel button whether or not any row
     * matched.
     */
    void cancelFor(String label) {
        for (int i = 0; i < reasons.getAdapter().getCount(); i++) {
            if (reason(i).equals(label)) {
                reasons.performItemClick(null, i, i);
            }
        }
        cancel.findViewById(R.id.btn_cancel_trip).performClick();
    }

    @Test
    public void aReasonAllowedNowCancelsTheReservation() {
        // This reason goes out as status "1". The screen finishes with RESULT_OK, and R-5002 is
        // removed both locally and on the server.
        cancelFor("Vehicle breakdown");

        TestSupport.idleUntil(() -> reservation.isFinishing());
        assertEquals("1", server.last("SetTripStatus").get("c"));
        assertEquals(Activity.RESULT_OK, shadowOf(reservation).getResultCode());
        assertNull(ReservationDao.getReservation("R-5002", activity));
        assertNull(server.find("reservations", "uid", "R-5002"));
    }

    @Test
    public void aReasonThatOffersANewOrderListsTheServices() {
        // This reason goes out as status "3". The dialog closes but the reservation screen stays,
        // adding a second fragment that lists services.
        cancelFor("Client wants another service");

        TestSupport.idleUntil(() -> !cancel.isShowing());
        assertEquals("3", server.last("SetTripStatus").get("c"));
        TestSupport.idleUntil(() -> reservation.getSupportFragmentManager().getFragments().size() > 1);
        assertTrue(TestSupport.findText(reservation.getSupportFragmentManager().getFragments().get(1).getView(), "Adapted transport") != null);
    }

    @Test
    public void reasonsAreOfferedOnlyWithinTheirWindowAndForTheirKindOfTrip() {
        // "Not a booked trip" is never offered for this reservation.
        for (int i = 0; i < reasons.getAdapter().getCount(); i++) {
            assertFalse(reason(i).equals("Not a booked trip"));
        }
        // A window of 60 minutes before and 30 after: 59 minutes ahead is inside and 61 is
        // outside; 29 minutes past is inside and 31 is outside.
        TimeWindow window = new TimeWindow();
        window.before = 60;
        window.after = 30;
        window.booked = 2;
        assertTrue(window.isWithin(minutesFromNow(59), true));
        assertFalse(window.isWithin(minutesFromNow(61), true));
        assertTrue(window.isWithin(minutesFromNow(-29), false));
        assertFalse(window.isWithin(minutesFromNow(-31), false));
        // After -1 removes the limit on the past, so even 600 minutes ago is inside.
        window.after = -1;
        assertTrue(window.isWithin(minutesFromNow(-600), true));
        // Booked 0 refuses when the second argument is true, and booked 1 refuses when it is
        // false, even at the current minute.
        window.booked = 0;
        assertFalse(window.isWithin(minutesFromNow(0), true));
        window.booked = 1;
        assertFalse(window.isWithin(minutesFromNow(0), false));
    }

    /**
     * Now plus the given minutes on the default calendar; negative values give past times.
     */
    static Date minutesFromNow(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }
}
