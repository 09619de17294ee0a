/*
 * Drives the client-embark step of a trip. onClientIn checks that the last drop-off leg has an
 * address and shows any trip or reservation message, then confirmAndEmbark hands off to
 * doEmbarque, which builds the embark action. That action is either stored on the device and
 * applied at once, or sent to the server, whose status code handleEmbarqueResult maps to success,
 * error, warning, a confirmed re-send or logout. On success saveAndFinish writes the trip change
 * to the local database, reloads the leg and moves to the next screen. The inherited trip,
 * reservation, tripUid and tripState fields are read throughout, and the visibility hooks set this
 * activity as click listener only on the buttons they show.
 */
package com.pelterix.hyprapro.ui;

import com.android.volley.VolleyError;

import com.android.volley.Response;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import app.core.ActionValidator;
import app.core.OrderService;
import app.core.PrintState;
import app.core.AppSettings;
import app.core.LoginPrefs;
import app.core.MessageDisplay;
import app.core.UiUtils;
import app.database.DatabaseHelper;
import app.database.LocationDao;
import app.database.OfflineActionDb;
import app.database.VoyageStore;
import app.database.VoyageTable;
import app.conditions.ConfirmDialog;
import app.conditions.ConfirmDialog2;

import com.pelterix.common.types.Session;
import com.pelterix.common.types.Leg;
import com.pelterix.common.types.LocationFix;
import com.pelterix.common.types.ResultHolder;
import com.pelterix.common.types.RoomDetail;
import com.pelterix.common.types.TextPayload;
import com.pelterix.common.types.TaskRecord;
import com.pelterix.common.types.Voyage;
import com.pelterix.hyprapro.ActivityNavigator;
import com.pelterix.hyprapro.MainUtils;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.SyncGate;
import com.pelterix.hyprapro.service.HTService;
import com.pelterix.hyprapro.views.RaisedButton;

import ui.dialogs.DialogFactory;

public class EmbarqumentActivity extends BaseTripActionsActivity {
    private AppCompatButton clientInButton;
    private RaisedButton moreActionsButton;
    /**
     * Request code for the address screen opened from onClientIn; onActivityResult matches it to
     * retry the embark once the address is set.
     */
    private int requestCode = 10;

