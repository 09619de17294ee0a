/*
 * Screen for starting and ending a break on a trip. onCreate sets tripState to "E", loads the trip
 * and shows the start or end button according to trip.status.pending. A click reads the saved
 * Session, may ask for confirmation, and then sendBreakStart or sendBreakEnd builds a TaskRecord.
 * That record is either posted through OrderService, whose status codes the response handlers act
 * on, or validated and stored offline, with the local database updated at once. saveBreakStart and
 * saveBreakEnd write the SQLite change, reload the shared trip field and enable SyncGate; trip,
 * tripUid, reservation and tripState come from the base class.
 */
package com.pelterix.hyprapro.ui;

import com.android.volley.VolleyError;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import app.conditions.ConfirmDialog2;
import app.core.ActionValidator;
import app.core.AppSettings;
import app.core.DateUtils;
import app.core.MessageDisplay;
import app.core.OrderService;
import app.core.PrintState;
import app.core.LoginPrefs;
import app.core.UiUtils;

import app.database.DatabaseHelper;
import app.database.LocationDao;
import app.database.OfflineActionDb;
import app.database.ReservationDao;
import app.database.ReservationLastActionDao;
import app.database.ReservationStore;
import app.database.VoyageTable;

import com.pelterix.common.types.DatedEntry;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.LocationFix;
import com.pelterix.common.types.ResultHolder;
import com.pelterix.common.types.StockItem;
import com.pelterix.common.types.TaskRecord;
import com.pelterix.common.types.TextPayload;
import com.pelterix.hyprapro.MainUtils;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.SyncGate;
import com.pelterix.hyprapro.service.HTService;

import java.util.Calendar;
import java.util.Date;

import ui.dialogs.DialogFactory;


public class BreakActivity extends BaseTripDetailsActivity implements View.OnClickListener {

    /**
     * Both buttons are looked up again on each refreshBreakButtons call, and at most one of them
     * is visible and wired to onClick at a time.
     */
    private AppCompatButton startButton;
    private AppCompatButton endButton;

    /**
     * Positive-button callback of the end confirmation; the dialog and button index are ignored,
     * and tripUid is sent as the uid with hasBeenSentToServer false.
     */
    private void confirmBreakEnd(Session session, DialogInterface d, int which) {
        sendBreakEnd(session.host, session.path, tripUid, false/*SentToServer*/);
    }

    /**
     * Positive-button callback of the start confirmation; unlike the end path, it passes trip.id
     * as the uid rather than tripUid.
     */
    private void confirmBreakStart(Session session, DialogInterface d, int which) {
        sendBreakStart(session.host, session.path, trip.id, false/*SentToServer*/);
    }

    /**
     * Maps the server status: -20 logs out; -450 and -400 show a generic error and log; 0 shows
     * the server message or the generic text; 1 saves the break end from primary and secondary; 2
     * warns; 3 asks to confirm and resend. The finally block dismisses the progress dialog on
     * every path, early returns included.
     */
    private void handleEndBreakResponse(String host, String path, String uid, TextPayload response) {
        try {
            String logMessage;

            int status = response.status;
            // An invalid session returns before any log line is written, but the finally block
            // still dismisses the progress dialog.
            if (status == -20) {
                MyApplication.logoutToLogin(this, "invalid_session");
                return;
            }
            if (status == -450) {
                MessageDisplay.showErrorMessage(this, getResources().getString(R.string.error_operation_failed));
                logMessage = "ServiceActivity.onServiceStartCompleted : MobileJSONParseError";
            } else {
                if (status == -400) {
                    MessageDisplay.showErrorMessage(this, getResources().getString(R.string.error_operation_failed));
                    logMessage = "ServiceActivity.onServiceStartCompleted : MobileInternalError";
                } else {
                    if (status != 0) {
                        if (status == 1) {
                            saveBreakEnd(response.primary, response.secondary);
                            return;
                        }
                        if (status != 2) {
                            // Any status other than -20, -450, -400, 0, 1, 2 or 3 returns with no
                            // message and no log.
                            if (status != 3) return;
                            // The server wants confirmation; on "yes" the same host, path and uid
                            // are sent again with hasBeenSentToServer true, and on "no" nothing
                            // happens.
                            Dialog messageDialog = ConfirmDialog2.create(this, response.message, null, new ConfirmDialog2.ConfirmListener() {
                                @Override
                                public void onConfirmResult(boolean value) {
                                    if (value)
                                        sendBreakEnd(host, path, uid, true/*SentToServer*/);
                                }
                            });
                            messageDialog.show();
                            return;
                        }

                        MessageDisplay.showWarningMessage(this, response.message);
                        return;
                    }

                    // Example: a null or empty message falls back to the generic operation-failed
                    // string, while "Late" is shown as is.
                    MessageDisplay.showErrorMessage(this, response.message != null && response.message.length() > 0 ? response.message : getResources().getString(R.string.error_operation_failed));
                    logMessage = "ServiceActivity.onServiceStartCompleted : ServerResponse_Error";
                }
            }
            Log.d("HypraPro", logMessage);
        } finally {
            dismissProgress();
        }
    }

