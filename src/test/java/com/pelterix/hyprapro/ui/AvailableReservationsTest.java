/*
 * Runs one long scenario on the available reservations screen. The terms page is shown and
 * accepted, and the list appears. One reservation is taken and later reaches the roadmap through
 * heartbeat-driven sync. A second visit skips the terms and refuses a reservation removed from the
 * server meanwhile. Server state such as reservations and availableReservations is read and
 * changed directly to check or force each step.
 */
package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelterix.hyprapro.PageSupport;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;
import com.pelterix.hyprapro.quoterequest.AvailableReservationsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import app.base.BaseDrawerActivity;
import app.conditions.AvailableReservationFragment;
import app.database.ReservationDao;

/** The available reservations: terms accepted once, the list, taking one. */
@RunWith(RobolectricTestRunner.class)
public class AvailableReservationsTest extends DispatchTestBase {

    @Test
    public void afterTheTermsOnceAReservationIsTakenAndOneAlreadyTakenIsRefused() throws Exception {
        BaseDrawerActivity roadmap = acceptingCalls();
        AvailableReservationsActivity screen = fromDrawer(roadmap, R.id.nav_available_reservations);
        WebView terms = (WebView) TestSupport.findView(screen.findViewById(R.id.fragmentContainerView), WebView.class);
        // The WebView's URL is checked, and the page is fetched separately to check its text.
        String url = shadowOf(terms).getLastLoadedUrl();
        assertEquals(server.baseUrl("web") + "/mobilepages/availablereservationsterms.aspx?lang=en", url);
        assertTrue(PageSupport.fetch(url).contains("A reservation that you take is yours"));

        // Accepting the terms brings up the list; the wait needs both the list view and the
        // Ville-Marie row laid out.
        screen.findViewById(R.id.confirm_button).performClick();
        TestSupport.idleUntil(() -> screen.findViewById(R.id.list) != null
                && TestSupport.findText(TestSupport.laidOut(screen.findViewById(R.id.list)), "1 Place Ville-Marie, Montreal") != null);
        RecyclerView list = screen.findViewById(R.id.list);
        View row = list.findContainingItemView(TestSupport.findText(list, "1 Place Ville-Marie, Montreal"));
        assertEquals("Price: 48.50 $", ((TextView) row.findViewById(R.id.lbl_invoice_amount)).getText().toString());

        // The row opens a detail fragment, found as the second fragment in the manager, whose
        // WebView page names the drop-off.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AvailableReservationFragment take = (AvailableReservationFragment) screen.getSupportFragmentManager().getFragments().get(1);
        WebView page = (WebView) TestSupport.findView(take.getView(), WebView.class);
        assertTrue(PageSupport.fetch(shadowOf(page).getLastLoadedUrl()).contains("Trudeau Airport, Dorval"));
        // Taking shows a dialog that names the reservation, assigns it to D-1003 on the server,
        // and removes the row from the list.
        take.getView().findViewById(R.id.btn_take).performClick();
        TestSupport.idleUntil(() -> TestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Reservation 6001 is yours.") != null);
        assertEquals("D-1003", server.find("reservations", "uid", "R-6001").get("driver").getAsString());
        TestSupport.idleUntil(() -> TestSupport.findText(TestSupport.laidOut(list), "1 Place Ville-Marie, Montreal") == null);
        // the heartbeats up to the next sync (every third: the login's syncInterval) bring it to the roadmap
        AlarmManager alarms = roadmap.getSystemService(AlarmManager.class);
        // Only alarms whose saved intent carries the heartbeat action are fired, one pass per
        // beat. The main looper is idled after each pass so the work they start can run.
        for (int beat = 0; beat < 3; beat++) {
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                if ("com.pelterix.hyprapro.ACTION_ALARM_HEARTBEAT".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                    shadowOf(alarms).fireAlarm(alarm);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The taken reservation appears locally only after that sync.
        TestSupport.idleUntil(() -> ReservationDao.getReservation("R-6001", screen) != null);
        // with its places' coordinates (the drop-off: the airport)
        assertEquals(45.4577, ReservationDao.loadVoyages("R-6001", screen).get(1).location.coordinates.latitude, 1e-9);
        RoadmapActivity back = fromDrawer(screen, R.id.nav_roadmap);
        assertNotNull(TestSupport.findText(TestSupport.laidOut(back.pagerAdapter.getItem(0).getView().<RecyclerView>findViewById(R.id.recycler_view)), "6001"));

        // the terms are asked once
        AvailableReservationsActivity again = fromDrawer(roadmap, R.id.nav_available_reservations);
        // On the second visit no terms WebView is shown, and the server has recorded exactly one
        // acceptance request.
        assertNull(TestSupport.findView(again.findViewById(R.id.fragmentContainerView), WebView.class));
        assertEquals(1, TestSupport.requests(server, "AcceptAvailableReservationsTerms").size());

        // a reservation that another driver took meanwhile is refused
        TestSupport.idleUntil(() -> again.findViewById(R.id.list) != null
                && TestSupport.findText(TestSupport.laidOut(again.findViewById(R.id.list)), "Hopital General, Montreal") != null);
        RecyclerView offered = again.findViewById(R.id.list);
        offered.findContainingItemView(TestSupport.findText(offered, "Hopital General, Montreal")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first offered entry is removed on the server after the detail opens but before it is
        // taken, so taking it fails and R-6002 is never created.
        server.state().getAsJsonArray("availableReservations").remove(0);
        ((AvailableReservationFragment) again.getSupportFragmentManager().getFragments().get(1)).getView().findViewById(R.id.btn_take).performClick();
        TestSupport.idleUntil(() -> TestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "Another driver took this reservation.") != null);
        assertNull(server.find("reservations", "uid", "R-6002"));
    }
}