    /**
     * Embarks the client, asking for confirmation first when requested and the session's mode is 1.
     */
    private void confirmAndEmbark(boolean isSecondary) {
        // With no stored session the user goes back to login and nothing is sent. isSecondary is
        // true only when onClientIn showed no message dialog, so the client is not asked to
        // confirm twice.
        Session loginResponse = LoginPrefs.getInstance(this).getLoginResponse();
        if (loginResponse == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }

        if (isSecondary && loginResponse.mode == 1) {
            DialogFactory.createTwoButtonDialogRes(
                    this,
                    R.string.dialog_confirmation,
                    R.string.msg_client_embarqued,
                    R.string.yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doEmbarque(loginResponse.host, loginResponse.path, false);
                        }
                    },
                    R.string.no,
                    null,
                    R.style.DialogAnimationShowFromBottom,
                    0
            ).show();
        } else {
            // The session's host goes in as doEmbarque's actionUserId and its path as doEmbarque's
            // host, in that parameter order.
            doEmbarque(loginResponse.host, loginResponse.path, false);
        }
    }

    /**
     * Runs on the server reply. The finally block removes the progress shown by doEmbarque for
     * every status; unlisted statuses do nothing else.
     */
    private void handleEmbarqueResult(final String actionUserId, final String host, TextPayload response) {
        try {
            switch (response.status) {
                case 1:
                    // Success
                    saveAndFinish();
                    break;

                case 0:
                case -400:
                case -450:
                    // Error cases
                    MessageDisplay.showErrorResource(this, R.string.error_operation_failed);
                    break;

                case 2:
                    // Warning message
                    MessageDisplay.showWarningMessage(this, response.message);
                    break;

                case 3:
                    // Confirmation required
                    ConfirmDialog2.create(this,
                            response.message, null, new ConfirmDialog2.ConfirmListener() {
                                @Override
                                public void onConfirmResult(boolean confirmed) {
                                    if (confirmed) {
                                        // A yes re-sends the same action with confirmed set to
                                        // true, which starts a new request with its own progress
                                        // dialog.
                                        doEmbarque(actionUserId, host, true);
                                    }
                                }
                            })
                            .show();
                    break;

                case -20:
                    // Session expired
                    MyApplication.logoutToLogin(this, "invalid_session");
                    break;
            }
        } finally {
            dismissProgress();
        }
    }

    private void handleEmbarqueError(VolleyError error) {
        try {
            MessageDisplay.showErrorDetails(this, error);
        } finally {
            dismissProgress();
        }
    }

    /**
     * Saves the updated trip state to the database, then opens the next screen and finishes.
     */
    private void saveAndFinish() {
        // tripToOpen stays null unless the reloaded leg has a nonzero contact.seq; a null value
        // sends the flow to handleScannedCode below.
        RoomDetail tripToOpen = null;
        SQLiteDatabase db = null;
        DatabaseHelper helper = null;

        // The database and helper are closed in finally before any navigation, even if a lookup
        // throws.
        try {
            helper = new DatabaseHelper(this);
            db = helper.getWritableDatabase();

            VoyageTable.setClientInOutForArrival(tripUid, db);

            Leg findLeg = VoyageTable.findByUidAndType(tripUid, tripState, db);
            // The reloaded leg replaces the inherited trip, so the navigation below reads its
            // updated contact fields.
            trip = findLeg;
            if (findLeg.contact.seq != 0)
                tripToOpen = VoyageStore.findVoyage(findLeg.id, db);

        } finally {
            if (db != null)
                db.close();
            if (helper != null)
                helper.close();
        }

        SyncGate.enable();
        Resources resources = getResources();
        Toast.makeText(this, resources.getString(R.string.operation_succeeded), Toast.LENGTH_LONG).show();

        // Example: a leg with seq 2 and count 3 whose voyage was found opens the voyage screen for
        // that leg. With count 1, or with no voyage found, the reservation uid goes to
        // handleScannedCode instead.
        if (tripToOpen != null && trip.contact.count != 1) {
            ActivityNavigator.openInfoPerceptionVoyage(this, trip.id, reservation.reservationUid,
                    trip.contact.seq, false, reservation.details.gate == 1);
        } else {
            MainUtils.handleScannedCode(reservation.reservationUid, this);
        }
        // finish runs on both paths, so this screen does not stay on the back stack.
        finish();
    }

    private void doEmbarque(String actionUserId, String host, boolean confirmed) {
        clearErrorLabel();
        Resources resources = getResources();
        TaskRecord action = TaskRecord.create(host, null, "E", 2, tripUid, null, confirmed);
        // The most recent location for the action's creation time and the reservation's seat
        // number is attached only when one is returned.
        Location location = UiUtils.recentLocation(action.getCreatedAt(), reservation.details.seatNumber);
        if (location != null) {
            action.location = new LocationFix(location);
        }
        boolean grouped = reservation.isStmMode();
        // Local path: when the reservation's terminal flag is 1 and HTService.canRun allows it,
        // the action is validated on the device and queued locally, through LocationDao in STM
        // mode and OfflineActionDb otherwise. It is then applied at once by saveAndFinish, with no
        // progress dialog and no server call.
        if (reservation.details.terminal == 1 && HTService.canRun(grouped, this)) {
            ResultHolder validation = ActionValidator.validateSecondaryAction(trip, location, this);
            // A failed validation shows its message and returns before anything is stored.
            if (!(Boolean) validation.value) {
                MessageDisplay.showErrorMessage(this, validation.message);
                return;
            }
            if (grouped) {
                LocationDao.insertLocation(actionUserId, location, vignette, PrintState.status, action, this);
            } else {
                OfflineActionDb.insertAction(action, this);
            }
            saveAndFinish();
            return;
        }
        // Server path: the progress stays up until handleEmbarqueResult or handleEmbarqueError
        // dismisses it.
        showProgressTitled("", resources.getString(R.string.processing));
        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();
        OrderService.performAction(getApplicationContext(), actionUserId, action, null, serviceUrl,
                response -> handleEmbarqueResult(actionUserId, host, response),
                error -> handleEmbarqueError(error));
    }

    @Override
    protected void onTripCompleted() {
        // Not used for embarque
    }

    @Override
    public void initLayout() {
        clientInButton = (AppCompatButton) findViewById(R.id.btn_client_in);
        moreActionsButton = (RaisedButton) findViewById(R.id.btn_more_actions);
    }

    @Override
    protected void onClientIn() {
        // The last drop-off leg must have an address before the client can be embarked
        if (reservation.details.cabin == 1) {
            Leg leg = VoyageTable.findLatestByReservationAndType(reservation.reservationUid, "D", this);
            if (leg != null) {
                // Only a leg in contact state 1 whose jobNumber is blank or whitespace triggers
                // the prompt. A null leg or any other state falls through to the embark flow.
                if (leg.contact.state == 1 && leg.jobNumber.trim().isEmpty()) {
                    DialogFactory.createTwoButtonDialogRes(
                            this,
                            R.string.dialog_confirmation,
                            R.string.msg_must_set_last_deb_addr,
                            R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A RESULT_OK return from this screen re-enters onClientIn
                                    // through onActivityResult, which checks the leg again.
                                    ActivityNavigator.openAddress(
                                            EmbarqumentActivity.this,
                                            leg.id,
                                            leg.contact.kind,
                                            "",
                                            leg.formatArriveTime(true),
                                            requestCode);
                                }
                            },
                            R.string.no,
                            null,
                            R.style.DialogAnimationShowFromBottom,
                            0
                    ).show();
                    // Returning here stops the embark whether the user answers yes or no; it
                    // continues only through a later call.
                    return;
                }
            }
        }
        String message = "";
        boolean shouldShow = false;
        // Show the trip's or reservation's message before embarking, if there is one
        if (!TextUtils.isEmpty(trip.contact.address)) {
            shouldShow = true;
            message = trip.contact.address;
        } else if (!TextUtils.isEmpty(reservation.notes)) {
            shouldShow = true;
            message = reservation.notes;
        }

        if (shouldShow) {
            // The trip's contact address takes priority over the reservation notes. Tokens in the
            // chosen text are filled in for trip.id before display.
            message = replaceTokens(message, trip.id);
            // The session is checked before the dialog opens, so an expired session goes straight
            // to login rather than after the user confirms.
            final Session loginResponse = LoginPrefs.getInstance(this).getLoginResponse();
            if (loginResponse == null) {
                MyApplication.logoutToLogin(this, "invalid_session");
                return;
            }

            ConfirmDialog.createFromResource(this,
                            R.string.msg_client_embarqued, message, new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onAnswered(boolean isYes) {
                                    if (isYes) {
                                        // The user has already confirmed here, so confirmAndEmbark
                                        // is told not to ask again.
                                        confirmAndEmbark(false);
                                    }
                                }
                            })
                    .show();
        } else {
            confirmAndEmbark(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            // Retry embarquement after address update
            onClientIn();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so this layout is already set while the base class
        // builds the screen.
        layoutResId = R.layout.activity_embarqument;
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // A true trigger_emb extra starts the embark flow at once, as if the client-in button had
        // been pressed.
        if (bundle.getBoolean("trigger_emb"))
            onClientIn();
    }

    @Override
    protected void onTripStarted() {
        clientInButton.setVisibility(View.GONE);
        moreActionsButton.setVisibility(View.VISIBLE);
        moreActionsButton.setOnClickListener(this);
    }

    @Override
    protected void onActionsUnavailable() {
        clientInButton.setVisibility(View.GONE);
    }

    @Override
    protected void onActionsVisible() {
        clientInButton.setVisibility(View.VISIBLE);
        clientInButton.setOnClickListener(this);
        // More actions is offered only when the leg has a nonzero contact.seq, the same test
        // saveAndFinish uses before looking up a voyage to open.
        if (trip.contact.seq == 0) {
            moreActionsButton.setVisibility(View.GONE);
            moreActionsButton.setOnClickListener(null);
        } else {
            moreActionsButton.setVisibility(View.VISIBLE);
            moreActionsButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onNoLoad() {
        clientInButton.setVisibility(View.GONE);
    }
}
