/*
 * Renders one trip leg's details and runs the client-not-found, no-load and client-cancel workflow
 * for it. bindViews fills the labels, and updateActionButtons then picks which buttons show from
 * the leg's status counters and any stored client-not-found deadline; a CountDownTimer swaps in
 * the no-load button when that deadline passes. Actions go through submitArrival (task code 15) or
 * submitStatusChange (task code 16). When the reservation's terminal flag is 1 and
 * HTService.canRun allows, they validate and store the task locally; otherwise OrderService sends
 * it and the reply's status is routed to handleTripResponse or handleStatusResponse. A
 * status-change success ends in finishTrip, which updates the database, closes the activity and
 * navigates onward.
 */
package com.pelterix.hyprapro.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import app.core.ActionValidator;
import app.core.OrderService;
import app.core.AppSettings;
import app.core.DateUtils;
import app.core.LoginPrefs;
import app.core.MessageDisplay;
import app.core.PrintState;
import app.core.UiUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelterix.common.types.ContactDetails;
import com.pelterix.common.types.DeadlineInfo;
import com.pelterix.common.types.FeatureFlags;
import com.pelterix.common.types.Leg;
import com.pelterix.common.types.LocationFix;
import com.pelterix.common.types.DatedEntry;
import com.pelterix.common.types.ResultHolder;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.CountBlock;
import com.pelterix.common.types.TaskRecord;
import com.pelterix.common.types.TextPayload;
import com.pelterix.common.types.Voyage;
import com.pelterix.hyprapro.ActivityNavigator;
import com.pelterix.hyprapro.MainUtils;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.SyncGate;
import com.pelterix.hyprapro.service.HTService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.config.LocationHelper;

import app.conditions.ActionsDialog;
import app.conditions.ConfirmDialog2;
import app.conditions.MessageDialog;
import app.conditions.NoLoadReasonDialog;

import app.database.ClientNotFoundStore;
import app.database.DatabaseHelper;
import app.database.LocationDao;
import app.database.OfflineActionDb;
import app.database.ReservationDao;
import app.database.ReservationLastActionDao;
import app.database.SettingsStore;
import app.database.VoyageStore;
import app.database.VoyageTable;
import app.database.BeneficiaryDao;

import ui.dialogs.DialogFactory;

import com.android.volley.VolleyError;

/**
 * Subclasses must provide layoutResId, initLayout and the state hooks; updateActionButtons calls
 * exactly one of onNoLoad, onTripCompleted, onTripStarted, onActionsVisible or
 * onActionsUnavailable for each status branch it takes. The activity is also the click listener
 * for every action button, dispatched in onClick.
 */
public abstract class BaseTripActionsActivity extends BaseTripDetailsActivity implements View.OnClickListener {
    protected View actionsPanel;
    protected Button clientNotFoundButton;
    protected Button clientCancelButton;
    protected Button noLoadButton;
    protected TextView infoLabel;
    /**
     * zeroValue is passed as the no-load status code and oneValue as the client-cancel status
     * code; oneValue is also compared with session.mode and the status counters.
     */
    protected final int unsetValue = -1;
    protected final int zeroValue = 0;
    protected final int oneValue = 1;
    /**
     * Read by onCreate in setContentView, so a subclass must have assigned a valid layout resource
     * before onCreate runs.
     */
    protected int layoutResId;
    /**
     * Kept so onPause can dismiss the dialog opened by showMoreActions.
     */
    ActionsDialog moreActionsDialog = null;

    /**
     * Assigned by startCountdown; onPause cancels it and sets it back to null.
     */
    protected CountDownTimer countDownTimer = null;

