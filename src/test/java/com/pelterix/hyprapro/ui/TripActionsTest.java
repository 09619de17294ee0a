package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.database.ClientNotFoundStore;
import app.database.ReservationDao;

import com.google.gson.JsonObject;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The steps of a trip (client not found, no-load, embark, disembark, service, break, call, navigation). */
@RunWith(RobolectricTestRunner.class)
public class TripActionsTest extends RoadmapTestBase {

    @Before
    public void loadTheRoadmap() {
        activity.findViewById(R.id.fab).performClick();
        // Waiting for the local reservation ensures the screens opened in each test find their
        // trip.
        TestSupport.idleUntil(() -> ReservationDao.getReservation("R-5001", activity) != null);
    }

    <T extends android.app.Activity> T open(Class<T> type, String leg) {
        // Builds the screen through its whole lifecycle; leg ids in these tests end in -E, -D or
        // -S after the reservation uid.
        return Robolectric.buildActivity(type, new Intent(activity, type).putExtra("TripUID", leg)).setup().get();
    }

    JsonObject lastTask() {
        // Only the latest ActionV2 request is read, so each assertion must come after the wait for
        // the step it checks; the nested object c carries the fields.
        return server.last("ActionV2").body.getAsJsonObject("c");
    }

    @Test
    public void clientNotFoundCountsDownThenOffersTheNoLoad() {
        EmbarqumentActivity pickUp = open(EmbarqumentActivity.class, "R-5001-E");
        pickUp.findViewById(R.id.btn_client_not_found).performClick();
        android.app.Dialog reasons = ShadowDialog.getLatestDialog();
        // Picks the first reason panel and confirms it.
        reasons.findViewById(R.id.pnl1).performClick();
        reasons.findViewById(R.id.btn_confirm).performClick();

        // The locally stored client-not-found record is the sign that the request has completed.
        TestSupport.idleUntil(() -> ClientNotFoundStore.getClientNotFound("R-5001-E", pickUp) != null);
        assertEquals(15, lastTask().get("a").getAsInt());
        TextView info = pickUp.findViewById(R.id.lbl_info);
        // The prefix check accepts a remaining time from 4:50 to 4:59, that is, just under five
        // minutes.
        assertTrue(info.getText().toString(), info.getText().toString().startsWith("Client not found. Waiting time left: 4:5"));
        View noLoad = pickUp.findViewById(R.id.btn_no_load);
        assertEquals(View.GONE, noLoad.getVisibility());

        // Advancing the main looper six minutes, more than the time shown, lets the countdown run
        // out, after which the no-load button is expected to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertEquals(View.VISIBLE, noLoad.getVisibility());

        noLoad.performClick();
        TestSupport.idleUntil(() -> pickUp.isFinishing());
        assertEquals(16, lastTask().get("a").getAsInt());
        // After the no-load, a is 16, f is "0", and the server marks the whole reservation
        // completed.
        assertEquals("0", lastTask().get("f").getAsString());
        assertTrue(server.find("reservations", "uid", "R-5001").get("completed").getAsBoolean());
    }

    @Test
    public void embarkingThenDroppingOffCompletesTheReservation() {
        EmbarqumentActivity pickUp = open(EmbarqumentActivity.class, "R-5001-E");
        pickUp.findViewById(R.id.btn_client_in).performClick();
        TestSupport.idleUntil(() -> pickUp.isFinishing());
        assertEquals(2, lastTask().get("a").getAsInt());
        // Embarking starts the drop-off screen; the test builds it from that intent so it keeps
        // the extras the pick-up screen set.
        Intent next = shadowOf(pickUp).getNextStartedActivity();
        assertEquals(DebarqumentActivity.class.getName(), next.getComponent().getClassName());

        DebarqumentActivity dropOff = Robolectric.buildActivity(DebarqumentActivity.class, next).setup().get();
        dropOff.findViewById(R.id.btn_client_out).performClick();
        TestSupport.idleUntil(() -> dropOff.isFinishing());
        assertEquals(3, lastTask().get("a").getAsInt());
        assertEquals("R-5001-D", lastTask().get("b").getAsString());
        assertEquals(RoadmapActivity.class.getName(), shadowOf(dropOff).getNextStartedActivity().getComponent().getClassName());
        // After the drop-off, the local copy of the reservation has status 1.
        assertEquals(1, ReservationDao.getReservation("R-5001", activity).status);
    }

