/*
 * Runs the SEV dashboard: a two-column grid of operations, plus close, sync and settings buttons.
 * onCreate binds the views, builds the menu and posts refreshSevState, which loads the stored
 * Operation record from MandataireDao into sevSettings and takes sevMerchantId from the session's
 * path; later handlers read those fields. A tapped tile comes back through onComplete, which for
 * most tiles checks sevSettings with ValidationResult before opening a list, report or search
 * screen. The settings sheet leads to the PIN change screen, a choice between two modes, or an
 * email dialog whose value is sent with SevRequests and kept in the saved login response.
 */
package com.pelterix.hyprapro.sev.ui;

import app.dialogs.RequestFormFragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ResultListener;

import app.dialog.EmailDialog;

import app.core.DateUtils;
import app.core.LoginPrefs;
import app.core.MessageDisplay;

import app.dialogs.ActionSheetFragment;

import com.android.volley.VolleyError;

import menu.ReportMenuAdapter;
import menu.ReportMenuItem;

import app.billing.sales.ArqSubmitter;
import app.billing.sales.ChoiceDialogs;
import app.billing.sales.SalesTransactions;
import app.billing.sales.SessionEvents;
import app.billing.sales.SevRequests;
import app.billing.sales.TrxRecorder;
import app.billing.sales.ValidationResult;

import app.db.MandataireDao;

import com.pelterix.common.sev.types.Category;
import com.pelterix.common.sev.types.DateFilter;
import com.pelterix.common.sev.types.Operation;
import com.pelterix.common.sev.types.PingResponse;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;
import java.util.Locale;

import ui.dialogs.ServiceDialogs;

public class SevOptionsActivity extends SevSessionBaseActivity implements ResultListener, View.OnClickListener {

    RecyclerView optionsRecycler;
    /**
     * Holds the most recent submitter created by syncData, so onDestroy can cancel it.
     */
    ArqSubmitter syncTask;
    View settingsButton;
    TextView trainingLabel;
    /**
     * sevUid is the loaded record's id and sevMerchantId the session path; both are passed to the
     * list screens opened from onComplete.
     */
    String sevUid;
    String sevMerchantId;
    /**
     * Null until the posted refreshSevState runs; replaced on each refreshSevSettings and syncData
     * call.
     */
    Operation sevSettings;

    /**
     * Ids come from the action sheet opened by showSettingsMenu; an unknown id does nothing.
     */
    private void handleSettingsChoice(int choiceId) {
        switch (choiceId) {
            case R.id.btn_change_pin -> openChangePin();
            case R.id.btn_mode -> toggleMode();
            case R.id.btn_default_email -> changeDefaultEmail();
        }
    }

    private void refreshSevState() {
        // Get the current login
        var session = LoginPrefs.getInstance(this).getLoginResponse();
        if (session == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }
        // refreshSevSettings runs before sevMerchantId is assigned, but it does not read that
        // field.
        refreshSevSettings();
        sevMerchantId = session.path;
    }

    private void updateDefaultEmail(String email) {
        var session = LoginPrefs.getInstance(this).getLoginResponse();
        if (session == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }
        // The SEV user is identified by the session's host value, as on the PIN change screen.
        saveDefaultEmail(session.host, email);
    }

    /**
     * Callback from ChoiceDialogs.showNamedChoice: a null result does nothing, a category failing
     * SalesTransactions.matchesAllowedCodes shows an error, and only a matching category opens an
     * FAC invoice with its id.
     */
    private void onTemplateLoaded(Object result) {
        Category category = (Category) result;
        if (category != null) {
            if (!SalesTransactions.matchesAllowedCodes(category, this)) {
                MessageDisplay.showErrorResource(this, R.string.mag_sev_payment_not_match_with_template);
                return;
            }
        } else {
            return;
        }
        InvoiceActivity.launchRefund(this, "FAC", null, -1, category.id);
    }

    /**
     * Passes the line limit, available count and action from MultipleTransactionDialog through
     * unchanged, with document type FAC.
     */
    private void openInvoiceFromTemplate(int maxLinesCount, int availableCount, int action) {
        InvoiceActivity.launchRefundMultiple(this, "FAC", null, -1, action, 0, maxLinesCount, availableCount);
    }

