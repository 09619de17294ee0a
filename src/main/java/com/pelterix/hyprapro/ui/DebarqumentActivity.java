/*
 * Shows one trip in disembark state ("D") with its reservation and lets the driver record that the
 * client got out. onCreate binds the layout and calls refreshTrip, which rebinds the views through
 * bindTripData, updateActionButtons and setupButtons. The client-out button runs confirmDisembark,
 * then disembark, then submitDisembark, which either records the action locally or sends it
 * through OrderService and handles the reply in handleServerResult. Both paths end in
 * finishDisembarkation, which updates the local database, navigates onward and finishes the
 * activity. trip, reservation, tripUid and actionPanel come from the base class and are shared by
 * all these steps.
 */
package com.pelterix.hyprapro.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import app.conditions.ActionsDialog;
import app.conditions.ConfirmDialog2;
import app.conditions.MessageDialog;
import app.config.LocationHelper;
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

import com.pelterix.common.types.LocationFix;
import com.pelterix.common.types.DatedEntry;
import com.pelterix.common.types.ResultHolder;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.StockItem;
import com.pelterix.common.types.TaskRecord;
import com.pelterix.common.types.TextPayload;
import com.pelterix.hyprapro.ActivityNavigator;
import com.pelterix.hyprapro.MainUtils;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.SyncGate;
import com.pelterix.hyprapro.service.HTService;
import com.pelterix.hyprapro.views.RaisedButton;

import java.util.Calendar;
import java.util.Date;

import ui.dialogs.DialogFactory;

import com.android.volley.VolleyError;

public class DebarqumentActivity extends BaseTripDetailsActivity implements View.OnClickListener {

	/**
	 * Passed to the map screen opened from the address label; a RESULT_OK coming back with this
	 * code makes onActivityResult refresh the trip.
	 */
	private int requestCode = 10;
	/**
	 * Kept as a field so onPause can dismiss it if it is still showing.
	 */
	Dialog moreActionsDialog = null;
	/**
	 * Assigned only in bindTripData; hideActionButtons and updateActionButtons dereference it, so
	 * the views must be bound before either runs.
	 */
	View clientOutButton;

	/**
	 * The navigation button appears only when the trip location has coordinates. The receipt
	 * button is hidden when the reservation's terminal flag is 1 and clickable otherwise.
	 */
	private void setupButtons() {
		if (navigationButton != null) {
			if (trip.location.hasCoordinates()) {
				navigationButton.show();
			} else
				navigationButton.hide();
		}
		findViewById(R.id.btn_close).setOnClickListener(this);
		View btnReceipt = findViewById(R.id.btn_receipt);
		if (reservation.details.terminal == 1)
			btnReceipt.setVisibility(View.GONE);
		else {
			btnReceipt.setVisibility(View.VISIBLE);
			btnReceipt.setOnClickListener(this);
		}
	}

	/**
	 * Dispatches on the server status: -400, -450 and 0 show a generic failure, -20 ends the
	 * session, 1 finishes locally with the two returned values, 2 shows the server text, and 3
	 * asks for confirmation. Any other status shows nothing. The finally block dismisses the
	 * progress dialog on every path, including the early returns.
	 */
	private void handleServerResult(String sessionHost, String sessionPath, String tripCode, TextPayload result) {
		try {
			switch (result.status) {
			case -400:
			case -450:
				MessageDisplay.showErrorResource(DebarqumentActivity.this, R.string.error_operation_failed);
				break;
			case -20:
				MyApplication.logoutToLogin(DebarqumentActivity.this, "invalid_session");
				return;
			case 0:
				MessageDisplay.showErrorResource(DebarqumentActivity.this, R.string.error_operation_failed);
				break;
			case 1:
				finishDisembarkation(result.primary, result.secondary);
				break;
			case 2:
				String message = result.message;
				if (message == null || message.length() <= 0)
					message = getResources().getString(R.string.error_operation_failed);
				MessageDisplay.showWarningMessage(this, message);
				break;
			case 3:
				ConfirmDialog2.create(this, result.message, null, new ConfirmDialog2.ConfirmListener() {
					@Override
					public void onConfirmResult(boolean confirm) {
						if (confirm) {
							// Confirming resubmits the same action with forceCompleted set to
							// true, and the server reply goes back through this method.
							submitDisembark(sessionHost, sessionPath, tripCode, true);
						}
					}
				}).show();
				return;
			}
		} finally {
			dismissProgress();
		}
	}

