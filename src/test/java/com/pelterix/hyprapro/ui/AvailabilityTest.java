/*
 * Exercises the availability screens against the server's state for driver2. The tests add a slot
 * to tomorrow, edit and delete one, extend today's slot while the screen is torn down, and cache a
 * slot that has no note or vehicle. Slot times are a day string followed by HHmm, as in TOMORROW +
 * "1200". Most tests check both sides of a save: the driver's record on the server through
 * slots(), and the local database through AvailabilityDao.
 */
package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelterix.common.types.ContactRecord;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.base.BaseDrawerActivity;
import app.database.AvailabilityDao;
import app.database.DatabaseHelper;
import standin.StandInServer;

/** Tomorrow's availability: a slot added (checked by the server), a slot edited and deleted; today's slot extended. */
@RunWith(RobolectricTestRunner.class)
public class AvailabilityTest extends DispatchTestBase {

    /**
     * Day strings for offsets 0 and 1 from the server's day helper; they prefix every slot time
     * compared below.
     */
    private static final String TODAY = StandInServer.day(0);
    private static final String TOMORROW = StandInServer.day(1);

    @Test
    public void aSlotIsAddedToTomorrowOnceItOverlapsNoOther() {
        // Page 1 of the pager is tomorrow. The test waits until its existing "Evening standby"
        // slot is laid out before pressing that page's add button.
        AvailabilityActivity days = fromDrawer(R.id.nav_availability);
        ((ViewPager) days.findViewById(R.id.container)).setCurrentItem(1);
        TestSupport.idleUntil(() -> TestSupport.findText(TestSupport.laidOut(days.getWindow().getDecorView()), "Evening standby") != null);
        days.pagerAdapter.getItem(1).getView().findViewById(R.id.btn_availability_add).performClick();
        AvailabilityAddActivity add = started(days);
        // The add screen receives the page's date as the "Date" extra.
        assertEquals(TOMORROW, add.getIntent().getStringExtra("Date"));

        // 11:00 to 13:00 overlaps tomorrow's 06:00–12:00 slot, so the save is refused and the
        // server's message appears in lbl_error; the wait is for that text.
        select(add, R.id.ddl_availability_from_hh, "11");
        select(add, R.id.ddl_availability_to_hh, "13");
        add.findViewById(R.id.btn_save).performClick();
        TextView error = add.findViewById(R.id.lbl_error);
        TestSupport.idleUntil(() -> error.getText().length() > 0);
        assertEquals("Could not insert the activity: It overlaps your availability from 06:00 to 12:00.", error.getText().toString());

        // Moving the start to 12 gives 12:00–13:00, which only touches the existing slot's end and
        // is accepted.
        select(add, R.id.ddl_availability_from_hh, "12");
        ((TextView) add.findViewById(R.id.txt_availability_note)).setText("Lunch rush");
        // The latest dialog before saving is kept so the wait can tell the confirmation dialog
        // apart from any earlier one.
        Dialog before = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.btn_save).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != before && TestSupport.answered());
        // The new slot is expected at index 3 of the driver's availabilities, after the slots
        // already there; its server uid must also exist in the local database.
        JsonObject slot = slots().get(3).getAsJsonObject();
        assertEquals(TOMORROW + "1200", slot.get("from").getAsString());
        assertEquals(TOMORROW + "1300", slot.get("to").getAsString());
        assertEquals("AT-1", slot.get("type").getAsString());
        assertNotNull(AvailabilityDao.loadAvailability(slot.get("uid").getAsString(), add));

        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = shadowOf(add).getNextStartedActivity();
        assertEquals(AvailabilityActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("pager_index", 0));
    }

    @Test
    public void aSlotIsEditedThenDeleted() {
        openHome();
        Activity edit = open(new Intent(RuntimeEnvironment.getApplication(), AvailabilityEditActivity.class)
                .putExtra("AvailabilityUID", "AV-3").putExtra("Date", TOMORROW));
        assertEquals("Evening standby", ((TextView) edit.findViewById(R.id.txt_availability_note)).getText().toString());

        select(edit, R.id.ddl_availability_to_hh, "21");
        Dialog before = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.btn_save).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != before && TestSupport.answered());
        assertEquals(TOMORROW + "2100", slots().get(2).getAsJsonObject().get("to").getAsString());
        assertEquals(TOMORROW + "2100", AvailabilityDao.loadAvailability("AV-3", edit).email);

        // Deleting asks for confirmation first. The wait then needs the server list down to two, a
        // new dialog, and the reply handled before the local row is checked to be gone.
        edit.findViewById(R.id.btn_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> slots().size() == 2 && ShadowDialog.getLatestDialog() != confirm && TestSupport.answered());
        assertNull(AvailabilityDao.loadAvailability("AV-3", edit));
    }

    /**
     * The server holds its UpdateAvailability reply until a latch is released, so the request is
     * still in flight while the screen is paused, stopped and destroyed. The saved time and the
     * toast must still arrive afterwards.
     */
    @Test
    public void aSlotExtendedJustBeforeTheScreenIsLeftIsStillSaved() throws Exception {
        BaseDrawerActivity home = openHome();
        tap(home, R.id.nav_availability);
        ActivityController<AvailabilityActivity> controller = Robolectric.buildActivity(AvailabilityActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        AvailabilityActivity days = controller.get();
        TestSupport.idleUntil(() -> TestSupport.findText(TestSupport.laidOut(days.getWindow().getDecorView()), "Day shift") != null);
        CountDownLatch answer = new CountDownLatch(1);
        // The original endpoint is kept so that the wrapper can delegate to it. The wrapper waits
        // at most 10 seconds, then replies anyway.
        StandInServer.Endpoint update = server.endpoint("UpdateAvailability");
        server.handle("UpdateAvailability", (request, s) -> {
            try {
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return update.reply(request, s);
        });

        // today's slot extended to 16:00, then the screen left before the server answers
        ((ListView) days.pagerAdapter.getItem(0).getView().findViewById(R.id.listAvailability)).getChildAt(0).performClick();
        // Tapping today's first row opens a time picker. Setting 16:00, confirming it, and then
        // confirming the follow-up dialog sends the update.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(16, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Destruction happens only after the request has reached the server, so it falls inside
        // the held reply.
        TestSupport.idleUntil(() -> server.last("UpdateAvailability") != null);
        controller.pause().stop().destroy();
        // The reply is released only after destroy, which is the order this test is about.
        answer.countDown();
        TestSupport.idleUntil(TestSupport::answered);
        // The destroyed screen is still usable as a Context for this database read.
        assertEquals(TODAY + "1600", AvailabilityDao.loadAvailability("AV-1", days).email);
        assertEquals("availability updated successfully", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A hand-built record is written through replaceAvailabilities for tomorrow and must read
     * back. Its fields are name as uid, line2 as type, phone as start and email as end, matching
     * the fields compared elsewhere in this class. No note or vehicle is set.
     */
    @Test
    public void aSlotWithNoNoteAndNoVehicleIsCached() {
        openHome();
        ContactRecord slot = new ContactRecord();
        slot.name = "AV-9";
        slot.region = "P-1";
        slot.line2 = "AT-1";
        slot.phone = TOMORROW + "0800";
        slot.email = TOMORROW + "0900";
        ArrayList<ContactRecord> slots = new ArrayList<>();
        slots.add(slot);
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        AvailabilityDao.replaceAvailabilities(slots, TOMORROW, helper.getWritableDatabase());
        // The helper is closed before the read, which opens its own access from a Context.
        helper.close();
        assertNotNull(AvailabilityDao.loadAvailability("AV-9", RuntimeEnvironment.getApplication()));
    }

    /**
     * driver2's availabilities array, read from the server state on every call so that waits see
     * each change.
     */
    private JsonArray slots() {
        return server.find("drivers", "user", "driver2").getAsJsonArray("availabilities");
    }

    /**
     * Selects the entry whose text equals value. If none matches, the selection is left as it was;
     * if several match, the last one wins.
     */
    private static void select(Activity screen, int spinner, String value) {
        Spinner choices = screen.findViewById(spinner);
        for (int i = 0; i < choices.getCount(); i++) {
            if (value.equals(choices.getItemAtPosition(i).toString())) {
                choices.setSelection(i);
            }
        }
    }
}