    /**
     * Builds a relative URL for the search result screen, appending each optional part only when
     * it is set. For example host S1, language fr, type FOR, code "A 1" and no dates or notes give
     * …transactionsSearchResult.aspx?suid=S1&lang=fr&mode=FOR&num=A%201.
     */
    private void openTransactionSearch(DateFilter dateFilter) {
        if (dateFilter != null) {
            var activeUserSession = LoginPrefs.getInstance(this).getLoginResponse();
            String baseUrl = String.format(
                    "/partners/sev/hyprapro/transactionsSearchResult.aspx?suid=%s&lang=%s",
                    activeUserSession.host,
                    Locale.getDefault().getLanguage());
            baseUrl += "&mode=" + sevSettings.type;
            String ref = dateFilter.getCode();
            if (!TextUtils.isEmpty(ref)) {
                // Only the code is URI-encoded; dates go through formatCompactMinute and the notes
                // are appended as given.
                baseUrl += "&num=" + Uri.encode(ref);
            }
            if (dateFilter.getStartDate() != null) {
                baseUrl += "&start=" + DateUtils.formatCompactMinute(dateFilter.getStartDate());
            }
            if (dateFilter.getEndDate() != null) {
                baseUrl += "&end=" + DateUtils.formatCompactMinute(dateFilter.getEndDate());
            }
            String filterType = dateFilter.getNotes();
            if (!TextUtils.isEmpty(filterType)) {
                baseUrl += "&type=" + filterType;
            }
            SevTransactionSearchResultActivity.start4(baseUrl, this);
        }
    }

    private void handleModeSelected(Object data) {
        // Indexes 0 and 1 match the preselection made in toggleMode, where 1 means type FOR; the
        // record is reloaded afterwards so the training label follows the new mode.
        int indx = (Integer) data;
        switch (indx) {
            case 0 -> MandataireDao.markOpeMode(this);
            case 1 -> MandataireDao.markForMode(this);
        }
        refreshSevSettings();
    }


    private void onDefaultEmailSaved(String localEmail, PingResponse page) {
        dismissProgress();
        // Same status routing as the PIN change: 0 shows messages or a generic error, 1 is
        // success, -20 logs out, and any other status only dismisses progress.
        switch (page.status) {
            case 0 -> {
                if (page.hasMessages()) {
                    MessageDisplay.showActionResult(this, page.result);
                } else {
                    MessageDisplay.showErrorResource(this, R.string.msg_err_internal_error);
                }
            }
            case 1 -> handleDefaultEmailSuccess(localEmail);
            case -20 -> MyApplication.logoutToLogin(this, "invalid_session");
        }
    }

    private void onDefaultEmailError(VolleyError error) {
        dismissProgress();
        if (error != null) {
            MessageDisplay.showErrorDetails(this, error);
        } else {
            MessageDisplay.showErrorResource(this, R.string.msg_err_internal_error);
        }
    }

    private void openChangePin() {
        SevChangePinActivity.launch(this);
    }

    private void changeDefaultEmail() {
        // The current default email is read from options.locale of the saved login response and
        // prefilled; the dialog hands the new value to updateDefaultEmail.
        String currentEmail = LoginPrefs.getInstance(this).getLoginResponse().options.locale;
        EmailDialog.newInstance(EmailDialog.EmailDialogType.DefaultEmail, currentEmail, getSupportFragmentManager(), this::updateDefaultEmail);
    }

    private void toggleMode() {
        // The mode can only be switched for a record that passes ValidationResult; otherwise a
        // not-registered warning is shown.
        if (!ValidationResult.validate(null, sevSettings, this).isValid()) {
            ServiceDialogs.showDismissDialogRes(this, R.string.warning, R.string.err_sev_not_registered, null);
            return;
        }
        int selected = 0;
        if (sevSettings.type.equalsIgnoreCase("FOR")) {
            selected = 1;
        }
        ChoiceDialogs.showIndexedOkChoice(this, selected, this::handleModeSelected);
    }

    private void handleDefaultEmailSuccess(String localEmail) {
        var session = LoginPrefs.getInstance(this).getLoginResponse();
        // Storing the value in options.locale makes it the prefill the next time
        // changeDefaultEmail opens the dialog.
        session.options.locale = localEmail;
        LoginPrefs.getInstance(this).saveLoginResponse(session);
        Toast.makeText(getApplicationContext(), R.string.success, Toast.LENGTH_SHORT).show();
    }

    private void saveDefaultEmail(String suid, String email) {
        showProgress();
        // email is captured so the success path stores exactly what was sent.
        SevRequests.getDefaultEmail(this, suid, email,
                response -> onDefaultEmailSaved(email, response),
                this::onDefaultEmailError);
    }

