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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** J2, J3: a reservation's legs, and the driver's arrival at the pick-up, sent to dispatch. */
@RunWith(RobolectricTestRunner.class)
public class TripStepsTest {

    private StandInServer server;
    private RoadmapActivity roadmap;

    @Before
    public void loadTheRoadmap() throws Exception {
        server = HomeTestSupport.startServer();
        HomeTestSupport.logIn("driver1", "pass1234");
        HomeTestSupport.bindableService();
        roadmap = Robolectric.buildActivity(RoadmapActivity.class).setup().get();
        roadmap.findViewById(R.id.fab).performClick();
        HomeTestSupport.idleUntil(() -> ReservationDao.getReservation("R-5001", roadmap) != null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void arrivingAtThePickUpIsSentAndRecorded() {
        ReservationActivity reservation = Robolectric.buildActivity(ReservationActivity.class,
                new Intent(roadmap, ReservationActivity.class).putExtra("ruid", "R-5001")).setup().get();
        RecyclerView legs = reservation.findViewById(R.id.recycler_view);
        legs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        legs.layout(0, 0, 1080, 1920);
        assertEquals(2, legs.getAdapter().getItemCount());

        legs.getChildAt(0).performClick();
        Intent opened = shadowOf(reservation).getNextStartedActivity();
        assertEquals(EmbarqumentActivity.class.getName(), opened.getComponent().getClassName());
        EmbarqumentActivity pickUp = Robolectric.buildActivity(EmbarqumentActivity.class, opened).setup().get();
        View arrived = pickUp.findViewById(R.id.btn_arrived);
        assertEquals(View.VISIBLE, arrived.getVisibility());

        arrived.performClick();

        HomeTestSupport.idleUntil(() -> arrived.getVisibility() == View.INVISIBLE);
        JsonObject task = server.last("ActionV2").body.getAsJsonObject("c");
        assertEquals(1, task.get("a").getAsInt());
        assertEquals("R-5001-E", task.get("b").getAsString());
        assertEquals("E", task.get("d").getAsString());
        SQLiteDatabase db = new DatabaseHelper(pickUp).getReadableDatabase();
        assertEquals(1, VoyageTable.findByUidAndType("R-5001-E", "E", db).status.failed);
        db.close();
    }
}
