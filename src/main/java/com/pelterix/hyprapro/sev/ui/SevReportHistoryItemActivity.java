/*
 * Shows one of three history lists: offline connectivity entries, transaction errors, or printer
 * status records. The list is chosen by the int "type" extra that the static start methods put on
 * the intent (10, 12 and 11). onCreate reads the extra, wires the close button, looks up the
 * empty-state label and calls setupList, which configures the RecyclerView and dispatches to one
 * load method. Each load method sets the title and reads its records. It then either shows the
 * empty label or attaches the matching adapter, whose holders fill one row layout per record. The
 * offline and printer lists are read for the path of the stored login response.
 */
package com.pelterix.hyprapro.sev.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.DividerItemDecoration;
import app.callbacks.ResultListener;
import app.core.LoginPrefs;
import app.database.OfflineHistoryDao;
import app.database.PrinterStatusDao;
import app.db.TransactionErrorStore;

import com.pelterix.common.sev.types.InvoiceHeader;
import com.pelterix.common.types.HistoryEntry;
import com.pelterix.common.types.PrinterStatus;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.ui.BaseHyprActivity;

import java.util.ArrayList;

public class SevReportHistoryItemActivity extends BaseHyprActivity implements ResultListener {
    RecyclerView recyclerView;
    /**
     * Set from the extra in onCreate: 10 offline, 11 printer, 12 errors; -1 when the extra is
     * missing, 0 when there is no intent, and any unmatched value loads nothing.
     */
    int type;
    /**
     * Must be assigned before setupList runs, since every load method changes its visibility.
     */
    TextView emptyView;
    /**
     * The three start methods differ only in the type value, and the switch in setupList must use
     * the same numbers.
     */
    public static void startOfflineHistory(Context context) {
        Intent intent = new Intent(context, SevReportHistoryItemActivity.class);
        intent.putExtra("type", 10);
        context.startActivity(intent);
    }

    public static void startErrorHistory(Context context) {
        Intent intent = new Intent(context, SevReportHistoryItemActivity.class);
        intent.putExtra("type", 12);
        context.startActivity(intent);
    }

    public static void startPrinterHistory(Context context) {
        Intent intent = new Intent(context, SevReportHistoryItemActivity.class);
        intent.putExtra("type", 11);
        context.startActivity(intent);
    }


    /**
     * Adapter over HistoryEntry records that inflates row_sev_report_history_item; a null list
     * gives zero rows.
     */
    private class OfflineAdapter extends RecyclerView.Adapter<OfflineViewHolder> {

        private ArrayList<HistoryEntry> items;

