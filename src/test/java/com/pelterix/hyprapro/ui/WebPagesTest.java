/*
 * Robolectric tests that take the drawer activity (the inherited activity, with the test server in
 * server) into its web-page screens, then check the URL each page loads, what the page shows and
 * what its buttons do. scan turns on taking calls, picks hand entry from the drawer's barcode item
 * and builds the BarcodeScannerResultActivity that the activity starts. openPage builds the
 * UrlWebViewActivity that a drawer item starts. Both helpers idle the main looper after building,
 * so the page load has run before a test reads it. Some tests change server state between loading
 * a page and pressing its button to reach the error paths.
 */
package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.core.LoginPrefs;
import app.core.SettingsHolder;
import app.database.ReservationDao;

import com.google.android.material.navigation.NavigationView;
import com.pelterix.hyprapro.PageSupport;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

/**
 * The web pages of the stand-in as the screens show them; a scanned boarding pass opens its
 * page, whose button looks the reservation up and opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends RoadmapTestBase {

    @Test
    public void theBoardingPageOpensItsReservation() throws Exception {
        BarcodeScannerResultActivity result = scan("b-5001");
        WebView view = result.findViewById(R.id.webview);
        // The URL must carry the session's host as suid, the device language as lang and the
        // reservation the code resolves to as ruid.
        assertEquals(String.format("%s/mobilepages/Boarding.aspx?suid=%s&lang=%s&ruid=R-5001", server.baseUrl(standin.StandInServer.WEB),
                LoginPrefs.getInstance(activity).getLoginResponse().host, Locale.getDefault().getLanguage()), shadowOf(view).getLastLoadedUrl());
        String page = PageSupport.loaded(view);
        assertTrue(page.contains("Marie Tremblay"));

        // Pressing the page's button must look the reservation up with GetRsv, store it locally,
        // start ReservationActivity with its id and finish the result screen.
        PageSupport.press(page, "Open the reservation", view);

        // The start comes only after a network reply, so the test waits for a queued intent
        // instead of checking at once.
        TestSupport.idleUntil(() -> shadowOf(result).peekNextStartedActivity() != null);
        Intent reservation = shadowOf(result).getNextStartedActivity();
        assertEquals(ReservationActivity.class.getName(), reservation.getComponent().getClassName());
        assertEquals("R-5001", reservation.getStringExtra("ruid"));
        // The b argument of the last GetRsv request holds the id that was asked for.
        assertEquals("R-5001", server.last("GetRsv").get("b"));
        // The reservation must already be in the local store by then, so the screen that opens can
        // read it.
        assertNotNull(ReservationDao.getReservation("R-5001", result));
        assertTrue(result.isFinishing());
    }

    @Test
    public void aReservationGoneSinceThePageShowsTheErrorOverTheScreenForAWhile() throws Exception {
        BarcodeScannerResultActivity result = scan("b-5001");
        WebView view = result.findViewById(R.id.webview);
        String page = PageSupport.loaded(view);
        // the dispatcher takes the trip away from the driver meanwhile
        server.find("reservations", "uid", "R-5001").addProperty("driver", "D-1002");

        // The page was loaded before the change, so it still offers the button, but the lookup now
        // fails for this driver.
        PageSupport.press(page, "Open the reservation", view);

        String text = result.getString(R.string.msg_err_order_not_found);
        // The error is drawn inside the activity's own view tree, together with the error title,
        // and no screen is started.
        TestSupport.idleUntil(() -> TestSupport.findText(result.getWindow().getDecorView(), text) != null);
        assertNotNull(TestSupport.findText(result.getWindow().getDecorView(), result.getString(R.string.error_title)));
        assertNull(shadowOf(result).peekNextStartedActivity());
        // the banner goes away by itself after its six seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(TestSupport.findText(result.getWindow().getDecorView(), text));
    }

    @Test
    public void theDrawersPagesShowTheDriversProfileAndPayments() throws Exception {
        // the header's picture opens the profile
        ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.imageView).performClick();
        // The profile opens in a dialog, so its WebView is found by type in the latest dialog's
        // decor view rather than by id.
        WebView profile = (WebView) TestSupport.findView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        String page = PageSupport.loaded(profile);
        assertTrue(page, page.contains("<b>Pocket</b>: 1001") && page.contains("<b>Vehicle</b>: Taxi 12"));

        page = PageSupport.loaded(openPage(R.id.nav_payment_trxs).findViewById(R.id.webview));
        // today's payment first, each with its receipt
        assertTrue(page, page.indexOf("P-9002") < page.indexOf("P-9001"));
        assertTrue(page.contains(">Receipt P-9001</button>"));
    }

    @Test
    public void aPageOfAClosedSessionSendsTheDriverToTheLogin() throws Exception {
        UrlWebViewActivity payments = openPage(R.id.nav_payment_trxs);
        // the driver has logged in on another device since
        server.openSession(server.find("drivers", "user", "driver1"));
        String page = PageSupport.loaded(payments.findViewById(R.id.webview));

        // The button must start LoginActivity and clear the stored login response.
        PageSupport.press(page, "Log in again", payments.findViewById(R.id.webview));

        assertEquals(com.pelterix.hyprapro.login.LoginActivity.class.getName(),
                shadowOf(payments).getNextStartedActivity().getComponent().getClassName());
        assertNull(LoginPrefs.getInstance(payments).getLoginResponse());
    }

    @Test
    public void aPageAskingForProgressGetsTheProgressDialog() throws Exception {
        UrlWebViewActivity payments = openPage(R.id.nav_payment_trxs);
        // The bridge is read from the WebView's shadow under the name the page scripts call,
        // androidInterface.
        WebViewActivity.JsBridge bridge = (WebViewActivity.JsBridge) shadowOf((WebView) payments.findViewById(R.id.webview)).getJavascriptInterface("androidInterface");
        // the page's script calls the bridge on the web view's own thread
        Thread script = new Thread(bridge::showProgress, "JavaBridge");
        script.start();
        script.join();
        // The test expects the dialog only after the main looper has run, so it idles after the
        // call returns before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the page screen that the drawer item starts. */
    private UrlWebViewActivity openPage(int item) {
        DispatchTestBase.tap(activity, item);
        // Robolectric does not launch started intents, so the queued intent is built into a live
        // activity and run through setup.
        UrlWebViewActivity page = Robolectric.buildActivity(UrlWebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Idling runs the work posted during setup, such as the page load.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** Goes on duty, types the code in the drawer's barcode item and opens the page it resolves to. */
    private BarcodeScannerResultActivity scan(String code) {
        // The toolbar's calls item turns on taking calls, and the wait for acceptCalls keeps the
        // barcode flow from starting before that setting has landed.
        shadowOf(activity).clickMenuItem(R.id.action_calls);
        TestSupport.idleUntil(() -> SettingsHolder.getInstance(activity).getSettings().acceptCalls);
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_barcode));
        shadowOf(Looper.getMainLooper()).idle();
        // typed by hand (the second choice), rather than through the camera
        AlertDialog choice = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        // Position 1 is the second entry of the choice list.
        choice.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog entry = null;
        // The entry dialog is found as a showing dialog that holds the txt field, so the closed
        // choice dialog and any dialog without the field are passed over.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(R.id.txt) != null) {
                entry = (AlertDialog) shown;
            }
        }
        ((TextView) entry.findViewById(R.id.txt)).setText(code);
        // The positive button submits the typed code, and the code is resolved through the server.
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The result screen is started only after that reply, hence the wait.
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(BarcodeScannerResultActivity.class.getName(), page.getComponent().getClassName());
        BarcodeScannerResultActivity result = Robolectric.buildActivity(BarcodeScannerResultActivity.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }
}
