package com.pelterix.hyprapro.sev.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import bluetooth.PrintedJobs;

/** The stored receipt shown and printed, in the copies and refunds lists; its refund from the refunds list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintedJobs.class)
public class SevListsTest extends SevTestBase {

    @Test
    public void theReceiptIsShownListedAndRefunded() throws Exception {
        enrol("ARQ", "M-1003");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SevOptionsActivity dashboard = openDashboard();
        InvoiceActivity receipt = newReceipt(dashboard, "12.50");
        submitOnPaper(receipt);
        String number = "21.85 $";

        // the paper receipt is shown and printed on the driver's printer, with its item lines
        InvoiceDisplayActivity shown = next(receipt);
        assertNotNull(TestSupport.findText(shown.getWindow().getDecorView(), number));
        String printed = PrintedJobs.nextJob();
        assertTrue(printed, printed.contains(number) && printed.contains("FARE 12.50 FP"));

        // the copies list it
        tapTile(dashboard, R.string.sev_option_merchant_copy);
        ListAdditionsAndRecusFermetureActivity copies = next(dashboard);
        tapRow(copies, number);
        InvoiceActivity copy = next(copies);
        assertEquals("DUP", copy.printMode);

        // the refunds list opens it for a refund of the whole receipt, sent as the next number
        tapTile(dashboard, R.string.sev_option_refund);
        ListRecusFermetureActivity refunds = next(dashboard);
        tapRow(refunds, number);
        InvoiceActivity refund = next(refunds);
        shadowOf(Looper.getMainLooper()).idle();
        submitOnPaper(refund);
        JsonArray recorded = server.find("drivers", "user", "sev1").getAsJsonArray("sevTransactions");
        JsonObject sent = recorded.get(recorded.size() - 1).getAsJsonObject();
        assertEquals(-21.85, sent.get("total").getAsDouble(), 1e-9);
        assertTrue(sent.get("number").getAsLong() > 1);
        assertEquals(InvoiceDisplayActivity.class.getName(), shadowOf(refund).getNextStartedActivity().getComponent().getClassName());
    }
}
