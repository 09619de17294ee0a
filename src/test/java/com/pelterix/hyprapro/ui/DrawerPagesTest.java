/*
 * Opens the web pages behind the drawer's agreement and payments items, and a payment's status
 * screen. It checks the URL each WebView loads, the page the server returns and what the page
 * buttons do. PrintedJobs is installed as a shadow, and printed output is read back as text with
 * PrintedJobs.nextJob. Bluetooth is switched on before each print.
 */
package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.LoginPrefs;

import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.PageSupport;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import bluetooth.PrintedJobs;
import standin.StandInServer;

/** The pages that the drawer opens, with the driver's query, and their buttons; a payment's status screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintedJobs.class)
public class DrawerPagesTest extends RoadmapTestBase {

    /**
     * Loads the agreement page, prints it, and checks that the printed text matches the page and
     * that the screen then closes.
     */
    @Test
    public void driver2sAgreementLoadsItsPageThatPrintsIt() throws Exception {
        // The agreement item is shown only for driver2, so the test logs in as driver2 first.
        logInDriver2();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        UrlWebViewActivity agreement = open(R.id.nav_agreement);
        WebView view = agreement.findViewById(R.id.webview);
        // The URL carries the login response's host as suid, driver2's vehicle Taxi 16 and the
        // device's language.
        assertEquals(server.baseUrl(StandInServer.WEB) + "/Partners/Hypra/HypraPro/Agreement.aspx?suid=" + LoginPrefs.getInstance(activity)
                .getLoginResponse().host + "&vignette=Taxi 16&lang=" + Locale.getDefault().getLanguage(), shadowOf(view).getLastLoadedUrl());
        // Reads the HTML of the page the WebView loaded, as the server served it.
        String page = PageSupport.loaded(view);
        String text = "Agreement between Taxi Central and Chloe Bernard (pocket 1003) for the vehicle Taxi 16, plate T16 901.";
        assertTrue(page, page.contains(text));

        PageSupport.press(page, "Print", view);
        // The print is read back as one text job.
        String job = PrintedJobs.nextJob();
        // its lines as the printer wraps them
        assertTrue(job, job.contains("AGREEMENT\n") && job.replace("\n", "").contains(text));
        // Idles so the finish that follows the print runs before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void thePaymentsLoadTheDriversPage() throws Exception {
        UrlWebViewActivity payments = open(R.id.nav_payment_trxs);
        WebView view = payments.findViewById(R.id.webview);
        assertEquals(server.baseUrl(StandInServer.WEB) + "/Partners/Hypra/HypraPro/PaymentTransactions.aspx?suid="
                + LoginPrefs.getInstance(activity).getLoginResponse().host + "&lang=" + Locale.getDefault().getLanguage(), shadowOf(view).getLastLoadedUrl());
        String page = PageSupport.loaded(view);
        // R-5001 must come before R-4990 in the page.
        assertTrue(page.indexOf("R-5001") < page.indexOf("R-4990"));
        // a receipt asks which copy to print, and prints the payment that the server gives
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The current latest dialog is kept so the copy-choice dialog can be told apart from it.
        Dialog before = ShadowDialog.getLatestDialog();
        PageSupport.press(page, "Receipt P-9001", view);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(before, ShadowDialog.getLatestDialog());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        String job = PrintedJobs.nextJob();
        // The job must show the amount 38.25, the tip 5.00 and their sum as the total: 38.25 +
        // 5.00 = 43.25 CAD, with the approval code.
        assertTrue(job, job.contains("Amount 38.25 CAD") && job.contains("Tip 5.00 CAD") && job.contains("TOTAL 43.25 CAD")
                && job.contains("Approval: A-7731"));
    }

    @Test
    public void aPaymentsStatusIsLoadedFromItsId() {
        // the roadmap is on screen, as the process's lifecycle would report it
        MyApplication.inForeground = true;
        // Started with a payment id and a reservation id; the status screen loads the payment by
        // its id.
        PaymentStatusActivity.launchPaymentStatus("P-9002", "R-5001", activity);
        PaymentStatusActivity status = Robolectric.buildActivity(PaymentStatusActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        TextView label = status.findViewById(R.id.lbl_payment_status);
        // The status comes from the server asynchronously, so the test waits until the label has
        // text.
        TestSupport.idleUntil(() -> label.getText().length() > 0);
        assertEquals("*** DECLINED ***", label.getText().toString());
        // The total of payment P-9002 is expected as 52.10 CAD.
        assertEquals("52.10 CAD", ((TextView) status.findViewById(R.id.lbl_total)).getText().toString());
    }

    /**
     * Taps the item's row as the driver would, so a hidden item fails, then sets up the web page
     * screen from the intent that the tap recorded.
     */
    private UrlWebViewActivity open(int item) {
        DispatchTestBase.tap(activity, item);
        return Robolectric.buildActivity(UrlWebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }
}