    /**
     * The navigation button is shown only when the leg's location has coordinates, and it is
     * null-checked because the layout may not contain it; the close button maps to finish in
     * onClick.
     */
    private void setupFabAndCloseButton() {
        if (!this.trip.location.hasCoordinates()) {
            FloatingActionButton navigationButton = this.navigationButton;
            if (navigationButton != null) {
                navigationButton.hide();
            }
        } else {
            FloatingActionButton navigationButton2 = this.navigationButton;
            if (navigationButton2 != null) {
                navigationButton2.show();
            }
        }
        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    /**
     * Handles the reply to an arrival task. Statuses -450, -400 and 0 show the generic failure,
     * -20 logs out, 1 postpones the leg by primary minutes, 2 shows a warning, 3 asks to resubmit,
     * and any other value is ignored. For example, status 1 with primary "10" calls
     * postponeTrip(10, message). A non-numeric primary makes parseInt throw. The finally block
     * dismisses the progress shown by submitArrival on every path, including the early returns.
     */
    private void handleTripResponse(String host, String path, TextPayload service) {
        try {
            int i = service.status;
            if (i != -450 && i != -400) {
                if (i == -20) {
                    MyApplication.logoutToLogin(this, "invalid_session");
                    return;
                }
                if (i == 1) {
                    postponeTrip(Integer.parseInt(service.primary), service.message);
                    return;
                }
                if (i == 2) {
                    MessageDisplay.showWarningMessage(this, service.message);
                    return;
                }
                if (i == 3) {
                    ConfirmDialog2.create(this, service.message, null, new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onConfirmResult(boolean confirmed) {
                            if (confirmed) {
                                // On confirmation the same arrival is resent with the offline flag
                                // set to true.
                                BaseTripActionsActivity.this.submitArrival(host, path, true);
                            }
                        }
                    }).show();
                    return;
                }
                if (i != 0) {
                    return;
                }
            }
            // Reached only for -450, -400 and 0.
            MessageDisplay.showErrorResource(this, R.string.error_operation_failed);
        } finally {
            dismissProgress();
        }
    }

    /**
     * Network-error path for arrival tasks; the progress dialog is dismissed even if showing the
     * error throws.
     */
    private void handleTripFailure(VolleyError error) {
        try {
            MessageDisplay.showErrorDetails(this, error);
        } finally {
            this.dismissProgress();
        }
    }