        public OfflineAdapter(ArrayList<HistoryEntry> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(OfflineViewHolder holder, int position) {
            HistoryEntry item = items.get(position);
            holder.bind(item);
        }

        @Override
        public OfflineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_sev_report_history_item, parent, false);
            return new OfflineViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }
    }

    public class OfflineViewHolder extends RecyclerView.ViewHolder {

        TextView label;
        ImageView icon;

        public OfflineViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.lbl);
            icon = view.findViewById(R.id.img);
        }

        /**
         * The label shows only the entry's formatted date; the icon carries the state.
         */
        public void bind(final HistoryEntry entry) {
            String dt = entry.getFormattedDate();
            label.setText(dt);
            // A count of exactly 1 selects the internet-on icon; every other value, for example 0
            // or 3, keeps the internet-off default.
            int res = R.drawable.ic_internet_off;
            if (entry.count == 1) res = R.drawable.ic_internet_on;
            icon.setImageResource(res);
        }
    }


    /**
     * Adapter over InvoiceHeader records that inflates row_sev_report_history_trx_error; a null
     * list gives zero rows.
     */
    private class ErrorAdapter extends RecyclerView.Adapter<ErrorViewHolder> {

        private ArrayList<InvoiceHeader> items;

        public ErrorAdapter(ArrayList<InvoiceHeader> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(ErrorViewHolder holder, int position) {
            InvoiceHeader item = items.get(position);
            holder.bind(item);
        }

        @Override
        public ErrorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_sev_report_history_trx_error, parent, false);
            return new ErrorViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }
    }

    public class ErrorViewHolder extends RecyclerView.ViewHolder {

        TextView date;
        TextView transactionNumber;
        TextView error;

        public ErrorViewHolder(View view) {
            super(view);
            date = view.findViewById(R.id.lbl_date);
            error = view.findViewById(R.id.lbl_error);
            transactionNumber = view.findViewById(R.id.lbl_transaction_number);
        }

        public void bind(final InvoiceHeader item) {
            String dt = item.getFormattedDate();
            date.setText(dt);
            // customerCode is shown as the transaction number with a leading "#", so a code of
            // "1045" displays as "#1045".
            String trxNo = "#" + item.customerCode;
            transactionNumber.setText(trxNo);
            // The error label is filled from customerName.
            error.setText(item.customerName);
        }
    }


    /**
     * Adapter over PrinterStatus records that inflates row_sev_report_history_printer; a null list
     * gives zero rows.
     */
    private class PrinterAdapter extends RecyclerView.Adapter<PrinterViewHolder> {

        private ArrayList<PrinterStatus> items;

        public PrinterAdapter(ArrayList<PrinterStatus> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(PrinterViewHolder holder, int position) {
            PrinterStatus item = items.get(position);
            holder.bind(item);
        }

        @Override
        public PrinterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_sev_report_history_printer, parent, false);
            return new PrinterViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }
    }

    public class PrinterViewHolder extends RecyclerView.ViewHolder {

        TextView date;
        TextView address;
        TextView status;

        public PrinterViewHolder(View view) {
            super(view);
            date = view.findViewById(R.id.lbl_date);
            address = view.findViewById(R.id.lbl_address);
            status = view.findViewById(R.id.lbl_status);
        }

        public void bind(final PrinterStatus item) {
            String dt = item.formatDate();
            date.setText(dt);
            // A null source becomes an empty string, so a recycled row does not keep the previous
            // record's address.
            address.setText(item.source != null ? item.source: "");
            status.setText(item.getErrorMessage());
        }
    }


    private void setupList() {
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(lm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), 0));

        // For an unmatched type, no title is set, no adapter is attached and emptyView keeps the
        // visibility given by the layout.
        switch (type) {
            case 10: loadOfflineHistory(); break;
            case 11: loadPrinterHistory(); break;
            case 12: loadErrorHistory(); break;
        }
    }

    private void closeScreen(View v) {
        finish();
    }

    @Override
    public void onProgress(int id, Object data) {
    }

    /**
     * Error records are read with TransactionErrorStore.readAll and are not filtered by driver
     * path; the result must be non-null because size() is called on it directly.
     */
    private void loadErrorHistory() {
        setTitle(R.string.title_activity_sev_report_error_history);
        ArrayList<InvoiceHeader> items = TransactionErrorStore.readAll(this);
        // Both views are set in each branch, so exactly one of the list and the empty label is
        // visible.
        if (items.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            ErrorAdapter adapter = new ErrorAdapter(items);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * The driver path comes from the stored login response, so getLoginResponse must return
     * non-null here, and the returned list must be non-null for size().
     */
    private void loadOfflineHistory() {
        setTitle(R.string.title_activity_sev_report_offline_history);
        ArrayList<HistoryEntry> items = OfflineHistoryDao.getHistoryForDriver(
                LoginPrefs.getInstance(this).getLoginResponse().path, this);
        if (items.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            OfflineAdapter adapter = new OfflineAdapter(items);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Reads printer status records for the same driver path as the offline history, with the same
     * non-null requirements on the login response and the list.
     */
    private void loadPrinterHistory() {
        setTitle(R.string.title_activity_sev_report_printer_history);
        ArrayList<PrinterStatus> items = PrinterStatusDao.getStatusHistoryForDriver(
                LoginPrefs.getInstance(this).getLoginResponse().path, this);
        if (items.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            PrinterAdapter adapter = new PrinterAdapter(items);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sev_report_history_item);
        super.setupToolbarWithIcon(null);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields -1, which matches no case in setupList.
            type = intent.getIntExtra("type", -1);
        }
        final SevReportHistoryItemActivity This = this;
        findViewById(R.id.btn_close).setOnClickListener(
                (v)->This.closeScreen(v)
        );
        // Looked up before setupList, because the load methods call setVisibility on it.
        emptyView = findViewById(R.id.lbl_empty);
        setupList();
    }

    /**
     * None of the adapters here take a listener, so this stays empty.
     */
    @Override
    public void onComplete(Object sender) {
    }
}
