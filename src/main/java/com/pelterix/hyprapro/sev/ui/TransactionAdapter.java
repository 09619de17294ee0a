/*
 * Feeds a list of InvoiceRecord rows into a RecyclerView. Each holder is inflated from the
 * transaction row layout, and binding, including the click listener, is left to
 * TransactionViewHolder. The list can be replaced through setItems with or without an immediate
 * refresh.
 */
package com.pelterix.hyprapro.sev.ui;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ResultListener;

import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionViewHolder> {
    private ArrayList<InvoiceRecord> items;
    ResultListener listener;
    Resources resources;

    public TransactionAdapter(ArrayList<InvoiceRecord> items, ResultListener listener, Resources resources) {
        this.items = items;
        this.listener = listener;
        this.resources = resources;
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_sev_transaction, parent, false);
        TransactionViewHolder viewHolder = new TransactionViewHolder(view);
        return viewHolder;
    }

    /**
     * Replaces the list reference; with refresh false the caller must notify the adapter itself
     * before the new rows appear.
     */
    public void setItems(ArrayList<InvoiceRecord> newList, boolean refresh) {
        this.items = newList;
        if (refresh) {
            notifyDataSetChanged();
        }
    }
    @Override
    public void onBindViewHolder(TransactionViewHolder holder, int position) {
        InvoiceRecord item = this.items.get(position);
        // Every bind passes the same listener and resources given to the constructor.
        holder.bind(resources, item, listener);
    }



    @Override
    public int getItemCount() {
        // A null list shows as zero rows instead of throwing.
        return items != null ? items.size() : 0;
    }
}
