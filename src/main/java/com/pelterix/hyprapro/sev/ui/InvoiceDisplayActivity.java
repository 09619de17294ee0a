/*
 * Shows one stored invoice, loaded by the id carried in the launching intent, and lets the user
 * step to the next one when it is one of several transactions. launchInvoiceDisplay puts the id,
 * the flags, an optional action result, the ad text and the position counters into extras.
 * onCreate reads them back, runs any passed action result and loads the invoice, then sets the
 * title and subtitle from the header codes and calls bindInvoiceViews to fill the layout. trxIndex
 * and trxCount drive the subtitle, the choice between Next and Close, and the hand-off to
 * InvoiceActivity.launchRefundMultiple, which gets the index raised by one. In transaction mode
 * with certain shipping methods, the invoice is also archived and shown through the print helper.
 */
package com.pelterix.hyprapro.sev.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.DateUtils;
import app.core.PrintHelper;
import app.core.UiUtils;

import com.pelterix.common.sev.types.Invoice;
import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.common.sev.types.Operation;
import com.pelterix.common.sev.types.ShapeOption;
import com.pelterix.common.types.ActionResult;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.ui.BaseHyprActivity;
import com.pelterix.views.InvoiceDetailList;
import com.pelterix.views.InvoiceSummary;

import java.util.Date;

import ui.dialogs.ServiceDialogs;

import app.db.InvoiceDao;
import app.db.MandataireDao;
import app.db.PaymentTypeDao;

import printing.StatusTypes;

public class InvoiceDisplayActivity extends BaseHyprActivity implements View.OnClickListener {

    /**
     * Comes from the "id" extra. A negative value, including the -1 default when the extra is
     * absent, finishes the activity before anything loads.
     */
    int invoiceId;
    /**
     * Comes from the "transaction" extra. It triggers archiveAndShow in onCreate only together
     * with shipping method PAP or PEL.
     */
    boolean isTransaction;
    protected InvoiceDetailList detailList;
    protected InvoiceSummary summaryView;
    protected Invoice invoice;
    protected Button closeButton, nextButton;
    /**
     * Optional text from the "ad" extra, passed to the print helper in archiveAndShow. It is null
     * when the launcher had empty text, because the extra is then not put.
     */
    String adMessage;

    private Operation permissions;
    /**
     * trxCount defaults to 1 and trxIndex, which is zero-based, defaults to 0. With trxCount 3,
     * indexes 0 and 1 show Next and index 2 shows Close.
     */
    private int trxCount;
    private int trxIndex;