	/**
	 * Shows the Volley error details and always closes the progress dialog opened by
	 * submitDisembark.
	 */
	private void handleRequestError(VolleyError error) {
		try {
			MessageDisplay.showErrorDetails(DebarqumentActivity.this, error);
		} finally {
			dismissProgress();
		}
	}

	private void openMapForTrip(View v) {
		ActivityNavigator.openAddress(this, trip.id, trip.contact.kind, trip.location.name, trip.formatArriveTime(true), this.requestCode);
	}

	/**
	 * With no stored session the user is sent back to login. Session mode 1 first asks a yes/no
	 * question, and only "yes" proceeds. Any other mode disembarks at once.
	 */
	private void confirmDisembark(boolean forced) {
		Session session = LoginPrefs.getInstance(this).getLoginResponse();
		if (session == null) {
			MyApplication.logoutToLogin(this, "invalid_session");
		} else if (session.mode == 1) {
			DialogFactory.createTwoButtonDialogRes(this, R.string.dialog_confirmation, R.string.msg_client_disembarqued, R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					disembark(session.host, session.path, forced);
				}
			}, R.string.no, null, R.style.DialogAnimationShowFromBottom, 0).show();
		} else
			disembark(session.host, session.path, forced);
	}

	/**
	 * reservePrimary, when non-empty, marks the reservation completed and later chooses where to
	 * navigate. reserveProgression, when non-empty, is run as a SQL statement. The local path
	 * passes null for it, so only server replies supply one.
	 */
	private void finishDisembarkation(String reservePrimary, String reserveProgression) {
		boolean reservationCompleted = false;
		SQLiteDatabase db = null;
		DatabaseHelper databaseHelper = null;
		try {
			databaseHelper = new DatabaseHelper(this);
			db = databaseHelper.getWritableDatabase();

			VoyageTable.setClientInOutForDeparture(tripUid, db);
			if (reservePrimary != null && !reservePrimary.isEmpty()) {
				reservationCompleted = true;
				ReservationDao.markCompleted(reservation.reservationUid, reservePrimary, db);
			}

			if (reserveProgression != null && !reserveProgression.isEmpty()) {
				db.execSQL(reserveProgression);
			}

			if (reservation.details.terminal == 1) {
				try {
					// Uses the first 8 characters of departureTime as the date part. A shorter or
					// missing value throws, and the inner catch only logs it, so the rest of the
					// update still runs.
					DatedEntry lastAction = new DatedEntry(reservation.reservationUid, trip.id, reservation.departureTime.substring(0, 8), new Date());
					ReservationLastActionDao.saveLastAction(lastAction, db);
				} catch (Exception ex) {
					Log.e("HypraPro", ex.getMessage());
				}

			}

			// Reloads the trip with the in/out change applied, looked up by tripUid and the "D"
			// state set in onCreate.
			trip = VoyageTable.findByUidAndType(tripUid, tripState, db);

		} finally {
			// The database and helper are closed even if an update throws. In that case the
			// exception propagates and the toast, navigation and finish below are skipped.
			if (db != null)
				db.close();
			if (databaseHelper != null)
				databaseHelper.close();
		}

		SyncGate.enable();

		Toast.makeText(this, getResources().getString(R.string.operation_succeeded), Toast.LENGTH_LONG).show();
		// A completed reservation goes to the roadmap (clearing the back stack) when gate is 0,
		// and to the reservation's info screen otherwise. An unfinished one is handed to the
		// scanned-code handler with the reservation id.
		if (reservationCompleted) {
			if (reservation.details.gate == 0)
				ActivityNavigator.openRoadmap(this, false, Intent.FLAG_ACTIVITY_CLEAR_TOP);
			else
				ActivityNavigator.openInfoPerceptionReservation(this, reservation.reservationUid);
		} else {
			MainUtils.handleScannedCode(reservation.reservationUid, this);
		}
		this.finish();
	}

	/**
	 * The forced path submits at once. Otherwise, a trip whose contact has a non-zero seq and a
	 * count other than 1 opens the info-perception screen for a result first, and any other trip
	 * is submitted directly.
	 */
	private void disembark(String host, String path, boolean forceCompleted) {
		if (forceCompleted)
			submitDisembark(host, path, tripUid, false);
		else {
			if (trip.contact.seq != 0 && trip.contact.count != 1)
				ActivityNavigator.openInfoPerceptionVoyageForResult(this, trip.id, trip.label, trip.contact.seq, false, "D");
			else
				submitDisembark(host, path, tripUid, forceCompleted);
		}

	}

	/**
	 * Builds a "D" task for the trip and attaches a recent location when one is found. The local
	 * branch needs terminal 1 and HTService.canRun to pass; every other case goes to the server.
	 */
	private void submitDisembark(String sessionHost, String sessionPath, String tripCode, boolean forceCompleted) {
		clearErrorLabel();
		Resources rs = getResources();
		TaskRecord task = TaskRecord.create(sessionPath, null, "D", 3, tripCode, null, forceCompleted);
		Location location = UiUtils.recentLocation(task.getCreatedAt(), reservation.details.seatNumber);
		if (location != null)
			task.location = new LocationFix(location);
		// In STM mode the task is stored through LocationDao; otherwise it goes to
		// OfflineActionDb.
		boolean offlineQueued = reservation.isStmMode();
		// Record the action locally and complete it right away instead of calling the server
		if (reservation.details.terminal == 1 && HTService.canRun(offlineQueued, this)) {
			ResultHolder validationResult = ActionValidator.validateBreakAction(trip, location, this);

			// The validator's value is cast to Boolean. A false value shows its message, and
			// nothing is stored.
			if (!(Boolean) validationResult.value)
				MessageDisplay.showErrorMessage(this, validationResult.message);
			else {
				if (offlineQueued)
					LocationDao.insertLocation(sessionHost, location, vignette, PrintState.status, task, this);
				else
					OfflineActionDb.insertAction(task, this);
				String reserveProgression = "";
				// The reservation counts as finished only when the label has no other voyages.
				boolean canSkipProgression = ReservationDao.hasNoOtherVoyages(trip.label, this);
				if (canSkipProgression) {
					// This is always true inside this branch, so the stored reservation is checked
					// every time. A quantity of exactly 3 keeps the reservation open; for example,
					// quantity 2 or no record lets it complete.
					if (reservation.details.terminal == 1) {
						StockItem book = ReservationStore.findReservation(trip.label, this);
						canSkipProgression = (book == null || book.quantity != 3);
					}
					if (canSkipProgression)
						reserveProgression = DateUtils.formatCompactMinute(Calendar.getInstance().getTime());
				}
				finishDisembarkation(reserveProgression, null);
			}
		} else {
			// The title is empty; both callbacks below dismiss this dialog.
			showProgressTitled("", rs.getString(R.string.processing));
			String serviceUrl = AppSettings.getInstance(this).getServiceUrl();
			OrderService.performAction(getApplicationContext(), sessionHost, task, null, serviceUrl, (TextPayload result) -> handleServerResult(sessionHost, sessionPath, tripCode, result), (VolleyError error) -> handleRequestError(error));
		}
	}

	/**
	 * A missing trip or reservation replaces any showing message dialog with a not-found message
	 * and returns before any view is touched.
	 */
	private void bindTripData() {
		if (trip == null) {
			if (progressDialog3 != null && progressDialog3.isShowing())
				progressDialog3.dismiss();
			progressDialog3 = MessageDialog.showMessage(this, getResources().getString(R.string.msg_activity_not_found));
			return;
		}
		if (reservation == null) {
			if (progressDialog3 != null && progressDialog3.isShowing())
				progressDialog3.dismiss();
			progressDialog3 = MessageDialog.showMessage(this, getResources().getString(R.string.msg_reservation_not_found));
			return;
		}

		ImageView imgTypeCourse = (ImageView) findViewById(R.id.img_type_course);
		TextView lblTime = (TextView) findViewById(R.id.lbl_time);
		TextView lblName = (TextView) findViewById(R.id.lbl_name);
		TextView lblAddress = (TextView) findViewById(R.id.lbl_address);
		TextView lblNote = (TextView) findViewById(R.id.lbl_note);
		AppCompatButton btnPhone = findViewById(R.id.btn_phone);
		clientOutButton = findViewById(R.id.btn_client_out);

		boolean noNote = TextUtils.isEmpty(trip.contact.note);
		boolean noPhone = TextUtils.isEmpty(trip.contact.phone);
		imgTypeCourse.setImageResource(R.drawable.grey_arrow_left);

		// The phone button is shown only while the trip is within its grace window and a phone
		// number exists; otherwise it is cleared and removed.
		if (trip.isWithinGrace() && !noPhone) {
			btnPhone.setVisibility(View.VISIBLE);
			btnPhone.setText(trip.contact.phone);
			btnPhone.setOnClickListener(this);
		} else {
			btnPhone.setText("");
			btnPhone.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(trip.contact.name))
			lblName.setText(trip.contact.name);
		else
			lblName.setText("");

		// Stays "--:--" unless the location has a name or, failing that, a label. In either case
		// the arrival time is shown instead.
		String timeIn = "--:--";

		if (trip.location != null) {
			if (!TextUtils.isEmpty(trip.location.name)) {
				lblAddress.setText(trip.location.name);
				timeIn = trip.formatArriveTime(true);
			} else if (!TextUtils.isEmpty(trip.location.label)) {
				lblAddress.setText(trip.location.label);
				timeIn = trip.formatArriveTime(true);
			}
		}
		lblTime.setText(timeIn);

		// Only contact state 1 makes the address open the map, using requestCode.
		if (trip.contact.state == 1)
			lblAddress.setOnClickListener(v -> openMapForTrip(v));
		if (!noNote) {
			LocationHelper.setHtmlText(lblNote, trip.contact.note);
			lblNote.setVisibility(View.VISIBLE);
		} else {
			lblNote.setVisibility(View.GONE);
		}

		// updateActionButtons must run after clientOutButton is assigned above.
		updateActionButtons();
		setupButtons();
	}

	private void showMoreActions() {
		moreActionsDialog = new ActionsDialog(this, trip, reservation);
		moreActionsDialog.show();
	}

	@Override
	public void refreshTrip() {
		super.refreshTrip();
		bindTripData();
	}

	protected void hideActionButtons() {
		clientOutButton.setVisibility(View.GONE);
		// INVISIBLE keeps the arrival panel's layout space, while client-out is removed entirely.
		actionPanel.setVisibility(View.INVISIBLE);
		View btnPhone = findViewById(R.id.btn_phone);
		if (btnPhone != null)
			btnPhone.setVisibility(View.INVISIBLE);
	}

	/**
	 * done == 1 shows the no-load message and hides the actions and receipt, and pending == 1
	 * shows the completed message. Otherwise a valid, enabled reservation hides client-out when
	 * (skipped 1 and total 1) or (retries 1 and state 1). The arrival panel is shown only when
	 * client-out is visible and failed is 0. A valid reservation that is not enabled shows the
	 * not-executed note and hides everything.
	 */
	private void updateActionButtons() {
		TextView lblInfo = (TextView) findViewById(R.id.lbl_message);
		RaisedButton btnMoreActions = (RaisedButton) findViewById(R.id.btn_more_actions);
		View btnInfoPerception = findViewById(R.id.btn_info_perception);
		if (trip.contact.seq == 0) {
			btnInfoPerception.setVisibility(View.GONE);
			btnMoreActions.setVisibility(View.GONE);
		} else {
			btnInfoPerception.setVisibility(View.VISIBLE);
			btnInfoPerception.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A pending value of 1 marks the trip as already travelled for the info
					// screen.
					boolean traveledTrip = trip.status.pending == 1;
					ActivityNavigator.openInfoPerceptionVoyage(DebarqumentActivity.this, tripUid, trip.label, trip.contact.seq, trip.contact.count == 1, traveledTrip);
				}
			});

			btnMoreActions.setVisibility(View.VISIBLE);
			btnMoreActions.setOnClickListener(this);
		}

		if (trip.status.done == 1) {
			showInfoResource(R.string.noload);
			hideActionButtons();
			View btnPrint = findViewById(R.id.btn_receipt);
			btnPrint.setVisibility(View.GONE);
		} else if (trip.status.pending == 1) {
			showInfoResource(R.string.msg_trip_completed);
			hideActionButtons();
		} else {
			if (reservation.isValid()) {
				if (super.isActionEnabled()) {
					lblInfo.setVisibility(View.GONE);
					if (trip.status.skipped == 1 && trip.status.total == 1 || trip.status.retries == 1 && (trip.status.state == 1)) {
						clientOutButton.setVisibility(View.GONE);
						clientOutButton.setOnClickListener(null);
					} else {
						clientOutButton.setVisibility(View.VISIBLE);
						clientOutButton.setOnClickListener(this);
						if (trip.status.failed == 0) {
							actionPanel.setVisibility(View.VISIBLE);
							actionPanel.setOnClickListener(this);
							return;
						}
					}
					actionPanel.setVisibility(View.INVISIBLE);
					actionPanel.setOnClickListener(null);
					return;
				}
				lblInfo.setVisibility(View.VISIBLE);
				lblInfo.setText(R.string.msg_trip_prev_not_executed);
			}
			clientOutButton.setVisibility(View.GONE);
			actionPanel.setVisibility(View.INVISIBLE);
			btnMoreActions.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 with result code 3 submits the disembark unforced, again ending the
		// session if no login is stored.
		if (requestCode == 2 && resultCode == 3) {
			Session session = LoginPrefs.getInstance(this).getLoginResponse();
			if (session == null) {
				MyApplication.logoutToLogin(this, "invalid_session");
			} else {
				submitDisembark(session.host, session.path, tripUid, false);
			}
		} else if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
			refreshTrip();
		}
	}

	@Override
	public void onClick(View v) {

		// btn_arrived is the actionPanel view, so clicks on it arrive here too.
		switch (v.getId()) {
		case R.id.btn_phone:
			confirmCall();
			break;
		case R.id.btn_receipt:
			Toast.makeText(DebarqumentActivity.this, "Comming soon...", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_close:
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		case R.id.btn_more_actions:
			showMoreActions();
			break;
		case R.id.btn_client_out:
			confirmDisembark(false);
			break;
		case R.id.btn_arrived:
			handleArrival();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate; finishDisembarkation reloads the trip by this state.
		tripState = "D";
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
		setContentView(R.layout.activity_debarqument);
		super.setupToolbar();
		super.refreshStatusInfo();
		// Must be assigned before refreshTrip, because updateActionButtons changes its visibility
		// and listener.
		actionPanel = findViewById(R.id.btn_arrived);
		this.refreshTrip();
		if (reservation != null) {
			setToolbarSubtitle(reservation.voyageUid);
		}
		this.updateActionsVisibility();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is dismissed on pause so it does not stay attached while the activity is in
		// the background.
		if (moreActionsDialog != null && moreActionsDialog.isShowing())
			moreActionsDialog.dismiss();
	}

}
