/*
 * Lets the user choose a printer model for the printer bound in PrinterPrefs and store its print
 * parameters. onCreate loads the saved model and parameters plus the bound name and address, then
 * fetches the model list from OrderService and shows it as radio rows. Tapping a row sets
 * selectedModel and clears selectedConfig; the demo button prints with selectedConfig or first
 * fetches parameters for the model, and save stores the model, fetches its parameters, stores them
 * and returns RESULT_OK. updateButtons shows save only when both a bound printer name and a
 * selected model exist.
 */
package com.pelterix.hyprapro.ui;

import com.android.volley.VolleyError;

import com.android.volley.Response;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ResultListener;
import app.core.OrderService;
import app.core.AppSettings;
import app.core.LoginPrefs;
import app.core.MessageDisplay;
import app.core.PrintHelper;

import com.pelterix.common.types.Session;
import com.pelterix.common.types.GroupedResponse;
import com.pelterix.common.types.ServiceListing;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import printer.model.GroupEntry;
import printer.model.PrinterParams;
import printer.command.PrinterPrefs;

import java.util.ArrayList;
import java.util.Locale;

import printing.StatusTypes;

public class PrinterModelSelectorActivity extends BaseHyprActivity implements View.OnClickListener, ResultListener {

    RecyclerView recyclerView;
    PrinterModelAdapter adapter;
    Button printDemoButton;
    Button saveButton;

    /**
     * Model and parameters read from PrinterPrefs in onCreate; the selected fields start as clones
     * of them.
     */
    GroupEntry savedPrinterModel = null;

    PrinterParams savedPrinterConfig = null;

    /**
     * Current choice: selectedConfig holds parameters fetched for selectedModel and is cleared on
     * every row tap, so parameters of one model are not reused for another.
     */
    GroupEntry selectedModel = null;
    PrinterParams selectedConfig = null;

    PrinterPrefs printerBinder;
    /**
     * Taken from PrinterPrefs.getAddressAndName, where index 1 is the name and index 0 the
     * address.
     */
    String boundPrinterName;
    String boundPrinterAddress;

    /**
     * Started for a result: RESULT_OK after a successful save, RESULT_CANCELED from the cancel
     * button.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PrinterModelSelectorActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        printDemoButton = (Button) findViewById(R.id.btn_print_demo);
        printDemoButton.setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Handles the parameter fetch. Status 1 builds PrinterParams from result.services into
     * selectedConfig; with saveAndReturn they are stored, RESULT_OK is set and the activity
     * finishes, otherwise a demo page prints. Status 0 shows the server message or a generic
     * error, -20 logs out, and other statuses only close the progress.
     */
    private void onSaveResponse(boolean saveAndReturn, ServiceListing result) {
        dismissProgress();
        switch (result.status) {
            case 0:
                if (result.hasMessage()) {
                    MessageDisplay.showErrorMessage(this, result.message);
                } else {
                    MessageDisplay.showErrorResource(this, R.string.msg_err_internal_error);
                }
                break;
            case 1:
                selectedConfig = new PrinterParams(result.services);
                if (saveAndReturn) {
                    printerBinder.saveParams(selectedConfig, this);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    printDemoPage(); //show demo
                }
                break;
            case -20:
                MyApplication.logoutToLogin(this, "invalid_session");
                break;
        }
    }

    private void showSaveError(VolleyError error) {
        dismissProgress();
        MessageDisplay.showErrorDetails(this, error);
    }

    /**
     * Status 1 fills the list and refreshes the save button; 0 and -20 are handled as in
     * onSaveResponse.
     */
    private void onModelListLoaded(GroupedResponse response) {
        dismissProgress();
        switch (response.status) {
            case 0:
                if (response.hasMessage()) {
                    MessageDisplay.showErrorMessage(this, response.message);
                } else {
                    MessageDisplay.showErrorResource(this, R.string.msg_err_internal_error);
                }
                break;

            case 1:
                showModels(response.groups);
                updateButtons();
                break;

            case -20:
                MyApplication.logoutToLogin(this, "invalid_session");
                break;
        }
    }

    private void onModelListError(VolleyError error) {
        dismissProgress();
        MessageDisplay.showErrorDetails(this, error);
    }

    private void printDemoPage() {
        // Demo output uses the Display print mode.
        PrintHelper.printDemo(StatusTypes.PrintMode.Display, this);
    }

    /**
     * Fetches print parameters for modelId in the device language; the result reaches
     * onSaveResponse together with saveAndReturn.
     */
    private void requestPrintModel(String modelId, boolean saveAndReturn) {
        Session session = LoginPrefs.getInstance(this).getLoginResponse();
        if (session == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }
        // compayCode receives the configured service URL value.
        String compayCode = AppSettings.getInstance(this).getServiceUrl();
        OrderService.fetchPrnParams(getApplicationContext(),
                session.host,
                Locale.getDefault().getLanguage(),
                modelId,
                compayCode,
                result -> onSaveResponse(saveAndReturn, result),
                this::showSaveError
        );
    }

    private void loadModelList() {

        Session session = LoginPrefs.getInstance(this).getLoginResponse();
        if (session == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }
        // Progress is shown only after the session check passes, so the logout path never leaves
        // it open.
        showProgress();
        String compayCode = AppSettings.getInstance(this).getServiceUrl();
        OrderService.fetchPrns(getApplicationContext(),
                session.host,
                Locale.getDefault().getLanguage(),
                compayCode,
                this::onModelListLoaded,
                this::onModelListError
        );
    }