    /**
     * Needs invoice loaded and trxIndex and trxCount already read, so onCreate calls it only after
     * those steps.
     */
    private void bindInvoiceViews() {

        final InvoiceRecord invoiceData = invoice.getHeader();

        TextView tvPMode = (TextView)findViewById(R.id.lbl_payment_mode);
        // The payment-mode label is changed only when reference is non-empty; otherwise it keeps
        // the visibility set by the layout. A reference with no matching payment type hides the
        // label.
        if (invoiceData.reference != null && invoiceData.reference.length() > 0) {
            ShapeOption option = PaymentTypeDao.findPaymentType(invoiceData.reference, this);
            if (option != null) {
                tvPMode.setText(option.name);
                tvPMode.setVisibility(View.VISIBLE);
            } else {
                tvPMode.setVisibility(View.GONE);
            }
        }

        // The default text is the current time over a fixed message resource. It is replaced below
        // when the header has a transaction id, so the message appears only for invoices without
        // one.
        String formatted = String.format("%s\n%s", DateUtils.formatIsoMinuteAlt(new Date()),
                getResources().getString(R.string.mension_probleme_comm));
        TextView tvDate = (TextView)findViewById(R.id.lbl_transaction_id);
        TextView tvNumber = (TextView)findViewById(R.id.lbl_transaction_number);
        tvNumber.setText(String.format("#%s", invoiceData.formattedNumber));

        if (invoiceData.transactionId != null && invoiceData.transactionId.length() > 0) {
            // With a transaction id, the text becomes the delivery date over that id.
            formatted = String.format("%s\n%s", DateUtils.formatIsoMinuteAlt(invoiceData.getDeliveryDate()),  invoiceData.transactionId);
        }
        tvDate.setText(formatted);
        detailList = (InvoiceDetailList)findViewById(R.id.invoice_details);
        summaryView = (InvoiceSummary)findViewById(R.id.invoice_summary);
        detailList.setItems(invoiceData.paymentStatus, invoice.getLines());
        if (invoiceData.terms != null && invoiceData.terms.length() > 0) {
            // UiUtils.loadBitmap turns the terms string into a 400 by 400 bitmap for the QR image
            // view. Empty terms leave the image view as the layout sets it.
            Bitmap bmQr = UiUtils.loadBitmap(invoiceData.terms, 400, 400);
            ImageView imgQr = (ImageView)findViewById(R.id.img_qr);
            imgQr.setImageBitmap(bmQr);
        }
        summaryView.setSummary(invoice.getTaxes(), invoiceData);
        closeButton = (Button)findViewById(R.id.btn_close);
        nextButton = (Button)findViewById(R.id.btn_next);
        // Next shows only while transactions remain after this one. For trxCount 1 and index 0,
        // the test 0 < 0 fails, so Close is shown.
        if (trxIndex < trxCount - 1) {
            nextButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        }
        // Only the visible button gets this activity as its click listener, so onClick receives
        // taps from that button alone.
        if (nextButton.getVisibility() == View.VISIBLE) {
            nextButton.setOnClickListener(this);
        } else {
            closeButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // When Next is showing, Back acts like Next and launches the following transaction with
        // the index raised by one. The screen finishes in either case.
        if (nextButton.getVisibility() == View.VISIBLE) {
            InvoiceRecord res = invoice.getHeader();
            InvoiceActivity.launchRefundMultiple(this, res.printMode, res.shippingMethod, res.type, trxCount, ++trxIndex, res.paymentStatus, -1);
        }
        finish();
    }

    /**
     * Hands the loaded invoice to the print helper in ArchiveAndShow mode, and does nothing while
     * invoice is null.
     */
    private void archiveAndShow () {
        if (invoice != null) {
            PrintHelper.printSevTrx(invoice, adMessage, StatusTypes.PrintMode.ArchiveAndShow, this);
        }
    }

    /**
     * res is added only when non-null and ad only when not empty, so onCreate reads null for them
     * otherwise. FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing instance of this
     * screen in the task.
     */
    public static void launchInvoiceDisplay (Context context, int invoiceId,
                                             boolean trx, ActionResult res, int trxCount, int trxIndex, String ad) {
        Intent intent = new Intent(context, InvoiceDisplayActivity.class);
        intent.putExtra("id", invoiceId);
        intent.putExtra("transaction", trx);
        if (res != null) {
            intent.putExtra("action_result", res);
        }
        if (! TextUtils.isEmpty(ad)) {
            intent.putExtra("ad", ad);
        }
        intent.putExtra("trxCount", trxCount);
        intent.putExtra("trxIndex", trxIndex);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_display);

        super.setupToolbarWithIcon(null);

        Intent intent = getIntent();
        invoiceId = intent.getIntExtra("id", -1);
        if (invoiceId < 0) {
            finish();
            return;
        }
        adMessage = intent.getStringExtra("ad");
        trxCount = intent.getIntExtra("trxCount", 1);
        trxIndex = intent.getIntExtra("trxIndex", 0);

        // The passed ActionResult runs before the invoice is loaded. It still runs if the load
        // below fails and the activity finishes.
        ActionResult evt = (ActionResult)intent.getParcelableExtra("action_result");
        if (evt != null) {
            evt.execute(this);
        }

        isTransaction = intent.getBooleanExtra("transaction", false);

        // The steps below all read invoice, so a failed load ends the activity here.
        invoice = InvoiceDao.getInvoiceBundle(invoiceId, this);
        if (invoice == null) {
            finish();
            return;
        }

        // Used only after archiving, to decide whether to show the warning dialog.
        permissions = MandataireDao.getMandataire(this);

        // Codes not listed keep the default title. transactionType must be non-null, because a switch on a
        // null String throws.
        switch(invoice.getHeader().transactionType) {
            case "ESTM":
                setTitle(R.string.title_activity_sev_estimation);
                break;
            case "TIER":
                setTitle(R.string.title_activity_sev_tiers);
                break;
            case "SOUM":
                setTitle(R.string.title_activity_sev_soumission);
                break;
            case "ADDI":
                setTitle(R.string.title_activity_sev_addition);
                break;
            case "RFER":
                setTitle(R.string.title_activity_sev_invoice);
                break;
        }
        // The subtitle comes from printMode, which must also be non-null. FAC sets a subtitle only
        // for several transactions, showing the position one-based, so trxIndex 1 of trxCount 3
        // passes 2 and 3. SOB clears the subtitle, and codes not listed leave it unchanged.
        switch (invoice.getHeader().printMode) {
            case "FAC":
                if (trxCount > 1) {
                    setToolbarSubtitle(getResources().getString(R.string.title_activity_sev_sub_title_new_multiple,trxIndex + 1, trxCount));
                }
                break;
            case "DUP":
                setToolbarSubtitle(getResources().getString(R.string.title_activity_sev_sub_title_duplicate));
                break;
            case "ANN":
                setToolbarSubtitle(getResources().getString(R.string.title_activity_sev_sub_title_cancellation));
                break;
            case "RPR":
                setToolbarSubtitle(getResources().getString(R.string.title_activity_sev_sub_title_reprint));
                break;
            case "PSP":
                setToolbarSubtitle(getResources().getString(R.string.title_activity_sev_sub_title_left_without_pay));
                break;
            case "SOB":
                setToolbarSubtitle("");
                break;
        }

        bindInvoiceViews();

        String shippingMode = invoice.getHeader().shippingMethod;
        // Archiving runs only in transaction mode with shipping method PAP or PEL, compared
        // ignoring case. The warning dialog then follows only when the mandataire record reports
        // isForward.
        if (isTransaction && (shippingMode.equalsIgnoreCase("PAP") ||
                shippingMode.equalsIgnoreCase("PEL"))) {
            archiveAndShow();
            if (permissions.isForward()) {
                ServiceDialogs.showDismissDialogRes(this,
                        R.string.warning, R.string.msg_sev_invoice_not_given_customer, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Makes the same hand-off as onBackPressed: the header fields and trxIndex plus one go
            // to launchRefundMultiple, then this screen finishes.
            case R.id.btn_next: {
                InvoiceRecord res = invoice.getHeader();
                InvoiceActivity.launchRefundMultiple(this, res.printMode, res.shippingMethod, res.type, trxCount, ++trxIndex, res.paymentStatus, -1);
                finish();
                break;
            }
            case R.id.btn_close:
                finish();
                break;
        }
    }
}