    /**
     * Same status routing as handleTripResponse, with two differences. Status 1 ends the trip:
     * primary is split on "#;" into the next trip uid and a driver note, and secondary is passed
     * on as maintenance commands. Status 4 shows an optional message and hides the no-load button.
     * The limit of -1 keeps trailing empty parts, so "ABC#;" gives ["ABC", ""] and "#;" gives ["",
     * ""]. primary must contain the separator, because parts[1] is read unconditionally.
     */
    private void handleStatusResponse(String host, String path, int statusCode, TextPayload service) {
        try {
            int i = service.status;
            if (i != -450 && i != -400) {
                if (i == -20) {
                    MyApplication.logoutToLogin(this, "invalid_session");
                    return;
                }
                if (i == 1) {
                    String[] parts = service.primary.split("#;", -1);
                    this.finishTrip(parts[0], parts[1], service.secondary);
                    return;
                }
                if (i == 2) {
                    MessageDisplay.showWarningMessage(this, service.message);
                    return;
                }
                if (i == 3) {
                    ConfirmDialog2.create(this, service.message, null, new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onConfirmResult(boolean confirmed) {
                            if (confirmed) {
                                // Resubmits the same status code with the offline flag set to true
                                // once the user confirms.
                                BaseTripActionsActivity.this.submitStatusChange(host, path, statusCode, true);
                            }
                        }
                    }).show();
                    return;
                }
                if (i == 4) {
                    String message = service.message;
                    if (message != null && !message.isEmpty()) {
                        MessageDisplay.showInfoMessage(this, service.message);
                    }
                    this.noLoadButton.setVisibility(View.GONE);
                    return;
                }
                if (i != 0) {
                    return;
                }
            }
            MessageDisplay.showErrorResource(this, R.string.error_operation_failed);
        } finally {
            this.dismissProgress();
        }
    }

    /**
     * Network-error path for status-change tasks, mirroring handleTripFailure.
     */
    private void handleReservationFailure(VolleyError error) {
        try {
            MessageDisplay.showErrorDetails(this, error);
        } finally {
            dismissProgress();
        }
    }

    /**
     * The session is read when a reason is picked, not when the dialog opens. Reason 0 sends an
     * arrival task; any other reason sends a status change with code 1.
     */
    private void onClientNotFound() {
        new NoLoadReasonDialog(this, new NoLoadReasonDialog.ReasonListener() {
            @Override
            public void onReasonSelected(int i) {
                Session session = LoginPrefs.getInstance(BaseTripActionsActivity.this).getLoginResponse();
                if (session == null) {
                    MyApplication.logoutToLogin(BaseTripActionsActivity.this, "invalid_session");
                    return;
                }
                if (i == 0) {
                    BaseTripActionsActivity.this.submitArrival(session.host, session.path, false);
                } else {
                    BaseTripActionsActivity.this.submitStatusChange(session.host, session.path, 1, false);
                }
            }
        }).show();
    }

    /**
     * The database is reloaded first so the later button refresh sees current data. A delay of
     * zero or less skips the wait and sends status 0 at once, with no confirmation. Otherwise it
     * stores a deadline of now plus the delay: for example, 5 at 10:00:00 stores 10:05:00 in
     * compact-second form. updateActionButtons then reads that deadline back through
     * getClientNotFound to choose between the countdown and the no-load button.
     */
    private void postponeTrip(int delayMinutes, String waitMessage) {
        reloadFromDatabase(true, true);
        Calendar calendar = Calendar.getInstance();
        if (delayMinutes <= zeroValue) {
            confirmAndChangeStatus(false, zeroValue);
        } else {
            calendar.add(Calendar.MINUTE, delayMinutes);
            ClientNotFoundStore.saveClientNotFound(tripUid, DateUtils.formatCompactSecond(calendar.getTime()),
                    waitMessage, this);
        }
        updateInfoButton();
        updateActionButtons();
    }

    /**
     * A null session logs out instead of sending. The confirmation dialog appears only when
     * requested and session.mode equals 1. Its R.string.yes listener submits the change, while the
     * R.string.no listener is null, so that choice just closes the dialog.
     */
    private void confirmAndChangeStatus(boolean requireConfirmation, int statusCode) {
        Session session = LoginPrefs.getInstance(this).getLoginResponse();
        if (session == null) {
            MyApplication.logoutToLogin(BaseTripActionsActivity.this, "invalid_session");
            return;
        }
        if (requireConfirmation && session.mode == oneValue) {
            DialogFactory.createTwoButtonDialogRes(this, R.string.dialog_confirmation,
                    R.string.no_load, R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitStatusChange(session.host, session.path, statusCode, false);
                        }
                    }, R.string.no, null,
                    R.style.DialogAnimationShowFromBottom, zeroValue).show();
        } else {
            submitStatusChange(session.host, session.path, statusCode, false);
        }
    }

    /**
     * All database writes share one writable connection, which the finally block closes even if a
     * step throws; in that case the sync gate, toast and navigation below are skipped. When the
     * contact has a nonzero seq and a count other than 1, it also stores a non-empty driver note,
     * marks info perception submitted and resets beneficiary presence. The leg is always marked
     * no-load, its departure deleted, expired client-not-found rows purged, and any maintenance
     * commands executed.
     */
    private void finishTrip(String nextTripUid, String driverNote, String maintenanceCommands) {
        int travel = 0;
        SQLiteOpenHelper databaseHelper = null;
        SQLiteDatabase db = null;
        try {
            databaseHelper = new DatabaseHelper(this);
            db = databaseHelper.getWritableDatabase();
            ContactDetails c = this.trip.contact;
            if (c.seq != 0 && c.count != 1) {
                if (driverNote != null && !driverNote.isEmpty()) {
                    VoyageStore.setDriverNote(this.trip.id, driverNote, this);
                }
                VoyageTable.setInfoPerceptionSubmitted(this.tripUid, db);
                BeneficiaryDao.resetPresent(tripUid, db);
            }
            VoyageTable.setNoLoad(this.tripUid, db);
            VoyageTable.deleteDepartureByUid(this.tripUid, db);
            ClientNotFoundStore.deleteExpiredClientNotFound(db);
            if (maintenanceCommands != null && !maintenanceCommands.isEmpty()) {
                DatabaseHelper.execSafe(maintenanceCommands, db);
            }

            // nextTripUid must be non-null. A non-empty value marks the reservation completed with
            // that uid, reloads with both flags true, and later selects the reservation navigation
            // branch. An empty value reloads with the second flag false.
            if (!nextTripUid.isEmpty()) {
                ReservationDao.markCompleted(this.reservation.reservationUid, nextTripUid, db);
                loadTrip(oneValue == 1, oneValue == 1, db);
                travel = 1;
            } else {
                loadTrip(oneValue == 1, zeroValue == 1, db);
            }
            Voyage reservationDetails = reservation;
            // For terminal reservations the last action is saved with the first eight characters
            // of departureTime and the current time. Any exception, such as a departureTime
            // shorter than eight characters, is only logged, so the trip still finishes.
            if (reservationDetails.details.terminal == 1) {
                try {
                    Date serviceStartTime = new Date();
                    DatedEntry lastAction = new DatedEntry(reservation.reservationUid, trip.id, reservation.departureTime.substring(0, 8), serviceStartTime);
                    ReservationLastActionDao.saveLastAction(lastAction, db);
                } catch (Exception ex) {
                    Log.e("HypraPro", ex.getMessage());
                }
            }
            // finish only schedules the activity to close, so the code after the finally block
            // still runs and can start the next screen.
            finish();
        } finally {
            if (db != null) db.close();
            if (databaseHelper != null) databaseHelper.close();
        }
        SyncGate.enable();
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this, this.getResources().getString(R.string.operation_succeeded), 1).show();
        // Navigation depends on the branch taken above. With a next trip, a gate flag of 1 opens
        // the reservation's info perception screen; otherwise the roadmap opens with
        // FLAG_ACTIVITY_CLEAR_TOP. Without a next trip, the reservation uid goes to
        // MainUtils.handleScannedCode.
        if (travel != 0) {
            Voyage reservationDetails = reservation;
            if (reservationDetails.details.gate == 1) {
                ActivityNavigator.openInfoPerceptionReservation(this, reservation.reservationUid);
            } else {
                ActivityNavigator.openRoadmap(this, false, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        } else MainUtils.handleScannedCode(reservation.reservationUid, this);
    }

    /**
     * A new dialog replaces the stored reference each time, and onPause dismisses only the latest
     * one.
     */
    private void showMoreActions() {
        moreActionsDialog = new ActionsDialog(this, trip, reservation);
        moreActionsDialog.show();
    }

    /**
     * Builds a code-15 task for this leg and attaches the recent fix that UiUtils picks for the
     * task's creation time and seat number, if there is one. On the local path it validates with
     * validateTertiaryAction, whose value must be a Boolean, and returns without calling the
     * network. The stored task goes to LocationDao in STM mode and to OfflineActionDb otherwise.
     */
    private void submitArrival(String host, String path, boolean offline) {
        this.clearErrorLabel();
        Resources r = this.getResources();
        TaskRecord task = TaskRecord.create(path, null, "E", 15,
                this.tripUid, null, offline);
        Location recent = UiUtils.recentLocation(task.getCreatedAt(), reservation.details.seatNumber);
        if (recent != null) {
            LocationFix fix = new LocationFix(recent);
            task.location = fix;
        }
        boolean offlineFeature = reservation.isStmMode();
        if (reservation.details.terminal == 1) {
            if (HTService.canRun(offlineFeature, this)) {
                ResultHolder validation = ActionValidator.validateTertiaryAction(trip, recent, this);
                if ((Boolean) validation.value) {
                    if (offlineFeature) {
                        LocationDao.insertLocation(host, recent, vignette, PrintState.status, task, this);
                    } else {
                        OfflineActionDb.insertAction(task, this);
                    }
                    FeatureFlags params = SettingsStore.getOfflineValidationParameters(this);
                    // Without offline validation parameters the retry count is 0, so postponeTrip
                    // immediately sends a status-0 change instead of storing a deadline.
                    int retry = params != null ? params.retryCount : 0;
                    String message = r.getString(R.string.msg_client_not_found_wait_message);
                    this.postponeTrip(retry, message);
                    String ok = r.getString(R.string.operation_succeeded);
                    MessageDisplay.showSuccessMessage(this, ok);
                } else {
                    MessageDisplay.showErrorMessage(this, validation.message);
                }
                return;
            }
        }
        // Network path; the progress dialog is dismissed by whichever of the two callbacks runs.
        this.showProgressTitled("", r.getString(R.string.processing));
        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();
        BaseTripActionsActivity self = this;
        OrderService.performAction(getApplicationContext(), host, task, null, serviceUrl,
                response -> self.handleTripResponse(host, path, response),
                error -> self.handleTripFailure(error));
    }

    /**
     * Same flow as submitArrival, but with task code 16, the status code as the task data (for
     * example 0 becomes "0"), and validateOvertimeAction on the local path. Codes used here
     * include 0 for no-load, 1 for cancel or a non-zero reason, and -1 from onActivityResult.
     */
    private void submitStatusChange(String host, String path, int status, boolean offline) {
        clearErrorLabel();
        Resources r = getResources();
        TaskRecord task = TaskRecord.create(path, null, "E", 16, tripUid, null, offline);
        Location recent = UiUtils.recentLocation(task.getCreatedAt(), reservation.details.seatNumber);
        if (recent != null) {
            LocationFix fix = new LocationFix(recent);
            task.location = fix;
        }
        task.data = String.valueOf(status);
        boolean offlineFeature = reservation.isStmMode();
        if (reservation.details.terminal == 1) {
            if (HTService.canRun(offlineFeature, this)) {
                ResultHolder validation = ActionValidator.validateOvertimeAction(trip, recent, this);
                if ((Boolean) validation.value) {
                    if (offlineFeature) {
                        LocationDao.insertLocation(host, recent, vignette, PrintState.status, task, this);
                    } else {
                        OfflineActionDb.insertAction(task, this);
                    }
                    // When the label has no other voyages, the current time in compact-minute form
                    // becomes the next-trip value. Being non-empty, it makes finishTrip mark the
                    // reservation completed and take the navigation branch; otherwise "" is
                    // passed.
                    String departure = "";
                    boolean schedule = ReservationDao.hasNoOtherVoyages(trip.label, this);
                    if (schedule) {
                        Calendar calendar = Calendar.getInstance();
                        String formatted = DateUtils.formatCompactMinute(calendar.getTime());
                        departure = formatted;
                    }
                    String message = "Client non trouv\u00e9.";
                    finishTrip(departure, message, null);
                } else {
                    MessageDisplay.showErrorMessage(this, validation.message);
                }
                return;
            }
        }
        showProgressTitled("", r.getString(R.string.processing));
        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();
        BaseTripActionsActivity self = this;
        OrderService.performAction(getApplicationContext(), host, task, null, serviceUrl,
                response -> self.handleStatusResponse(host, path, status, response),
                error -> self.handleReservationFailure(error));
    }

    /**
     * The button appears only when the contact seq is nonzero, and it is null-checked because the
     * layout may lack it. The click handler reads the leg when clicked, so it reflects later
     * reloads. done is true, for example, with pending 1, a contact count of 2 and loyaltyPoints
     * 1.
     */
    private void updateInfoButton() {
        View infoButton = findViewById(R.id.btn_info_perception);
        if (infoButton != null) {
            if (trip.contact.seq != 0) {
                infoButton.setVisibility(View.VISIBLE);
                infoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseTripDetailsActivity self = BaseTripActionsActivity.this;
                        Leg t = self.trip;
                        boolean done = (t.status.pending == 1 || t.status.done == 1)
                                && t.contact.count != 1
                                && self.reservation.details.loyaltyPoints == 1;
                        String tripUid = self.tripUid;
                        String label = t.label;
                        ContactDetails contact = t.contact;
                        ActivityNavigator.openInfoPerceptionVoyage(self, tripUid, label,
                                contact.seq, contact.count == 1, done);
                    }
                });
            } else {
                infoButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks run in order. done equal to 1 wins over pending; otherwise a pending value other than
     * 1 or 2 shows the actions panel, pending 2 means completed and pending 1 means started.
     * Inside the actions branch, an invalid reservation or disabled actions hide everything. If
     * actions are enabled, the arrived panel is clickable only while failed is 0.
     */
    private void updateActionButtons() {
        CountBlock s = this.trip.status;
        int visibility = oneValue;
        if (s.done == visibility) {
            this.showInfoResource(R.string.noload);
            this.hideActionButtons();
            this.onNoLoad();
        } else {
            int pending = s.pending;
            if (pending != visibility && pending != 2) {
                actionsPanel.setVisibility(View.VISIBLE);
                if (this.reservation.isValid()) {
                    if (super.isActionEnabled()) {
                        this.infoLabel.setVisibility(View.GONE);
                        CountBlock status = this.trip.status;
                        if (status.failed == 0) {
                            this.actionPanel.setVisibility(View.VISIBLE);
                            this.actionPanel.setOnClickListener(this);
                        } else {
                            this.actionPanel.setVisibility(View.INVISIBLE);
                            this.actionPanel.setOnClickListener(null);
                        }
                        this.onActionsVisible();
                        DeadlineInfo deadline = ClientNotFoundStore.getClientNotFound(this.tripUid, this);
                        // An expired deadline swaps the client-not-found button for no-load and
                        // the optional cancel button.
                        if (deadline != null && deadline.isExpired()) {
                            this.noLoadButton.setVisibility(View.VISIBLE);
                            this.noLoadButton.setOnClickListener(this);
                            View cancelButton = this.clientCancelButton;
                            if (cancelButton != null) {
                                cancelButton.setVisibility(View.VISIBLE);
                                this.clientCancelButton.setOnClickListener(this);
                            }
                            this.clientNotFoundButton.setVisibility(View.GONE);
                            this.clientNotFoundButton.setOnClickListener(null);
                            this.hideInfo();
                        } else {
                            // These defaults assume there is no deadline; when a deadline is still
                            // pending, the block below hides client-not-found again and starts the
                            // countdown.
                            this.noLoadButton.setVisibility(View.GONE);
                            this.noLoadButton.setOnClickListener(null);
                            this.clientNotFoundButton.setVisibility(View.VISIBLE);
                            this.clientNotFoundButton.setOnClickListener(this);
                            if (deadline != null) {
                                // The remaining time is narrowed to int milliseconds before being
                                // handed to startCountdown.
                                int countdown = (int) deadline.remainingMillis();
                                this.startCountdown(deadline.deadlineText, countdown);
                                this.clientNotFoundButton.setVisibility(View.GONE);
                                this.clientNotFoundButton.setOnClickListener(null);
                                View cancelButton = this.clientCancelButton;
                                if (cancelButton != null) {
                                    cancelButton.setVisibility(View.VISIBLE);
                                    this.clientCancelButton.setOnClickListener(this);
                                }
                            } else {
                                this.hideInfo();
                            }
                        }
                    } else {
                        this.infoLabel.setVisibility(View.VISIBLE);
                        this.infoLabel.setText(R.string.msg_trip_prev_not_executed);
                        this.actionPanel.setVisibility(View.INVISIBLE);
                        this.onActionsUnavailable();
                        this.noLoadButton.setVisibility(View.GONE);
                        this.clientNotFoundButton.setVisibility(View.GONE);
                    }
                } else {
                    this.onActionsUnavailable();
                    this.actionPanel.setVisibility(View.INVISIBLE);
                    this.noLoadButton.setVisibility(View.GONE);
                    this.clientNotFoundButton.setVisibility(View.GONE);
                }
            } else if (pending == 2) {
                this.showInfoResource(R.string.msg_trip_completed);
                this.hideActionButtons();
                this.onTripCompleted();
            } else {
                this.showInfoResource(R.string.msg_trip_started);
                this.hideActionButtons();
                this.onTripStarted();
            }
            visibility = this.trip.status.pending;
        }
    }

    /**
     * message is a format string that takes minutes and seconds as two ints; for example, 125000
     * ms becomes 125 s and then format(message, 2, 5). The text is shown at once and then
     * refreshed every second. On finish the buttons switch exactly as in the expired-deadline
     * branch of updateActionButtons.
     */
    private void startCountdown(String message, int timeLeft) {
        long secondsLeft = timeLeft / 1000L;
        int minutesLeft = (int) (secondsLeft / 60L);
        int secondsInMinute = (int) (secondsLeft % 60L);
        String text = String.format(message, minutesLeft, secondsInMinute);
        showInfoText(text);
        countDownTimer = new CountDownTimer(timeLeft, 1000L) {
            @Override
            public void onFinish() {
                noLoadButton.setVisibility(View.VISIBLE);
                noLoadButton.setOnClickListener(BaseTripActionsActivity.this);
                clientNotFoundButton.setVisibility(View.GONE);
                clientNotFoundButton.setOnClickListener(null);
                hideInfo();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                long secs = millisUntilFinished / 1000L;
                int mins = (int) (secs / 60L);
                int sec = (int) (secs % 60L);
                String txt = String.format(message, mins, sec);
                showInfoText(txt);
            }
        };
        countDownTimer.start();
    }

    /**
     * Called by updateActionButtons when pending is 2.
     */
    protected abstract void onTripCompleted();

    /**
     * Final so that every reload, including the one in onCreate, rebinds the views and recomputes
     * the buttons after the superclass refresh.
     */
    @Override
    public final void refreshTrip() {
        super.refreshTrip();
        bindViews();
    }

    protected String replaceTokens(String input, String reservationUid) {
        String result = input;
        Matcher matcher = Pattern.compile("@@(E:|D:)?(\\w+)").matcher(result);
        while (matcher.find()) {
            int tripIndex = 1;
            String tokenPrefix = matcher.group(1);
            String tokenField = matcher.group(2);
            ArrayList<Leg> trips = VoyageTable.listVoyagesByUid(reservationUid, this);
            if (trips != null && trips.size() > ("D:".equals(tokenPrefix) ? 1 : 0)) {
                // Concatenation turns an absent prefix into "null", which is not "D:", so the
                // first leg is used.
                String prefix = "" + tokenPrefix;
                if (!prefix.equals("D:")) {
                    tripIndex = 0;
                }
                String tokenValue = trips.get(tripIndex).getContactField(tokenField);
                if (tokenValue != null) {
                    result = result.replaceAll(matcher.group(0), Matcher.quoteReplacement(tokenValue));
                }
                continue;
            }
            result = result.replaceAll(matcher.group(0), "");
        }
        return result;
    }

    /**
     * Called in onCreate right after setContentView and before the views are bound.
     */
    protected abstract void initLayout();

    /**
     * No-op by default; onClick calls it for btn_client_in.
     */
    protected void onClientIn() {
    }

    /**
     * INVISIBLE keeps the arrived panel, cancel and phone layout space, while GONE collapses the
     * others. The cancel and phone buttons are optional and null-checked.
     */
    protected void hideActionButtons() {
        this.actionPanel.setVisibility(View.INVISIBLE);
        this.noLoadButton.setVisibility(View.GONE);
        View clientCancelBtn = this.clientCancelButton;
        if (clientCancelBtn != null) {
            clientCancelBtn.setVisibility(View.INVISIBLE);
        }
        this.clientNotFoundButton.setVisibility(View.GONE);
        View phoneBtn = this.findViewById(R.id.btn_phone);
        if (phoneBtn != null)
            phoneBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * No-op by default; onClick calls it for btn_service_end.
     */
    protected void onServiceEnd() {
    }

    /**
     * No-op by default; onClick calls it for btn_service_start.
     */
    protected void onServiceStart() {
    }

    /**
     * Only request code 2 with result code 3 acts: it sends a status change with code -1 without
     * confirmation, or logs out when there is no session.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == 3) {
            Session session = LoginPrefs.getInstance(this).getLoginResponse();
            if (session != null) {
                submitStatusChange(session.host, session.path, -1, false);
            } else {
                MyApplication.logoutToLogin(this, "invalid_session");
            }
        }
    }

    /**
     * The error label is cleared before any action runs. No-load sends status 0 and client-cancel
     * sends status 1, both through the confirmation step.
     */
    @Override
    public void onClick(View v) {
        this.clearErrorLabel();
        switch (v.getId()) {
            default:
                break;
            case R.id.btn_client_not_found:
                this.onClientNotFound();
                break;
            case R.id.btn_no_load:
                this.confirmAndChangeStatus(true, this.zeroValue);
                break;
            case R.id.btn_client_cancel:
                this.confirmAndChangeStatus(true, this.oneValue);
                break;
            case R.id.btn_more_actions:
                this.showMoreActions();
                break;
            case R.id.btn_service_end:
                this.onServiceEnd();
                break;
            case R.id.btn_service_start:
                this.onServiceStart();
                break;
            case R.id.btn_phone:
                this.confirmCall();
                break;
            case R.id.btn_client_in:
                this.onClientIn();
                break;
            case R.id.btn_close:
                this.finish();
                break;
            case R.id.btn_arrived:
                this.handleArrival();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Assigned before super.onCreate runs.
        this.tripState = "E";
        super.onCreate(bundle);
        // Ordering matters here: the layout must be set before initLayout, and actionPanel must be
        // found before refreshTrip, because bindViews and updateActionButtons use it.
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        this.setContentView(this.layoutResId);
        this.initLayout();
        super.setupToolbar();
        super.refreshStatusInfo();
        this.actionPanel = findViewById(R.id.btn_arrived);
        this.refreshTrip();
        Voyage reservation = this.reservation;
        if (reservation != null) {
            String subtitle = reservation.voyageUid;
            this.setToolbarSubtitle(subtitle);
        }
        this.updateActionsVisibility();
    }

    /**
     * Stopping the timer keeps the countdown from updating views while paused, and dismissing the
     * dialog avoids leaving it showing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        CountDownTimer timer = this.countDownTimer;
        if (timer != null) {
            timer.cancel();
            this.countDownTimer = null;
        }
        Dialog dialog = this.moreActionsDialog;
        if (dialog != null && dialog.isShowing()) {
            moreActionsDialog.dismiss();
            moreActionsDialog = null;
        }
    }

    /**
     * A missing leg or reservation replaces any showing progressDialog3 with a message and leaves
     * the button fields unset. The button helpers read those fields, so they rely on a successful
     * bind first. The address prefers the location name, then its label, then empty; the phone
     * button needs the leg within grace and a non-empty phone number.
     */
    protected void bindViews() {
        Dialog dialog;
        if (this.trip == null) {
            dialog = this.progressDialog3;
            if (dialog != null && dialog.isShowing()) {
                this.progressDialog3.dismiss();
            }
            Resources r = getResources();
            this.progressDialog3 = MessageDialog.showMessage(this, r.getString(R.string.msg_activity_not_found));
        } else if (this.reservation == null) {
            dialog = this.progressDialog3;
            if (dialog != null && dialog.isShowing()) {
                this.progressDialog3.dismiss();
            }
            Resources r = getResources();
            this.progressDialog3 = MessageDialog.showMessage(this, r.getString(R.string.msg_reservation_not_found));
        } else {
            ImageView typeIcon = this.findViewById(R.id.img_type_course);
            TextView timeLabel = this.findViewById(R.id.lbl_time);
            TextView nameLabel = this.findViewById(R.id.lbl_name);
            TextView addressLabel = this.findViewById(R.id.lbl_address);
            TextView noteLabel = this.findViewById(R.id.lbl_note);
            AppCompatButton phoneButton = this.findViewById(R.id.btn_phone);
            this.clientCancelButton = this.findViewById(R.id.btn_client_cancel);
            this.noLoadButton = this.findViewById(R.id.btn_no_load);
            this.clientNotFoundButton = this.findViewById(R.id.btn_client_not_found);
            this.infoLabel = this.findViewById(R.id.lbl_info);
            this.actionsPanel = this.findViewById(R.id.pnl_actions);
            boolean noteEmpty = TextUtils.isEmpty(trip.contact.note);
            boolean phoneEmpty = TextUtils.isEmpty(trip.contact.phone);
            // isPrimary 1 with sequence 100 gets a red stop sign; values other than 0 and 1 leave
            // the icon unchanged.
            if (trip.isPrimary == 0) {
                typeIcon.setImageResource(R.drawable.green_arrow_right);
            } else if (trip.isPrimary == 1) {
                if (trip.sequence == 100) {
                    typeIcon.setImageResource(R.drawable.ic_stop_sign);
                    typeIcon.setColorFilter(ContextCompat.getColor(this, R.color.red), PorterDuff.Mode.SRC_IN);
                } else {
                    typeIcon.setImageResource(R.drawable.service);
                }
            }
            if (!this.trip.isWithinGrace() || phoneEmpty) {
                phoneButton.setVisibility(View.GONE);
                phoneButton.setText("");
            } else {
                phoneButton.setVisibility(View.VISIBLE);
                phoneButton.setText(this.trip.contact.phone);
                phoneButton.setOnClickListener(this);
            }
            timeLabel.setText(this.trip.formatArriveTime(true));
            if (!TextUtils.isEmpty(this.trip.contact.name)) {
                nameLabel.setText(this.trip.contact.name);
            } else {
                nameLabel.setText("");
            }
            if (!TextUtils.isEmpty(this.trip.location.name)) {
                addressLabel.setText(this.trip.location.name);
            } else if (TextUtils.isEmpty(this.trip.location.label)) {
                addressLabel.setText("");
            } else {
                addressLabel.setText(this.trip.location.label);
            }
            if (!noteEmpty) {
                LocationHelper.setHtmlText(noteLabel, this.trip.contact.note);
                noteLabel.setVisibility(View.VISIBLE);
            } else {
                noteLabel.setVisibility(View.GONE);
            }
            this.updateInfoButton();
            this.updateActionButtons();
            this.setupFabAndCloseButton();
            // Applies only when client-not-found ended up visible, which means no deadline is
            // pending.
            if (this.reservation.details.adultCount == 1 && this.clientNotFoundButton.getVisibility() == View.VISIBLE) {
                this.clientNotFoundButton.setVisibility(View.GONE);
                this.clientCancelButton.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Called when the reservation is invalid or actions are not enabled.
     */
    protected abstract void onActionsUnavailable();

    /**
     * Called after the arrived panel is configured and before the deadline buttons are set.
     */
    protected abstract void onActionsVisible();

    /**
     * Called when pending is 1.
     */
    protected abstract void onTripStarted();

    /**
     * Called when done is 1, after the action buttons are hidden.
     */
    protected abstract void onNoLoad();
}
