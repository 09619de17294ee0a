/*
 * Confirms and uploads a StockItem's record after the user ticks a certify box and, when asked,
 * types a deviation text. submitReservation copies the item into a FareRecord. For quantity 3 on a
 * voyage with terminal 1, when HTService.canRun allows it, the record is checked by
 * ActionValidator, stored locally as a TaskRecord, and the reservation is completed without a
 * network call. Otherwise OrderService sends the record, and handleSaveResult or
 * showRequestException handles the reply. The content and progress panels cross-fade while work
 * runs, and restoreForm brings the form back. Success dismisses the dialog and calls the
 * presenter's submit.
 */
package app.conditions;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import app.core.ActionValidator;
import app.core.OrderService;
import app.core.AnimationHelper;
import app.core.AppSettings;
import app.core.DateUtils;
import app.core.PrintState;
import app.core.LoginPrefs;
import app.core.UiUtils;
import app.core.VolleyManager;

import app.config.AppConfig;

import app.database.LocationDao;
import app.database.OfflineActionDb;
import app.database.ReservationDao;

import com.google.gson.Gson;

import com.android.volley.VolleyError;

import perception.InfoPerception;

import com.google.android.material.textfield.TextInputLayout;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.EmptyListing;
import com.pelterix.common.types.FareRecord;
import com.pelterix.common.types.ResultHolder;
import com.pelterix.common.types.StockItem;
import com.pelterix.common.types.TaskRecord;
import com.pelterix.common.types.Voyage;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.SyncGate;
import com.pelterix.hyprapro.service.HTService;
import com.pelterix.views.Progress;

import java.util.Locale;

public class InfoPerceptionConfirmDialog extends androidx.appcompat.app.AlertDialog implements View.OnClickListener {
    TextInputLayout deviationLayout;
    EditText deviationText;
    View deviationPanel;
    View contentPanel;
    Progress progress;
    CheckBox certifyCheck;
    /**
     * The item whose fields fill the upload record; its description may be replaced by the
     * deviation text before sending.
     */
    StockItem request2;
    Activity activity;
    /**
     * Supplies the Voyage for the local path and receives submit() once a save succeeds.
     */
    InfoPerception reservationPresenter;

    public InfoPerceptionConfirmDialog(Activity activity, InfoPerception reservationPresenter, StockItem request2) {
        super(activity, R.style.AppDialog_Alert_WithTitle);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimationGrow;
        this.activity = activity;
        this.request2 = request2;
        this.reservationPresenter = reservationPresenter;
    }

    /**
     * Does nothing if the layout has no lbl_error view; clearError is its counterpart.
     */
    private void showError(String message) {
        TextView lbl = findViewById(R.id.lbl_error);
        if (lbl != null) {
            lbl.setText(message);
            lbl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both checks always run, so a missing deviation and an unticked certify box are flagged
     * together. The deviation is required only while its panel is visible.
     */
    private boolean validateInput() {
        boolean canSubmit = true;
        if (deviationPanel.getVisibility() == View.VISIBLE) {
            if (deviationText.getText().toString().trim().isEmpty()) {
                deviationLayout.setErrorEnabled(true);
                deviationLayout.setError(getContext().getResources().getString(R.string.error_field_required));
                canSubmit = false;
            }
        }

        if (!certifyCheck.isChecked()) {
            showError(getContext().getResources().getString(R.string.validation_chk_certify));
            canSubmit = false;
        }

        return canSubmit;
    }

    private void clearError() {
        TextView lbl = findViewById(R.id.lbl_error);
        if (lbl != null) {
            lbl.setText("");
            lbl.setVisibility(View.GONE);
        }
    }

    /**
     * restoreForm runs first so the form comes back for every status. A status not listed here
     * only restores the form and shows no message.
     */
    private void handleSaveResult(EmptyListing results) {
        restoreForm();
        switch (results.status) {
            case 1:
                finishWithSuccess();
                break;
            // Status 5 shows the server's message and reveals the deviation panel, so the next
            // save must include a deviation text.
            case 5:
                showErrorAndRequireDeviation(results.message);
                break;
            case 2:
                // Statuses 2 and 0 fall back to the internal error text when the server sends a
                // null or empty message.
                String message = results.message == null || results.message.isEmpty() ? activity.getResources().getString(R.string.internal_error) : results.message;
                showError(message);
                break;
            case 0:
                message = results.message == null || results.message.isEmpty() ? activity.getResources().getString(R.string.internal_error) : results.message;
                showError(message);
                break;
            // Status -20 means the session was rejected; the user is sent back to login.
            case -20:
                MyApplication.logoutToLogin(activity, "invalid_session");
                break;
        }
    }

    private void showRequestException(VolleyError error) {
        restoreForm();
        String message = VolleyManager.errorMessage(error, activity);
        showError(message);
    }

    private void restoreForm() {
        setTitle(R.string.dialog_send_infoPerception);
        AnimationHelper.crossFadeInvisible(progress, contentPanel, AppConfig.getShortAnimTime(getContext()));
    }

    /**
     * Makes the keyboard's send action behave like the save button; only IME_ACTION_SEND is
     * consumed, and other actions return false so the default handling still runs.
     */
    private boolean onDeviationEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            UiUtils.hideKeyboard(view);
            clearError();
            if (validateInput()) {
                submitReservation();
            }
            return true;
        }
        return false;
    }

    private void showErrorAndRequireDeviation(String message) {
        showError(message);
        setDeviationVisible(true);
    }

    /**
     * Dismisses before calling the presenter, so the presenter's work follows a closed dialog.
     */
    private void finishWithSuccess() {
        dismiss();
        reservationPresenter.submit();
    }

