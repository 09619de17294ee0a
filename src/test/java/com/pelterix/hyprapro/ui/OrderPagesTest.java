package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import app.core.LoginPrefs;
import app.database.ReservationDao;

import com.google.gson.JsonObject;
import com.pelterix.hyprapro.PageSupport;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import bluetooth.PrintedJobs;
import standin.StandInServer;

/**
 * The order pages, for the client of a cancelled trip (the order typed in the page's form, then opened with its
 * contract or its roadmap) and for a new order from driver2's drawer, each sent by the screen's Submit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintedJobs.class)
public class OrderPagesTest extends RoadmapTestBase {

    /** The controller of the order page that orderPage opened last. */
    private ActivityController<PickupActivity> pickupController;

    @Test
    public void theOrderPageSendsTheContractThenOpensTheOrder() throws Exception {
        // orderPage also sets pickupController; each test builds its own order page.
        PickupActivity pickup = orderPage();
        WebView view = pickup.findViewById(R.id.webview);
        // The URL carries the login's host as suid, service_id 2 for the service picked in
        // orderPage, and the device language.
        assertEquals(String.format("%s/mobilepages/DriverOrder.aspx?suid=%s&service_id=2&lang=%s", server.baseUrl(StandInServer.WEB),
                LoginPrefs.getInstance(activity).getLoginResponse().host, Locale.getDefault().getLanguage()), shadowOf(view).getLastLoadedUrl());
        // The loaded page comes back as a string, so its text can be checked and its buttons
        // pressed.
        String page = PageSupport.loaded(view);
        assertTrue(page, page.contains("<b>Service</b>: Adapted transport"));
        // the driver types the client's order in the page's form and places it with the screen's Submit
        page = submit(pickup, view, "Jean Roy", "1000 Rue Peel, Montreal", "Gare Centrale, Montreal");

        // Pressing Contract options shows a dialog fragment tagged dialog; by then order O-1 is in
        // the local store with the client's name in carrierCode.
        PageSupport.press(page, "Contract options", view);
        TestSupport.idleUntil(() -> pickup.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        assertEquals("Jean Roy", ReservationDao.getReservation("O-1", pickup).carrierCode);
        View options = pickup.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        // its pickup control first
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Bluetooth was enabled just above, so the print reaches the PrintedJobs shadow and
        // nextJob returns its text.
        options.findViewById(R.id.btn_print).performClick();
        String job = PrintedJobs.nextJob();
        assertTrue(job, job.contains("Client: Jean Roy") && job.contains("From: 1000 Rue Peel, Montreal") && job.contains("To: Gare Centrale, Montreal"));
        // The contract request follows the print and names the order in field c.
        TestSupport.idleUntil(() -> server.last("GetOrderContract") != null && TestSupport.answered());
        assertEquals("O-1", server.last("GetOrderContract").get("c"));
        // The e-mail button sends the contract, shows a confirmation text naming the order, and is
        // then disabled.
        options.findViewById(R.id.btn_email).performClick();
        TestSupport.idleUntil(() -> TestSupport.findText(pickup.getWindow().getDecorView(), "Contract of O-1 sent.") != null);
        assertFalse(options.findViewById(R.id.btn_email).isEnabled());
        assertEquals("O-1", server.last("SendOrderContractByEmail").get("c"));
        // The server's record of the order is marked as having its contract sent.
        assertTrue(server.find("reservations", "uid", "O-1").has("contractSent"));

        // Closing the options starts the order's reservation screen and finishes the order page.
        options.findViewById(R.id.btn_close).performClick();
        Intent order = shadowOf(pickup).getNextStartedActivity();
        assertEquals(ReservationActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("O-1", order.getStringExtra("ruid"));
        assertTrue(pickup.isFinishing());
    }

    /** The order page that the driver opens for the client of R-5002, who wants another service. */
    private PickupActivity orderPage() {
        // the driver cancels the trip and picks a service
        activity.findViewById(R.id.fab).performClick();
        // The reservation must be in the local store before its screen is built from the ruid
        // extra.
        TestSupport.idleUntil(() -> ReservationDao.getReservation("R-5002", activity) != null);
        ReservationActivity reservation = Robolectric.buildActivity(ReservationActivity.class,
                new Intent(activity, ReservationActivity.class).putExtra("ruid", "R-5002")).setup().get();
        reservation.findViewById(R.id.btn_cancelation).performClick();
        // The cancel-reasons list is laid out, and each row is built from the adapter so its radio
        // text can be read.
        ListView reasons = TestSupport.laidOut(ShadowDialog.getLatestDialog().<ListView>findViewById(R.id.list));
        // Every row is scanned and only the matching reason is clicked; with no match nothing is
        // selected.
        for (int i = 0; i < reasons.getAdapter().getCount(); i++) {
            View row = reasons.getAdapter().getView(i, null, reasons);
            if (((RadioButton) row.findViewById(R.id.radio)).getText().toString().equals("Client wants another service")) {
                // performItemClick with a null view selects the row by position and id, both i
                // here.
                reasons.performItemClick(null, i, i);
            }
        }
        // The latest dialog is still the reasons dialog, whose cancel-trip button confirms the
        // cancellation.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel_trip).performClick();
        // For this reason, cancelling shows the service list as a dialog fragment tagged dialog.
        TestSupport.idleUntil(() -> reservation.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        pick(reservation, "Adapted transport");

        // Picking the service starts PickupActivity; the intent Robolectric recorded is then used
        // to build it for real.
        Intent opened = shadowOf(reservation).getNextStartedActivity();
        assertEquals(PickupActivity.class.getName(), opened.getComponent().getClassName());
        // The controller is kept so the recreation test can rebuild this very activity.
        pickupController = Robolectric.buildActivity(PickupActivity.class, opened).setup();
        return pickupController.get();
    }

    @Test
    public void theContractOptionsAreShownAgainWhenTheOrderPageIsRecreated() throws Exception {
        PickupActivity pickup = orderPage();
        WebView view = pickup.findViewById(R.id.webview);
        PageSupport.press(submit(pickup, view, "Jean Roy", "1000 Rue Peel, Montreal", "Gare Centrale, Montreal"), "Contract options", view);
        TestSupport.idleUntil(() -> pickup.getSupportFragmentManager().findFragmentByTag("dialog") != null);

        // recreate() destroys and rebuilds the activity; the contract-options fragment is then
        // looked up in the new instance's fragment manager.
        DialogFragment options = (DialogFragment) pickupController.recreate().get().getSupportFragmentManager().findFragmentByTag("dialog");
        // Idling lets the restored fragment show its dialog before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(options.getDialog().isShowing());
        assertEquals(View.VISIBLE, options.getDialog().findViewById(R.id.btn_email).getVisibility());
    }

    @Test
    public void theOrderOpensWithTheRoadmapThatHoldsIt() throws Exception {
        PickupActivity pickup = orderPage();
        WebView view = pickup.findViewById(R.id.webview);
        String page = submit(pickup, view, "Jean Roy", "1000 Rue Peel, Montreal", "Gare Centrale, Montreal");
        PageSupport.press(page, "Open the order", view);
        // Open the order finishes the page once the roadmap holding the order is loaded.
        TestSupport.idleUntil(pickup::isFinishing);
        // Field b of the roadmap request asks for it by uid.
        assertEquals("ByUID", server.last("GetRdmap").get("b"));
        assertNotNull(ReservationDao.getReservation("O-1", pickup));
        Intent order = shadowOf(pickup).getNextStartedActivity();
        assertEquals(ReservationActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("O-1", order.getStringExtra("ruid"));
    }

    @Test
    public void aNewOrderFromTheDrawerOpensThePostOrderPage() throws Exception {
        // The new-order item is taken from driver2's drawer, so driver2 is logged in first.
        logInDriver2();
        DispatchTestBase.tap(activity, R.id.nav_new_order);
        TestSupport.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        // Picking Taxi starts PostOrderActivity rather than PickupActivity, and its URL carries
        // service_id 1.
        pick(activity, "Taxi");

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostOrderActivity.class.getName(), opened.getComponent().getClassName());
        PostOrderActivity post = Robolectric.buildActivity(PostOrderActivity.class, opened).setup().get();
        WebView view = post.findViewById(R.id.webview);
        assertEquals(String.format("%s/mobilepages/DriverPostOrder.aspx?suid=%s&service_id=1&lang=%s", server.baseUrl(StandInServer.WEB),
                LoginPrefs.getInstance(activity).getLoginResponse().host, Locale.getDefault().getLanguage()), shadowOf(view).getLastLoadedUrl());
        String page = PageSupport.loaded(view);
        assertTrue(page, page.contains("<b>Service</b>: Taxi"));
        // Ready is pressed before the form is filled; idling runs what it posts.
        PageSupport.press(page, "Ready", view);
        shadowOf(Looper.getMainLooper()).idle();

        // the driver types the order, for later today, and places it with the screen's Submit
        page = submit(post, view, "Lea Cote", "1 Place Ville-Marie, Montreal", "Trudeau Airport, Dorval", "23:30");
        // The page confirms with the order id and the time typed, which shows that the order was
        // placed.
        TestSupport.idleUntil(() -> TestSupport.findText(post.getWindow().getDecorView(), "Order O-1 is placed for 23:30.") != null);
        JsonObject order = server.find("reservations", "uid", "O-1");
        // The fields are joined with spaces so one assertion checks them all; the time is stored
        // without its colon, so 23:30 becomes 2330.
        assertEquals("D-1003 Lea Cote 1 Place Ville-Marie, Montreal Trudeau Airport, Dorval 2330 Taxi", String.join(" ", order.get("driver").getAsString(),
                order.get("passenger").getAsString(), order.get("from").getAsString(), order.get("to").getAsString(), order.get("time").getAsString(),
                order.get("service").getAsString()));
        // Close finishes the post-order screen once the looper is idled.
        PageSupport.press(page, "Close", view);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(post.isFinishing());
    }

    /** Taps the screen's Submit on its page, which the page's submit() sends with the values typed in its form. */
    private static String submit(WebViewActivity screen, WebView view, String... values) throws Exception {
        // The URL of the page holding the form is taken before Submit is tapped, and is passed to
        // PageSupport.submit with the values.
        String url = shadowOf(view).getLastLoadedUrl();
        screen.findViewById(R.id.btn_submit).performClick();
        return PageSupport.submit(view, url, values);
    }

    /** Picks a service of the list that the screen shows (its row takes the tap). */
    private static void pick(BaseHyprActivity screen, String service) {
        // The service list is the dialog fragment tagged dialog, laid out so findText can reach
        // its rows.
        View list = TestSupport.laidOut(screen.getSupportFragmentManager().findFragmentByTag("dialog").getView());
        ((View) TestSupport.findText(list, service).getParent()).performClick();
    }
}
