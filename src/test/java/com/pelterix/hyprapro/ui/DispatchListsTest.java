/*
 * Checks dispatch lists that open from driver2's home screen: the status bar's break button, the
 * zones overview and one zone's vehicles, the subscriptions list with its add mode and linked
 * page, and the position-share list with its add dialog, switch and delete. Each test opens its
 * screen through DispatchTestBase's helpers. It then waits with TestSupport.idleUntil for the
 * server-loaded rows to be laid out. Finally it acts on the views and asserts both on what they
 * show and on the requests or records the server kept.
 */
package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterix.hyprapro.PageSupport;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;
import com.pelterix.views.UserStatusView;

import app.core.SettingsHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Dispatch lists: zone vehicles, subscriptions, share my position; the status bar's break. */
@RunWith(RobolectricTestRunner.class)
public class DispatchListsTest extends DispatchTestBase {

    /**
     * The break is confirmed in three places: the local settings flag, the request sent, and the
     * driver record on the server.
     */
    @Test
    public void theStatusBarsBreakIsSentAndKept() {
        BaseHyprActivity roadmap = openHome();
        UserStatusView status = roadmap.findViewById(R.id.userStatus);
        TestSupport.findText(status, "Break").performClick();
        // Waits until the settings hold onBreak, since the status change is confirmed only after
        // the server replies.
        TestSupport.idleUntil(() -> SettingsHolder.getInstance(roadmap).getSettings().onBreak);
        // The ChangeUserStatus request's "c" field carries the status as the string "2", and the
        // server stores it on driver2 as mode 2.
        assertEquals("2", server.last("ChangeUserStatus").get("c"));
        assertEquals(2, server.find("drivers", "user", "driver2").getAsJsonObject("status").get("mode").getAsInt());
    }

    @Test
    public void theZonesOverviewOpensTheZonesAndAZoneItsVehicles() throws Exception {
        BaseHyprActivity roadmap = openHome();
        roadmap.findViewById(R.id.lbl_zones_overview).performClick();
        ZoneVehiclesInfoActivity zones = started(roadmap);
        RecyclerView list = zones.findViewById(R.id.recycler_view);
        // Waiting for the Airport row first makes sure the list is filled before Downtown is
        // looked up; before that, findText would return null.
        TestSupport.idleUntil(() -> TestSupport.findText(TestSupport.laidOut(list), "Airport") != null);
        // findContainingItemView maps the matched label back to its whole row, so that row's own
        // counters can be read.
        View downtown = list.findContainingItemView(TestSupport.findText(list, "Downtown"));
        // two vehicles, one available, one busy
        assertEquals("02", ((TextView) downtown.findViewById(R.id.lbl_total)).getText().toString());
        // Counts are shown zero-padded to two digits, so one busy vehicle reads "01".
        assertEquals("01", ((TextView) downtown.findViewById(R.id.lbl_busy)).getText().toString());

        downtown.performClick();
        ZoneVehiclesInfoDetailsActivity vehicles = started(zones);
        // The details screen receives the zone name and its id joined as "Downtown - 3", so
        // Downtown is zone 3.
        assertEquals("Downtown - 3", vehicles.getIntent().getStringExtra("description"));
        RecyclerView details = vehicles.findViewById(R.id.recycler_view);
        TestSupport.idleUntil(() -> TestSupport.findText(TestSupport.laidOut(details), "Taxi 22") != null);
        assertEquals("Busy", ((TextView) details.findContainingItemView(TestSupport.findText(details, "Taxi 22"))
                .findViewById(R.id.lbl)).getText().toString());
        // Van 31 must not be among the rows shown for Downtown.
        assertNull(TestSupport.findText(details, "Van 31"));
    }

    @Test
    public void subscriptionsListMineThenTheAvailableOnesThatOpenTheirPage() throws Exception {
        MySubscriptionsListActivity screen = fromDrawer(R.id.nav_my_subscriptions);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        TestSupport.idleUntil(() -> TestSupport.findText(TestSupport.laidOut(list), "Airport shuttle") != null);

        // The add button switches the same RecyclerView to the available subscriptions, so rows
        // are looked up again in that list.
        screen.findViewById(R.id.btn_add).performClick();
        TestSupport.idleUntil(() -> TestSupport.findText(TestSupport.laidOut(list), "Parcel delivery") != null);
        // The driver's own Airport shuttle entry must be gone from the available list, and a back
        // button must now be visible.
        assertNull(TestSupport.findText(list, "Airport shuttle"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_back).getVisibility());

        // Tapping an available subscription's row starts a page screen whose URL comes in the
        // "url" extra.
        list.findContainingItemView(TestSupport.findText(list, "Medical transport")).performClick();
        String url = shadowOf(screen).getNextStartedActivity().getStringExtra("url");
        // The URL is built from the web base URL, subscription id SUB-2, driver2's server-side
        // session and lang=en.
        assertEquals(server.baseUrl("web") + "/Subscription.aspx/SUB-2?suid="
                + server.find("drivers", "user", "driver2").get("session").getAsString() + "&lang=en", url);
        // The URL is fetched directly so the page the server serves for it can be checked.
        assertTrue(PageSupport.fetch(url).contains("Appointments of the clinics"));
    }

    @Test
    public void aPositionShareIsAddedSwitchedOffAndDeleted() throws Exception {
        ShareMyPositionWithActivity screen = fromDrawer(R.id.nav_share_position);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Waits for the existing share with 1001 - Alex Martin, so the list has loaded before the
        // add dialog is used.
        TestSupport.idleUntil(() -> TestSupport.findText(TestSupport.laidOut(list), "1001 - Alex Martin") != null);

        // a driver who does not drive that vehicle is refused inside the dialog
        screen.findViewById(R.id.fab).performClick();
        // Idles the main looper so the dialog that the fab's click posts is actually shown before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.txt_vignette)).setText("Taxi 12");
        ((EditText) add.findViewById(R.id.txt_pocket)).setText("1002");
        ((AlertDialog) add).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView error = add.findViewById(R.id.lbl_error);
        // The refusal appears in the dialog's own error label, which becomes visible when the
        // server answers; the dialog stays open.
        TestSupport.idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("No driver 1002 drives Taxi 12.", error.getText().toString());

        ((EditText) add.findViewById(R.id.txt_vignette)).setText("Van 14");
        ((AlertDialog) add).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The same pocket 1002 with vehicle Van 14 is accepted. The new row appears and the dialog
        // has closed.
        TestSupport.idleUntil(() -> TestSupport.findText(TestSupport.laidOut(list), "1002 - Sam Roy") != null);
        assertFalse(add.isShowing());

        View row = list.findContainingItemView(TestSupport.findText(list, "1002 - Sam Roy"));
        ((SwitchCompat) row.findViewById(R.id.tgl)).setChecked(false);
        // Turning the row's switch off must reach the server: the share record with D-1002 ends up
        // with enabled 0.
        TestSupport.idleUntil(() -> server.find("positionShares", "with", "D-1002").get("enabled").getAsInt() == 0);

        // Delete asks for confirmation first; only the positive button of that dialog removes the
        // share.
        row.findViewById(R.id.img_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> TestSupport.findText(TestSupport.laidOut(list), "1002 - Sam Roy") == null);
        // After the row disappears, the server must no longer hold any share record with D-1002.
        assertNull(server.find("positionShares", "with", "D-1002"));
    }
}
