/*
 * Lists submitted soumission invoices for the member and parent uids in the launching intent, and
 * opens InvoiceActivity.launchSoumission either for a picked row or for a new soumission.
 * loadTransactions fills the list, and onComplete opens a picked row by its type and
 * paymentStatus. The Add button opens a choice dialog whose pick goes to returnSelection, which
 * starts a new soumission and closes this list.
 */
package com.pelterix.hyprapro.sev.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.common.sev.types.Category;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;

import app.billing.sales.ChoiceDialogs;

import app.db.InvoiceDao;

public class ListSoumisionsActivity extends TransactionListActivity {

    public ListSoumisionsActivity() {
        super();
        // Uses the same layout as the additions and estimations lists.
        layoutResId = R.layout.activity_list_additions;
    }

    /**
     * tmode is added only when non-null. No title extra is passed.
     */
    public static void launchSoumisions (Context context, String memberUid, String parentUid, String tmode) {
        Intent intent = new Intent(context, ListSoumisionsActivity.class);
        intent.putExtra("muid", memberUid);
        intent.putExtra("puid", parentUid);
        if (tmode != null) {
            intent.putExtra("tmode", tmode);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * The choice dialog's item is cast to Category. Its id starts a new soumission, and this list
     * then closes.
     */
    private void returnSelection (Object item) {
        Category contractType = (Category)item;
        InvoiceActivity.launchSoumission(this, null, null, -1, contractType.id);
        finish();
    }

    @Override
    protected void loadTransactions() {
        // Asks loadSoumissionInvoices for "Submitted" rows only. The first call creates and
        // attaches the adapter, and later calls replace its items.
        ArrayList<InvoiceRecord> top100 =
                InvoiceDao.loadSoumissionInvoices(memberUid, parentUid, "Submitted", transactionMode, this);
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
            case R.id.btn_add:
                ChoiceDialogs.showNamedChoice(this, (item) -> returnSelection(item));
                break;
            case R.id.btn_close:
                finish();
                break;
        }
    }

    @Override
    public void onComplete(Object item) {
        InvoiceRecord invoice = (InvoiceRecord)item;
        // Opens the picked soumission by its type and paymentStatus. This list stays open.
        InvoiceActivity.launchSoumission(this, null,
                null, invoice.type, invoice.paymentStatus);

    }
}
