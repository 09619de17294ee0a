/*
 * Shared base for screens that show one trip leg and its reservation. It loads the leg by uid and
 * type, then the reservation by the leg's label, opening a fresh SQLite helper each time. It
 * reloads this state when a roadmap or reservation broadcast or a matching sticky ReservationEvent
 * arrives. Reporting the driver's arrival goes from handleArrival to sendStatus, which either
 * validates and stores the action locally or sends it through OrderService and routes the reply to
 * handleSendResult or handleSendFailure. On success, showSuccess marks the leg arrived in the
 * database and hides the action panel, and the navigation button opens a popup for map or
 * turn-by-turn directions.
 */
package com.pelterix.hyprapro.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.core.ActionValidator;
import app.core.AppSettings;
import app.core.DeviceUtils;
import app.core.MessageDisplay;
import app.core.NavigationLauncher;
import app.core.OrderService;
import app.core.PrintState;
import app.core.LoginPrefs;
import app.core.UiUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelterix.common.types.GeoPoint;
import com.pelterix.common.types.LocationFix;
import com.pelterix.common.types.TextPayload;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.ResultHolder;
import com.pelterix.common.types.Leg;
import com.pelterix.common.types.TaskRecord;
import com.pelterix.common.types.Voyage;
import com.pelterix.hyprapro.ActivityNavigator;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.service.HTService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.conditions.ConfirmDialog2;
import app.conditions.MessageDialog;

import app.database.DatabaseHelper;
import app.database.LocationDao;
import app.database.OfflineActionDb;
import app.database.ReservationDao;
import app.database.VoyageTable;

import com.android.volley.VolleyError;

import events.ReservationEvent;

import ui.dialogs.DialogFactory;
import ui.dialogs.ServiceDialogs;