    /**
     * Transport failure from the Volley request: a long toast is shown, and the log includes the
     * error text only when an error object is given.
     */
    private void handleEndBreakError(VolleyError error) {
        try {
            Toast.makeText(this, getResources().getString(R.string.error_operation_failed), Toast.LENGTH_LONG).show();
            Log.e("HypraPro", (error != null) ? ("ServiceActivity.sendServiceStartEnd - onErrorResponse : " + error.getMessage()) : "ServiceActivity.sendServiceStartEnd - onErrorResponse");
        } finally {
            dismissProgress();
        }
    }

    /**
     * Same status mapping as the end handler, except that status 1 calls saveBreakStart without
     * using the payload, and status 0 always shows the generic error, ignoring response.message.
     */
    private void handleStartBreakResponse(String host, String path, String uid, TextPayload response) {
        try {
            String logMessage;

            int status = response.status;
            if (status == -20) {
                MyApplication.logoutToLogin(this, "invalid_session");
                return;
            }
            if (status == -450) {
                MessageDisplay.showErrorMessage(this, getResources().getString(R.string.error_operation_failed));
                logMessage = "ServiceActivity.onServiceStartCompleted : MobileJSONParseError";
            } else {
                if (status == -400) {
                    MessageDisplay.showErrorMessage(this, getResources().getString(R.string.error_operation_failed));
                    logMessage = "ServiceActivity.onServiceStartCompleted : MobileInternalError";
                } else {
                    if (status != 0) {
                        if (status == 1) {
                            saveBreakStart();
                            return;
                        }
                        if (status != 2) {
                            if (status != 3) return;
                            // On "yes" the start request is resent with hasBeenSentToServer true;
                            // "no" only closes the dialog.
                            Dialog messageDialog = ConfirmDialog2.create(this, response.message, null, new ConfirmDialog2.ConfirmListener() {
                                @Override
                                public void onConfirmResult(boolean value) {
                                    if (value)
                                        sendBreakStart(host, path, uid, true/*SentToServer*/);
                                }
                            });
                            messageDialog.show();
                            return;
                        }

                        MessageDisplay.showWarningMessage(this, response.message);
                        return;
                    }

                    MessageDisplay.showErrorMessage(this, getResources().getString(R.string.error_operation_failed));
                    logMessage = "ServiceActivity.onServiceStartCompleted : ServerResponse_Error";
                }
            }
            Log.d("HypraPro", logMessage);
        } finally {
            dismissProgress();
        }
    }