    private void refreshSevSettings() {
        // The training label is visible only for type FOR, compared ignoring case. The settings
        // button is shown and wired to onClick only when a record exists; clearing the listener
        // otherwise keeps showSettingsMenu out of reach.
        sevSettings = MandataireDao.getMandataire(this);
        if (sevSettings != null) {
            sevUid = sevSettings.id;
            if (sevSettings.type.equalsIgnoreCase("FOR")) {
                trainingLabel.setVisibility(View.VISIBLE);
            } else {
                trainingLabel.setVisibility(View.GONE);
            }
            // Now enable the settings button
            settingsButton.setVisibility(View.VISIBLE);
            settingsButton.setOnClickListener(this);
        } else {
            settingsButton.setVisibility(View.GONE);
            settingsButton.setOnClickListener(null);
        }
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, SevOptionsActivity.class);
        // Takes a plain Context rather than an Activity, so unlike SevChangePinActivity.launch no
        // pending transition is applied.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private void showSettingsMenu() {
        // The chosen button id comes back in handleSettingsChoice.
        ActionSheetFragment.newInstance(this::handleSettingsChoice)
                .show(getSupportFragmentManager(), ActionSheetFragment.TAG);
    }

    private void syncData() {
        // The record is re-read here rather than taken from sevSettings, so a sync after a mode
        // change uses the current mode.
        sevSettings = MandataireDao.getMandataire(this);
        if (!ValidationResult.validate(null, sevSettings, this).isValid()) {
            ServiceDialogs.showDismissDialogRes(this, R.string.warning, R.string.err_sev_not_registered, null);
            return;
        }

        // Drafts are submitted with type ARQ first; only a non-empty returned list is tallied by
        // year against the record id and the session path.
        var modifiedDocs = SalesTransactions.submitDrafts(sevSettings, "ARQ", this);
        if (modifiedDocs != null && modifiedDocs.size() > 0) {
            var session = LoginPrefs.getInstance(this).getLoginResponse();
            TrxRecorder.tallyByYear("ARQ", sevSettings.id, session.path, modifiedDocs, this);
        }


        // A new submitter replaces any earlier one in syncTask; success shows a toast, while an
        // error string is passed as the logout reason and returns the user to login.
        syncTask = ArqSubmitter.create(sevSettings, new SessionEvents.SessionListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(SevOptionsActivity.this, R.string.operation_completed, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(String error) {
                MyApplication.logoutToLogin(SevOptionsActivity.this, error);
            }
        });
        syncTask.submit(this);
    }

    private void setupOptions() {
        optionsRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        // Two columns; tiles appear in the order added below, and each tile's first argument is
        // the id that onComplete switches on.
        optionsRecycler.setLayoutManager(new GridLayoutManager(SevOptionsActivity.this, 2));
        optionsRecycler.setItemAnimator(new DefaultItemAnimator());
        ArrayList<ReportMenuItem> items = new ArrayList<ReportMenuItem>();

        Resources res = getResources();

        items.add(new ReportMenuItem(1, res.getString(R.string.sev_option_invoice), R.drawable.ic_sev_dash_sales));
        items.add(new ReportMenuItem(5, res.getString(R.string.sev_option_additions), R.drawable.ic_sev_dash_addition));
        items.add(new ReportMenuItem(8, res.getString(R.string.sev_option_client_copy), R.drawable.ic_sev_dash_client_copy));
        items.add(new ReportMenuItem(9, res.getString(R.string.sev_option_merchant_copy), R.drawable.ic_sev_dash_duplicate));

        items.add(new ReportMenuItem(3, res.getString(R.string.sev_option_refund), R.drawable.ic_sev_dash_refund));
        items.add(new ReportMenuItem(12, res.getString(R.string.sev_option_modify), R.drawable.ic_sev_dash_sales));

        items.add(new ReportMenuItem(6, res.getString(R.string.sev_option_estimate), R.drawable.ic_sev_dash_estimate));
        items.add(new ReportMenuItem(10, res.getString(R.string.sev_option_report), R.drawable.ic_sev_dash_report));

        items.add(new ReportMenuItem(30, res.getString(R.string.sev_option_search_filter), R.drawable.ic_sev_dash_search));

        ReportMenuAdapter adapter = new ReportMenuAdapter(items, SevOptionsActivity.this);
        optionsRecycler.setAdapter(adapter);
    }


    @Override
    public void onComplete(Object result) {
        // The adapter reports the tapped ReportMenuItem here. Every case except 1 and 2 first
        // requires sevSettings to pass ValidationResult, and a failure shows the not-activated
        // warning instead of navigating.
        int navigationCode = ((ReportMenuItem) result).id;
        switch (navigationCode) {
            case 1:
                // Tile 1 asks for a category first; the invoice opens only from onTemplateLoaded.
                ChoiceDialogs.showNamedChoice(this, this::onTemplateLoaded);
                break;
            case 2:
                MultipleTransactionDialog.show(this, this::openInvoiceFromTemplate);
                break;
            case 3:
                if (!ValidationResult.validate(null, sevSettings, this).isValid()) {
                    ServiceDialogs.showDismissDialogRes(this, R.string.warning, R.string.msg_sev_not_activated, null);
                    return;
                }
                // Tiles 3 and 12 open the same receipt list for FAC, differing only in the action
                // code (3 or 12) and the refund or modify title.
                ListRecusFermetureActivity.launchRecusFermeture(this, "FAC",
                        sevUid, sevMerchantId, sevSettings.type, 3, R.string.title_activity_sev_invoice_refund);
                break;
            case 5:
                if (!ValidationResult.validate(null, sevSettings, this).isValid()) {
                    ServiceDialogs.showDismissDialogRes(this, R.string.warning, R.string.msg_sev_not_activated, null);
                    return;
                }
                ListAdditionsActivity.launchAdditions(this, sevUid, sevMerchantId, sevSettings.type, R.string.title_activity_sev_addition);
                break;
            case 6:
                if (!ValidationResult.validate(null, sevSettings, this).isValid()) {
                    ServiceDialogs.showDismissDialogRes(this, R.string.warning, R.string.msg_sev_not_activated, null);
                    return;
                }
                ListEstimationsActivity.launchEstimations(this, sevUid, sevMerchantId, sevSettings.type);
                break;
            case 7:
                if (!ValidationResult.validate(null, sevSettings, this).isValid()) {
                    ServiceDialogs.showDismissDialogRes(this, R.string.warning, R.string.msg_sev_not_activated, null);
                    return;
                }
                ListSoumisionsActivity.launchSoumisions(this, sevUid, sevMerchantId, sevSettings.type);
                break;
            case 8:
                if (!ValidationResult.validate(null, sevSettings, this).isValid()) {
                    ServiceDialogs.showDismissDialogRes(this, R.string.warning, R.string.msg_sev_not_activated, null);
                    return;
                }
                // Tiles 8 and 9 share one list screen and differ only in the RPR or DUP code and
                // the title.
                ListAdditionsAndRecusFermetureActivity.launchAdditionsAndRecus(this, "RPR", sevUid, sevMerchantId, sevSettings.type, R.string.title_activity_sev_invoice_reproduction);
                break;
            case 9:
                if (!ValidationResult.validate(null, sevSettings, this).isValid()) {
                    ServiceDialogs.showDismissDialogRes(this, R.string.warning, R.string.msg_sev_not_activated, null);
                    return;
                }
                ListAdditionsAndRecusFermetureActivity.launchAdditionsAndRecus(this, "DUP", sevUid, sevMerchantId, sevSettings.type, R.string.title_activity_sev_invoice_duplicata);
                break;
            case 10:
                if (!ValidationResult.validate(null, sevSettings, this).isValid()) {
                    ServiceDialogs.showDismissDialogRes(this, R.string.warning, R.string.msg_sev_not_activated, null);
                    return;
                }
                SevReportOptionsActivity.start(this);
                break;
            case 12:
                if (!ValidationResult.validate(null, sevSettings, this).isValid()) {
                    ServiceDialogs.showDismissDialogRes(this, R.string.warning, R.string.msg_sev_not_activated, null);
                    return;
                }
                ListRecusFermetureActivity.launchRecusFermeture(this, "FAC",
                        sevUid, sevMerchantId, sevSettings.type, 12, R.string.title_activity_sev_invoice_modify);
                break;
            case 20:
                if (!ValidationResult.validate(null, sevSettings, this).isValid()) {
                    ServiceDialogs.showDismissDialogRes(this, R.string.warning, R.string.msg_sev_not_activated, null);
                    return;
                }
                ListMultipleVersementsActivity.launchMultipleVersements(this, sevUid, sevMerchantId, sevSettings.type);
                break;
            case 30:
                if (!ValidationResult.validate(null, sevSettings, this).isValid()) {
                    ServiceDialogs.showDismissDialogRes(this, R.string.warning, R.string.msg_sev_not_activated, null);
                    return;
                }
                // The form reports its filter to openTransactionSearch, which does nothing with a
                // null filter.
                RequestFormFragment.newInstance(this, this::openTransactionSearch);
                return;
            default:
                break;
        }

    }

    @Override
    public void onProgress(int progress, Object extra) {

    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.btn_close -> finish();
            case R.id.btn_sync -> syncData();
            case R.id.btn_settings -> showSettingsMenu();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sev_options);

        setupNavigationDrawer();
        trainingLabel = findViewById(R.id.lbl_training);
        settingsButton = findViewById(R.id.btn_settings);
        // Posting to the main looper runs refreshSevState after onCreate returns; trainingLabel
        // and settingsButton are looked up first because refreshSevSettings dereferences them.
        new Handler().post(this::refreshSevState);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_sync).setOnClickListener(this);

        // Load the options
        setupOptions();
    }

    @Override
    protected void onDestroy() {
        // syncTask is null unless sync was tapped; the most recent submitter is cancelled before
        // teardown.
        if (syncTask != null) {
            syncTask.cancel();
        }
        super.onDestroy();
    }
}
