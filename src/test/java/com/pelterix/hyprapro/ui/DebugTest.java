/*
 * Drives the debug screen under Robolectric, starting from the roadmap's drawer, and checks its
 * open-time permission dialog and then each button in turn. Every check reads the latest dialog,
 * the latest toast or the next started intent, so each click's result must be checked before the
 * next click replaces it. The save-to-server leg ends by reading the server's recorded state.
 * Destroying the controller last runs the screen's teardown after all the clicks.
 */
package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;
import com.pelterix.hyprapro.login.LoginActivity;
import com.pelterix.hyprapro.service.HTService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The drawer's debug screen, its bluetooth-permission dialog and each of its buttons. */
@RunWith(RobolectricTestRunner.class)
public class DebugTest extends RoadmapTestBase {

    /**
     * Checks the buttons one after another in a single screen instance, because the permission
     * dialog appears only once, when the screen opens.
     */
    @Test
    public void eachButtonDoesItsWork() {
        // Calls onNavigationItemSelected directly with the menu item instead of tapping a drawer
        // row, so the debug item is selected whether or not its row is shown.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_debug));
        // getNextStartedActivity removes the intent that the selection recorded. setup runs
        // create, start and resume, so the permission dialog is already showing afterwards. The
        // controller is kept so that destroy can be called at the end.
        ActivityController<DebugActivity> controller = Robolectric.buildActivity(DebugActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        DebugActivity debug = controller.get();

        // on open, the dialog about the bluetooth permission leads to the app's settings
        Dialog permission = ShadowDialog.getLatestDialog();
        // The latest dialog is the permission dialog only because nothing else has opened since
        // setup; its message view must hold the bluetooth_no_permission string.
        assertEquals(debug.getString(R.string.bluetooth_no_permission), ((TextView) permission.findViewById(R.id.lbl_msg)).getText().toString());
        permission.findViewById(R.id.btn_yes).performClick();
        Intent settings = shadowOf(debug).getNextStartedActivity();
        // The yes button must open the system's app-details settings, with a package URI naming
        // this app, so the permission can be granted there.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.pelterix.hyprapro", settings.getDataString());

        debug.findViewById(R.id.btn_home_settings).performClick();
        // The home-settings button opens a dialog; the text is searched in the dialog window's
        // whole decor view because it has no known id.
        assertNotNull(TestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "É Ê Ë È"));
        // Dismissed so the settings dialog does not stay open over the screen while the later
        // buttons are clicked.
        ShadowDialog.getLatestDialog().dismiss();

        debug.findViewById(R.id.btn_restart_service).performClick();
        // The restarted service is read from the application's shadow, which records started
        // services; it must be HTService.
        assertEquals(HTService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        debug.findViewById(R.id.btn_sim_relogin).performClick();
        Intent relogin = shadowOf(debug).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
        // getBooleanExtra falls back to false, so an intent without the relogin extra fails here
        // just as one set to false would.
        assertTrue(relogin.getBooleanExtra("relogin", false));
        debug.findViewById(R.id.btn_clear_cache).performClick();
        // Only the prefix is checked, because the rest of the toast depends on what the cache
        // held.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Deleted : "));
        debug.findViewById(R.id.btn_sev_batch_transaction).performClick();
        // With no batched transaction pending, the exact message is expected.
        assertEquals("No Transaction to send as batch!!!", ShadowToast.getTextOfLatestToast());
        // the crash test
        assertThrows(NullPointerException.class, () -> debug.findViewById(R.id.btn_messages).performClick());

        // save to server: the chosen table goes up
        debug.findViewById(R.id.btn_home_to_server).performClick();
        // The save button's intent is built into SaveToServerActivity and set up, so its table
        // list loads.
        SaveToServerActivity save = Robolectric.buildActivity(SaveToServerActivity.class, shadowOf(debug).getNextStartedActivity()).setup().get();
        // laidOut forces the RecyclerView to lay out, so its rows exist as views that findText can
        // search.
        RecyclerView tables = TestSupport.laidOut((RecyclerView) save.findViewById(R.id.recycler_view));
        TestSupport.findText(tables, "Settings").performClick();
        // The upload completes asynchronously. Waiting for the success toast keeps the server
        // state from being read before the request arrives.
        TestSupport.idleUntil(() -> save.getString(R.string.msg_operartion_success).equals(ShadowToast.getTextOfLatestToast()));
        // Reads the first entry of the server's savedTables, so the Settings upload must be the
        // only save, or the first, in this run.
        JsonObject saved = server.state().getAsJsonArray("savedTables").get(0).getAsJsonObject();
        assertEquals("Settings", saved.get("table").getAsString());
        // The count is only bounded from below (more than five rows), since the exact number of
        // Settings rows can vary.
        assertTrue(saved.get("rows").getAsInt() > 5);

        // the discovery receiver it registered goes with it
        controller.destroy();
    }
}
