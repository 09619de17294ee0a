/*
 * Holds one row's views and fills them from an InvoiceRecord. bind picks the label format from the
 * transaction type and the sign of the discount, shows the discount amount only when it is not
 * zero, shows the end date, and forwards taps to the given listener.
 */
package com.pelterix.hyprapro.sev.ui;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ResultListener;
import app.core.DateUtils;

import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.hyprapro.R;

import java.util.Date;
import java.util.Locale;

public class TransactionViewHolder extends RecyclerView.ViewHolder {
    TextView label;
    TextView description;
    TextView amount;
    TextView related;
    TextView info;

    public TransactionViewHolder(View itemView) {
        super(itemView);
        label = itemView.findViewById(R.id.lbl);
        description = itemView.findViewById(R.id.desc);
        amount = itemView.findViewById(R.id.amount);
        info = itemView.findViewById(R.id.info);
        related = itemView.findViewById(R.id.related);
    }

    private static void onItemClick(ResultListener listener, InvoiceRecord item, View view) {
        // A null listener makes the row ignore taps.
        if (listener != null) {
            listener.onComplete(item);
        }
    }

    public void bind(Resources res, InvoiceRecord item, ResultListener listener) {
        int fmt;
        // Case-insensitive "ADDI" wins over the discount sign. Otherwise a negative discount means
        // refund, and zero or positive means invoice. For example, type "addi" with discount -5
        // still uses the addition label.
        if (item.transactionType.equalsIgnoreCase("ADDI")) {
            fmt = R.string.addition_num;
        } else if (item.discount < 0) {
            fmt = R.string.refund_num;
        } else {
            fmt = R.string.invoice_num;
        }
        double discount = item.discount;
        if (discount != 0) {
            // Locale.US fixes the decimal point, and width 5 pads short values: -12.5 gives
            // "-12.50 $", 3.5 gives " 3.50 $".
            amount.setText(String.format(Locale.US,"%5.2f $", discount));
            amount.setVisibility(View.VISIBLE);
        } else {
            amount.setVisibility(View.GONE);
        }

        // The chosen resource must hold a format with one placeholder for the formatted number.
        label.setText(String.format(res.getString(fmt), item.formattedNumber));
        Date date = item.getEndDate();
        if (date != null) {
            description.setText(DateUtils.formatIsoMinute(date));
        } else {
            description.setText("Invalid date/Date invalide!!!");
        }
        // Set on every bind so a recycled holder reports its current item, not the one it showed
        // before.
        itemView.setOnClickListener((view) -> onItemClick(listener, item, view));
    }
}
