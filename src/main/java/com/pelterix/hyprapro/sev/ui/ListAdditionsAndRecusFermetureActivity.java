/*
 * Lists submitted invoices for the member and parent uids in the launching intent, and takes a
 * print mode, modImpr, from the same intent. onCreate reads modImpr before the base setup, then
 * hides Add for the modes that cannot add entries. onComplete passes modImpr, with the row's
 * transactionType, to InvoiceActivity.launch. Add opens a choice dialog whose pick starts a new
 * addition and closes this list.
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

import app.billing.sales.ChoiceDialogs;

import app.db.InvoiceDao;

public class ListAdditionsAndRecusFermetureActivity extends TransactionListActivity {

    /**
     * Read from the "modImpr" extra in onCreate. It is null when the intent carried no such extra.
     */
    String modImpr;

    public ListAdditionsAndRecusFermetureActivity() {
        super();
        layoutResId = R.layout.activity_list_additions;
    }

    /**
     * Unlike tmode and titleRes, modImpr is always put, even when null.
     */
    public static void launchAdditionsAndRecus (Context context, String modImpr, String memberUid, String parentUid,
                                        String tmode, Integer titleRes) {
        Intent intent = new Intent(context, ListAdditionsAndRecusFermetureActivity.class);
        intent.putExtra("muid", memberUid);
        intent.putExtra("puid", parentUid);
        if (tmode != null) {
            intent.putExtra("tmode", tmode);
        }
        if (titleRes != null) {
            intent.putExtra("title", titleRes);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("modImpr", modImpr);
        context.startActivity(intent);
    }

    /**
     * Casts the dialog's pick to Category and starts a new addition with its id, then finishes
     * this list.
     */
    private void returnSelection (Object item) {
        Category contractType = (Category)item;
        InvoiceActivity.launchAddition(this, null, null, -1, contractType.id);
        finish();
    }

    @Override
    protected void loadTransactions() {
        // Unlike the other lists, the rows come from loadSubmittedInvoices, which gets no status
        // argument. The first call creates and attaches the adapter, and later calls refresh its
        // items.
        ArrayList<InvoiceRecord> top100 =
                InvoiceDao.loadSubmittedInvoices(memberUid, parentUid, transactionMode, this);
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
    protected void onCreate(Bundle savedInstanceState) {

        // modImpr is read before super.onCreate, so it is already set for any code the base
        // onCreate reaches.
        Intent i = getIntent();
        if (i != null) {
            modImpr = i.getStringExtra("modImpr");
        }
        super.onCreate(savedInstanceState);
        // Cancellation, reprint and duplicate modes cannot add new entries
        boolean hideAdd = false;
        // A null modImpr is switched on as an empty string, because a switch on a null String throws. Modes not listed
        // keep Add visible.
        switch (modImpr != null ? modImpr : "") {
            case "ANN" :
            case "RPR" :
            case "DUP" :

                hideAdd = true;
                break;
        }
        // Add is hidden only when a hiding mode is set and the base class has a button to hide.
        if (hideAdd && addButton != null) {
            addButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onComplete(Object item) {
        InvoiceRecord invoice = (InvoiceRecord)item;
        // An opened row is dispatched on its transactionType and carries the current print mode.
        InvoiceActivity.launch(this, invoice.transactionType, modImpr, null,
                invoice.type, invoice.paymentStatus);

    }
}
