/*
 * Lists refundable invoices for the member and parent uids in the launching intent, and opens a
 * picked row through InvoiceActivity.launchVersement. The screen has no Add handling; onClick
 * reacts only to Close. loadTransactions creates the adapter on its first call and refreshes its
 * items on later calls.
 */
package com.pelterix.hyprapro.sev.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;

import app.db.InvoiceDao;

public class ListMultipleVersementsActivity extends TransactionListActivity {

    public ListMultipleVersementsActivity() {
        super();
        // Shares its layout with the ListRecusFermetureActivity list.
        layoutResId = R.layout.activity_list_recusfermeture;
    }

    public static void launchMultipleVersements (Context context, String memberUid, String parentUid, String tmode) {
        Intent intent = new Intent(context, ListMultipleVersementsActivity.class);
        // tmode is put only when non-null; the receiving screen otherwise finds it absent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("muid", memberUid);
        intent.putExtra("puid", parentUid);
        if (tmode != null) {
            intent.putExtra("tmode", tmode);
        }
        context.startActivity(intent);
    }

    @Override
    protected void loadTransactions() {
        // The rows come from getRefundableInvoices, which gets no status argument, unlike the
        // submitted-only queries of the other lists.
        ArrayList<InvoiceRecord> top100 =
                InvoiceDao.getRefundableInvoices(memberUid, parentUid,transactionMode, this);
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
        // Only the Close button is handled; taps on any other view are ignored.
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onComplete(Object item) {
        InvoiceRecord invoice = (InvoiceRecord)item;
        // A row is opened with its paymentStatus, type and shippingMethod. This list stays open.
        InvoiceActivity.launchVersement(this, invoice.paymentStatus, invoice.type, invoice.shippingMethod);

    }
}
