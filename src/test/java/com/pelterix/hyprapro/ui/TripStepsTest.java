/*
 * Checks the reservation screen and the arrived step at the pick-up. After the roadmap is loaded,
 * ReservationActivity is built for R-5001 with a ruid extra. Its first leg row is clicked, and the
 * pick-up screen is built from the intent that click started. After arrived is pressed, the test
 * waits until the button turns invisible, then checks the last ActionV2 request and the local
 * voyage row for the leg.
 */
package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.database.DatabaseHelper;
import app.database.ReservationDao;
import app.database.VoyageTable;

import com.google.gson.JsonObject;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A reservation's legs, and the driver's arrival at the pick-up, sent to dispatch. */
@RunWith(RobolectricTestRunner.class)
public class TripStepsTest extends RoadmapTestBase {

    @Before
    public void loadTheRoadmap() {
        activity.findViewById(R.id.fab).performClick();
        TestSupport.idleUntil(() -> ReservationDao.getReservation("R-5001", activity) != null);
    }

    @Test
    public void arrivingAtThePickUpIsSentAndRecorded() {
        ReservationActivity reservation = Robolectric.buildActivity(ReservationActivity.class,
                new Intent(activity, ReservationActivity.class).putExtra("ruid", "R-5001")).setup().get();
        RecyclerView legs = TestSupport.laidOut(reservation.findViewById(R.id.recycler_view));
        // R-5001 has two legs; the first row opens the pick-up screen.
        assertEquals(2, legs.getAdapter().getItemCount());

        legs.getChildAt(0).performClick();
        Intent opened = shadowOf(reservation).getNextStartedActivity();
        assertEquals(EmbarqumentActivity.class.getName(), opened.getComponent().getClassName());
        EmbarqumentActivity pickUp = Robolectric.buildActivity(EmbarqumentActivity.class, opened).setup().get();
        View arrived = pickUp.findViewById(R.id.btn_arrived);
        assertEquals(View.VISIBLE, arrived.getVisibility());

        arrived.performClick();

        // The button turning invisible is the sign that the arrival has been handled.
        TestSupport.idleUntil(() -> arrived.getVisibility() == View.INVISIBLE);
        JsonObject task = server.last("ActionV2").body.getAsJsonObject("c");
        assertEquals(1, task.get("a").getAsInt());
        assertEquals("R-5001-E", task.get("b").getAsString());
        assertEquals("E", task.get("d").getAsString());
        SQLiteDatabase db = new DatabaseHelper(pickUp).getReadableDatabase();
        // The local row for leg R-5001-E of type E must hold 1 in status.failed; the database is
        // closed after the read.
        assertEquals(1, VoyageTable.findByUidAndType("R-5001-E", "E", db).status.failed);
        db.close();
    }
}