    private void submitReservation() {
        // Without a stored session the user is logged out before any panel is faded, so nothing
        // needs restoring.
        Session ld = LoginPrefs.getInstance(activity).getLoginResponse();
        if (ld == null) {
            Activity parent = activity;
            MyApplication.logoutToLogin(parent, "invalid_session");
            return;
        }
        boolean sent = false;
        try {
            setTitle("");
            AnimationHelper.crossFadeInvisible(contentPanel, progress, AppConfig.getShortAnimTime(activity));
            // The typed deviation replaces the description only for quantity 3 while the panel is
            // visible. The case-insensitive compare keeps the original when the two differ only by
            // case; for example, "Late" stays "Late" when "late" is typed.
            if (request2.quantity == 3 && deviationPanel.getVisibility() == View.VISIBLE) {
                if (!deviationText.getText().toString().equalsIgnoreCase(request2.description)) {
                    request2.description = deviationText.getText().toString();
                }
            }

            //Create item for upload
            FareRecord record = new FareRecord();
            // The service URL used by OrderService on the network path.
            String power = AppSettings.getInstance(activity).getServiceUrl();
            record.name = request2.sku;
            record.amount = request2.weight;
            record.currency = request2.name;
            record.count = request2.category;
            record.fromDate = request2.description;
            record.flags = request2.maxStock;

            // The local path needs all three conditions: quantity 3, terminal 1, and
            // HTService.canRun true. If any fails, the code falls through to the network send
            // below.
            if (request2.quantity == 3) {
                Voyage voyage = reservationPresenter.getReservationInfo();
                boolean isManual = voyage.isStmMode();
                boolean isStm = voyage.details.terminal == 1;
                boolean canRun = isStm && HTService.canRun(isManual, activity);
                if (canRun) {
                    ResultHolder result = ActionValidator.validateAttendance(voyage, request2, activity);
                    // result.value is cast to Boolean. On failure the method returns early and the
                    // finally block restores the form behind the error. "ASK_DEVIATION" is
                    // replaced by the local prompt and also reveals the deviation panel.
                    if (!(Boolean) result.value) {
                        if (result.message.equals("ASK_DEVIATION")) {
                            showErrorAndRequireDeviation(activity.getResources().getString(R.string.msg_ask_deviation));
                        } else {
                            showError(result.message);
                        }
                        return;
                    }
                    // The upload record is serialized to JSON into job.data, so the local job
                    // carries the same fields the network path would send.
                    TaskRecord job = TaskRecord.create(ld.path, null, "R", -11, request2.sku, null, false);
                    // The location is picked by the job's creation time and the voyage's seat
                    // number. It may be null, in which case the job gets no LocationFix.
                    Location location = UiUtils.recentLocation(job.getCreatedAt(), voyage.details.seatNumber);
                    if (location != null)
                        job.location = new com.pelterix.common.types.LocationFix(location);

                    Gson codec = new Gson();
                    job.data = codec.toJson(record);

                    // When isStmMode is true, the job is stored through LocationDao with the
                    // current vignette and print status; otherwise it is stored through
                    // OfflineActionDb.
                    if (isManual) {
                        String ua = AppSettings.getInstance(activity).getCurrentVignette(activity);
                        LocationDao.insertLocation(ld.host, location, ua, PrintState.status, job, activity);
                    } else {
                        OfflineActionDb.insertAction(job, activity);
                    }
                    // The reservation is marked complete with the current UTC time only after the
                    // job has been stored. SyncGate.enable follows the store.
                    ReservationDao.completeReservation(voyage.reservationUid, DateUtils.nowUtcCompact(), activity);
                    SyncGate.enable();
                    finishWithSuccess();
                    return;
                }
            }

            // code and toDate are set only on the network path: the session host and the device
            // language code, for example "en".
            record.code = ld.host;
            record.toDate = Locale.getDefault().getLanguage();

            Context ctx = activity.getApplicationContext();
            // The request runs asynchronously. Its two callbacks restore the form, which is why
            // sent is set right after the call.
            OrderService.sendReservationInfoPerception(
                    ctx,
                    record,
                    power,
                    this::handleSaveResult,
                    this::showRequestException);
            sent = true;
        } finally {
            // Runs on every exit that sends no request, including the validation returns above, so
            // the title and form are restored whenever an error is shown. A sent request restores
            // them in its callbacks.
            if (!sent) {
                restoreForm();
            }
        }
    }

    /**
     * Showing the panel focuses the field, attaches the send-action handler and forces the soft
     * keyboard open. Hiding it only changes visibility.
     */
    protected void setDeviationVisible(boolean status) {
        deviationPanel.setVisibility(status ? View.VISIBLE : View.GONE);
        if (status) {
            deviationText.requestFocus();
            deviationText.setOnEditorActionListener(this::onDeviationEditorAction);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Save clears any old error before validating so only the current problems show. Cancel
     * dismisses without calling the presenter.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                clearError();
                if (validateInput()) {
                    submitReservation();
                }
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_info_perception_reservation_confirm_submission);
        // Allow the dialog to take focus and show the soft keyboard
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setTitle(R.string.dialog_send_infoPerception);

        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        deviationPanel = findViewById(R.id.pnl_deviation);
        deviationLayout = findViewById(R.id.til_deviation);
        deviationText = findViewById(R.id.txt_deviation);

        contentPanel = findViewById(R.id.pnl_content);
        progress = findViewById(R.id.progress_view);

        certifyCheck = findViewById(R.id.chk);
        // Ticking the box clears a shown error. The save button is enabled only while the box is
        // ticked; until the first change, the button keeps its layout state.
        certifyCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    clearError();

                findViewById(R.id.btn_save).setEnabled(isChecked);
            }
        });

        // The deviation panel starts hidden. It appears only after status 5 or an ASK_DEVIATION
        // result.
        setDeviationVisible(false);
    }
}
