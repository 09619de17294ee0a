/*
 * Runs the start and end actions for one trip, showing either a start or an end button depending
 * on which trip-state callback the base activity invokes. Each action builds a TaskRecord,
 * attaching a recent location if one exists. When the reservation's terminal flag is 1 and
 * HTService.canRun allows it, the action is validated and stored on the device. Otherwise it is
 * sent through OrderService and the reply is routed by its status code. Success updates the local
 * SQLite trip rows through DatabaseHelper, re-reads the trip into the shared trip field, enables
 * SyncGate and shows a toast.
 */
package com.pelterix.hyprapro.ui;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.conditions.ConfirmDialog2;
import app.core.ActionValidator;
import app.core.OrderService;
import app.core.AppSettings;
import app.core.DateUtils;
import app.core.LoginPrefs;
import app.core.MessageDisplay;
import app.core.PrintState;
import app.core.UiUtils;
import app.database.DatabaseHelper;
import app.database.LocationDao;
import app.database.OfflineActionDb;
import app.database.ReservationDao;
import app.database.ReservationLastActionDao;
import app.database.ReservationStore;
import app.database.VoyageTable;
import ui.dialogs.DialogFactory;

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

public class ServiceActivity extends BaseTripActionsActivity {
    /**
     * Visible only after onActionsVisible; onTripStarted swaps it for endButton, and every other
     * state callback hides both.
     */
    private Button startButton;
    private Button endButton;

    /**
     * str, str2 and str3 are the arguments of the original startService call, kept so that a
     * status 3 reply can resend the same request.
     */
    private void handleStartResponse(String str, String str2, String str3, TextPayload textPayload) {
        try {
            int i = textPayload.status;
            // Status codes, going by the log tags: -450 is a JSON parse failure, -400 an internal
            // client error, -20 an invalid session, 0 a server error, 1 success, 2 a warning and 3
            // a confirmation request; any other code just dismisses the progress.
            if (i != -450) {
                if (i != -400) {
                    if (i == -20) {
                        MyApplication.logoutToLogin(ServiceActivity.this, "invalid_session");
                        return;
                    } else if (i != 0) {
                        if (i == 1) {
                            applyServiceStart(textPayload.primary, textPayload.secondary);
                            return;
                        } else if (i == 2) {
                            MessageDisplay.showWarningMessage(ServiceActivity.this, textPayload.message);
                            return;
                        } else if (i != 3) {
                            return;
                        } else {
                            // A status 3 reply asks the user to confirm. Agreeing resends with the
                            // last argument true, which TaskRecord.create receives; declining
                            // leaves everything unchanged.
                            ConfirmDialog2.create(ServiceActivity.this, textPayload.message, null, new ConfirmDialog2.ConfirmListener() {
                                @Override
                                public void onConfirmResult(boolean isAgree) {
                                    if (isAgree) {
                                        startService(str, str2, str3, true);
                                    }
                                }
                            }).show();
                        }
                    } else {
                        String str4 = textPayload.message;
                        // Shows the server's text when it is present; a null or empty message
                        // falls back to the generic failure string.
                        MessageDisplay.showErrorMessage(ServiceActivity.this, (str4 == null || str4.length() <= 0) ? ServiceActivity.this.getResources().getString(R.string.error_operation_failed) : textPayload.message);
                        Log.d("HypraPro", "ServiceActivity.onServiceStartCompleted : ServerResponse_Error");
                    }
                } else {
                    MessageDisplay.showErrorMessage(ServiceActivity.this, ServiceActivity.this.getResources().getString(R.string.error_operation_failed));
                    Log.d("HypraPro", "ServiceActivity.onServiceStartCompleted : MobileInternalError");
                }
            } else {
                MessageDisplay.showErrorMessage(ServiceActivity.this, ServiceActivity.this.getResources().getString(R.string.error_operation_failed));
                Log.d("HypraPro", "ServiceActivity.onServiceStartCompleted : MobileJSONParseError");
            }
        } finally {
            // The finally block runs on every branch, including the early returns and the dialog
            // case, so the progress shown by startService is always dismissed.
            dismissProgress();
        }
    }

    private void handleStartError(VolleyError volleyError) {
        try {
            // The 1 is Toast.LENGTH_LONG. The log line includes the Volley message only when an
            // error object was passed.
            Toast.makeText(ServiceActivity.this, ServiceActivity.this.getResources().getString(R.string.error_operation_failed), 1).show();
            String str2 = "HypraPro";
            Log.e(str2, volleyError != null ? "ServiceActivity.sendServiceStartEnd - onErrorResponse : " + volleyError.getMessage() : "ServiceActivity.sendServiceStartEnd - onErrorResponse");
        } finally {
            dismissProgress();
        }
    }

