/*
 * Checks that a receipt number typed in the dashboard's search form opens a result page listing
 * only the matching transaction, and that a transaction missing from the device is fetched with
 * GetTrx when a copy is picked. A paper receipt made on the device gives the server one recorded
 * transaction. The test clones it on the server with a new id and number, as if another device had
 * recorded it. It then searches for "0009", reads the result page from the server's web endpoint,
 * and presses that page's Actions button. Finally it picks the client copy from the menu.
 */
package com.pelterix.hyprapro.sev.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelterix.hyprapro.PageSupport;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import app.config.IdRes;
import standin.StandInServer;

/** The search form, the result page for its query, and a transaction the device lacks fetched with GetTrx. */
@RunWith(RobolectricTestRunner.class)
public class SevSearchTest extends SevTestBase {

    @Test
    public void aSearchListsTheTransactionsAndFetchesOneTheDeviceLacks() throws Exception {
        // Puts the key and certificate in the device key store before any receipt is made.
        enrol("ARQ", "M-1003");
        SevOptionsActivity dashboard = openDashboard();
        InvoiceActivity receipt = newReceipt(dashboard, "12.50");
        submitOnPaper(receipt);
        // Takes the screen that the submission started off the receipt's queue, because the test
        // never opens it.
        shadowOf(receipt).getNextStartedActivity();
        // a receipt that the driver recorded on another device
        JsonArray recorded = server.find("drivers", "user", "sev1").getAsJsonArray("sevTransactions");
        // The Gson deep copy lets the edits below change only the clone, not the first recorded
        // entry.
        JsonObject other = recorded.get(0).deepCopy().getAsJsonObject();
        other.addProperty("id", "5f0c2b7e-8d1a-4e36-9b42-7a6c1d0e9f99");
        other.addProperty("number", 99);
        other.getAsJsonObject("invoice").getAsJsonObject("a").addProperty("l", 99);
        // The changed id, number and "a" fields make the clone show as "00099 RFER", where the
        // first receipt shows "00001 RFER".
        other.getAsJsonObject("invoice").getAsJsonObject("a").addProperty("m", "00099");
        recorded.add(other);

        tapTile(dashboard, R.string.sev_option_search_filter);
        DialogFragment form = (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("dialog");
        ((TextView) form.getDialog().findViewById(IdRes.codeInput)).setText("0009");
        form.getDialog().findViewById(IdRes.submitButton).performClick();
        // Idling lets the submit run and queue the result activity that next() then builds.
        shadowOf(Looper.getMainLooper()).idle();
        SevTransactionSearchResultActivity results = next(dashboard);
        String url = results.getIntent().getStringExtra("url");
        // "0009" occurs in "00099" but not in "00001", which is the split the page assertions
        // below rely on.
        assertTrue(url, url.contains("&mode=OPE&num=0009"));

        // the page served for it lists the receipt asked for only
        String page;
        // The intent's url is relative, so it is joined to the web base; the "\A" delimiter makes
        // Scanner return the whole stream as one token.
        try (InputStream in = new URL(server.baseUrl(StandInServer.WEB) + url).openStream()) {
            page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        assertTrue(page.contains("00099 RFER"));
        assertFalse(page.contains("00001 RFER"));

        // its Actions button hands the transaction to the menu; the device lacks it, so a copy
        // picked in the menu fetches it
        PageSupport.press(page, "Actions", results.findViewById(R.id.webview));
        shadowOf(Looper.getMainLooper()).idle();
        results.findViewById(R.id.btn_more).performClick();
        results.moreMenu.getMenu().performIdentifierAction(R.id.mnu_sev_trx_client_copy, 0);
        // The fetch is asynchronous, so the test polls until the copy's screen has been started.
        TestSupport.idleUntil(() -> shadowOf(results).peekNextStartedActivity() != null);
        // The GetTrx request carries the clone's id in "c", which proves the device asked for the
        // transaction it lacked.
        assertEquals("5f0c2b7e-8d1a-4e36-9b42-7a6c1d0e9f99", server.last("GetTrx").get("c"));
        InvoiceActivity copy = next(results);
        assertEquals("RPR", copy.printMode);
    }
}
