package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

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

/** The reservation's more actions, by category and scope, confirmed or with free text. */
@RunWith(RobolectricTestRunner.class)
public class MoreActionsTest extends RoadmapTestBase {

    /**
     * The dialog that setup opened; the tests read its list and use its closing as the sign that
     * an action was sent.
     */
    Dialog actions;

    @Before
    public void openTheActions() {
        // The wait below holds until R-5002 is in the local store, because the reservation screen
        // is then built from its ruid extra alone.
        activity.findViewById(R.id.fab).performClick();
        TestSupport.idleUntil(() -> ReservationDao.getReservation("R-5002", activity) != null);
        ReservationActivity reservation = Robolectric.buildActivity(ReservationActivity.class,
                new Intent(activity, ReservationActivity.class).putExtra("ruid", "R-5002")).setup().get();
        reservation.findViewById(R.id.btn_more_actions).performClick();
        // Kept here because later dialogs (the confirmation, the free-text input) become the
        // latest one tracked.
        actions = ShadowDialog.getLatestDialog();
    }

    RecyclerView list() {
        // Laid out before it is searched, and fetched again on each call because a category tap
        // replaces the list's rows.
        return TestSupport.laidOut(actions.<RecyclerView>findViewById(R.id.recycler_view));
    }

    /** Taps the row of the list that shows that text. */
    void tap(String text) {
        // findText may return a view nested inside a row; climbing parents until reaching the
        // list's direct child gives the row view, which is the one tapped.
        android.view.View row = TestSupport.findText(list(), text);
        while (row.getParent() != list()) {
            row = (android.view.View) row.getParent();
        }
        row.performClick();
    }

    JsonObject task() {
        // Field c of the last ActionV2 request body holds the action's fields that the assertions
        // read.
        return server.last("ActionV2").body.getAsJsonObject("c");
    }

    @Test
    public void theReservationsActionsAreListedByScope() {
        // at the reservation's level (scope R): the top-level action 103 and the category of 101 and 102; not 104 (scope D)
        assertEquals(2, list().getAdapter().getItemCount());
        assertNotNull(TestSupport.findText(list(), "Waiting at the door"));
        // Tapping the category replaces the rows with its actions, so the second count of 2 is 101
        // and 102.
        tap("Incidents");
        assertNotNull(TestSupport.findText(list(), "Other incident"));
        assertEquals(2, list().getAdapter().getItemCount());
    }

    @Test
    public void aConfirmedActionIsSentThenItsSqlTemplateRuns() {
        tap("Incidents");
        tap("Passenger informed of a delay");
        // Action 101 asks for confirmation first, so the confirm dialog is now the latest one.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work that the positive button posted.
        shadowOf(Looper.getMainLooper()).idle();

        // The request fields are read only after the more-actions dialog closes.
        TestSupport.idleUntil(() -> !actions.isShowing());
        assertEquals(101, task().get("a").getAsInt());
        // Field d is the scope R and field b the reservation's uid.
        assertEquals("R", task().get("d").getAsString());
        assertEquals("R-5002", task().get("b").getAsString());
        // The action's SQL template ran on the local store and wrote the action's text into
        // R-5002's carrierCode.
        assertEquals("Passenger informed of a delay", ReservationDao.getReservation("R-5002", activity).carrierCode);
    }

    @Test
    public void anActionWithFreeTextSendsTheText() {
        tap("Incidents");
        tap("Other incident");
        // Action 102 takes free text, so an input dialog opens instead of a confirmation.
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.txt_msg)).setText("Flat tyre");
        input.findViewById(R.id.btn_send).performClick();

        // Both conditions are awaited because the request and the closing may come in either
        // order.
        TestSupport.idleUntil(() -> server.last("ActionV2") != null && !actions.isShowing());
        assertEquals(102, task().get("a").getAsInt());
        assertEquals("Flat tyre", task().get("f").getAsString());
        // The server records the action as its id, a colon and the text, so 102 with the typed
        // text gives the single entry checked.
        assertEquals("102: Flat tyre", server.find("reservations", "uid", "R-5002").getAsJsonArray("actions").get(0).getAsString());
    }
}
