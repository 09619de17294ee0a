/*
 * Opens the reports screen from the dashboard after one receipt has been sent, then walks through
 * its tiles: device information, the user report sent by email, the history's error list and the
 * operations web page. Each dialog is looked up under the "dialog" tag and dismissed before the
 * next tile, and the email dialog under "EmailDlg". A second test recreates the reports activity
 * through an ActivityController and checks that the device dialog comes back with its fields.
 */
package com.pelterix.hyprapro.sev.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.pelterix.hyprapro.PageSupport;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.config.IdRes;

/** The reports: device information, the user report sent by email, the history and one of its lists, the operations. */
@RunWith(RobolectricTestRunner.class)
public class SevReportsTest extends SevTestBase {

    @Test
    public void theReportsShowTheDeviceTheUserReportAndTheHistory() throws Exception {
        enrol("ARQ", "M-1003");
        SevOptionsActivity dashboard = openDashboard();
        // The receipt sent here is the 21.85 $ transaction that the operations page must list.
        submitOnPaper(newReceipt(dashboard, "12.50"));
        tapTile(dashboard, R.string.sev_option_report);
        SevReportOptionsActivity reports = next(dashboard);

        // device information of the driver's one agency, as GetSevData registered it
        tapTile(reports, R.string.sev_rpt_device_info);
        DialogFragment info = (DialogFragment) reports.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("DEV-1003", ((TextView) info.getDialog().findViewById(IdRes.modelText)).getText().toString());
        // Each dialog is closed and the looper idled before the next tile, because the next one is
        // looked up under the same tag.
        info.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // the user report, sent by email
        tapTile(reports, R.string.sev_rpt_user_report);
        DialogFragment report = (DialogFragment) reports.getSupportFragmentManager().findFragmentByTag("dialog");
        report.getDialog().findViewById(IdRes.sendButtonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment email = (DialogFragment) reports.getSupportFragmentManager().findFragmentByTag("EmailDlg");
        ((TextView) email.getDialog().findViewById(IdRes.emailInput)).setText("owner@example.com");
        email.getDialog().findViewById(IdRes.okButton).performClick();
        // Waits until the server has received the report request and every request has been
        // answered.
        TestSupport.idleUntil(() -> server.last("EmailUserRpt") != null && TestSupport.answered());
        JsonObject sent = server.find("drivers", "user", "sev1").getAsJsonArray("sevReports").get(0).getAsJsonObject();
        // The server's stored report keeps the typed address in "c" and the agency in "d".
        assertEquals("owner@example.com", sent.get("c").getAsString());
        assertEquals("ARQ", sent.get("d").getAsString());
        report.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // the history's transaction errors
        tapTile(reports, R.string.sev_rpt_history);
        SevReportHistoryActivity history = next(reports);
        tapTile(history, R.string.sev_rpt_history_errors);
        SevReportHistoryItemActivity errors = next(history);
        // The history lists the same transaction error as the errors screen of the login.
        assertNotNull(TestSupport.findText(TestSupport.laidOut(errors.findViewById(R.id.recycler_view)), "Transaction date out of range"));

        // the operations: the page of the driver's transactions
        tapTile(reports, R.string.sev_rpt_operations);
        SevUrlWebViewActivity operations = next(reports);
        // PageSupport.loaded returns the HTML the web view loaded, which must list the transaction
        // and its total.
        String page = PageSupport.loaded(operations.findViewById(R.id.webview));
        assertTrue(page, page.contains("00001 RFER FAC") && page.contains("21.85 $"));
    }

    @Test
    public void theDeviceInformationIsShownAgainWhenTheReportsAreRecreated() throws Exception {
        enrol("ARQ", "M-1003");
        SevOptionsActivity dashboard = openDashboard();
        tapTile(dashboard, R.string.sev_option_report);
        ActivityController<SevReportOptionsActivity> controller = Robolectric.buildActivity(SevReportOptionsActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup();
        // The tap opens the dialog on the original instance; its state must survive the recreation
        // below.
        tapTile(controller.get(), R.string.sev_rpt_device_info);

        SevReportOptionsActivity reports = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment info = (DialogFragment) reports.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(info.getDialog().isShowing());
        // Both the agency's name and the device model are checked, so the restored dialog has been
        // refilled and not just redrawn.
        assertEquals("Revenu Quebec", ((TextView) info.getDialog().findViewById(IdRes.sevNameText)).getText().toString());
        assertEquals("DEV-1003", ((TextView) info.getDialog().findViewById(IdRes.modelText)).getText().toString());
    }
}