    private void showModels(ArrayList<GroupEntry> source) {
        // The first list creates the adapter with this activity as row listener; later lists
        // replace the adapter's items and refresh every row.
        if (adapter == null) {
            adapter = new PrinterModelAdapter(source, this);
            recyclerView.setAdapter(adapter);
        } else {
            //modification on rows
            adapter.setItems(source, true);
        }
    }

    private void updateButtons() {
        // Example: a bound printer with no model tapped yet hides save; after a row tap onComplete
        // calls this again and save appears.
        if (TextUtils.isEmpty(boundPrinterName) || selectedModel == null) {
            saveButton.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgress(int progress, Object payload) {

    }

    @Override
    public void onComplete(Object payload) {
        // Called by a row tap after the list refresh, so the save button follows the new
        // selection.
        updateButtons();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_print_demo:
                // With fetched parameters the demo prints at once; with only a model they are
                // fetched first (saveAndReturn false) and the demo prints when they arrive; with
                // no model an error is shown.
                if (selectedConfig != null && selectedModel != null) {
                    printDemoPage();
                } else if (selectedModel != null) {
                    requestPrintModel(selectedModel.id, false);
                } else {
                    MessageDisplay.showErrorResource(this, R.string.no_bound_printer);
                }
                break;
            case R.id.btn_save:
                // Save is shown only while selectedModel is set (see updateButtons); the model is
                // stored first, then its parameters are fetched and stored in onSaveResponse.
                printerBinder.saveInfo(selectedModel, this);
                requestPrintModel(selectedModel.id, true);
                break;
            case R.id.btn_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_model_selector);
        super.setupToolbarWithIcon(null);

        //Get bound printer information
        printerBinder = new PrinterPrefs();
        savedPrinterModel = printerBinder.getInfo(this);
        savedPrinterConfig = printerBinder.getParams(this);

        if (savedPrinterModel != null) {
            selectedModel = savedPrinterModel.clone();
        }

        if (savedPrinterConfig != null) {
            selectedConfig = savedPrinterConfig.clone();
        }

        PrinterPrefs prefs = new PrinterPrefs();
        String[] nameAddress = prefs.getAddressAndName(this);

        // Both name and address are needed; a null or shorter array leaves boundPrinterName null,
        // which shows the no-bound-printer error and keeps save hidden.
        if (nameAddress != null && nameAddress.length >= 2) {
            this.boundPrinterName = nameAddress[1];
            this.boundPrinterAddress = nameAddress[0];
        }

        bindViews();
        setupRecycler();
        loadModelList();

        if (!TextUtils.isEmpty(boundPrinterName)) {
            // The label reads "name @ address".
            TextView label = (TextView) findViewById(R.id.lbl_info);
            label.setText(String.format("%s @ %s",
                    nameAddress[1],
                    nameAddress[0]));
        } else {
            findViewById(R.id.lbl_info).setVisibility(View.GONE);
            TextView errorLabel = (TextView) findViewById(R.id.lbl_error);
            errorLabel.setVisibility(View.VISIBLE);
            errorLabel.setText(R.string.no_bound_printer);
        }
        // Runs before the list arrives, so the saved model alone decides save visibility at this
        // point.
        updateButtons();
    }

    protected class PrinterModelViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;
        TextView labelView;

        public PrinterModelViewHolder(View itemView) {
            super(itemView);
            this.radioButton = (RadioButton) itemView.findViewById(R.id.rb);
            this.labelView = (TextView) itemView.findViewById(R.id.lbl);
        }

        private void onRowClick(GroupEntry entry, ResultListener resultListener, View v) {
            // Tapping drops the fetched parameters, since they belong to the previously selected
            // model.
            selectedConfig = null;
            selectedModel = entry;
            if (resultListener != null) {
                // The full refresh re-binds every row so only the tapped row stays checked;
                // selectedModel changes even when no listener is set.
                adapter.notifyDataSetChanged();
                resultListener.onComplete(entry);
            }
        }

        public void bind(GroupEntry entry, ResultListener resultListener) {
            labelView.setText(entry.name);
            // Ids match ignoring case, e.g. "ZQ-7" matches "zq-7"; a match re-points selectedModel
            // to the list's own entry, replacing the saved clone.
            boolean checked = selectedModel != null && entry.id.equalsIgnoreCase(selectedModel.id);
            if (checked) {
                selectedModel = entry;
            }
            radioButton.setChecked(checked);
            itemView.setOnClickListener(v -> onRowClick(entry, resultListener, v));
        }
    }

    protected class PrinterModelAdapter extends RecyclerView.Adapter<PrinterModelViewHolder> {
        ResultListener listener;
        private ArrayList<GroupEntry> items;

        public PrinterModelAdapter(ArrayList<GroupEntry> items, ResultListener listener) {
            this.items = items;
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(PrinterModelViewHolder holder, int position) {
            // Even positions (0, 2, ...) get the even row colour and odd positions the odd one.
            holder.itemView.setBackgroundResource((position % 2 == 0) ? R.color.row_bg_color_even : R.color.row_bg_color_odd);
            holder.bind(items.get(position), listener);
        }

        @Override
        public PrinterModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_printer_model, parent, false);
            return new PrinterModelViewHolder(itemView);
        }

        public void setItems(ArrayList<GroupEntry> receivedData, boolean notifyUpdate) {
            // With notifyUpdate false the items are swapped without redrawing the rows.
            this.items = receivedData;
            if (notifyUpdate) {
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows.
            return (items != null) ? items.size() : 0;
        }
    }
}