    /**
     * Failure handler for the start request, with the same toast and log as the end error handler.
     */
    private void handleStartBreakError(VolleyError error) {
        try {
            Toast.makeText(this, getResources().getString(R.string.error_operation_failed), Toast.LENGTH_LONG).show();
            Log.e("HypraPro", (error != null) ? ("ServiceActivity.sendServiceStartEnd - onErrorResponse : " + error.getMessage()) : "ServiceActivity.sendServiceStartEnd - onErrorResponse");
        } finally {
            dismissProgress();
        }
    }

    /**
     * Marks the client dropped off for tripUid and completes the reservation when serviceEndTime
     * is non-empty. A non-empty orderUpdate is run as raw SQL text; online, that text comes from
     * response.secondary. Afterwards it enables SyncGate, shows a toast, and calls finish() in
     * every case that gets past the database block.
     */
    private void saveBreakEnd(String serviceEndTime, String orderUpdate) {
        SQLiteDatabase database = null;
        DatabaseHelper helper = null;
        boolean reservationCompleted;
        try {
            helper = new DatabaseHelper(this);
            database = helper.getWritableDatabase();
            VoyageTable.setClientDroppedOff(tripUid, database);

            // Example: null or "" leaves the reservation open, so handleScannedCode is called with
            // its uid before finish(); "202401011230" marks it completed and skips that call.
            reservationCompleted = (serviceEndTime != null && !serviceEndTime.isEmpty());
            if (reservationCompleted) {
                ReservationDao.markCompleted(reservation.reservationUid, serviceEndTime, database);
            }
            if (orderUpdate != null && !orderUpdate.isEmpty()) {
                database.execSQL(orderUpdate);
            }

            if (reservation.details.terminal == 1) {
                try {
                    // Only the first eight characters of departureTime are stored; a shorter
                    // string throws inside this try, is logged, and the rest of the save
                    // continues.
                    ReservationLastActionDao.saveLastAction(new DatedEntry(reservation.reservationUid, trip.id, reservation.departureTime.substring(0, 8), new Date()), database);
                } catch (Exception e) {
                    Log.e("HypraPro", e.getMessage());
                }
            }

            // The trip is reloaded so the in-memory copy reflects the writes, using the tripState
            // set in onCreate.
            trip = VoyageTable.findByUidAndType(tripUid, tripState, database);
        } finally {
            // Closing happens even when a write throws; the exception then propagates, so the
            // SyncGate, toast and finish steps below are skipped.
            if (database != null) database.close();
            if (helper != null) helper.close();
        }
        SyncGate.enable();
        Toast.makeText(this, getResources().getString(R.string.operation_succeeded), Toast.LENGTH_LONG).show();
        if (!reservationCompleted) {
            MainUtils.handleScannedCode(reservation.reservationUid, this);
        }
        finish();
    }

    /**
     * Records the break start locally, reloads the trip and redraws the buttons, so the screen
     * stays open and shows whatever the reloaded pending value selects.
     */
    private void saveBreakStart() {
        SQLiteDatabase database = null;
        DatabaseHelper helper = null;
        try {
            helper = new DatabaseHelper(this);
            database = helper.getWritableDatabase();
            VoyageTable.setClientInOut(tripUid, database);
            trip = VoyageTable.findByUidAndType(tripUid, tripState, database);
        } finally {
            if (database != null) database.close();
            if (helper != null) helper.close();
        }
        SyncGate.enable();
        Toast.makeText(this, getResources().getString(R.string.operation_succeeded), Toast.LENGTH_LONG).show();
        refreshBreakButtons();
    }

    /**
     * Without a stored login response the user is sent to login. Mode 1 asks for confirmation
     * first; any other mode sends the break end at once.
     */
    private void requestBreakEnd() {
        Session cfg = LoginPrefs.getInstance(this).getLoginResponse();
        if (cfg == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }
        if (cfg.mode == 1) {
            // The "no" button has a null listener, so declining just closes the dialog.
            DialogFactory.createTwoButtonDialogRes(this, R.string.dialog_confirmation, R.string.msg_break_end, R.string.yes, (d, which) -> confirmBreakEnd(cfg, d, which), R.string.no, null, R.style.DialogAnimationShowFromBottom, 0).show();
            return;
        }
        sendBreakEnd(cfg.host, cfg.path, tripUid, false/*SentToServer*/);
    }

