package com.pelterix.hyprapro.sev.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.common.sev.types.Product;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;
import com.pelterix.views.CurrencyEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Base64;

import app.core.CertificateKeyStore;
import app.db.InvoiceDao;
import standin.StandInServer;

/**
 * A receipt from a template, computed, signed, sent and stored; one left unsent goes up in a
 * batch before the next; a modification of it and a cancelled one (its refund: SevListsTest);
 * the reason asked for cancelling a modification, asked again once its screen is recreated.
 */
@RunWith(RobolectricTestRunner.class)
public class SevInvoiceTest extends SevTestBase {

    @Test
    public void aReceiptFromATemplateIsSignedSentAndStored() throws Exception {
        // Each test enrols the same agency and device before opening the dashboard, so signing can
        // find the device's certificate.
        enrol("ARQ", "M-1003");
        SevOptionsActivity dashboard = openDashboard();
        InvoiceActivity receipt = newReceipt(dashboard, "12.5");
        // the amount takes two decimals
        InvoiceItemDialog fare = (InvoiceItemDialog) receipt.getSupportFragmentManager().findFragmentByTag("dialog");
        // A fare of 12.5 leaves an error on the quantity layout; retyping 12.50 and saving is what
        // lets the total be computed.
        assertNotNull(((TextInputLayout) fare.getDialog().findViewById(R.id.til_quantity)).getError());
        ((TextView) fare.getDialog().findViewById(R.id.txt_quantity)).setText("12.50");
        fare.getDialog().findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 12.50 of fare and 10 minutes of waiting at 0.65, 0.95 of TPS (5 %) and 1.90 of TVQ (9.975 %)
        assertEquals(21.85, receipt.invoice.getHeader().discount, 1e-9);

        submitOnPaper(receipt);

        // The first entry of sevTransactions is this receipt, so it is expected to be number 1.
        JsonObject recorded = server.find("drivers", "user", "sev1").getAsJsonArray("sevTransactions").get(0).getAsJsonObject();
        assertEquals(1, recorded.get("number").getAsLong());
        assertEquals(21.85, recorded.get("total").getAsDouble(), 1e-9);
        InvoiceRecord stored = InvoiceDao.getInvoice(receipt.invoice.getHeader().type, receipt);
        assertEquals(recorded.get("id").getAsString(), stored.transactionId);
        // The stored header keeps the server's transaction id in transactionId and the signature
        // in shippingAddress; the last test relies on the same field to verify the signature.
        assertEquals(recorded.get("signature").getAsString(), stored.shippingAddress);
        assertEquals(InvoiceDisplayActivity.class.getName(), shadowOf(receipt).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFareTypedWithADecimalCommaIsTaken() throws Exception {
        enrol("ARQ", "M-1003");
        InvoiceActivity receipt = newReceipt(openDashboard(), "12,50");
        // A comma as decimal separator must reach the same 21.85 as 12.50 does.
        assertEquals(21.85, receipt.invoice.getHeader().discount, 1e-9);
    }

    @Test
    public void anAmountGivenToALineKeepsItsCents() throws Exception {
        enrol("ARQ", "M-1003");
        InvoiceActivity receipt = openReceipt(openDashboard(), 0);
        DialogFragment fare = (DialogFragment) receipt.getSupportFragmentManager().findFragmentByTag("dialog");
        CurrencyEditText amount = fare.getDialog().findViewById(R.id.txt_amount_unit);

        // 0.29 × 100 in double arithmetic is 28.999999999999996, so a conversion through cents
        // that truncated would give back 0.28; the assertion requires 0.29.
        amount.setAmount(0.29);

        assertEquals(0.29, amount.getAmount(), 1e-9);
    }

    @Test
    public void aTemplateWithADefaultLineOpensWithItsTotalAndIsSentWithIt() throws Exception {
        enrol("ARQ", "M-1003");
        // Template index 1 has a default line, so the total is on screen before any line is
        // edited.
        InvoiceActivity receipt = openReceipt(openDashboard(), 1);
        // Airport flat rate: 41.00, 2.05 of TPS and 4.09 of TVQ
        assertNotNull(TestSupport.findText(receipt.getWindow().getDecorView(), "47.14 $"));
        // its one payment type is taken without asking; on paper
        receipt.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pick(receipt, 0);
        // The send runs off the main thread, so the test waits for the next activity to start
        // before reading the server.
        TestSupport.idleUntil(() -> shadowOf(receipt).peekNextStartedActivity() != null);
        JsonObject recorded = server.find("drivers", "user", "sev1").getAsJsonArray("sevTransactions").get(0).getAsJsonObject();
        // 41.00 + 41.00 × 5 % (2.05) + 41.00 × 9.975 % (4.08975 → 4.09) = 47.14.
        assertEquals(47.14, recorded.get("total").getAsDouble(), 1e-9);
    }

    @Test
    public void aGroupLineGivenAnotherTaxScopeKeepsTheQuantityTypedWithIt() throws Exception {
        enrol("ARQ", "M-1003");
        InvoiceActivity receipt = openReceipt(openDashboard(), 2);
        // The group line is taken before the edit so its level and id can look up the stored row
        // afterwards.
        Product group = receipt.invoice.getLines().get(0);
        // the shared ride's group line (its seat below it) edited: 3 passengers, exempt of taxes
        TestSupport.laidOut(receipt.detailList).findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment line = (DialogFragment) receipt.getSupportFragmentManager().findFragmentByTag("dialog");
        ((TextView) line.getDialog().findViewById(R.id.txt_quantity)).setText("3");
        AutoCompleteTextView scopes = line.getDialog().findViewById(R.id.txt_tax_scopes);
        scopes.showDropDown();
        // The dropdown's list is reached through AutoCompleteTextView's private mPopup field, and
        // laidOut makes its children exist so the item at position 1 can be clicked.
        ListView choices = TestSupport.laidOut(((ListPopupWindow) ReflectionHelpers.getField(scopes, "mPopup")).getListView());
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        line.getDialog().findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Product stored = InvoiceDao.getInvoiceDetail(group.level, group.id, receipt);
        // The second scope choice is stored as code "E".
        assertEquals("E", stored.code);
        // The typed quantity of 3 is stored in the line's price field.
        assertEquals(3, stored.price, 1e-9);
    }

    /** The id that the server gave the transaction received in that place (from 1), "" before. */
    private String sentId(int place) {
        JsonArray recorded = server.find("drivers", "user", "sev1").getAsJsonArray("sevTransactions");
        // Place is 1-based, so place 3 reads index 2; with fewer entries a marker text is returned
        // instead of indexing past the end, which keeps the idleUntil comparisons false until that
        // transaction arrives.
        return recorded.size() < place ? "(not sent yet)" : recorded.get(place - 1).getAsJsonObject().get("id").getAsString();
    }

    @Test
    public void aReceiptIsModifiedAndANewOneCancelled() throws Exception {
        enrol("ARQ", "M-1003");
        SevOptionsActivity dashboard = openDashboard();
        submitOnPaper(newReceipt(dashboard, "12.50"));

        // the modification refunds the receipt and sends its replacement, chained after the refund
        tapTile(dashboard, R.string.sev_option_modify);
        ListRecusFermetureActivity receipts = next(dashboard);
        // The receipt row is found by its total, 21.85 $.
        tapRow(receipts, "21.85 $");
        InvoiceActivity modification = next(receipts);
        shadowOf(Looper.getMainLooper()).idle();
        submitOnPaper(modification);
        // stored once the server's reply is in
        TestSupport.idleUntil(() -> sentId(3).equals(InvoiceDao.getInvoice(modification.invoice.getHeader().type, modification).transactionId));
        JsonArray recorded = server.find("drivers", "user", "sev1").getAsJsonArray("sevTransactions");
        JsonObject refund = recorded.get(1).getAsJsonObject(), replacement = recorded.get(2).getAsJsonObject();
        // Index 1 is the refund, with the receipt's total negated.
        assertEquals(-21.85, refund.get("total").getAsDouble(), 1e-9);
        assertEquals(3, replacement.get("number").getAsLong());
        assertEquals(21.85, replacement.get("total").getAsDouble(), 1e-9);

        // a new receipt cancelled from its "more" menu is signed and sent as a cancellation, kept aside
        InvoiceActivity cancel = newReceipt(dashboard, "12.50");
        // The "more" menu opens a choice dialog; pick(cancel, 0) takes its first entry, the
        // cancellation.
        cancel.findViewById(R.id.btn_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pick(cancel, 0);
        // Place 4 follows the receipt, refund and replacement sent earlier in this test.
        TestSupport.idleUntil(() -> sentId(4).equals(InvoiceDao.getInvoice(cancel.invoice.getHeader().type, cancel).transactionId));
        JsonObject sent = server.find("drivers", "user", "sev1").getAsJsonArray("sevTransactions").get(3).getAsJsonObject();
        assertEquals(4, sent.get("number").getAsLong());
        InvoiceRecord stored = InvoiceDao.getInvoice(cancel.invoice.getHeader().type, cancel);
        assertEquals("ANN", stored.printMode);
        // A cancelled receipt is stored with print mode "ANN" and status "Zombie".
        assertEquals("Zombie", stored.status);
    }

    @Test
    public void theCancelReasonDialogIsShownAgainWhenTheModificationIsRecreated() throws Exception {
        enrol("ARQ", "M-1003");
        SevOptionsActivity dashboard = openDashboard();
        submitOnPaper(newReceipt(dashboard, "12.50"));
        tapTile(dashboard, R.string.sev_option_modify);
        ListRecusFermetureActivity receipts = next(dashboard);
        tapRow(receipts, "21.85 $");
        // The activity is built through a controller from the started intent, so that recreate()
        // can be called on it later.
        ActivityController<InvoiceActivity> controller = Robolectric.buildActivity(InvoiceActivity.class,
                shadowOf(receipts).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // the modification is cancelled from its "more" menu, which asks for a reason
        controller.get().findViewById(R.id.btn_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pick(controller.get(), 0);

        // recreate() destroys and rebuilds the activity; the reason dialog must come back from the
        // fragment manager under its "InputDlg" tag.
        InvoiceActivity modification = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment reason = (DialogFragment) modification.getSupportFragmentManager().findFragmentByTag("InputDlg");
        assertTrue(reason.getDialog().isShowing());
    }

    @Test
    public void aReceiptLeftUnsentGoesInABatchBeforeTheNextOneChainedToIt() throws Exception {
        enrol("ARQ", "M-1003");
        SevOptionsActivity dashboard = openDashboard();
        // The real handler is kept here so it can be put back after the failure is simulated.
        StandInServer.Endpoint send = server.endpoint("SendTrx");
        // Each SendTrx request throws, so the receipt cannot reach the server.
        server.handle("SendTrx", (request, s) -> {
            throw new IllegalStateException("the network is down");
        });
        InvoiceActivity unsent = newReceipt(dashboard, "12.50");
        submitOnPaper(unsent);
        assertEquals(0, server.find("drivers", "user", "sev1").getAsJsonArray("sevTransactions").size());
        // Even unsent, the receipt goes on to its display screen.
        assertEquals(InvoiceDisplayActivity.class.getName(), shadowOf(unsent).getNextStartedActivity().getComponent().getClassName());

        server.handle("SendTrx", send);
        InvoiceActivity next = newReceipt(dashboard, "20.00");
        submitOnPaper(next);
        JsonArray recorded = server.find("drivers", "user", "sev1").getAsJsonArray("sevTransactions");
        // The next submission first sends a batch whose "c" array holds the one receipt left
        // unsent, and then sends itself as number 2.
        assertEquals(1, server.last("SendtrxBatch").body.getAsJsonArray("c").size());
        assertEquals(1, recorded.get(0).getAsJsonObject().get("number").getAsLong());
        assertEquals(21.85, recorded.get(0).getAsJsonObject().get("total").getAsDouble(), 1e-9);
        assertEquals(2, recorded.get(1).getAsJsonObject().get("number").getAsLong());

        // its signature signs the fields of its QR code and the signature before it, with the device's key
        InvoiceRecord header = InvoiceDao.getInvoice(next.invoice.getHeader().type, next);
        // The stored terms field holds the QR code URL, whose query parameters are the signed
        // fields.
        Uri qr = Uri.parse(header.terms);
        StringBuilder signed = new StringBuilder();
        for (String field : qr.getQueryParameterNames()) {
            // The values are joined in the URL's parameter order, leaving out "sig" and "em".
            signed.append(field.equals("sig") || field.equals("em") ? "" : qr.getQueryParameter(field));
        }
        // Appending the previous transaction's signature chains this signature to number 1.
        signed.append(recorded.get(0).getAsJsonObject().get("signature").getAsString());
        // The P1363 format takes the raw r||s signature instead of DER, the form decoded from
        // base64 below.
        Signature verifier = Signature.getInstance("SHA256withECDSAinP1363Format");
        verifier.initVerify(CertificateKeyStore.getCertificate("ARQ", "M-1003").getPublicKey());
        verifier.update(signed.toString().getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.getDecoder().decode(header.shippingAddress)));
    }
}
