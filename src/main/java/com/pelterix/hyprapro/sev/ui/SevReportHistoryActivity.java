/*
 * Shows a vertical list of three history categories and opens the matching history screen when one
 * is tapped. onCreate inflates the layout, wires the close button to finish, then setupList builds
 * HistoryOption rows with the ids 10, 15 and 20 and hands them to OptionAdapter with this activity
 * as the listener. Each bound row sends its option back to onComplete when tapped. onComplete
 * switches on the option id and calls the matching start method of SevReportHistoryItemActivity.
 * onProgress is an empty listener hook.
 */
package com.pelterix.hyprapro.sev.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ResultListener;

import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.ui.BaseHyprActivity;

import java.util.ArrayList;

public class SevReportHistoryActivity extends BaseHyprActivity implements ResultListener {
    RecyclerView recyclerView;
    /**
     * These ids are only compared in onComplete and are not passed on; the start methods of
     * SevReportHistoryItemActivity set their own extras (offline 10, errors 12, printer 11).
     */
    private final int offlineType = 10;
    private final int errorType = 15;
    private final int printerType = 20;

    /**
     * With the clear-top flag, if this screen already exists in the task, the activities above it
     * are closed instead of a second copy being stacked.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SevReportHistoryActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP
        intent.setFlags(67108864);
        context.startActivity(intent);
    }

    /**
     * Data for one row: id is matched in onComplete, label and the optional description are shown,
     * and enabled false hides the row while it still counts as an adapter item.
     */
    public class HistoryOption {
        public int id;
        public String label;
        public String description;
        public boolean enabled;

        public HistoryOption(int id, String label, String description, boolean enabled) {
            this.id = id;
            this.label = label;
            this.description = description;
            this.enabled = enabled;
        }
    }

    /**
     * Binds HistoryOption rows into row_sev_item views and passes the listener to each holder, so
     * a tap reaches the activity's onComplete.
     */
    private class OptionAdapter extends RecyclerView.Adapter<OptionViewHolder> {

        private ArrayList<HistoryOption> items;
        ResultListener listener;
        public OptionAdapter(ArrayList<HistoryOption> items, ResultListener listener) {
            this.items = items;
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(OptionViewHolder holder, int position) {
            HistoryOption item = items.get(position);
            holder.bind(item, listener);
        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_sev_item, parent, false);
            return new OptionViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // A null list is treated as zero rows rather than failing.
            return items != null ? items.size() : 0;
        }
    }


    public class OptionViewHolder extends RecyclerView.ViewHolder {

        TextView label;
        TextView description;

        public OptionViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.lbl);
            description = view.findViewById(R.id.lbl_description);
        }

        /**
         * Passes the whole option rather than just its id, so onComplete can read type.id after
         * casting.
         */
        private static void onItemClick(ResultListener listener, HistoryOption type, View v) {
            listener.onComplete(type);
        }

        public void bind(final HistoryOption option, ResultListener listener) {
            // GONE hides the row completely, but its adapter position remains, so positions still
            // match the list indexes.
            this.itemView.setVisibility(option.enabled?View.VISIBLE:View.GONE);
            label.setText(option.label);
            // A null or empty description hides the second line; the else branch sets VISIBLE
            // again because a recycled holder may have hidden it for an earlier row.
            if (option.description == null || option.description.isEmpty())
                this.description.setVisibility(View.GONE);
            else {
                this.description.setVisibility(View.VISIBLE);
                this.description.setText(option.description);
            }

            // With a null listener no click handler is attached in this bind.
            if (listener!= null) {
                itemView.setOnClickListener((view) -> onItemClick(listener, option, view));
            }

        }
    }

    private void setupList() {
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(lm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The order of the adds is the display order: offline, errors, printer, all enabled and
        // without a description.
        ArrayList<HistoryOption> items = new ArrayList<>();

        Resources res = getResources();
        String label = res.getString(R.string.sev_rpt_history_offline);
        items.add(new HistoryOption(offlineType, label, null,true));

        label = res.getString(R.string.sev_rpt_history_errors);
        items.add(new HistoryOption(errorType, label, null, true));

        label = res.getString(R.string.sev_rpt_history_printer);
        items.add(new HistoryOption(printerType, label, null, true));

        // The activity itself is the listener, so row taps arrive in onComplete below.
        OptionAdapter adapter = new OptionAdapter(items, this);
        recyclerView.setAdapter(adapter);
    }

    private void closeScreen(View v) {
        finish();
    }

    @Override
    public void onProgress(int id, Object data) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sev_report_options);
        super.setupToolbarWithIcon(null);
        final SevReportHistoryActivity This = this;
        findViewById(R.id.btn_close).setOnClickListener(
                (v)->This.closeScreen(v)
        );

        // setupList must run after setContentView because it looks up recycler_view in the
        // inflated layout.
        setupList();
    }

    @Override
    public void onComplete(Object sender) {

        // The cast assumes the sender is a HistoryOption, which is what OptionViewHolder sends;
        // any other object would throw ClassCastException.
        HistoryOption type = (HistoryOption)sender;
        // An id without a case does nothing, so an added option also needs a case here.
        switch (type.id) {
            case offlineType:
                SevReportHistoryItemActivity.startOfflineHistory(this);
                break;
            case errorType:
                SevReportHistoryItemActivity.startErrorHistory(this);
                break;
            case printerType:
                SevReportHistoryItemActivity.startPrinterHistory(this);
                break;
        }
    }
}