    @Test
    public void aServiceAndABreakAreStartedThenEnded() {
        // Two extra trips with the same origin and destination are added to the server, then given
        // the kinds service and break before the roadmap is reloaded.
        addTrip("R-5010", "1500", "Marc Roy", "Depot, Montreal", "Depot, Montreal");
        addTrip("R-5011", "1600", "Marc Roy", "Depot, Montreal", "Depot, Montreal");
        trips().get(trips().size() - 2).getAsJsonObject().addProperty("kind", "service");
        trips().get(trips().size() - 1).getAsJsonObject().addProperty("kind", "break");
        activity.findViewById(R.id.fab).performClick();
        // The wait is on the later of the two added trips.
        TestSupport.idleUntil(() -> ReservationDao.getReservation("R-5011", activity) != null);

        ServiceActivity service = open(ServiceActivity.class, "R-5010-S");
        service.findViewById(R.id.btn_service_start).performClick();
        // The end button becoming visible is the sign that the start was handled; the start sends
        // a=4 with d="S".
        TestSupport.idleUntil(() -> service.findViewById(R.id.btn_service_end).getVisibility() == View.VISIBLE);
        assertEquals(4, lastTask().get("a").getAsInt());
        assertEquals("S", lastTask().get("d").getAsString());
        service.findViewById(R.id.btn_service_end).performClick();
        TestSupport.idleUntil(() -> service.isFinishing());
        assertEquals(5, lastTask().get("a").getAsInt());

        BreakActivity pause = open(BreakActivity.class, "R-5011-S");
        pause.findViewById(R.id.btn_start).performClick();
        TestSupport.idleUntil(() -> pause.findViewById(R.id.btn_end).getVisibility() == View.VISIBLE);
        // A break sends the same numbers as a service, 4 on start and 5 on end, with its own leg
        // in b.
        assertEquals(4, lastTask().get("a").getAsInt());
        pause.findViewById(R.id.btn_end).performClick();
        TestSupport.idleUntil(() -> pause.isFinishing());
        assertEquals(5, lastTask().get("a").getAsInt());
        assertEquals("R-5011-S", lastTask().get("b").getAsString());
    }

    @Test
    public void thePassengerIsCalledAndThePlaceShownOnTheMap() {
        // The trip time is the current clock time as HHmm, for example 14:07 gives "1407".
        addTrip("R-5012", new java.text.SimpleDateFormat("HHmm").format(new java.util.Date()), "Nadia Roy", "Gare Centrale, Montreal", "Depot, Montreal");
        trips().get(trips().size() - 1).getAsJsonObject().addProperty("phone", "5145550199");
        // Pick-up coordinates are given as a latitude and longitude pair.
        trips().get(trips().size() - 1).getAsJsonObject().add("fromAt", com.google.gson.JsonParser.parseString("[45.4999, -73.5664]"));
        activity.findViewById(R.id.fab).performClick();
        TestSupport.idleUntil(() -> ReservationDao.getReservation("R-5012", activity) != null);
        EmbarqumentActivity pickUp = open(EmbarqumentActivity.class, "R-5012-E");
        android.content.pm.ResolveInfo dialer = new android.content.pm.ResolveInfo();
        dialer.activityInfo = new android.content.pm.ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "com.android.dialer.Dial";
        // Registers a dialer activity for the dial intent so that it resolves in the test's
        // package manager.
        shadowOf(pickUp.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:5145550199")), dialer);

        pickUp.findViewById(R.id.btn_phone).performClick();
        // Idling shows the confirmation dialog; its positive button then starts the dial intent.
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(pickUp).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5145550199", dial.getDataString());

        pickUp.findViewById(R.id.fab_navigation).performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // The map item is chosen by calling the popup's menu action directly.
        menu.getMenu().performIdentifierAction(R.id.mnu_map, 0);
        Intent map = shadowOf(pickUp).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
    }

    com.google.gson.JsonArray trips() {
        // Returns the array held in the server state, so the property changes made through it
        // alter what the server returns on the next load.
        return server.state().getAsJsonArray("reservations");
    }
}