public abstract class BaseTripDetailsActivity extends BaseHyprActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Key of the displayed leg, read from the "TripUID" extra in onCreate; refreshTrip may replace
     * it with the reservation's first pending leg.
     */
    protected String tripUid;
    /**
     * Leg type paired with tripUid in every VoyageTable lookup; sendStatus compares it
     * case-insensitively with "E", and refreshTrip copies it from the pending leg's contact.kind.
     */
    protected String tripState;
    protected Leg trip;
    protected Voyage reservation;
    protected FloatingActionButton navigationButton;
    /**
     * Panel of action controls that showSuccess hides with INVISIBLE, which keeps its layout
     * space; it is package-private and not assigned in this class, so a subclass sets it.
     */
    View actionPanel;

    /**
     * Built on the first navigation-button tap and reused afterwards, so the app-availability
     * flags are applied to it once.
     */
    private PopupMenu navigationMenu;

    /**
     * Registered in onResume and unregistered in onPause, so it is null while the activity is
     * paused.
     */
    private RefreshReceiver refreshReceiver = null;
    /**
     * Set once in onCreate from installed-app checks; they decide whether the Waze and Google
     * direction menu entries are visible.
     */
    protected boolean googleMapsAvailable = false, wazeAvailable = false;
    protected MessageDialog progressDialog3;

    private void dialPhone() {

        // ACTION_DIAL only pre-fills the dialer with the contact's number; the user still places
        // the call.
        Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
        phoneIntent.setData(Uri.parse("tel:" + trip.contact.phone));

        // Checks that some app can handle the intent before starting it; otherwise a warning
        // resource is shown instead.
        if (DeviceUtils.canResolveIntent(phoneIntent, this))
            startActivity(phoneIntent);
        else
            MessageDisplay.showWarningResource(this, R.string.msg_no_phone_dial);

    }

    protected void hideInfo() {
        TextView label = findViewById(R.id.lbl_info);
        label.setVisibility(View.GONE);
        label.setText("");
    }

    /**
     * Re-syncs with the database: if the reservation's first pending leg differs from the shown
     * one, switches tripUid and tripState to it, then reloads leg and reservation and closes the
     * screen when either is missing or the reservation's _MobileStatus_ is 3. It also attaches the
     * navigation button's click listener.
     */
    protected void refreshTrip() {

        if (this.reservation != null) {

            Leg item = VoyageTable.findFirstPendingByReservation(this.reservation.reservationUid, this);
            if (item != null) {
                // Case-insensitive comparison, so uids that differ only in letter case count as
                // the same leg.
                if (!item.id.equalsIgnoreCase(tripUid)) {
                    tripUid = item.id;
                    tripState = item.contact.kind;
                }
            }
        }

        reloadFromDatabase(true, true);
        // Tests the values just reloaded, not those held before the reload.
        if (this.trip == null || this.reservation == null || this.reservation._MobileStatus_ == 3)
            finish();

        navigationButton = findViewById(R.id.fab_navigation);
        if (navigationButton != null) {

            navigationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (navigationMenu == null) {

                        navigationMenu = new PopupMenu(BaseTripDetailsActivity.this, view);
                        navigationMenu.setOnMenuItemClickListener(BaseTripDetailsActivity.this);
                        navigationMenu.inflate(R.menu.address_navigation);

                        MenuItem item = navigationMenu.getMenu().findItem(R.id.mnu_waze_direction);
                        item.setVisible(wazeAvailable);

                        item = navigationMenu.getMenu().findItem(R.id.mnu_google_direction);
                        item.setVisible(googleMapsAvailable);
                    }

                    navigationMenu.show();
                }
            });
        }
    }

    /**
     * Opens its own helper and readable database for each call and closes both in finally, so the
     * connection is released even when loadTrip throws.
     */
    protected void reloadFromDatabase(boolean leg, boolean voyage) {

        SQLiteDatabase db = null;
        SQLiteOpenHelper helper = null;
        try {

            helper = new DatabaseHelper(this);
            db = helper.getReadableDatabase();

            loadTrip(leg, voyage, db);

        } finally {
            if (db != null)
                db.close();
            if (helper != null)
                helper.close();
        }
    }

    /**
     * leg reloads this.trip; voyage reloads this.reservation from the trip's label. If the leg
     * lookup finds nothing, the reservation keeps its old value; with voyage alone, the trip
     * already held is used.
     */
    protected void loadTrip(boolean leg, boolean voyage, SQLiteDatabase dbh) {

        if (leg) {

            this.trip = VoyageTable.findByUidAndType(tripUid, tripState, dbh);
            if (this.trip == null)
                return;
        }

        if (voyage) {
            if (this.trip == null)
                return;

            this.reservation = ReservationDao.findReservation(this.trip.label, dbh);
        }
    }

    /**
     * With no stored login session, the user is sent back to login. Login mode 1 asks a yes/no
     * question before sending; any other mode sends at once. The first send always has force
     * false.
     */
    protected void handleArrival() {

        final Session login = LoginPrefs.getInstance(this).getLoginResponse();
        if (login == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }

        if (login.mode == 1) {

            DialogFactory.createTwoButtonDialogRes(BaseTripDetailsActivity.this, R.string.dialog_confirmation, R.string.msg_driver_arrived, R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    sendStatus(login.host, login.path, false);
                }
            }, R.string.no, null, R.style.DialogAnimationShowFromBottom, 0).show();

        } else {
            sendStatus(login.host, login.path, false);
        }
    }

    /**
     * Marks the leg as driver-arrived, then re-reads it on the same writable connection so
     * this.trip holds the stored flag.
     */
    protected void saveTrip() {

        SQLiteDatabase db = null;
        SQLiteOpenHelper helper = null;
        try {

            helper = new DatabaseHelper(this);
            db = helper.getWritableDatabase();

            VoyageTable.setDriverArrived(tripUid, tripState, db);
            this.trip = VoyageTable.findByUidAndType(tripUid, tripState, db);

        } finally {
            if (db != null)
                db.close();
            if (helper != null)
                helper.close();
        }

    }

    /**
     * Maps the server status: 1 is success, -20 an invalid session, 2 a warning with the server
     * text, 3 a question that resends the same action with force set if confirmed; -450, -400 and
     * 0 show a generic failure, and any other code shows nothing. The progress dialog is dismissed
     * in every case, even if a branch throws.
     */
    private void handleSendResult(String hostUrl, String path, TextPayload result) {

        try {

            // Example: status 3 with message "X" shows a confirm dialog with X; confirming calls
            // sendStatus(hostUrl, path, true), whose reply comes back through this handler again.
            switch (result.status) {

                case -450:
                case -400:
                case 0:
                    MessageDisplay.showErrorResource(this, R.string.error_operation_failed);
                    break;

                case 1:
                    showSuccess();
                    break;

                case -20:
                    MyApplication.logoutToLogin(this, "invalid_session");
                    break;

                case 3: {
                    ConfirmDialog2.create(this, result.message, null, new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onConfirmResult(boolean result) {
                            if (result)
                                sendStatus(hostUrl, path, true);
                        }
                    }).show();
                }
                break;

                case 2:
                    MessageDisplay.showWarningMessage(this, result.message);
                    break;
            }
        } finally {
            dismissProgress();
        }
    }

    private void handleSendFailure(VolleyError error) {

        try {

            MessageDisplay.showErrorDetails(this, error);

        } finally {
            dismissProgress();
        }
    }

    /**
     * Builds a TaskRecord for the current leg and either stores it on the device or sends it to
     * the server; force is carried into the task and is true only on the resend after a status 3
     * confirmation.
     */
    protected void sendStatus(String hostUrl, String path, boolean force) {

        clearErrorLabel();

        // Action code: primary legs (isPrimary 1) send "S"; other legs send "E" when tripState is
        // "E" in any case and "D" otherwise. Example: isPrimary 0 with tripState "e" gives "E".
        String statusAction;
        if (trip.isPrimary == 1)
            statusAction = "S";
        else statusAction = tripState.equalsIgnoreCase("E") ? "E" : "D";

        TaskRecord task = TaskRecord.create(path, null, statusAction, 1, tripUid, null, force);

        // Looks up a recent device location relative to the task's creation time; the fix is
        // attached only when one is found.
        Location location = UiUtils.recentLocation(task.getCreatedAt(), reservation.details.seatNumber);
        if (location != null) {
            task.location = new LocationFix(location);
        }

        final boolean stMode = reservation.isStmMode();

        // Local path, taken when the reservation's terminal flag is 1 and HTService.canRun allows
        // it; otherwise the action goes online with a progress dialog.
        if (reservation.details.terminal == 1 && HTService.canRun(stMode, this)) {

            // The validator returns a Boolean in value and a message; false shows the message and
            // stops before anything is stored.
            ResultHolder vhx = ActionValidator.validateStandardAction(trip, location, this);
            if (!(Boolean) vhx.value) {
                MessageDisplay.showErrorMessage(this, vhx.message);
                return;
            }

            // stMode chooses between storing the task with a location record and queueing it in
            // the offline action table.
            if (stMode)
                LocationDao.insertLocation(hostUrl, location, vignette, PrintState.status, task, this);
            else OfflineActionDb.insertAction(task, this);

            // Local storage counts as success, so the leg is marked arrived at once without
            // waiting for any upload.
            showSuccess();

        } else {

            showProgressTitled("", getResources().getString(R.string.processing));
            // Asynchronous call; the lambdas later receive the parsed reply or the Volley error,
            // and both paths end by dismissing the progress dialog.
            OrderService.performAction(getApplicationContext(),
                hostUrl,
                task, null,
                AppSettings.getInstance(this).getServiceUrl(),
                response -> handleSendResult(hostUrl, path, response),
                error -> handleSendFailure(error));
        }
    }

    /**
     * Persists the arrival first so later reloads see it, then hides the actions and shows a
     * confirmation.
     */
    private void showSuccess() {

        saveTrip();
        actionPanel.setVisibility(View.INVISIBLE);
        MessageDisplay.showSuccessMessage(this, getResources().getString(R.string.operation_succeeded));
    }

    /**
     * Decides whether the leg's action may be taken: a type "E" leg that is the first of its
     * voyage is allowed; otherwise it is allowed when there is no previous leg, or the previous
     * leg is done (done 1) or has one or more pending items. Requires this.trip to be loaded.
     */
    protected boolean isActionEnabled() {

        SQLiteDatabase db = null;
        SQLiteOpenHelper helper = null;
        try {

            helper = new DatabaseHelper(this);
            db = helper.getReadableDatabase();

            if (this.trip.contact.kind.equalsIgnoreCase("E") && VoyageTable.isFirstVoyageUid(this.trip.label, this.trip.id, db))
                return true;

            Leg item = VoyageTable.findPreviousVoyage(this.trip.label, this.trip.arriveText, this);
            if (item == null)
                return true;

            return item.status.done == 1 || item.status.pending >= 1;

        } finally {
            if (db != null)
                db.close();
            if (helper != null)
                helper.close();
        }
    }

    /**
     * Sticky subscriber run on the main thread, so registering in onStart also delivers the last
     * posted ReservationEvent; it refreshes only when the event's uid matches the shown
     * reservation, ignoring case.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReservationEvent(ReservationEvent event) {

        if (event.reservationUid.equalsIgnoreCase(this.reservation.reservationUid))
            refreshTrip();
    }

    /**
     * Hides both action panels when the reservation is not the current one; nothing here makes
     * them visible again.
     */
    protected void updateActionsVisibility() {

        if (!isCurrentVignette(reservation)) {

            View view = findViewById(R.id.pnl_actions_header);
            if (view != null)
                view.setVisibility(View.GONE);

            view = findViewById(R.id.pnl_actions_footer);
            if (view != null)
                view.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the two actions registered in onResume: a roadmap refresh always reloads, while a
     * reservation refresh reloads only when its "ruid" extra matches the shown reservation.
     */
    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            switch (action) {
                case "hp.action.roadmap_refresh":
                    refreshTrip();
                    break;

                case "hp.action.reservation.refresh":
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {

                        String UID = bundle.getString("ruid");
                        if (BaseTripDetailsActivity.this.reservation.reservationUid.equalsIgnoreCase(UID))
                            refreshTrip();
                    }
                    break;
            }
        }
    }

    protected void showInfoResource(int idRes) {
        TextView label = findViewById(R.id.lbl_info);
        label.setVisibility(View.VISIBLE);
        label.setText(idRes);
    }

    protected void showInfoText(String message) {
        TextView label = findViewById(R.id.lbl_info);
        label.setVisibility(View.VISIBLE);
        label.setText(message);
    }

    /**
     * Asks for confirmation before opening the dialer; declining does nothing.
     */
    protected void confirmCall() {

        ServiceDialogs.showConfirmDialogRes(this, R.string.question, R.string.msg_ask_make_call, new ServiceDialogs.ChoiceCallback() {
            @Override
            public void onPositive() {
                dialPhone();
            }

            @Override
            public void onNegative() {

            }
        });
    }

    /**
     * Adds an up arrow and makes the toolbar's navigation icon simply close this screen.
     */
    @Override
    protected Toolbar setupToolbar() {

        Toolbar toolbar = super.setupToolbar();

        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(true);

        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        return toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        super.refreshStatusInfo();

        Bundle bundle = getIntent().getExtras();
        // Only the uid comes from the intent here; tripState must be set by refreshTrip or a
        // subclass before the first lookup.
        tripUid = bundle.getString("TripUID");

        this.googleMapsAvailable = NavigationLauncher.isGoogleMapsInstalled(this);
        this.wazeAvailable = NavigationLauncher.isWazeInstalled(this);
    }

    @Override
    public void onDestroy() {

        // Dismisses a progress dialog still showing so it does not outlive the activity's window.
        if (progressDialog3 != null && progressDialog3.isShowing()) {
            progressDialog3.dismiss();
            progressDialog3 = null;
        }
        super.onDestroy();
    }

    /**
     * The map entry passes "id;type" with mode 3; the direction entries pass the leg's coordinates
     * cast to float. Returning false reports the click as not consumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.mnu_map: // View on map
                ActivityNavigator.openMap(this, 3, trip.id + ";" + tripState);
                break;

            case R.id.mnu_waze_direction:
                GeoPoint geoPoint = trip.location.coordinates;
                NavigationLauncher.launchWaze((float) geoPoint.latitude, (float) geoPoint.longitude, this);
                break;

            case R.id.mnu_google_direction:
                geoPoint = trip.location.coordinates;
                NavigationLauncher.launchGoogleNavigation((float) geoPoint.latitude, (float) geoPoint.longitude, this);
                break;
        }
        return false;
    }

    @Override
    protected void onPause() {

        super.onPause();
        if (refreshReceiver != null) {

            unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    /**
     * Request code 3 retries the dial when the permission prompt returns, whatever was granted;
     * other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case 3:
                dialPhone();
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // A new receiver on each resume, matched by the unregister in onPause;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        this.refreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter("hp.action.roadmap_refresh");
        intentFilter.addAction("hp.action.reservation.refresh");
        androidx.core.content.ContextCompat.registerReceiver(this, this.refreshReceiver, intentFilter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);

        EventBus eb = EventBus.getDefault();

        // Also checks the sticky event already held by the bus, so an update posted while the
        // screen was in the background still triggers a refresh.
        ReservationEvent event = eb.getStickyEvent(ReservationEvent.class);
        if(event != null && event.reservationUid.equalsIgnoreCase(this.reservation.reservationUid))
            refreshTrip();
    }

    @Override
    public void onStart() {

        super.onStart();
        // Registering here and unregistering in onStop ties event delivery to the visible part of
        // the lifecycle.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {

        EventBus eb = EventBus.getDefault();
        eb.unregister(this);
        super.onStop();
    }
}