    private void requestBreakStart() {
        Session cfg = LoginPrefs.getInstance(this).getLoginResponse();
        if (cfg == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }
        if (cfg.mode == 1) {
            DialogFactory.createTwoButtonDialogRes(this, R.string.dialog_confirmation, R.string.msg_break_start, R.string.yes, (d, which) -> confirmBreakStart(cfg, d, which), R.string.no, null, R.style.DialogAnimationShowFromBottom, 0).show();
            return;

        }
        sendBreakStart(cfg.host, cfg.path, trip.id, false/*SentToServer*/);
    }

    /**
     * Builds a type-5 "S" task record and attaches the most recent location for its creation time
     * and seat number, when there is one. The request goes online unless the reservation's
     * terminal value is 1 and HTService.canRun allows the offline path.
     */
    private void sendBreakEnd(String host, String path, String uid, boolean hasBeenSentToServer) {
        clearErrorLabel();
        Resources resources = this.getResources();
        TaskRecord orderData = TaskRecord.create(path, null, "S", 5, uid, null, hasBeenSentToServer);
        Location location = UiUtils.recentLocation(orderData.getCreatedAt(), reservation.details.seatNumber);
        if (location != null) {
            orderData.location = new LocationFix(location);
        }

        boolean stmMode = reservation.isStmMode();
        int phase = reservation.details.terminal;
        // Example: terminal 2 always posts to the server; terminal 1 works offline only when
        // canRun returns true.
        if (phase != 1 || !HTService.canRun(stmMode, this)) {
            this.showProgressTitled("", resources.getString(R.string.processing));
            String companyCode = AppSettings.getInstance(this).getServiceUrl();
            OrderService.performAction(this.getApplicationContext(), host, orderData, null, companyCode, (response) -> handleEndBreakResponse(host, path, uid, response), (error) -> handleEndBreakError(error));
            return;
        }

        // Offline handling: validate, store the action locally and update the trip
        ResultHolder validationResult = ActionValidator.validatePostAction(trip, location, this);
        // The validator's value is cast to Boolean; on failure its message is shown and nothing is
        // stored or changed.
        if (!(Boolean) validationResult.value) {
            MessageDisplay.showErrorMessage(this, validationResult.message);
            return;
        }
        // In STM mode the action is stored with the location, vignette and current print status;
        // otherwise it goes to the offline action table.
        if (stmMode) {
            LocationDao.insertLocation(host, location, vignette, PrintState.status, orderData, this);
        } else {
            OfflineActionDb.insertAction(orderData, this);
        }
        // trackerCode is passed as the service end time, so an empty value leaves the reservation
        // open. It becomes the current minute only when trip.label has no other voyages and either
        // baggageCount is not 1, or the stored item is missing or its quantity is not 3. Example:
        // baggageCount 1 with quantity 3 keeps "".
        String trackerCode = "";
        if (ReservationDao.hasNoOtherVoyages(trip.label, this)) {
            if (reservation.details.baggageCount == 1) {
                StockItem statusData = ReservationStore.findReservation(trip.label, this);
                if (statusData == null || statusData.quantity != 3) {
                    trackerCode = DateUtils.formatCompactMinute(Calendar.getInstance().getTime());
                }
            } else {
                trackerCode = DateUtils.formatCompactMinute(Calendar.getInstance().getTime());
            }
        }

        // saveBreakEnd already calls finish() and shows its own toast, so this success message
        // appears while the screen is closing.
        saveBreakEnd(trackerCode, null);
        MessageDisplay.showSuccessMessage(this, resources.getString(R.string.operation_succeeded));
    }

