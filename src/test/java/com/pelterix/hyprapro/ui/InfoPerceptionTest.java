/*
 * Takes one trip from the roadmap into its fare-information screen, then uses that screen online
 * and offline. Before each test, a metered trip flagged for fare information is added on the
 * server, fetched by the roadmap, and its client boarded on the pick-up screen; the activity that
 * boarding starts is built and kept with its intent. Helpers fill the meter dialog and confirm a
 * submission. One test sends a counter above the expected fare with a reason; the other marks the
 * reservation as acting offline and checks that the submission is queued on the device rather than
 * sent.
 */
package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.database.DatabaseHelper;
import app.database.OfflineActionDb;
import app.database.ReservationDao;

import com.google.gson.JsonObject;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;
import com.pelterix.hyprapro.service.HTService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The fare information of a leg, opened once the client is on board, its meter's counter given, and sent. */
@RunWith(RobolectricTestRunner.class)
public class InfoPerceptionTest extends RoadmapTestBase {

    /**
     * The fare screen built from the boarding intent.
     */
    InfoPerceptionVoyageActivity perception;
    /**
     * The boarding intent itself, kept so that a test can build a second screen from it.
     */
    Intent opened;

    @Before
    public void embarkTheClient() {
        addTrip("R-5020", "1000", "Rene Dube", "Gare Centrale, Montreal", "Trudeau Airport, Dorval");
        JsonObject trip = server.find("reservations", "uid", "R-5020");
        // The server's record is changed after addTrip but before the roadmap fetches it, so the
        // device's copy carries these fields.
        trip.addProperty("infoPerceptionType", 1);
        // a metered trip, whose fare is expected at 21.50
        trip.addProperty("fareKind", 2);
        trip.addProperty("fare", 21.5);
        trip.add("flags", com.google.gson.JsonParser.parseString("{\"infoPerception\": 1}"));
        activity.findViewById(R.id.fab).performClick();
        // The roadmap's button fetches trips; boarding looks the reservation up locally, so the
        // test waits until the database holds it.
        TestSupport.idleUntil(() -> ReservationDao.getReservation("R-5020", activity) != null);
        EmbarqumentActivity pickUp = Robolectric.buildActivity(EmbarqumentActivity.class,
                new Intent(activity, EmbarqumentActivity.class).putExtra("TripUID", "R-5020-E")).setup().get();
        pickUp.findViewById(R.id.btn_client_in).performClick();
        // The fare screen is read from the queue only once the pick-up screen has finished, when
        // boarding is complete.
        TestSupport.idleUntil(() -> pickUp.isFinishing());
        opened = shadowOf(pickUp).getNextStartedActivity();
        assertEquals(InfoPerceptionVoyageActivity.class.getName(), opened.getComponent().getClassName());
        perception = Robolectric.buildActivity(InfoPerceptionVoyageActivity.class, opened).setup().get();
    }

    /**
     * Confirms a submission: the button opens a confirmation dialog, whose box is checked before
     * its save is clicked.
     */
    static void submit(InfoPerceptionVoyageActivity perception) {
        perception.findViewById(R.id.fab).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((CompoundButton) confirm.findViewById(R.id.chk)).setChecked(true);
        confirm.findViewById(R.id.btn_save).performClick();
    }

    /** Types the counter in the meter's dialog of the Others tab and confirms it: the dialog shown then. */
    static Dialog meter(InfoPerceptionVoyageActivity perception, String digits) {
        // The first panel of the payment card opens the meter dialog.
        perception.findViewById(R.id.paymentCardView).findViewById(R.id.pnl0).performClick();
        AlertDialog meter = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) meter.findViewById(R.id.txt1)).setText(digits);
        meter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets a follow-up dialog appear. The counter is in hundredths: "2150" is 21.50,
        // equal to the fare, so the latest dialog is the closed meter. "2375" is 23.75, which is
        // 2.25 above 21.50 and so more than the allowed 10 % (2.15), so a reason dialog opens.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theTabsShowAndTheMeteredFareIsSentWithItsDeviationReason() {
        ViewPager tabs = perception.findViewById(R.id.container);
        // Two tabs for this trip.
        assertEquals(2, tabs.getAdapter().getCount());
        // at the expected fare (within the trip's 10 %), no reason is asked
        assertFalse(meter(perception, "2150").isShowing());
        // the counter reads 23.75, more than expected: the driver gives the reason
        AlertDialog deviation = (AlertDialog) meter(perception, "2375");
        RecyclerView reasons = TestSupport.laidOut(deviation.findViewById(R.id.recycler_view));
        // The row holding the reason's text is clicked, selecting it for the send.
        reasons.findContainingItemView(TestSupport.findText(reasons, "Road work")).performClick();
        deviation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(deviation.isShowing());
        submit(perception);

        TestSupport.idleUntil(() -> perception.isFinishing());
        // The request's b is the leg's id.
        assertEquals("R-5020-E", server.last("SetInfoPerception").get("b"));
        // the counter and the reason's id (Road work: 2)
        JsonObject sent = server.find("reservations", "uid", "R-5020").getAsJsonArray("infoPerceptions").get(0).getAsJsonObject().getAsJsonObject("d");
        assertEquals(23.75, sent.get("a").getAsDouble(), 0);
        assertEquals(2, sent.get("k").getAsInt());
    }

    @Test
    public void aReservationThatActsOfflineQueuesItWhileTheServiceIsOffline() {
        // Setting AsyncActions on the stored reservation makes it act offline; the service is then
        // set offline too.
        new DatabaseHelper(activity).getWritableDatabase().execSQL("update [Reservation] set [AsyncActions] = 1 where [UID] = ?", new Object[]{"R-5020"});
        HTService.setOnline(false, activity);
        // A new screen is built from the same intent, so it reads the changed row.
        InfoPerceptionVoyageActivity offline = Robolectric.buildActivity(InfoPerceptionVoyageActivity.class, opened).setup().get();
        meter(offline, "2100");
        submit(offline);

        TestSupport.idleUntil(() -> offline.isFinishing());
        // Nothing reaches the server; the submission waits as one pending offline action.
        assertNull(server.last("SetInfoPerception"));
        assertEquals(1, OfflineActionDb.countPending(activity));
    }
}
