/*
 * Handles a left swipe on a failed-submission row: it hands a Passenger tagged SevTrxErrDismiss
 * with the header id to ToSyncDao, deletes that error from TransactionErrorStore and drops the row
 * from the list.
 */
package com.pelterix.hyprapro.sev.ui;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.database.ToSyncDao;
import app.db.TransactionErrorStore;

import com.pelterix.common.sev.types.InvoiceHeader;
import com.pelterix.common.types.Passenger;

class DismissSwipeCallback extends SevTransactionErrorsActivity.SwipeDeleteCallback {

    final SevTransactionErrorsActivity activity;

    DismissSwipeCallback(SevTransactionErrorsActivity parent, Context context) {
        // SwipeDeleteCallback is a non-static inner class of the activity, so its constructor
        // needs the enclosing instance, supplied with parent.super.
        parent.super(context);
        activity = parent;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        SevTransactionErrorsActivity.ErrorAdapter adapter = (SevTransactionErrorsActivity.ErrorAdapter) activity.recyclerView.getAdapter();
        InvoiceHeader header = adapter.errors.get(viewHolder.getAdapterPosition());

        ToSyncDao.insertToSync(new Passenger(0, "SevTrxErrDismiss", header.id), activity);
        TransactionErrorStore.deleteByUid(header.id, activity);
        adapter.removeAt(viewHolder.getAdapterPosition());
    }
}
