/*
 * Runs a trip through the pick-up and drop-off screens, has the client sign on the fare
 * information screen that the drop-off opens, and checks the calls the test server logged. Each
 * activity is built from the intent the previous one started, and results are handed back by hand.
 * A second test stores a signature locally and checks that the data cleanup keeps it.
 */
package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import app.database.DatabaseMaintenance;
import app.database.ReservationDao;
import app.database.SignatureStore;

import com.google.gson.JsonObject;
import com.pelterix.common.types.StatusRecord;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The reservation's fare information, signed by the client once the trip is done, and sent. */
@RunWith(RobolectricTestRunner.class)
public class ReservationInfoPerceptionTest extends RoadmapTestBase {

    @Test
    public void theSignedFareInformationIsSentAfterTheDropOff() {
        addTrip("R-5021", "1000", "Rene Dube", "Gare Centrale, Montreal", "Trudeau Airport, Dorval");
        JsonObject trip = server.find("reservations", "uid", "R-5021");
        // The infoPerception flag and the signature value are set on the server's record before
        // the refresh, so the trip the app downloads carries them.
        trip.add("flags", com.google.gson.JsonParser.parseString("{\"infoPerception\": 1}"));
        trip.addProperty("signature", 1);
        activity.findViewById(R.id.fab).performClick();
        // Waits until the refreshed trip is in the local database before the pick-up screen is
        // built.
        TestSupport.idleUntil(() -> ReservationDao.getReservation("R-5021", activity) != null);
        // The pick-up screen receives the trip UID with an -E suffix as its TripUID extra.
        EmbarqumentActivity pickUp = Robolectric.buildActivity(EmbarqumentActivity.class,
                new Intent(activity, EmbarqumentActivity.class).putExtra("TripUID", "R-5021-E")).setup().get();
        pickUp.findViewById(R.id.btn_client_in).performClick();
        TestSupport.idleUntil(() -> pickUp.isFinishing());
        // The drop-off screen comes from the intent the finishing pick-up screen started, chaining
        // the two as the app does.
        DebarqumentActivity dropOff = Robolectric.buildActivity(DebarqumentActivity.class, shadowOf(pickUp).getNextStartedActivity()).setup().get();
        dropOff.findViewById(R.id.btn_client_out).performClick();
        TestSupport.idleUntil(() -> dropOff.isFinishing());
        Intent opened = shadowOf(dropOff).getNextStartedActivity();
        // The drop-off then opens the fare information screen for the trip.
        assertEquals(InfoPerceptionReservationActivity.class.getName(), opened.getComponent().getClassName());
        InfoPerceptionReservationActivity perception = Robolectric.buildActivity(InfoPerceptionReservationActivity.class, opened).setup().get();

        // the client signs
        perception.findViewById(R.id.signatureCardView).performClick();
        // The signature card starts the signing screen for a result, and the same intent is used
        // later to hand the result back.
        Intent signing = shadowOf(perception).getNextStartedActivityForResult().intent;
        SignatureActivity signature = Robolectric.buildActivity(SignatureActivity.class, signing).setup().get();
        View pad = TestSupport.laidOut(signature.findViewById(R.id.signature));
        long now = SystemClock.uptimeMillis();
        // Down, move and up events 50 ms apart draw one stroke from (100,100) through (300,200) to
        // (500,150) on the laid-out pad.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 300, 200, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 500, 150, 0));
        signature.findViewById(R.id.btn_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(signature).getResultCode());
        // The result is passed back by hand because the two activities were built separately. The
        // signature image then shows.
        shadowOf(perception).receiveResult(signing, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, perception.findViewById(R.id.img_signature).getVisibility());

        // The fab asks for confirmation in a dialog; the test ticks its checkbox and then saves.
        perception.findViewById(R.id.fab).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((CompoundButton) confirm.findViewById(R.id.chk)).setChecked(true);
        confirm.findViewById(R.id.btn_save).performClick();

        TestSupport.idleUntil(() -> perception.isFinishing());
        // The info call logs the trip UID in field b, and the server's reservation gains
        // infoPerception.
        assertEquals("R-5021", server.last("SetReservationInfoPerception").get("b"));
        assertTrue(server.find("reservations", "uid", "R-5021").has("infoPerception"));
        // The RSigna call logs the trip UID in field c and the format SVG in field d.
        assertEquals("R-5021", server.last("RSigna").get("c"));
        assertEquals("SVG", server.last("RSigna").get("d"));
    }

    @Test
    public void anUnsentSignatureOutlivesTheDailyCleanup() {
        StatusRecord signed = new StatusRecord();
        // An SVG signature record for the trip is stored locally, then the cleanup runs over the
        // local data.
        signed.setup("R-5021", "<svg/>", "SVG");
        SignatureStore.saveSignature(signed, activity);
        DatabaseMaintenance.cleanupOldData(activity);
        assertTrue(SignatureStore.existsSignature("R-5021", activity));
    }
}