    /**
     * Mirrors sendBreakEnd with a type-4 record and validateQuaternaryAction, but without a
     * tracker code; the offline branch keeps the activity open through saveBreakStart.
     */
    private void sendBreakStart(String host, String path, String uid, boolean hasBeenSentToServer) {
        clearErrorLabel();
        Resources resources = this.getResources();
        TaskRecord orderData = TaskRecord.create(path, null, "S", 4, uid, null, hasBeenSentToServer);
        Location location = UiUtils.recentLocation(orderData.getCreatedAt(), reservation.details.seatNumber);
        if (location != null) {
            orderData.location = new LocationFix(location);
        }

        boolean stmMode = reservation.isStmMode();
        int phase = reservation.details.terminal;
        if (phase != 1 || !HTService.canRun(stmMode, this)) {
            this.showProgressTitled("", resources.getString(R.string.processing));
            String companyCode = AppSettings.getInstance(this).getServiceUrl();
            OrderService.performAction(this.getApplicationContext(), host, orderData, null, companyCode, (response) -> handleStartBreakResponse(host, path, uid, response), (error) -> handleStartBreakError(error));
            return;
        }

        // Offline handling: validate, store the action locally and update the trip
        ResultHolder validationResult = ActionValidator.validateQuaternaryAction(trip, location, this);
        if (!(Boolean) validationResult.value) {
            MessageDisplay.showErrorMessage(this, validationResult.message);
            return;
        }
        if (stmMode) {
            LocationDao.insertLocation(host, location, vignette, PrintState.status, orderData, this);
        } else {
            OfflineActionDb.insertAction(orderData, this);
        }

        saveBreakStart();
        MessageDisplay.showSuccessMessage(this, resources.getString(R.string.operation_succeeded));
    }

    /**
     * Pending 0 shows only the start button, 1 only the end button, and 2 neither. Any other value
     * leaves both buttons as the layout or the previous call set them. Hidden buttons lose their
     * click listener so they cannot reach onClick.
     */
    private void refreshBreakButtons() {
        this.startButton = (AppCompatButton) this.findViewById(R.id.btn_start);
        this.endButton = (AppCompatButton) this.findViewById(R.id.btn_end);

        int action = trip.status.pending;

        if (action == 1) {
            startButton.setVisibility(View.GONE);
            startButton.setOnClickListener(null);
            endButton.setVisibility(View.VISIBLE);
            endButton.setOnClickListener(this);
        } else if (action == 2) {
            startButton.setVisibility(View.GONE);
            startButton.setOnClickListener(null);
            endButton.setVisibility(View.GONE);
            endButton.setOnClickListener(null);
        } else if (action == 0) {
            startButton.setVisibility(View.VISIBLE);
            startButton.setOnClickListener(this);
            endButton.setVisibility(View.GONE);
            endButton.setOnClickListener(null);
        }
        // The time labels use the trip's arrival and departure times, passing false to both
        // formatters.
        TextView timeView = (TextView) this.findViewById(R.id.lbl_start_time);
        timeView.setText(trip.formatArriveTime(false));
        timeView = (TextView) this.findViewById(R.id.lbl_end_time);
        timeView.setText(trip.formatDepartureTime(false));

        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; only the close button and whichever break button
        // refreshBreakButtons wired up are registered here.
        int i = view.getId();
        if (i == R.id.btn_close) {
            finish();
        } else if (i == R.id.btn_end) {
            requestBreakEnd();
        } else if (i == R.id.btn_start) {
            requestBreakStart();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // tripState is assigned before super.onCreate, so it is already set while the base class
        // initialises and later when the trip is reloaded by uid and type.
        tripState = "E";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_break);
        super.setupToolbar();
        super.refreshStatusInfo();
        // The trip must be loaded before refreshBreakButtons, which reads trip.status.pending.
        this.refreshTrip();
        this.refreshBreakButtons();
        // Only the subtitle is guarded against a missing reservation.
        if (reservation != null) {
            setToolbarSubtitle(reservation.voyageUid);
        }
        updateActionsVisibility();
    }

}