    /**
     * Same routing as handleStartResponse, except that status 0 always shows the generic failure
     * text and ignores the server message, and status 1 applies the end locally without closing
     * the screen.
     */
    private void handleEndResponse(String str, String str2, String str3, TextPayload textPayload) {
        try {
            int i = textPayload.status;
            if (i != -450) {
                if (i != -400) {
                    if (i == -20) {
                        MyApplication.logoutToLogin(ServiceActivity.this, "invalid_session");
                        return;
                    } else if (i != 0) {
                        if (i == 1) {
                            applyServiceEnd();
                            return;
                        } else if (i == 2) {
                            MessageDisplay.showWarningMessage(ServiceActivity.this, textPayload.message);
                            return;
                        } else if (i != 3) {
                            return;
                        } else {
                            // On confirmation, resends through endService with the last argument
                            // true.
                            ConfirmDialog2.create(ServiceActivity.this, textPayload.message, null, new ConfirmDialog2.ConfirmListener() {
                                @Override
                                public void onConfirmResult(boolean isAgree) {
                                    if (isAgree) {
                                        endService(str, str2, str3, true);
                                    }
                                }
                            }).show();
                        }
                    } else {
                        MessageDisplay.showErrorMessage(ServiceActivity.this, ServiceActivity.this.getResources().getString(R.string.error_operation_failed));
                        Log.d("HypraPro", "ServiceActivity.onServiceStartCompleted : ServerResponse_Error");
                    }
                } else {
                    MessageDisplay.showErrorMessage(ServiceActivity.this, ServiceActivity.this.getResources().getString(R.string.error_operation_failed));
                    Log.d("HypraPro", "ServiceActivity.onServiceStartCompleted : MobileInternalError");
                }
            } else {
                MessageDisplay.showErrorMessage(ServiceActivity.this, ServiceActivity.this.getResources().getString(R.string.error_operation_failed));
                Log.d("HypraPro", "ServiceActivity.onServiceStartCompleted : MobileJSONParseError");
            }
        } finally {
            dismissProgress();
        }
    }

    private void handleEndError(VolleyError volleyError) {
        try {
            Toast.makeText(ServiceActivity.this, ServiceActivity.this.getResources().getString(R.string.error_operation_failed), 1).show();
            String str2 = "HypraPro";
            Log.e(str2, volleyError != null ? "ServiceActivity.sendServiceStartEnd - onErrorResponse : " + volleyError.getMessage() : "ServiceActivity.sendServiceStartEnd - onErrorResponse");
        } finally {
            dismissProgress();
        }
    }

