/*
 * Checks SyncGate.shouldSync, which decides from the driver's StatusDao flags and the next stored
 * reservation whether the driver is available. Each decision leaves the gate closed until enable
 * reopens it. Trips are stored with times relative to now, and their minutes off ride in
 * details.platform.
 */
package com.pelterix.hyprapro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.core.DateUtils;
import app.database.DatabaseHelper;
import app.database.ReservationDao;
import app.database.StatusDao;

import com.pelterix.common.types.Voyage;
import com.pelterix.common.types.VoyageDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

/** Whether a driver on duty is available for calls, given the next reservation. */
@RunWith(RobolectricTestRunner.class)
public class SyncGateTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aTripStartingWithinItsMinutesOffMakesTheDriverUnavailable() {
        // 30 minutes off before each trip
        store(trip("R-1", 45, 75, 30));
        // A start 45 minutes away less 30 minutes off opens the window in 15 minutes, so now is
        // outside it and the driver is available.
        assertTrue(SyncGate.shouldSync(context, onDuty()));

        store(trip("R-1", 20, 50, 30));
        // A start 20 minutes away less 30 minutes off opened the window 10 minutes ago, so now
        // falls inside it.
        assertFalse(SyncGate.shouldSync(context, onDuty()));
    }

    @Test
    public void aTripThatJustEndedIsExtendedTenMinutesAndKeepsTheDriverUnavailable() {
        // This trip ended 5 minutes ago, yet the driver still counts as unavailable.
        store(trip("R-2", -40, -5, 30));

        assertFalse(SyncGate.shouldSync(context, onDuty()));

        // shouldSync rewrote the stored arrival to about 10 minutes from now; the 9 to 11 minute
        // bounds allow for the minute-precision format and the test's own running time.
        Date end = DateUtils.parseCompactMinute(ReservationDao.getReservation("R-2", context).arrivalTime);
        assertTrue(end.after(minutesFromNow(9)) && end.before(minutesFromNow(11)));
    }

    @Test
    public void onlyADriverAcceptingCallsAndNeitherOnPickupNorOnBreakIsAvailable() {
        assertTrue(SyncGate.shouldSync(context, onDuty()));
        // Each status differs from onDuty in a single flag (second false, third true, fourth
        // true), and any one of these changes denies availability.
        assertFalse(SyncGate.shouldSync(context, new StatusDao(true, false, false, false)));
        assertFalse(SyncGate.shouldSync(context, new StatusDao(true, true, true, false)));
        assertFalse(SyncGate.shouldSync(context, new StatusDao(true, true, false, true)));
        // each decision closes the gate until a sync opens it again
        assertFalse(SyncGate.isEnabled());
        SyncGate.enable();
        assertEquals(true, SyncGate.isEnabled());
    }

    private static StatusDao onDuty() {
        return new StatusDao(true, true, false, false);
    }

    private void store(Voyage trip) {
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        // Deleting by reservation uid first lets a test store R-1 twice, the second trip replacing
        // the first.
        ReservationDao.deleteReservationCascade(db, trip.reservationUid);
        ReservationDao.insertReservation(trip, db);
        db.close();
    }

    private static Voyage trip(String uid, int startInMinutes, int endInMinutes, int minutesOff) {
        Voyage trip = new Voyage();
        trip.voyageUid = uid;
        trip.reservationUid = uid;
        trip.routeCode = "RM";
        trip.portCode = "V-12";
        trip.departureTime = DateUtils.formatCompactMinute(minutesFromNow(startInMinutes));
        trip.arrivalTime = DateUtils.formatCompactMinute(minutesFromNow(endInMinutes));
        trip.transportMode = "taxi";
        trip.details = new VoyageDetails();
        trip.details.platform = minutesOff;
        return trip;
    }

    private static Date minutesFromNow(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }
}
