/*
 * Lists submitted refund invoices for the member and parent uids in the launching intent, and
 * opens a picked row in one of three InvoiceActivity flows chosen by the source value in that
 * intent. onCreate reads modImpr and source before the base setup. For sources 3 and 12,
 * onComplete first checks the row's template with SalesTransactions.matchesAllowedCodes and shows
 * an error instead of opening when the check fails. Any other source opens the row through
 * launchRefund with modImpr.
 */
package com.pelterix.hyprapro.sev.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.common.sev.types.Category;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;

import app.billing.sales.SalesTransactions;

import app.core.MessageDisplay;

import app.db.InvoiceDao;
import app.db.InvoiceTemplateDao;

public class ListRecusFermetureActivity extends TransactionListActivity {

    /**
     * Null when the launcher had a null or empty print mode, because the extra is then not put.
     */
    String modImpr;
    /**
     * Defaults to -1 because the launcher puts source only when it is positive. A launch with 0
     * therefore reads -1 and takes the default branch in onComplete.
     */
    int source;

    public ListRecusFermetureActivity() {
        super();
        layoutResId = R.layout.activity_list_recusfermeture;
    }

    public static void launchRecusFermeture (Context context, String modImpr, String memberUid, String parentUid, String tmode,
                                             int source, Integer titleRes) {
        Intent intent = new Intent(context, ListRecusFermetureActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("muid", memberUid);
        intent.putExtra("puid", parentUid);
        if (tmode != null) {
            intent.putExtra("tmode", tmode);
        }
        // Empty and null print modes are both left out, so onCreate reads null for either.
        if (modImpr != null && modImpr.length() > 0) {
            intent.putExtra("modImpr", modImpr);
        }
        if (source > 0) {
            intent.putExtra("source", source);
        }
        if (titleRes != null) {
            intent.putExtra("title", titleRes);
        }
        context.startActivity(intent);
    }

    @Override
    protected void loadTransactions() {
        ArrayList<InvoiceRecord> top100 =
                InvoiceDao.loadRefundInvoices(memberUid, parentUid,
                        "Submitted", transactionMode, this);
        if (adapter == null) {
            adapter = new TransactionAdapter(top100, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(top100, true);
        }
    }

    @Override
    public void onProgress(int code, Object item) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Both extras are read before super.onCreate, so they are set before the base setup runs.
        Intent i = getIntent();
        if (i != null) {
            modImpr = i.getStringExtra("modImpr");
        }
        source = i.getIntExtra("source", -1);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onComplete(Object item) {
        InvoiceRecord invoice = (InvoiceRecord)item;
        switch (source) {
            // A row with no template skips the check and goes straight to launchRefundWithTotal.
            case 3:
                // The payment must match the codes allowed by its template
                Category template = InvoiceTemplateDao.getTemplate(invoice.paymentStatus, this);
                if (template != null &&
                        ! SalesTransactions.matchesAllowedCodes(template, this)) {
                    MessageDisplay.showErrorResource(this, R.string.mag_sev_payment_not_match_with_template);
                    return;
                }
                InvoiceActivity.launchRefundWithTotal(this, modImpr, null, invoice.type,
                        invoice.paymentStatus, false);
                break;
            // Applies the same template check as source 3, then opens the row with
            // launchModifyRdf, which gets no print mode.
            case 12:
                Category tmpl2 = InvoiceTemplateDao.getTemplate(invoice.paymentStatus, this);
                if (tmpl2 != null &&
                        ! SalesTransactions.matchesAllowedCodes(tmpl2, this)) {
                    MessageDisplay.showErrorResource(this, R.string.mag_sev_payment_not_match_with_template);
                    return;
                }
                InvoiceActivity.launchModifyRdf(this, invoice.type, invoice.paymentStatus);
                break;
            // Handles every other source, including the -1 default.
            default:
                InvoiceActivity.launchRefund(this, modImpr, null, invoice.type, invoice.paymentStatus);
                break;

        }
    }
}