    /**
     * A non-empty endDate marks the reservation completed and suppresses the scanned-code handling
     * afterwards. A non-empty updateSQL is executed verbatim on the same database. A null or empty
     * value skips each step.
     */
    private void applyServiceStart(String endDate, String updateSQL) {
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbHelper = null;
        boolean prohibitPrivateUsage = false;
        try {
            dbHelper = new DatabaseHelper(ServiceActivity.this);
            db = dbHelper.getWritableDatabase();
            // Marks the trip in the local voyage table before anything else, so the later reload
            // sees this change.
            VoyageTable.setClientDroppedOff(this.tripUid, db);
            if (endDate != null && !endDate.isEmpty()) {
                ReservationDao.markCompleted(reservation.reservationUid, endDate, db);
                prohibitPrivateUsage = true;
            }
            if (updateSQL != null && !updateSQL.isEmpty()) {
                db.execSQL(updateSQL);
            }
            // For terminal reservations, the first 8 characters of departureTime are stored
            // together with the current time. A departureTime shorter than 8 characters throws
            // inside the inner try; that is only logged, and the rest of the update goes on.
            if (reservation.details.terminal == 1) {
                try {
                    ReservationLastActionDao.saveLastAction(new DatedEntry(reservation.reservationUid, this.trip.id, reservation.departureTime.substring(0, 8), new Date()), db);
                } catch (Exception e) {
                    Log.e("HypraPro", e.getMessage());
                }
            }
            // Reloads the trip before the database is closed, so that bindViews and later actions
            // read the updated row.
            trip = VoyageTable.findByUidAndType(tripUid, tripState, db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        SyncGate.enable();
        Toast.makeText(ServiceActivity.this, getResources().getString(R.string.operation_succeeded), 1).show();
        // Only when no completion date was written does it hand the reservation uid to
        // handleScannedCode. For example, startService passing "" leads here, while a timestamp
        // skips it.
        if (!prohibitPrivateUsage) {
            MainUtils.handleScannedCode(reservation.reservationUid, ServiceActivity.this);
        }
        // Closes the screen, unlike applyServiceEnd, which stays open and rebinds its views.
        finish();
    }

    /**
     * Records the client state in the voyage table, reloads the trip, then refreshes the buttons
     * through bindViews instead of finishing.
     */
    private void applyServiceEnd() {
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbHelper = null;
        try {
            dbHelper = new DatabaseHelper(ServiceActivity.this);
            db = dbHelper.getWritableDatabase();
            VoyageTable.setClientInOut(this.tripUid, db);
            trip = VoyageTable.findByUidAndType(this.tripUid, this.tripState, db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        SyncGate.enable();
        Toast.makeText(ServiceActivity.this, ServiceActivity.this.getResources().getString(R.string.operation_succeeded), 1).show();
        bindViews();
    }

    /**
     * Callers pass the session host, the session path and the trip uid as str, str2 and str3, and
     * true as z only when resending after a status 3 confirmation. The task uses type "S" and code
     * 5, whereas endService uses 4.
     */
    private void startService(String str, String str2, String str3, boolean z) {
        clearErrorLabel();
        Resources resources = getResources();
        TaskRecord autoTask = TaskRecord.create(str2, null, "S", 5, str3, null, z);
        Location location = null;
        // The lookup uses the task's creation time and the seat number. location stays null when
        // nothing recent is found, and the task then carries no location.
        Location location2 = UiUtils.recentLocation(autoTask.getCreatedAt(), reservation.details.seatNumber);
        if (location2 != null) {
            autoTask.location = new LocationFix(location2);
            location = location2;
        }
        boolean isOnlineMode = reservation.isStmMode();
        // Local path. Validation runs against the cached trip and location; on success the task
        // goes to LocationDao in STM mode or to OfflineActionDb otherwise, and is never sent to
        // the server here.
        if (reservation.details.terminal == 1 && HTService.canRun(isOnlineMode, this)) {
            ResultHolder<Boolean> validatePostAction = ActionValidator.validatePostAction(trip, location, this);
            if (validatePostAction.value.booleanValue()) {
                if (isOnlineMode) {
                    LocationDao.insertLocation(str, location, vignette, PrintState.status, autoTask, this);
                } else {
                    OfflineActionDb.insertAction(autoTask, this);
                }
                // The completion date stays "" unless the trip label has no other voyages. With
                // baggageCount 1 it is still left empty when the stored item has quantity 3. For
                // example, no other voyages, baggageCount 1 and quantity 3 give "", so the
                // reservation is not completed.
                String str4 = "";
                if (ReservationDao.hasNoOtherVoyages(trip.label, this)) {
                    if (reservation.details.baggageCount == 1) {
                        // This local variable hides the reservation field for the rest of this
                        // block only.
                        StockItem reservation = ReservationStore.findReservation(trip.label, this);
                        if (reservation == null || reservation.quantity != 3) {
                            str4 = DateUtils.formatCompactMinute(Calendar.getInstance().getTime());
                        }
                    } else {
                        str4 = DateUtils.formatCompactMinute(Calendar.getInstance().getTime());
                    }
                }
                // applyServiceStart calls finish before the success message is shown.
                applyServiceStart(str4, null);
                MessageDisplay.showSuccessMessage(ServiceActivity.this, resources.getString(R.string.operation_succeeded));
                return;
            }
            // When validation fails, the validator's message is shown and nothing is stored.
            MessageDisplay.showErrorMessage(ServiceActivity.this, validatePostAction.message);
            return;
        }
        // Remote path. The progress shown here is dismissed in the finally blocks of the response
        // and error handlers.
        showProgressTitled("", resources.getString(R.string.processing));
        String USERLANG = AppSettings.getInstance(ServiceActivity.this).getServiceUrl();
        Response.Listener<TextPayload> responseListener = response -> handleStartResponse(str, str2, str3, response);
        Response.ErrorListener errorListener = error -> handleStartError(error);
        OrderService.performAction(getApplicationContext(),str, autoTask, null, USERLANG, responseListener, errorListener );
    }

    /**
     * Mirrors startService with code 4 and validateQuaternaryAction, but applies the end without
     * any completion date or scanned-code step.
     */
    private void endService(String str, String str2, String str3, boolean z) {
        clearErrorLabel();
        Resources resources = getResources();
        TaskRecord autoTask = TaskRecord.create(str2, null, "S", 4, str3, null, z);
        Location location = null;
        Location location2 = UiUtils.recentLocation(autoTask.getCreatedAt(), reservation.details.seatNumber);
        if (location2 != null) {
            autoTask.location = new LocationFix(location2);
            location = location2;
        }
        boolean isOnlineMode = reservation.isStmMode();
        if (reservation.details.terminal == 1 && HTService.canRun(isOnlineMode, this)) {
            ResultHolder<Boolean> validateQuaternaryAction = ActionValidator.validateQuaternaryAction(trip, location, this);
            if (validateQuaternaryAction.value.booleanValue()) {
                if (isOnlineMode) {
                    LocationDao.insertLocation(str, location, vignette, PrintState.status, autoTask, this);
                } else {
                    OfflineActionDb.insertAction(autoTask, this);
                }
                applyServiceEnd();
                MessageDisplay.showSuccessMessage(ServiceActivity.this, resources.getString(R.string.operation_succeeded));
                return;
            }
            MessageDisplay.showErrorMessage(ServiceActivity.this, validateQuaternaryAction.message);
            return;
        }
        showProgressTitled("", resources.getString(R.string.processing));
        String USERLANG = AppSettings.getInstance(ServiceActivity.this).getServiceUrl();
        Response.Listener<TextPayload> responseListener = response -> handleEndResponse(str, str2, str3, response);
        Response.ErrorListener errorListener = error -> handleEndError(error);
        OrderService.performAction(getApplicationContext(),str, autoTask, null, USERLANG, responseListener, errorListener );
    }

    @Override
    protected void onTripCompleted() {
        this.startButton.setVisibility(View.GONE);
        this.endButton.setVisibility(View.GONE);
    }

    @Override
    public void initLayout() {
        this.startButton = (Button) findViewById(R.id.btn_service_start);
        this.endButton = (Button) findViewById(R.id.btn_service_end);
    }

    /**
     * With no stored session, the user is logged out. Session mode 1 runs the action only after
     * Yes in the confirmation dialog, and No has a null listener, so it does nothing. Any other
     * mode runs it at once with the session host and path.
     */
    @Override
    protected void onServiceEnd() {
        final Session loginResponse = LoginPrefs.getInstance(ServiceActivity.this).getLoginResponse();
        if (loginResponse == null) {
            MyApplication.logoutToLogin(ServiceActivity.this, "invalid_session");
        } else if (loginResponse.mode == 1) {
            DialogFactory.createTwoButtonDialogRes(ServiceActivity.this, R.string.dialog_confirmation, R.string.msg_service_end, R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startService(loginResponse.host, loginResponse.path, ServiceActivity.this.tripUid, false);
                }
            }, R.string.no, null, R.style.DialogAnimationShowFromBottom, 0).show();
        } else {
            startService(loginResponse.host, loginResponse.path, ServiceActivity.this.tripUid, false);
        }
    }

    /**
     * Same session gating as onServiceEnd, using the start-confirmation text.
     */
    @Override
    protected void onServiceStart() {
        final Session loginResponse = LoginPrefs.getInstance(ServiceActivity.this).getLoginResponse();
        if (loginResponse == null) {
            MyApplication.logoutToLogin(ServiceActivity.this, "invalid_session");
        } else if (loginResponse.mode == 1) {
            DialogFactory.createTwoButtonDialogRes(ServiceActivity.this, R.string.dialog_confirmation, R.string.msg_service_start, R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    endService(loginResponse.host, loginResponse.path, tripUid, false);
                }
            }, R.string.no, null, R.style.DialogAnimationShowFromBottom, 0).show();
        } else {
            endService(loginResponse.host, loginResponse.path, tripUid, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.layoutResId = R.layout.activity_service;
        super.onCreate(savedInstanceState);
    }

    /**
     * Only the end button is shown. It is wired to this activity as its click listener, so clicks
     * reach the base class handling.
     */
    @Override
    protected void onTripStarted() {
        this.startButton.setVisibility(View.GONE);
        this.endButton.setVisibility(View.VISIBLE);
        this.endButton.setOnClickListener(this);
    }

    @Override
    protected void onActionsUnavailable() {
        this.startButton.setVisibility(View.GONE);
        this.endButton.setVisibility(View.GONE);
    }

    /**
     * Only the start button is shown and wired; the end button stays hidden until onTripStarted.
     */
    @Override
    protected void onActionsVisible() {
        this.startButton.setVisibility(View.VISIBLE);
        this.startButton.setOnClickListener(this);
        this.endButton.setVisibility(View.GONE);
    }

    @Override
    protected void onNoLoad() {
        this.startButton.setVisibility(View.GONE);
        this.endButton.setVisibility(View.GONE);
    }
}
