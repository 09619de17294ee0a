/*
 * Exercises RoadmapActivity's toolbar against the test server inherited from RoadmapTestBase. The
 * calls toggle is checked by its icon, the request it sends and the driver status the server
 * stores. The vehicle change runs through the vehicles dialog, the request for a vehicle held by
 * someone else and the five-second wait poll. The test then expects the screen to finish, home to
 * be started and a freshly built roadmap to show the new vignette. The order lookup returns its
 * result through a callback and saves the reservation locally. A reply for a closed session sends
 * the driver back to login with the saved login cleared.
 */
package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppSettings;
import app.core.LoginPrefs;
import app.database.ReservationDao;

import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;
import com.pelterix.hyprapro.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The action bar's calls toggle, vehicle change and order lookup, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActionBarTest extends RoadmapTestBase {

    @Test
    public void theCallsToggleSendsTheNewStatusAndShowsIt() {
        // Before the tap, the item shows the reject icon.
        assertIcon(R.drawable.reject_calls, menuItem(R.id.action_calls));

        shadowOf(activity).clickMenuItem(R.id.action_calls);

        // The icon only changes after the server replies, so the test waits for the request and
        // the new icon together.
        TestSupport.idleUntil(() -> server.last("ChangeCabStatus") != null
                && sameIcon(R.drawable.accept_calls, menuItem(R.id.action_calls)));
        // The request's "b" carries the new status, and the server's copy of the driver records it
        // as acceptCalls 1.
        assertEquals("1", server.last("ChangeCabStatus").get("b"));
        assertEquals(1, server.find("drivers", "user", "driver1").getAsJsonObject("status").get("acceptCalls").getAsInt());
    }

    @Test
    public void changingToAVehicleInUseAsksForItWaitsAndTakesIt() {
        // The vignette item is an action view, so its view is clicked directly to open the
        // vehicles dialog.
        menuItem(R.id.action_vignette).getActionView().performClick();
        AlertDialog vehicles = (AlertDialog) ShadowDialog.getLatestDialog();
        // The list is laid out first so that its rows exist for the text search.
        RecyclerView list = TestSupport.laidOut(vehicles.findViewById(R.id.recycler_view));
        // make > model > year (colour) of the vehicle held, and of each other one
        assertNotNull(TestSupport.findText(vehicles.findViewById(R.id.pnl_current_vehicle), "Toyota > Camry > 2021 (White)"));
        assertNotNull(TestSupport.findText(list, "Ford > Transit > 2019 (Blue)"));
        ((View) TestSupport.findText(list, "Van 14 | T14 678").getParent()).performClick();
        // Van 14 is held by another driver: the server says so and the driver asks for it
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != vehicles && server.last("SetVignette") != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait dialog must already be showing before the clock is moved on.
        TestSupport.idleUntil(() -> server.last("AskVehicle") != null && ShadowDialog.getLatestDialog().isShowing());

        // the wait dialog asks the server every five seconds; the other driver is not on duty
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A second SetVignette is sent only after the poll finds the vehicle free, and the screen
        // then finishes.
        TestSupport.idleUntil(() -> TestSupport.requests(server, "SetVignette").size() == 2 && activity.isFinishing());

        // The exact order of requests pins down the flow: set, refused; ask; one status poll; set
        // again.
        assertEquals(List.of("SetVignette", "AskVehicle", "GetResourceRequestStatus", "SetVignette"), TestSupport.requests(server, "SetVignette", "AskVehicle", "GetResourceRequestStatus"));
        assertEquals("Van 14", server.last("SetVignette").get("f"));
        assertEquals("Van 14", AppSettings.getInstance(activity).getCurrentVignette(activity));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // A new roadmap instance reads the saved vignette, which shows the change outlives the
        // screen that made it.
        RoadmapActivity next = Robolectric.buildActivity(RoadmapActivity.class).setup().get();
        assertEquals("Van 14", ((TextView) menuItem(next, R.id.action_vignette).getActionView().findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void anOrderLookupByNumberFetchesAndSavesTheReservation() {
        // The reservation has to exist on the server for the lookup by its number to find it.
        addTrip("R-5010", "2330", "Eve Pare", "Gare Centrale, Montreal", "Trudeau Airport, Dorval");
        // The callback runs later on another path, so the result is held in a reference the polled
        // lambda can read.
        AtomicReference<String> found = new AtomicReference<>();

        // The lookup goes to the host given in the login response.
        activity.lookupOrderById(LoginPrefs.getInstance(activity).getLoginResponse().host, "5010", found::set);

        TestSupport.idleUntil(() -> found.get() != null);
        assertEquals("5010", found.get());
        assertEquals("5010", server.last("GetRsv").get("b"));
        // Besides calling back with the number, the lookup also stores the reservation in the
        // local database.
        assertNotNull(ReservationDao.getReservation("R-5010", activity));
    }

    @Test
    public void aReplyForAClosedSessionLogsOut() {
        // the driver has logged in on another device since: this session is closed
        server.openSession(server.find("drivers", "user", "driver1"));

        shadowOf(activity).clickMenuItem(R.id.action_calls);

        TestSupport.idleUntil(() -> server.last("ChangeCabStatus") != null && shadowOf(activity).peekNextStartedActivity() != null);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The default of 0 makes the assertion fail if the extra is missing.
        assertEquals(1, login.getIntExtra("invalid_session", 0));
        // Logging out on the closed session also clears the stored login response.
        assertNull(LoginPrefs.getInstance(activity).getLoginResponse());
    }

    private MenuItem menuItem(int id) {
        return menuItem(activity, id);
    }

    /**
     * Static so it can also read the toolbar of another roadmap instance, as the vehicle test
     * does.
     */
    private static MenuItem menuItem(RoadmapActivity screen, int id) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        return toolbar.getMenu().findItem(id);
    }

    private void assertIcon(int drawable, MenuItem item) {
        assertEquals(true, sameIcon(drawable, item));
    }

    private boolean sameIcon(int drawable, MenuItem item) {
        // Two loaded Drawable objects are never the same instance, but ones from the same resource
        // share their ConstantState, so that is what is compared.
        return item.getIcon().getConstantState().equals(ContextCompat.getDrawable(activity, drawable).getConstantState());
    }
}
