package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import bluetooth.PrintedJobs;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.pelterix.hyprapro.PageSupport;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Vehicle checks from the drawer: a new check sent once valid, a saved one printed, the search page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintedJobs.class)
public class VadTest extends RoadmapTestBase {

    VadListActivity openList() {
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_vad));
        // The list is built from the intent that the drawer selection started.
        return Robolectric.buildActivity(VadListActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /** A new check from the list's button. */
    VadActivity newCheck() {
        VadListActivity list = openList();
        list.findViewById(R.id.btn_new).performClick();
        return Robolectric.buildActivity(VadActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    static TextView odometer(VadActivity form) {
        // The row is located by its label text, and its input view has the id txt.
        View row = (View) TestSupport.findText(TestSupport.laidOut(form.findViewById(R.id.recycler_view)), "Odometer (km)").getParent();
        return row.findViewById(R.id.txt);
    }

    static void confirm() {
        // Idling first lets a pending dialog be shown before the latest one is taken.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aNewCheckIsSentOnceItsOdometerIsValid() {
        VadActivity form = newCheck();

        // Submitting an empty form shows the invalid-field banner and sends nothing to the server.
        form.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the banner is added on the main thread
        assertNotNull(TestSupport.findText(form.getWindow().getDecorView(), form.getString(R.string.msg_form_field_invalid)));
        assertNull(server.last("Vad"));

        odometer(form).setText("184210");
        form.findViewById(R.id.btn_submit).performClick();
        confirm();

        TestSupport.idleUntil(form::isFinishing);
        // The server state already holds two checks, so the new one is the third, at index 2.
        JsonObject sent = server.state().getAsJsonArray("vads").get(2).getAsJsonObject();
        assertEquals("D-1001", sent.get("b").getAsString());
        assertEquals("AUT-4412", sent.get("f").getAsString());
        // the defaults of the active fields; the ramp is not asked of a car that is not adapted
        assertEquals("[{\"a\":1,\"b\":\"on\"},{\"a\":2,\"b\":\"184210\"},{\"a\":3,\"b\":\"Good\"},{\"a\":5}]",
                sent.get("e").toString());
        // A check the server accepted leaves nothing unsynced locally.
        assertEquals(0, app.database.VadDao.getUnsyncedVads(form).size());
    }

    @Test
    public void aCheckTheServerRefusesShowsItsMessageAndStaysToSend() {
        // the server has since asked for the odometer in whole thousands
        server.find("vadFieldDefinitions", "id", "2").addProperty("regularExpression", "^\\d+000$");
        VadActivity form = newCheck();
        odometer(form).setText("184210");

        form.findViewById(R.id.btn_submit).performClick();
        confirm();

        // The server's message is shown, the form stays open, the server still holds two checks,
        // and the check stays unsynced locally.
        TestSupport.idleUntil(() -> TestSupport.findText(form.getWindow().getDecorView(), "Enter the odometer in km") != null);
        assertFalse(form.isFinishing());
        assertEquals(2, server.state().getAsJsonArray("vads").size());
        assertEquals(1, app.database.VadDao.getUnsyncedVads(form).size());
    }

    @Test
    public void aSavedCheckOpensReadOnlyAndPrints() throws Exception {
        // The Bluetooth adapter is enabled so that the print path runs.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        RecyclerView rows = TestSupport.laidOut(openList().findViewById(R.id.recycler_view));
        assertEquals(2, rows.getAdapter().getItemCount());
        rows.getChildAt(1).performClick(); // the older one, without defects
        VadActivity check = Robolectric.buildActivity(VadActivity.class,
                shadowOf((android.app.Activity) rows.getContext()).getNextStartedActivity()).setup().get();
        // A saved check opens with its submit button hidden.
        assertEquals(View.GONE, check.findViewById(R.id.btn_submit).getVisibility());

        check.findViewById(R.id.btn_print).performClick();
        confirm();

        String job = PrintedJobs.nextJob();
        assertTrue(job.contains("VEHICLE CHECK"));
        // The job carries the driver, plate and pocket lines in this order.
        assertTrue(job.contains("Alex Martin\nPlate: T12 345\nPocket: 1001\nVerification\n"));
        assertTrue(job.contains("182400"));
        assertFalse(job.contains("Defects"));
    }

    @Test
    public void theSearchListsTheChecksSinceADateAndPrintsOne() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        VadListActivity list = openList();
        list.findViewById(R.id.btn_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        ((TextView) dialog.findViewById(R.id.start_date_text)).setText("2026-12-05");
        dialog.findViewById(R.id.submit_button).performClick();

        UrlWebViewActivity search = Robolectric.buildActivity(UrlWebViewActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        WebView view = (WebView) TestSupport.findView(search.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("/Vad/SearchResult.aspx?suid="));
        String page = PageSupport.loaded(view);
        // A check stamped before the chosen start date must not appear on the results page.
        assertFalse(page.contains("20261201073000"));
        // Presses that check's print button on the loaded page, then confirms the dialog.
        PageSupport.press(page, "Print 20261208161500", view);
        confirm();

        String job = PrintedJobs.nextJob();
        // The print fetches the check from the server with its stamp in c.
        assertEquals("20261208161500", server.last("GetVad").get("c"));
        assertTrue(job.contains("Defects"));
        assertTrue(job.contains("Left headlight out"));
    }
}
