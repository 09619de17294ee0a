/*
 * A vertical RecyclerView shows an invoice's totals as label and value rows. setSummary builds the
 * rows in a fixed order from an InvoiceRecord and a list of Line entries, installing a new adapter
 * on each call. resetValues zeroes every row's value in place and rebinds. Each value is printed
 * with two decimals in US format, followed by the vendor field of the session options.
 */
package com.pelterix.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.LoginPrefs;

import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.common.types.Session;

import java.util.ArrayList;
import java.util.Locale;

public class InvoiceSummary extends RecyclerView {

    public class SummaryRowHolder extends ViewHolder {

        TextView labelView;
        TextView valueView;

        public SummaryRowHolder(View itemView) {
            super(itemView);

            labelView = itemView.findViewById(ViewIds.summaryLabel);
            valueView = itemView.findViewById(ViewIds.summaryValue);
        }

        /**
         * The bold branch and the normal branch both set the style, so a holder recycled from a
         * bold row returns to normal. The value 12.5 prints as "12.50" followed by the session
         * vendor.
         */
        public void bind(SummaryRow data) {

            Typeface typeface = labelView.getTypeface();

            if (data.isBold()) {
                labelView.setTypeface(typeface, Typeface.BOLD);
                valueView.setTypeface(typeface, Typeface.BOLD);
            }
            else {
                labelView.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
                valueView.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
            }

            labelView.setText(data.toString());

            Session session = LoginPrefs.getInstance(getContext()).getLoginResponse();
            String text = String.format(Locale.US, "%.2f %s", data.getValue(), session.options.vendor);
            valueView.setText(text);
        }
    }

    private class SummaryRow {

        private double value;
        private String label;
        private String note;
        boolean isBold;

        public SummaryRow(String label, String note, double value, boolean isBold) {
            this.label = label;
            this.note = note;
            this.value = value;
            this.isBold = isBold;
        }

        public double getValue() {
            return value;
        }

        public boolean isBold() {
            return isBold;
        }

        /**
         * Produces "label :", or "label# note :" when a note is present, for example "Tax# A :";
         * setSummary passes only null notes, so it produces only the first form.
         */
        @Override
        public String toString() {

            String text;

            if (note == null || note.isEmpty()) {
                text = String.format("%s :", label);
            }
            else {
                text = String.format("%s# %s :", label, note);
            }

            return text;
        }
    }

    private class SummaryAdapter extends Adapter<SummaryRowHolder> {

        private ArrayList<SummaryRow> rows;

        public SummaryAdapter(ArrayList<SummaryRow> rows) {
            this.rows = rows;
        }

        @Override
        public void onBindViewHolder(SummaryRowHolder holder, int position) {
            holder.bind(rows.get(position));
        }

        @Override
        public SummaryRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View root = LayoutInflater.from(parent.getContext()).inflate(
                    LayoutIds.invoiceSummaryRow, parent, false);

            return new SummaryRowHolder(root);
        }

        @Override
        public int getItemCount() {
            return (rows != null)? rows.size() : 0;
        }
    }

    public InvoiceSummary(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        setLayoutManager(layoutManager);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        setItemAnimator(itemAnimator);
    }

    public void setSummary(ArrayList<com.pelterix.common.sev.types.Line> lines,
                           InvoiceRecord record) {

        // A shallow copy of the list is iterated, not the caller's list itself.
        ArrayList<com.pelterix.common.sev.types.Line> els =
                (ArrayList<com.pelterix.common.sev.types.Line>) lines.clone();

        ArrayList<SummaryRow> rows = new ArrayList<>();

        // The subtotal row appears only when the subtotal is non-zero; tax always appears.
        if (record.subtotal != 0) {
            String text = getResources().getString(StringIds.summarySubtotal);
            rows.add(new SummaryRow(text, null, record.subtotal, false));
        }

        String text = getResources().getString(StringIds.summaryTax);
        rows.add(new SummaryRow(text, null, record.tax,false));

        for (int i = 0; i < els.size(); i++) {

            com.pelterix.common.sev.types.Line el = els.get(i);
            // For unit "VAT" and weight 0.2 the label is "VAT  20.000%", because %7.3f pads
            // "20.000" to seven characters.
            text = String.format(Locale.US, "%s %7.3f%%", el.unit, el.weight * 100.0);
            rows.add(new SummaryRow(text, null, el.value, false));
        }

        text = getResources().getString(StringIds.summaryDiscount);
        // Discount is the only row set in bold.
        rows.add(new SummaryRow(text, null, record.discount, true));

        // A null or zero rate skips both rows; the second row adds the discount and the exchange
        // rate together.
        if (record.exchangeRate != null && record.exchangeRate != 0) {
            text = getResources().getString(StringIds.summaryExchangeRate);
            rows.add(new SummaryRow(text, null, record.exchangeRate, false));

            text = getResources().getString(StringIds.summaryDiscountWithExchangeRate);
            rows.add(new SummaryRow(text, null,
                    (record.discount + record.exchangeRate), false));
        }

        // A non-null shipping value adds three rows: amount due, paid amount and shipping.
        if (record.shipping != null) {

            text = getResources().getString(StringIds.summaryAmountDue);
            rows.add(new SummaryRow(text, null, record.amountDue, false));

            text = getResources().getString(StringIds.summaryPaidAmount);
            rows.add(new SummaryRow(text, null, record.paidAmount, false));

            text = getResources().getString(StringIds.summaryShipping);
            rows.add(new SummaryRow(text, null, record.shipping, false));
        }

        SummaryAdapter adapter = new SummaryAdapter(rows);
        setAdapter(adapter);
    }

    /**
     * Labels and row order are kept; only the values become 0 before every row is rebound.
     */
    public void resetValues() {

        SummaryAdapter adapter = (SummaryAdapter) getAdapter();

        if (adapter != null && adapter.rows != null) {

            for (int i = 0; i < adapter.rows.size(); i++) {
                adapter.rows.get(i).value = 0;
            }

            adapter.notifyDataSetChanged();
        }
    }
}
