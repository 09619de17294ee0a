/*
 * Provides the behaviour shared by the app's screens: it binds the background service, handles the
 * service's broadcasts, and sends cab status, vehicle and order requests through OrderService,
 * routing each reply back to the UI. A typical call shows the shared progress dialog and passes a
 * listener to OrderService. A handler method then maps the server's numeric status onto dialogs,
 * cached status or navigation; -20 signs out, 0 shows an error and 1 applies the result. Fields
 * carry state between these steps: the bound service, the pending vehicle code, the vignette and
 * the open dialogs. onStart binds the service, onResume registers the receiver, onPause
 * unregisters it and closes dialogs, and onStop unbinds.
 */
package com.pelterix.hyprapro.ui;

import com.android.volley.VolleyError;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.core.OrderService;
import app.core.AppSettings;
import app.core.LocationState;
import app.core.LoginPrefs;
import app.core.MessageDisplay;
import app.core.SettingsHolder;
import app.core.UiUtils;
import app.core.VolleyManager;

import app.audio.BroadcastSender;
import app.audio.SyncTasks;

import app.callbacks.CompletionListener;
import app.callbacks.EntryListener;
import app.callbacks.EventListener;
import app.callbacks.OrderLookupListener;

import app.conditions.VignetteDialog;
import app.conditions.WaitForVehicleDialog;

import app.config.LocationHelper;

import app.database.ChairDao;
import app.database.DatabaseHelper;
import app.database.SettingsStore;
import app.database.StatusDao;

import app.payment.PaymentListener;

import permission.PermissionHelper;

import com.pelterix.common.types.AccountRecord;
import com.pelterix.common.types.LabelPayload;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.PageMeta;
import com.pelterix.common.types.PaymentRecord;
import com.pelterix.common.types.ReportPage;
import com.pelterix.common.types.ReportRecord;
import com.pelterix.common.types.SearchFilter;
import com.pelterix.common.types.ServiceInfo;
import com.pelterix.common.types.ServiceOrderResult;
import com.pelterix.common.types.SortMode;
import com.pelterix.common.types.SyncBatch;
import com.pelterix.common.types.SyncPayload;
import com.pelterix.common.types.TicketData;
import com.pelterix.common.types.Voyage;
import com.pelterix.hyprapro.ActivityNavigator;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.SyncGate;
import com.pelterix.hyprapro.quoterequest.AvailableReservationsActivity;
import com.pelterix.hyprapro.quoterequest.QuoteRequestActivity;
import com.pelterix.hyprapro.service.HTService;
import com.pelterix.hyprapro.views.GlobalStatusInfo;

import ui.dialogs.DialogFactory;
import ui.dialogs.ServiceDialogs;
import ui.dialogs.ServiceEntry;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Base activity shared by the application's screens: it binds the
 * {@link HTService}, sets up the toolbar and its action-bar items (vignette,
 * heartbeat, notifications, calls), manages the progress dialog, the error
 * label and the global pickup/break status row, and reacts to the broadcasts
 * sent by the background service through {@link ActionReceiver}.
 */
public abstract class BaseHyprActivity extends AppCompatActivity {

	/** Current vignette code shown in the action bar. */
	protected String vignette;

	/** Receiver listening for broadcasts from the background service. */
	ActionReceiver actionReceiver = null;

	/** Blocking progress dialog used by the network calls of this activity. */
	ProgressDialog progressDialog = null;

	/** Shared alert dialog, dismissed on pause. */
	private AlertDialog alertDialog = null;

	/** Pop-up shown while this cab is waiting for a vehicle. */
	private WaitForVehicleDialog pickupDialog = null;

	/** Pop-up used to type the vignette code. */
	private VignetteDialog vignetteDialog = null;

	/** The background service. Null while unbound. */
	protected HTService service = null;

	/** Whether bindService succeeded and the binding has not been released yet. */
	private boolean serviceBound = false;

	/** Global status row (pickup / break), looked up by id in the activity layout. */
	GlobalStatusInfo statusInfo = null;

	/** Vehicle code the cab is about to switch to while waiting for its dialog. */
	private String pendingVehicle = null;

	/**
	 * Fills service once the binding completes and clears it on disconnect. bindService returns
	 * before onServiceConnected runs, so every user of service checks it for null first.
	 */
	ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			// The cast throws ClassCastException if the bound service hands back a binder of any
			// other type.
			HTService.LocalBinder binder = (HTService.LocalBinder) iBinder;
			service = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// serviceBound is left unchanged here, so onStop still calls unbindService for this
			// connection.
			service = null;
		}
	};

	/**
	 * Dispatches the service's broadcasts by action name. It is registered in onResume and removed
	 * in onPause, so these broadcasts reach a screen only while it is in the foreground.
	 */
	private class ActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter built in onResume admits exactly these five action strings. Each branch
			// matches one of them, and the comparison ignores case.
			String action = intent.getAction();

			if (action.equalsIgnoreCase("hp.action.invalidate_menu")) {
				invalidateOptionsMenu();
			}
			else if (action.equalsIgnoreCase("hp.action.pickup_break")) {
				handlePickupIntent(intent);
			}
			else if (action.equalsIgnoreCase("hp.action.online_status_my_changed")) {
				handleBreakIntent(intent);
			}
			else if (action.equalsIgnoreCase("hp.action.select_service")) {
				handleSelectServiceIntent(context, intent);
			}
			else if (action.equalsIgnoreCase("hp.action.ask_permission")) {
				PermissionHelper.checkPermissions(BaseHyprActivity.this, true);
			}
		}
	}

	/**
	 * Applies to the global status row a change received through a broadcast
	 * from the background service.
	 */
	private void handlePickupIntent(Intent intent) {
		// No view to update until setupStatusInfo() has run for this page.
		if (statusInfo == null)
			return;

		Bundle dataExtra = intent.getExtras();
		if (dataExtra != null) {
			// statusDao is read only by the userstatus case below, and it holds the cached
			// settings, not data carried by the intent.
			StatusDao statusDao = SettingsHolder.getInstance(this).getSettings();

			String action = dataExtra.getString("action");

			// The "action" extra picks which part of the status row to update. A value that
			// matches no case leaves the row unchanged.
			switch (action) {
				case "userstatus":
					// The new mode is read from the cached settings, so this broadcast only
					// signals a change and carries no status value itself.
					int newStatus = statusDao.getMode();

					// Only update the status when it differs, then redraw the menu.
					if(statusInfo.getUserStatus() != newStatus)
						statusInfo.setUserStatus(newStatus);
					// The menu is rebuilt even when the mode did not change, because
					// onCreateOptionsMenu reads the calls and availability flags from the database
					// on every build.
					invalidateOptionsMenu();
					break;

				case "waiting_calls":
					statusInfo.updateWaitingCallIcon();
					break;

				case "available_actions":
					statusInfo.updateNotificationIcon();
					break;

				case "zones_overview":
					statusInfo.updateZonesOverviewLabel();
					break;

				case "order_in_zone":
					statusInfo.updateOrderInZoneLabel();
					break;

				case "refresh":
					statusInfo.refresh();
					break;
			}
		}
	}

	/**
	 * Unpacks the service list from "extra" and the two flags from "trigger_emb" and "contract"; a
	 * missing flag counts as false. It opens the chooser with an empty vehicle code. A missing
	 * list reaches showServiceSelection as null, which shows a toast instead of a chooser.
	 */
	private void handleSelectServiceIntent(Context context, Intent intent){
		Bundle dataExtra = intent.getExtras();
		if (dataExtra != null) {
			ArrayList<ServiceInfo> services = dataExtra.getParcelableArrayList("extra");
			boolean select_emb = dataExtra.getBoolean("trigger_emb", false);
			boolean select = dataExtra.getBoolean("contract", false);
			showServiceSelection(context, services, "", select_emb, select);
		}
	}

	private void handleBreakIntent(Intent intent) {
		Bundle dataExtra = intent.getExtras();

		if (dataExtra != null) {
			// A non-empty reason opens the ask-for-vehicle warning with no vehicle, so its button
			// calls loadCurrentVehicle rather than assignVehicle.
			String reason = dataExtra.getString("reason");

			if (reason != null && !reason.isEmpty())
				showAskVehicleDialog(reason, null);
		}

		// The hook runs whether or not the intent carried extras or a reason.
		onBreakEnded();
	}

	/**
	 * Hook invoked after the online-status broadcast has been handled. No-op
	 * here; subclasses override it to react.
	 */
	protected void onBreakEnded() {}

	/** Updates the toolbar subtitle, if the layout has a toolbar. */
	protected void setToolbarSubtitle(String subtitle) {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null)
			toolbar.setSubtitle(subtitle);
	}

	/** Clears the shared error label and makes it invisible, if this layout has one. */
	protected void clearErrorLabel() {
		// INVISIBLE keeps the label's space in the layout. hideErrorLabel uses GONE and frees that
		// space.
		TextView errorLabel = (TextView) findViewById(R.id.lbl_error);

		if (errorLabel != null) {
			errorLabel.setText("");
			errorLabel.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows the server's warning that this version is no longer compatible.
	 * The user can open the store to upgrade or cancel, which signs out.
	 */
	private void showUpgradeWarning(final PageMeta pageMeta) {
		// Only one shared alertDialog is tracked, so a dialog still showing is closed before the
		// field is overwritten. onPause later dismisses whatever the field holds.
		if (alertDialog != null && alertDialog.isShowing())
			alertDialog.dismiss();

		DialogInterface.OnClickListener upgradeHandler = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DialogFactory.openStoreForOwnApp(BaseHyprActivity.this);
			}
		};
		DialogInterface.OnClickListener continueHandler = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The user refused the upgrade: sign out.
				MyApplication.logoutToLogin(BaseHyprActivity.this, "app_incompatible");
			}
		};

		alertDialog = DialogFactory.createTwoButtonDialogWithMessage(this,
				R.string.warning,
				pageMeta.message,
				R.string.action_upgrade, upgradeHandler,
				R.string.cancel, continueHandler,
				0,
				0);

		alertDialog.show();
	}

	/**
	 * Shows the server's upgrade suggestion. The user can open the store to
	 * upgrade or simply dismiss the dialog and go on.
	 */
	private void showUpgradeOrProceedDialog(final PageMeta pageMessage) {
		// Unlike showUpgradeWarning, declining here keeps the session: the No button's handler
		// does nothing, and the button press closes the dialog.
		if (alertDialog != null && alertDialog.isShowing())
			alertDialog.dismiss();

		alertDialog = DialogFactory.createTwoButtonDialogWithMessage(this,
				R.string.warning,
				pageMessage.message,
				R.string.action_upgrade, this::onUpgradeConfirmed,
				R.string.no, BaseHyprActivity::ignoreDialogClick,
				0,
				0);

		alertDialog.show();
	}

	/**
	 * Clears the local status flags and the zone/order information. If calls
	 * are still accepted the user is signed out; otherwise the service is set
	 * offline and the online-status change is broadcast.
	 */
	private void resetSessionAndNotify(String message) {
		// acceptCalls is read before the status is reset. The code below the early return runs
		// only when accept is false, so setOnlineState always receives false there.
		boolean accept = SettingsHolder.getInstance(BaseHyprActivity.this).getSettings().acceptCalls;
		// All four flags are saved as false before the branch, so both the sign-out path and the
		// offline path leave the cached status cleared.
		StatusDao.saveStatus(new StatusDao(false, false, false, false), BaseHyprActivity.this);
		if (accept) {
			MyApplication.logoutToLogin(BaseHyprActivity.this, "");
			return;
		}
		// These static HTService strings are also cleared by submitSession when the cab goes
		// offline or takes a break or pickup.
		HTService.orderInZone = "";
		HTService.zonesOverview = "";
		if (service != null)
			service.setOnlineState(accept);
		BroadcastSender.sendOnlineStatusChanged(BaseHyprActivity.this, message);
	}

	/**
	 * Navigates to the barcode result or shows an error dialog, based on
	 * whether the backend resolved the barcode to a page.
	 *
	 * @param label  result returned by the barcode lookup API
	 * @param suid   session identifier used to build the result URL
	 */
	private void showBarcodeResult(final LabelPayload label, String suid) {
		// A non-empty title is used as the page path, and subtitle supplies the ruid parameter.
		// Example: title "p.aspx", suid "S1", language "en" and subtitle "R9" give
		// "p.aspx?suid=S1&lang=en&ruid=R9".
		if (!TextUtils.isEmpty(label.title)) {
			// Barcode resolved to a page: open the result screen.
			String ruid = label.subtitle;

			String suffix = String.format("%s?suid=%s&lang=%s&ruid=%s",
					label.title,
					suid,
					Locale.getDefault().getLanguage(),
					ruid);

			BarcodeScannerResultActivity.launch(suffix, BaseHyprActivity.this);
		} else {
			// Barcode did not resolve to any known resource: show a simple dialog.
			String message = !TextUtils.isEmpty(label.message)
					? label.message
					: getResources().getString(R.string.err_barcode_not_found_or_invalid);

			// The dialog is not cancelable, so only the Close button dismisses it; the button's
			// no-op handler relies on the dismiss that comes with the press.
			new AlertDialog.Builder(BaseHyprActivity.this)
					.setMessage(message)
					.setNegativeButton(R.string.close, BaseHyprActivity::ignoreClosingDialog)
					.setCancelable(false)
					.create()
					.show();
		}
	}

	/** Opens this app's store page so the user can upgrade it. */
	private void onUpgradeConfirmed(DialogInterface dialog, int which) {
		DialogFactory.openStoreForOwnApp(BaseHyprActivity.this);
	}

	/** No-op handler attached to dialog buttons that should simply dismiss. */
	private static void ignoreDialogClick(DialogInterface ignored0, int ignored1) {
	}

	/** No-op handler used when the only available button just closes the dialog. */
	private static void ignoreClosingDialog(DialogInterface ignored0, int ignored1) {
	}

	/**
	 * Opens the driver order for the selected service: either as a web page or
	 * by requesting the order from the server.
	 *
	 * @param select       whether to open the driver order page
	 * @param select_emb   flag passed on to the order page or the order request
	 * @param vehiche      vehicle code
	 * @param serviceInfo  the selected service entry
	 */
	private void openServiceDriverOrder(Context context, boolean select, boolean select_emb, String vehiche, ServiceEntry serviceInfo) {
		// A null entry returns at once without opening anything.
		if (serviceInfo ==  null)
			return;

		Session data = LoginPrefs.getInstance(context).getLoginResponse();
		// The session's host field serves as the suid in every request this class sends.
		String suid = data.host;
		int service_id = serviceInfo.code;

		// select chooses between the DriverOrder web page and a direct server request. On the
		// request path, select_emb becomes loadServiceOrder's finish flag. Example: suid "S1",
		// code 7 and language "de" give
		// "/mobilepages/DriverOrder.aspx?suid=S1&service_id=7&lang=de".
		if (select) {
			String title = serviceInfo.label;
			String language = Locale.getDefault().getLanguage();

			PickupActivity.start(
					String.format("/mobilepages/DriverOrder.aspx?suid=%s&service_id=%d&lang=%s",
					suid,
					service_id,
					language),
					title,
					select_emb,
					vehiche,
					context);
		} else {
			loadServiceOrder(suid, service_id, vehiche, select_emb);
		}
	}

	/**
	 * Builds the DriverPostOrder page path from the picked service's code and the current
	 * language, then opens it in PostOrderActivity. Example: suid "S1", code 3 and "en" give
	 * "...DriverPostOrder.aspx?suid=S1&service_id=3&lang=en".
	 */
	private void openPostOrder(String suid, ServiceEntry serviceInfo) {
		if (serviceInfo ==  null)
			return;

		int service_id = serviceInfo.code;
		String language = Locale.getDefault().getLanguage();

		PostOrderActivity.start(
				String.format("/mobilepages/DriverPostOrder.aspx?suid=%s&service_id=%d&lang=%s",
						suid,
						service_id,
						language),
				BaseHyprActivity.this);
	}

	/**
	 * Click handler of the vignette action view. The dialog is kept in vignetteDialog so that
	 * submitSession can show server errors inside it or close it on success.
	 */
	private void showVignetteDialog(View item) {
		vignetteDialog = new VignetteDialog(this);
		vignetteDialog.show();
	}

	/**
	 * Shows the list of services received from the background service and
	 * opens the driver order for the one the user picks.
	 */
	public void showServiceSelection(Context context, ArrayList<ServiceInfo> serviceInfo, 
			String vehicle, boolean select_emb, boolean select) {
		// The lambda captures the vehicle and both flags given here, and passes the picked entry
		// on to openServiceDriverOrder.
		if (serviceInfo != null) {
			ServiceDialogs.showServiceInfoChooser(this,
					serviceInfo,
					service -> openServiceDriverOrder(context, select, select_emb, vehicle, service));
		}
		else {
			Toast.makeText(context, "Received a Service select request NULL", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Maps the status returned by changeCabStatus. Status -20 returns at once, skipping the
	 * broadcasts and the listener. Every other status falls through to the menu refresh and the
	 * completion callback, including values with no case of their own.
	 */
	private void handleAgreementResult(String suid, CompletionListener completionListener, PageMeta pageMeta) {
		switch (pageMeta.status) {
		case -20:
			MyApplication.logoutToLogin(this, "invalid_session");
			return;

		case -4:
			showUpgradeWarning(pageMeta);
			break;

		case -3: {
			// The server returns the four status flags in offset, total, limit and page, each true
			// when it equals 1. They are passed in StatusDao constructor order, as in case 1.
			StatusDao statusDao = new StatusDao(pageMeta.offset == 1, pageMeta.total == 1, pageMeta.limit == 1, pageMeta.page == 1);

			if (service != null)
				service.updateState(statusDao);

			// The status is applied before the suggestion appears, so the cab state changes even
			// if the user dismisses the dialog.
			showUpgradeOrProceedDialog(pageMeta);
			break;
		}

		case 0:
			// message must be non-null here. An empty string falls back to the generic failure
			// text.
			if (pageMeta.message.isEmpty())
				MessageDisplay.showErrorMessage(this, getResources().getString(R.string.error_operation_failed));
			else
				MessageDisplay.showErrorMessage(this, pageMeta.message);
			break;

		case 1: {
			StatusDao statusDao = new StatusDao(pageMeta.offset == 1, pageMeta.total == 1, pageMeta.limit == 1, pageMeta.page == 1);

			if (service != null)
				service.updateState(statusDao);
			break;
		}

		case 2:
			resetSessionAndNotify(pageMeta.message);
			break;

		case 3:
			// Opens the agreement page with the current vignette field. Example: suid "S1",
			// vignette "A12" and language "en" give
			// "...Agreement.aspx?suid=S1&vignette=A12&lang=en".
			String url = String.format("/Partners/Hypra/HypraPro/Agreement.aspx?suid=%s&vignette=%s&lang=%s", 
							suid, 
							vignette, 
							Locale.getDefault().getLanguage());

			UrlWebViewActivity.launch(url, true, this);
			break;
		}

		// Sent for every handled status except -20, so the status row and the menu redraw from the
		// updated state.
		BroadcastSender.sendPickupBreak(this, "refresh");
		BroadcastSender.sendInvalidateMenu(this);

		if (completionListener != null)
			completionListener.onComplete();
	}

	/**
	 * Asks the server whether the given vehicle can be taken, with the session host as suid. A
	 * null session signs out before anything is sent.
	 */
	private void assignVehicle(String vehicle_id) {
		String suid;

		clearErrorLabel();

		Session loginResponse = LoginPrefs.getInstance(BaseHyprActivity.this).getLoginResponse();
		if (loginResponse == null) {
			MyApplication.logoutToLogin(this, "invalid_session");
			return;
		}

		suid = loginResponse.host;

		// Stored before the request, so both this response and a later handleOrderDetailsResult,
		// after the wait dialog, know which vehicle to submit the session for.
		pendingVehicle = vehicle_id;

		String serviceUrl = AppSettings.getInstance(this).getServiceUrl();

		OrderService.askVehicle(this, suid, vehicle_id, serviceUrl,
				new Response.Listener<SearchFilter>() {
			@Override
			public void onResponse(SearchFilter response) {
				if (response.status == -20) {
					MyApplication.logoutToLogin(BaseHyprActivity.this, "invalid_session");
				} else if (response.status == 1) {
					// A positive limit means the driver must wait. limit and offset become the
					// dialog's seconds and totalSeconds, and query is the order uid that each poll
					// sends.
					if (response.limit > 0)
						showPickupDialog(response.limit,
								response.offset,
								response.query,
								response.message);
					else {
						StatusDao statusDao = SettingsHolder.getInstance(BaseHyprActivity.this).getSettings();

						// With no wait required, the session is submitted at once for the pending
						// vehicle with the cached status.
						submitSession(loginResponse.host, pendingVehicle, statusDao, true);
					}
				} else if (response.status == 0) {
					if (response.message.isEmpty())
						MessageDisplay.showErrorResource(BaseHyprActivity.this, R.string.error_operation_failed);
					else
						MessageDisplay.showErrorMessage(BaseHyprActivity.this, response.message);
				}
			}
		},

		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError result) {
				if (result != null)
					MessageDisplay.showErrorDetails(BaseHyprActivity.this, result);
			}
		});
	}

	/**
	 * Handles one poll of the wait dialog. showProgress is true only for the final request from
	 * onFinished and false for the periodic onTick polls; this split decides which dialogs close
	 * and which errors appear.
	 */
	private void handleOrderDetailsResult(boolean showProgress, Session loginResponse,
			AccountRecord accountRecord) {
		dismissProgress();

		try {
			if (accountRecord.status == -20) {
				MyApplication.logoutToLogin(this, "invalid_session");
				return;
			}
			else if (accountRecord.status == 1) {
				// Only a tick poll closes the wait dialog here.
				if (!showProgress && pickupDialog != null)
					pickupDialog.dismiss();

				StatusDao statusDao = SettingsHolder.getInstance(BaseHyprActivity.this).getSettings();

				// assignVehicle sets pendingVehicle and loadCurrentVehicle clears it, so the field
				// tells which flow started the wait. A set field submits the chosen vehicle; a
				// null field toggles the online status when calls are off.
				if (pendingVehicle != null) {
					submitSession(loginResponse.host, pendingVehicle, statusDao, true);
				}
				else {
					if (!statusDao.acceptCalls)
						openVehicleChange(null);
				}

				return;
			}

			// Status 2 closes a tick's wait dialog and shows the server message. Status 0 shows an
			// error only for the final request, so a failed tick poll leaves the dialog counting.
			Dialog dialog = null;

			if (accountRecord.status == 2) {
				if (!showProgress && pickupDialog != null)
					pickupDialog.dismiss();

				dialog = DialogFactory.createOneButtonDialog(this,
						0,
						accountRecord.message,
						R.string.close,
						null,
						0,
						0);
			}
			else if (accountRecord.status == 0 && showProgress) {
				String strMessage;

				if (accountRecord.message.isEmpty())
					strMessage = getResources().getString(R.string.generic_error);
				else
					strMessage = accountRecord.message;

				dialog = DialogFactory.createOneButtonDialog(this,
						0,
						strMessage,
						R.string.close,
						null,
						0,
						0);
			}

			if (dialog != null)
				dialog.show();
		} finally {
			// Runs after the early returns above as well, so the progress dialog is closed on
			// every exit.
			dismissProgress();
		}
	}

	private void handleOrderDetailsError(boolean showProgress, VolleyError errorResult) {
		/* Show this error only for the explicit request */
		if (showProgress && errorResult != null)
			MessageDisplay.showErrorDetails(this, errorResult);

		dismissProgress();
	}

	/**
	 * showProgress travels into both handlers and into fetchResourceRequestStatus. The final poll
	 * therefore shows the blocking dialog and its errors, while tick polls stay silent.
	 */
	private void loadOrderDetails(String query, boolean showProgress) {
		Session data = LoginPrefs.getInstance(this).getLoginResponse();
		if (data == null) {
			MyApplication.logoutToLogin(this, "invalid_session");
			return;
		}

		if (showProgress)
			showProgress();

		String serviceUrl = AppSettings.getInstance(this).getServiceUrl();

		Response.Listener<AccountRecord> responseListener = accountRecord -> handleOrderDetailsResult(showProgress, data, accountRecord);
		Response.ErrorListener errorListener = errorResult -> handleOrderDetailsError(showProgress, errorResult);

		OrderService.fetchResourceRequestStatus(this, data.host, query, showProgress, serviceUrl, responseListener, errorListener);
	}

	/**
	 * onTick polls quietly, while onFinished makes one last request that shows progress and
	 * errors. Both polls use the same order uid.
	 */
	private void showPickupDialog(int seconds, int totalSeconds, String order_uid, String message) {
		pickupDialog = new WaitForVehicleDialog(this, seconds, totalSeconds, message, new WaitForVehicleDialog.WaitListener() {
			@Override
			public void onFinished() {
				loadOrderDetails(order_uid, true);
			}

			@Override
			public void onTick() {
				loadOrderDetails(order_uid, false);
			}
		});

		pickupDialog.show();
	}

	/**
	 * Handles the reservation created by loadServiceOrder. On status 1, a batch takes precedence
	 * over a single payload; both open the reservation screen in a new task.
	 */
	private void handleServiceOrderResult(boolean finish, String vehicle, ServiceOrderResult result) {
		try {
			switch (result.status) {
			case -20:
				MyApplication.logoutToLogin(this, "invalid_session");
				break;

			case 0:
				if (result.message == null || result.message.isEmpty())
					MessageDisplay.showErrorResource(this, R.string.error_operation_failed);
				else
					MessageDisplay.showErrorMessage(this, result.message);
				break;

			case 1: {
				if (result.batch != null)
					openPickupActivity(result.batch, result.vehicle, finish);
				else if (result.payload != null)
					openOrderActivity(result.payload, result.vehicle, finish);

				if (vehicle != null && vehicle.length() > 0)
					SettingsStore.setCurrentVignette(vehicle, this);

				// Keep the cached user mode in line with the server's one.
				StatusDao statusDao = SettingsHolder.getInstance(this).getSettings();
				if (statusDao.getMode() != result.mode) {
					statusDao.setMode(result.mode);
					StatusDao.saveStatus(statusDao, this);

					if (statusInfo != null)
						statusInfo.refresh();
				}
				break;
			}

			case 2:
				if (result.message != null && !result.message.isEmpty())
					MessageDisplay.showErrorMessage(this, result.message);
				break;
			}
		} finally {
			// Closes the progress dialog shown by loadServiceOrder even when a branch above
			// throws.
			dismissProgress();
		}
	}

	/**
	 * Any Volley error is reported with the generic failure text rather than its details.
	 */
	private void handleServiceOrderError(VolleyError error) {
		dismissProgress();

		if (error != null)
			MessageDisplay.showErrorResource(this, R.string.error_operation_failed);
	}

	/**
	 * Error path of submitSession. The toast carries Volley's message, then the menu and the
	 * status row redraw from the cached status, which this path leaves unchanged.
	 */
	private void handleRefreshFailure(boolean showProgress, VolleyError errorResult) {
		try {
			String strMessage = VolleyManager.errorMessage(errorResult, BaseHyprActivity.this);
			Toast.makeText(BaseHyprActivity.this, strMessage, Toast.LENGTH_SHORT).show();

			refreshOptionsMenu();
			BroadcastSender.sendPickupBreak(BaseHyprActivity.this, "refresh");
		}
		finally {
			if (showProgress)
				dismissProgress();
		}
	}

	/**
	 * Status -20 closes the progress dialog itself because it returns before the shared dismiss at
	 * the end. Values other than -20, 0, 1 and 2 only close the dialog.
	 */
	private void handleAvailabilityResult(EventListener eventListener, TicketData ticketData) {
		if (ticketData.status == -20) {
			dismissProgress();
			MyApplication.logoutToLogin(BaseHyprActivity.this, "invalid_session");
			return;
		}

		if (ticketData.status == 0) {
			MessageDisplay.showErrorResource(BaseHyprActivity.this, R.string.msg_err_internal_error);
		}
		else if (ticketData.status == 1) {
			if (eventListener != null)
				eventListener.onEvent(ticketData);
		}
		else if (ticketData.status == 2) {
			MessageDisplay.showErrorResource(BaseHyprActivity.this, R.string.msg_err_order_not_found);
		}

		dismissProgress();
	}

	/**
	 * Statuses 15 and 1 both store data and enable SyncGate. 15 replaces the items under the
	 * header's date code and still reports the order as not found. 1 saves the whole batch and
	 * hands both uids to the listener.
	 */
	private void handleLookupResult(EntryListener loadOrderListener, String account_uid, String report_uid, SyncBatch syncBatch) {
		if (syncBatch.status == -20) {
			MyApplication.logoutToLogin(this, "invalid_session");
			return;
		}

		if (syncBatch.status == 15) {
			String dateCode = null;

			if (syncBatch.header != null)
				dateCode = syncBatch.header.dateCode;

			// Without a header date code nothing is stored, but the not-found message below still
			// appears.
			if (dateCode != null) {
				SyncBatch.replaceItems(dateCode, syncBatch.contacts, BaseHyprActivity.this);
				SyncGate.enable();
			}

			MessageDisplay.showErrorResource(this, R.string.msg_err_order_not_found);
			return;
		}
		else if (syncBatch.status == 1) {
			syncBatch.saveAll(BaseHyprActivity.this);
			SyncGate.enable();

			if (loadOrderListener != null)
				loadOrderListener.onEntry(account_uid, report_uid);

			return;
		}

		// -400 and -450 share the internal-error text with status 0. Any other status shows
		// nothing.
		if (syncBatch.status == 0)
			MessageDisplay.showErrorResource(this, R.string.msg_err_internal_error);
		else if (syncBatch.status == -400 || syncBatch.status == -450)
			MessageDisplay.showErrorResource(this, R.string.msg_err_internal_error);
	}

	/**
	 * Status 1 without a listener, and any status other than -20, 0 and 1, only closes the
	 * progress dialog.
	 */
	private void handleStatusResult(PaymentListener paymentListener, PaymentRecord paymentRecord) {
		if (paymentRecord.status == -20)
			MyApplication.logoutToLogin(BaseHyprActivity.this, "invalid_session");
		else if (paymentRecord.status == 0)
			Toast.makeText(BaseHyprActivity.this, "Server Error!!!", Toast.LENGTH_SHORT).show();
		else if (paymentRecord.status == 1 && paymentListener != null)
			paymentListener.onPayment(paymentRecord.payment);

		dismissProgress();
	}

	/**
	 * Turns the Volley error into readable text through VolleyManager and shows it as an error
	 * message.
	 */
	private void showRequestErrorMessage(VolleyError result) {
		String strMessage = VolleyManager.errorMessage(result, BaseHyprActivity.this);
		MessageDisplay.showErrorMessage(BaseHyprActivity.this, strMessage);
	}

	private void showOrderLookupError(VolleyError result) {
		String strMessage = VolleyManager.errorMessage(result, BaseHyprActivity.this);
		MessageDisplay.showErrorMessage(BaseHyprActivity.this, strMessage);
	}

	/**
	 * Callback of refreshOrders. killSelf finishes this activity whatever the status, after the
	 * progress dialog has been handled.
	 */
	private void handleSimpleResponse(boolean showProgress, boolean killSelf, ReportRecord reportRecord) {
		if (reportRecord.status == -20)
			MyApplication.logoutToLogin(BaseHyprActivity.this, "invalid_session");
		else if (reportRecord.status == 0)
			Toast.makeText(BaseHyprActivity.this, "Server Error!!!", Toast.LENGTH_SHORT).show();

		if (!showProgress)
			dismissProgress();

		if (killSelf)
			finish();
	}

	/**
	 * Error path of lookupBarcode. The finally block closes the "processing" dialog even if
	 * building the message fails.
	 */
	private void showRequestFailure(VolleyError volleyError) {
		try {
			String strMessage = VolleyManager.errorMessage(volleyError, getApplicationContext());
			MessageDisplay.showErrorMessage(BaseHyprActivity.this, strMessage);
		} finally {
			dismissProgress();
		}
	}

	/**
	 * Error path of refreshOrders. The error is only logged with a fixed text, and killSelf still
	 * finishes the screen.
	 */
	private void handleFailedRequest(boolean showProgress, boolean killSelf, VolleyError error) {
		if (!showProgress)
			dismissProgress();

		Log.e("HypraPro", "Ho ho ho ho ho ho...");

		if (killSelf)
			finish();
	}

	/**
	 * Listener of the status row. A null session signs out; otherwise the chosen mode is set on
	 * the result of copy() and handed to the background service with the session host.
	 */
	private void changeUserStatus(int kind) {
		Session loginResponse = LoginPrefs.getInstance(BaseHyprActivity.this).getLoginResponse();

		if (loginResponse == null) {
			MyApplication.logoutToLogin(BaseHyprActivity.this, "invalid_session");
			return;
		}

		String host = loginResponse.host;
		// The mode is set on the object returned by copy(), not on the one held by SettingsHolder.
		StatusDao newStatus = SettingsHolder.getInstance(BaseHyprActivity.this).getSettings().copy();
		newStatus.setMode(kind);

		sendStatusToService(host, newStatus);
	}

	private void onAvailableActionsRequested() {
		showAvailableOptions();
	}

	/**
	 * Sets up the global status row of the layout, if it has one. Must be
	 * called after setContentView().
	 */
	protected void setupStatusInfo(boolean showAvailableDriverInfo) {
		// A null session signs out before the row is looked up.
		Session loginResponse = LoginPrefs.getInstance(this).getLoginResponse();

		if (loginResponse == null) {
			MyApplication.logoutToLogin(this, "invalid_session");
			return;
		}

		statusInfo = findViewById(R.id.pickup_and_pause);

		if (statusInfo == null) {
			/* This page does not support status info */
			return;
		}

		// The row is shown and wired only when the session's enabled flag is false. When the flag
		// is true, the row keeps its layout visibility and gets no listeners; onCreateOptionsMenu
		// uses the same flag to hide the heartbeat, notification and calls items.
		if (!loginResponse.enabled) {
			statusInfo.setShowZonesOverview(showAvailableDriverInfo);
			statusInfo.setVisibility(View.VISIBLE);
		} else return;

		statusInfo.setActionListener(this::onAvailableActionsRequested);
		statusInfo.setStatusListener(this::changeUserStatus);
	}

	/** Sets up the global status row with the zones overview shown. */
	protected void refreshStatusInfo() {
		setupStatusInfo(true);
	}

	/**
	 * Sends the cab status together with the vehicle code to the server and
	 * applies the status the server returns.
	 */
	public void submitSession(final String suid, final String vehiche_id, StatusDao statusDao, boolean showProgress) {
		// Sends the status and vehicle code through setVignette. -400, -450 and 0 show the server
		// message, in the vignette dialog when it is open. 2 closes that dialog and asks for the
		// vehicle again. 1 stores the server's vignette, status and chairs, then opens home and
		// finishes this screen.
		if (showProgress)
			showProgress();

		// SyncGate recomputes the available flag before sending, replacing the value the caller
		// set.
		statusDao.available = SyncGate.shouldSync(this, statusDao);

		OrderService.setVignette(this,
				suid,
				statusDao,
				vehiche_id,
				AppSettings.getInstance(this).getServiceUrl(),
				new Response.Listener<ReportPage>() {
					@Override
					public void onResponse(ReportPage reportPage) {
						try {
							if (reportPage.status == -450 || reportPage.status == -400) {
								String message = reportPage.message.isEmpty() ?
										getResources().getString(R.string.internal_error) :
										reportPage.message;

								if (vignetteDialog != null && vignetteDialog.isShowing()) {
									vignetteDialog.showError(message);
								} else {
									MessageDisplay.showErrorMessage(BaseHyprActivity.this, message);
								}
							} else if (reportPage.status == -20) {
								MyApplication.logoutToLogin(BaseHyprActivity.this, "invalid_session");
							} else if (reportPage.status == 0) {
								String message = reportPage.message.isEmpty() ?
										getResources().getString(R.string.internal_error) :
										reportPage.message;

								if (vignetteDialog != null && vignetteDialog.isShowing()) {
									vignetteDialog.showError(message);
								} else {
									MessageDisplay.showErrorMessage(BaseHyprActivity.this, message);
								}
							} else if (reportPage.status == 2) {
								if (vignetteDialog != null && vignetteDialog.isShowing())
									vignetteDialog.dismiss();

								// Passing vehiche_id makes the dialog's button call assignVehicle
								// with the same code again.
								showAskVehicleDialog(reportPage.message, vehiche_id);
							} else if (reportPage.status == 1) {
								if (vignetteDialog != null && vignetteDialog.isShowing())
									vignetteDialog.dismiss();

								// Use the vignette returned by the server.
								SettingsStore.setCurrentVignette(reportPage.title, BaseHyprActivity.this);

								// The server's response is the source of the cached status.
								StatusDao serverStatus = new StatusDao(
										reportPage.pageSize == 1,
										reportPage.pageNumber == 1,
										reportPage.totalPages == 1,
										reportPage.totalItems == 1);

								// The four flags arrive in pageSize, pageNumber, totalPages and
								// totalItems, each true when it equals 1. Saving them replaces the
								// cached status that is read back just below.
								StatusDao.saveStatus(serverStatus, BaseHyprActivity.this);

								StatusDao newStatus = SettingsHolder
										.getInstance(BaseHyprActivity.this)
										.getSettings();

								// Clear last data on break (pickup) or off line
								if (!newStatus.acceptCalls || newStatus.pickup || newStatus.onBreak) {
									HTService.orderInZone = "";
									HTService.zonesOverview = "";
								}

								// Change menu icons
								refreshOptionsMenu();

								ChairDao.saveChairs(reportPage.items, BaseHyprActivity.this);

								BroadcastSender.sendPickupBreak(BaseHyprActivity.this, "refresh");

								// CLEAR_TOP brings an existing home screen forward and removes the
								// screens above it; this screen also finishes itself.
								ActivityNavigator.openHomeWithFlags(BaseHyprActivity.this, Intent.FLAG_ACTIVITY_CLEAR_TOP);
								finish();
							}
						}
						finally {
							if (showProgress)
								dismissProgress();
						}
					}
				},
				error -> handleRefreshFailure(showProgress, error));
	}

	/**
	 * A missing cached status counts as inactive.
	 */
	protected boolean isSessionActive() {
		StatusDao statusDao = SettingsHolder.getInstance(this).getSettings();
		return statusDao != null && statusDao.acceptCalls;
	}

	/**
	 * Sends the email request with the session host and the given suid and vehicle. Results go to
	 * handleSimpleResponse and handleFailedRequest, and both finish this screen when finish is
	 * true.
	 */
	protected void refreshOrders(String suid, String vehicle, boolean finish, boolean showProgress) {
		Session loginResponse = LoginPrefs.getInstance(this).getLoginResponse();

		if (loginResponse == null) {
			MyApplication.logoutToLogin(this, "invalid_session");
			return;
		}

		if (!showProgress)
			showProgress();

		String serviceUrl = AppSettings.getInstance(this).getServiceUrl();

		OrderService.sendEmail(getApplicationContext(), loginResponse.host, suid, vehicle, serviceUrl,
				reportRecord -> handleSimpleResponse(showProgress, finish, reportRecord),
				error -> handleFailedRequest(showProgress, finish, error));
	}

	/**
	 * Toggles whether this cab accepts calls and sends the new status to the
	 * server.
	 * @param suid The user's session identifier
	 */
	protected void toggleOnlineStatus(String suid, CompletionListener listener) {
		// The GPS and permission checks apply only when going online; going offline skips them. If
		// either check fails, the method returns before sending anything, and the listener is not
		// called.
		clearErrorLabel();

		StatusDao newStatus = SettingsHolder.getInstance(this).getSettings().copy();

		// Going online requires GPS and, on Android 13+, the permission check.
		if (!newStatus.acceptCalls) {
			if (!LocationHelper.ensureGpsEnabled(this))
				return;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				if (!PermissionHelper.checkPermissions(this, true))
					return;
			}
		}

		newStatus.acceptCalls = !newStatus.acceptCalls;

		// Going offline clears the other flags.
		if (!newStatus.acceptCalls) {
			newStatus.available = false;
			newStatus.pickup = false;
			newStatus.onBreak = false;
		}

		// SyncGate sets the available flag from the new status after the offline reset above.
		newStatus.available = SyncGate.shouldSync(getApplicationContext(), newStatus);

		String serviceUrl = AppSettings.getInstance(this).getServiceUrl();

		// The current vignette field is sent with the status. handleAgreementResult handles the
		// reply and calls the listener for every status except -20.
		OrderService.changeCabStatus(getApplicationContext(), suid, newStatus, vignette, serviceUrl,
				jsonObject -> handleAgreementResult(suid, listener, jsonObject),
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The error path repeats the tail of handleAgreementResult: it redraws the
						// menu, refreshes the status row and completes the listener.
						if (error != null)
							MessageDisplay.showErrorResource(BaseHyprActivity.this, R.string.error_operation_failed);

						BroadcastSender.sendInvalidateMenu(BaseHyprActivity.this);
						BroadcastSender.sendPickupBreak(BaseHyprActivity.this, "refresh");

						if (listener != null)
							listener.onComplete();
					}
		});
	}

	/** Passes the new status to the background service. */
	protected void sendStatusToService(String suid, StatusDao statusDao) {
		// Without a bound service, nothing is sent and a generic error is shown. This happens
		// before onServiceConnected has run or after onStop.
		clearErrorLabel();

		if (service != null)
			service.sendStatus(suid, vignette, statusDao);
		else
			MessageDisplay.showErrorResources(this, R.string.error, R.string.err_something_went_wrong);
	}

	/** Requests the order of the given service for the current location. */
	protected void loadServiceOrder(String suid, int service_id, String vehicle, boolean finish) {
		clearErrorLabel();
		// handleServiceOrderResult or handleServiceOrderError closes this dialog when the reply
		// arrives.
		showProgress();

		String serviceUrl = AppSettings.getInstance(this).getServiceUrl();

		// Prefer the last location reported by the service.
		Location lastLocation = LocationState.lastLocation;
		Location location = lastLocation == null ? LocationHelper.getBestLastKnownLocation(this) : lastLocation;
		String address = LocationHelper.getLocality(getApplicationContext(), location);

		OrderService.createPickupReservation(getApplicationContext(), suid, service_id, address, location, vehicle, serviceUrl,
				result -> handleServiceOrderResult(finish, vehicle, result),
				error -> handleServiceOrderError(error));
	}

	/**
	 * Fetches the contract for the account and report uids. A status-1 ticket goes to
	 * eventListener, and the progress dialog is closed on every result and error path.
	 */
	protected void loadAvailability(String account_uid, String report_uid, EventListener eventListener) {
		showProgress();

		String serviceUrl = AppSettings.getInstance(this).getServiceUrl();

		OrderService.fetchOrderContract(getApplicationContext(), account_uid, report_uid, serviceUrl,
				ticketData -> handleAvailabilityResult(eventListener, ticketData),

				error -> {
					dismissProgress();
					MessageDisplay.showErrorMessage(BaseHyprActivity.this, VolleyManager.errorMessage(error, BaseHyprActivity.this));
				});
	}

	/**
	 * Fetches a payment record for the session host. A network error only closes the dialog and
	 * writes a log line; the user sees no message.
	 */
	protected void loadStatus(String payment_id, PaymentListener paymentListener) {
		Session data = LoginPrefs.getInstance(this).getLoginResponse();
		if (data == null) {
			MyApplication.logoutToLogin(this, "invalid_session");
			return;
		}

		showProgress();

		String serviceUrl = AppSettings.getInstance(this).getServiceUrl();

		OrderService.fetchPayment(getApplicationContext(), data.host, payment_id, serviceUrl,
				paymentRecord -> handleStatusResult(paymentListener, paymentRecord),
				error -> {
					dismissProgress();
					Log.e("HypraPro", "Ho ho ho ho ho ho...");
				});
	}

	/**
	 * Works like assignVehicle, but checks the vehicle stored as current in settings.
	 */
	private void loadCurrentVehicle() {
		Session loginData;
		String accntUid;

		clearErrorLabel();

		loginData = LoginPrefs.getInstance(BaseHyprActivity.this).getLoginResponse();
		if (loginData == null) {
			MyApplication.logoutToLogin(this, "invalid_session");
			return;
		}

		accntUid = loginData.host;

		// Clearing pendingVehicle means a completed wait toggles the online status instead of
		// submitting a session.
		pendingVehicle = null;

		showProgress();

		AppSettings settings = AppSettings.getInstance(this);
		String vehicleId = settings.getCurrentVignette(this);
		String serviceUrl = settings.getServiceUrl();

		OrderService.askVehicle(this, accntUid, vehicleId, serviceUrl,
				new Response.Listener<SearchFilter>() {

					@Override
					public void onResponse(SearchFilter response) {
						dismissProgress();

						if (response.status == -20) {
							MyApplication.logoutToLogin(BaseHyprActivity.this, "invalid_session");
						} else if (response.status == 1) {
							if (response.limit > 0)
								showPickupDialog(response.limit,
										response.offset,
										response.query,
										response.message);
							else {
								StatusDao statusDao = SettingsHolder.getInstance(BaseHyprActivity.this).getSettings();

								// Only an offline cab is switched online; when calls are already
								// accepted, nothing more happens.
								if (!statusDao.acceptCalls)
									openVehicleChange(null);
							}
						} else if (response.status == 0) {
							if (response.message.isEmpty())
								MessageDisplay.showErrorResource(BaseHyprActivity.this, R.string.error_operation_failed);
							else
								MessageDisplay.showErrorMessage(BaseHyprActivity.this, response.message);
						}
					}

				},

				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							if (error != null)
								MessageDisplay.showErrorDetails(BaseHyprActivity.this, error);
						} finally {
							dismissProgress();
						}
					}
				});
	}

	/**
	 * Toggles the online status for the session host. true is returned on both paths, so
	 * onOptionsItemSelected treats the calls item as handled.
	 */
	protected boolean openVehicleChange(CompletionListener listener) {
		Session loginResponse = LoginPrefs.getInstance(this).getLoginResponse();
		if (loginResponse == null) {
			MyApplication.logoutToLogin(this, "invalid_session");
			return true;
		}

		toggleOnlineStatus(loginResponse.host, listener);

		return true;
	}

	/**
	 * Shows no progress dialog. Replies go to handleOrderLookupResult, and network errors show
	 * Volley's message.
	 */
	protected void lookupOrderById(String suid, String order_id, OrderLookupListener eventListener) {
		String serviceUrl = AppSettings.getInstance(this).getServiceUrl();

		OrderService.fetchReservation(getApplicationContext(), suid, order_id, serviceUrl,
				syncPayload -> handleOrderLookupResult(eventListener, order_id, syncPayload),
				error -> showRequestErrorMessage(error));
	}

	/** Handles the result of the reservation lookup by id. */
	private void handleOrderLookupResult(OrderLookupListener eventListener, String order_id, SyncPayload syncPayload) {
		// Status 1 saves the reservation and enables SyncGate before telling the caller. Values
		// other than -20, 0, 1 and 2 are ignored.
		if (syncPayload.status == -20) {
			MyApplication.logoutToLogin(this, "invalid_session");
		}
		else if (syncPayload.status == 1) {
			// Order found: persist and notify caller.
			syncPayload.saveToDatabase(this);
			SyncGate.enable();

			if (eventListener != null)
				eventListener.onOrderFound(order_id);
		}
		else if (syncPayload.status == 2) {
			MessageDisplay.showErrorResource(this, R.string.msg_err_order_not_found);
		}
		else if (syncPayload.status == 0){
			MessageDisplay.showErrorResource(this, R.string.msg_err_internal_error);
		}
	}

	/**
	 * Requests by account uid with SortMode.ByUID. report_uid is not sent; it is only handed back
	 * to the listener on success.
	 */
	protected void lookupOrderByUid(String suid, String account_uid, String report_uid, EntryListener entryListener) {
		String serviceUrl = AppSettings.getInstance(this).getServiceUrl();

		OrderService.fetchRdmap(getApplicationContext(), suid, SortMode.ByUID, account_uid, serviceUrl,
				syncBatch -> handleLookupResult(entryListener, account_uid, report_uid, syncBatch),
				error -> showOrderLookupError(error));
	}

	/**
	 * Stores the reservation, enables SyncGate and saves zeros through StatusDao.saveFlags, then
	 * opens the reservation screen. NEW_TASK with CLEAR_TASK removes the existing activities of
	 * the task, this one included.
	 */
	protected void openOrderActivity(SyncPayload syncPayload, String vehicle_code, boolean finish) {
		SyncTasks.saveReservation(syncPayload, BaseHyprActivity.this);
		SyncGate.enable();

		StatusDao.saveFlags(0,0, 0,this);

		ActivityNavigator.openReservationWithFlags(BaseHyprActivity.this,
				vehicle_code,
				true,
				finish,
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	}

	protected void openPickupActivity(SyncBatch batch, String vehicle_code, boolean finish) {
		// The batch goes through the service field, which is null while the service is not bound.
		SyncTasks.notifyRoadmapReceived(batch, null, service);
		SyncGate.enable();

		StatusDao.saveFlags(0, 0,0,this);

		ActivityNavigator.openReservationWithFlags(BaseHyprActivity.this,
				vehicle_code,
				true,
				finish,
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	}

	/**
	 * Clearing the field lets the show methods create a fresh dialog on the next call.
	 */
	public void dismissProgress() {
		// Only dismiss a dialog that is still showing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/** Returns true when the given voyage belongs to the current vignette, or when no vignette is known. */
	public final boolean isCurrentVignette(Voyage voyage) {
		// An empty field is refilled from settings first. Example: with an empty field, settings
		// "A12" and voyage port code "a12", the result is true because the comparison ignores
		// case.
		if (vignette == null || vignette.isEmpty()) {
			String current = AppSettings.getInstance(this).getCurrentVignette(this);
			vignette = current;

			if (current == null || current.isEmpty())
				return true;
		}

		return vignette.equalsIgnoreCase(voyage.portCode);
	}

	public void refreshOptionsMenu() {
		invalidateOptionsMenu();
	}

	/**
	 * Shows the list of services for a post order and opens the post-order
	 * page of the one the user picks.
	 *
	 * @param suid  session identifier
	 */
	public void showServiceSelectionForPostOrder(Context context, String suid, ArrayList<ServiceInfo> serviceInfo) {
		// Same pattern as showServiceSelection, but the picked entry opens the post-order page for
		// the given suid.
		if (serviceInfo != null) {
			ServiceDialogs.showServiceInfoList(this,
					serviceInfo,
					service -> openPostOrder(suid, service));
		}
		else {
			Toast.makeText(context, "Received a Service select request NULL", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends a scanned barcode to the server. For a scanned link the code is
	 * taken from its "c" query parameter.
	 */
	protected void lookupBarcode(String barcode) {
		Session data = LoginPrefs.getInstance(this).getLoginResponse();

		if (data == null) {
			MyApplication.logoutToLogin(this, "invalid_session");
			return;
		}

		showProgressMessage(getResources().getString(R.string.processing));

		String serviceUrl = AppSettings.getInstance(this).getServiceUrl();
		String process = barcode.toLowerCase();

		if (process.startsWith("https://") || process.startsWith("http://")) {
			Uri uri = Uri.parse(process);
			// A link without a c parameter yields null as the code.
			process = uri.getQueryParameter("c");
		}

		OrderService.checkBarcode(this, data.host, process, serviceUrl,
			labelPayload -> handleBarcodeResult(data, labelPayload),
			error -> showRequestFailure(error));
	}

	/** Handles the barcode-check response. */
	private void handleBarcodeResult(Session data, LabelPayload labelPayload) {
		// Closes the "processing" dialog before any branch runs. Status 1 passes the session host
		// as suid to showBarcodeResult.
		dismissProgress();

		if (labelPayload.status == -20) {
			MyApplication.logoutToLogin(this, "invalid_session");
		}
		else if (labelPayload.status == 1) {
			showBarcodeResult(labelPayload, data.host);
		}
		else if (labelPayload.status == 0) {
			String message = TextUtils.isEmpty(labelPayload.message) ?
				getResources().getString(R.string.err_barcode_not_found_or_invalid) :
				labelPayload.message;
			MessageDisplay.showErrorMessage(BaseHyprActivity.this, message);
		}
	}

	/** Binds to the HypraPro background service if it is not already bound. */
	protected void bindHtService() {
		// serviceBound records whether bindService accepted the request, so onStop unbinds only in
		// that case.
		if (service == null) {
			Intent intent = new Intent(BaseHyprActivity.this, HTService.class);
			serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Shows the actions currently available (reservations, quotes). A single
	 * action is opened directly; several are offered in a list.
	 */
	public void showAvailableOptions() {
		// Entry codes 1 and 2 are the codes openServiceActivity switches on: 1 is reservations,
		// added when enabled is set, and 2 is quotes, added when visible is set. Example: with
		// only visible true, the list has one item and QuoteRequestActivity opens without a
		// chooser.
		if (HTService.availableActions == null)
			return;

		ArrayList<ServiceEntry> items = new ArrayList<>();

		if (HTService.availableActions.enabled)
			items.add(new ServiceEntry(1, getResources().getString(R.string.available_reservations_item)));

		if (HTService.availableActions.visible)
			items.add(new ServiceEntry(2, getResources().getString(R.string.available_quotes_item)));

		switch (items.size()) {
		case 0:
			// Nothing to pick from.
			break;

		case 1:
			// A single available action: open it right away.
			ServiceEntry entry = items.get(0);
			openServiceActivity(entry.code);
			break;

		default:
			// Two or more options: let the user choose.
			ServiceDialogs.showServiceList(this,
					items,
					this::onServiceChosen);
		}
	}

	/** Opens the activity bound to the entry picked in the list. */
	private void onServiceChosen(ServiceEntry entry) {
		if (entry == null)
			return;
		openServiceActivity(entry.code);
	}

	/**
	 * Starts the activity bound to the given service code and applies the
	 * screen-enter transition. Unknown codes are ignored.
	 */
	private void openServiceActivity(int code) {
		Intent intent;

		switch (code) {
			case 1:
				intent = new Intent(BaseHyprActivity.this, AvailableReservationsActivity.class);
				break;

			case 2:
				intent = new Intent(BaseHyprActivity.this, QuoteRequestActivity.class);
				break;

			default:
				intent = null;
				break;
		}

		if (intent != null) {
			// CLEAR_TOP reuses an instance already in the stack by removing the screens above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
		}
	}

	/**
	 * Shows a warning with an HTML message and a button that asks for the
	 * vehicle again.
	 *
	 * @param message  HTML-formatted message body
	 * @param vehicle  vehicle id to assign, or {@code null}/empty to ask for the current one first
	 */
	public void showAskVehicleDialog(String message, final String vehicle) {
		AlertDialog dialog = DialogFactory.createTwoButtonDialogRes(
				this,
				R.string.warning,
				0,
				R.string.ask_for_vehicle, (DialogInterface dlg, int which) -> {
					if (vehicle != null && !vehicle.isEmpty())
						assignVehicle(vehicle);
					else
						loadCurrentVehicle();
				},
				R.string.cancel,
				null,
				R.style.DialogAnimationLeftInOut,
				R.style.AppDialog_Alert);

		// Html.fromHtml parses the text as HTML, so tags in the server message appear as
		// formatting.
		dialog.setMessage(Html.fromHtml(message));
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Every screen is locked to landscape and keeps the display on. The vignette is read once
		// here, and isCurrentVignette refills it when empty.
		super.onCreate(savedInstanceState);

		UiUtils.lockLandscape(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		vignette = AppSettings.getInstance(BaseHyprActivity.this).getCurrentVignette(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Without a session, no menu is shown. An empty vignette signs out instead of drawing the
		// bar. Otherwise the full bar is drawn when the session's enabled flag is false, and a
		// vignette-only bar when it is true.
		Session data = LoginPrefs.getInstance(this).getLoginResponse();

		if (data == null)
			return false;

		if (vignette == null || vignette.isEmpty()) {
			MyApplication.logoutToLogin(this, "");
			return true;
		}

		getMenuInflater().inflate(R.menu.actionbar, menu);
		MenuItem menuVignetteItem = menu.findItem(R.id.action_vignette);
		MenuItem menuHeartBeatItem = menu.findItem(R.id.action_heartbeat);
		MenuItem menuNotificationItem = menu.findItem(R.id.action_notification);
		MenuItem menuCallsItem = menu.findItem(R.id.action_calls);

		if (!data.enabled) {
			// Heartbeat icon reflects whether the service is online.
			if (menuHeartBeatItem != null)
				menuHeartBeatItem.setIcon(HTService.isOnline() ? R.drawable.heartbeat_on : R.drawable.heartbeat_off);

			// Notification icon shows the count (1-9, more), hidden when there are none.
			if (menuNotificationItem != null) {
				int resourceId;

				// Example: 3 unseen notifications show not3, 12 show the generic not icon, and 0
				// or -1 hide the item.
				switch (AppSettings.getInstance(this).getUnseenNotificationCount()) {
					case -1:
					case 0:
						resourceId = -1;
						break;

					case 1:
						resourceId = R.drawable.not1;
						break;

					case 2:
						resourceId = R.drawable.not2;
						break;
					case 3:
						resourceId = R.drawable.not3;
						break;
					case 4:
						resourceId = R.drawable.not4;
						break;
					case 5:
						resourceId = R.drawable.not5;
						break;
					case 6:
						resourceId = R.drawable.not6;
						break;
					case 7:
						resourceId = R.drawable.not7;
						break;
					case 8:
						resourceId = R.drawable.not8;
						break;
					case 9:
						resourceId = R.drawable.not9;
						break;
					default:
						resourceId = R.drawable.not;
						break;
				}

				if (resourceId != -1) {
					menuNotificationItem.setIcon(resourceId);

					if (!menuNotificationItem.isVisible())
						menuNotificationItem.setVisible(true);
				}
				else menuNotificationItem.setVisible(false);
			}

			SQLiteDatabase db = null;
			DatabaseHelper helper = null;
			StatusDao statusDao;

			// The status is read straight from the database on each menu build, and both the
			// database and its helper are closed in finally.
			try {
				helper = new DatabaseHelper(this);
				db = helper.getReadableDatabase();
				statusDao = StatusDao.readStatus(db);
			} finally {
				if (db != null)
					db.close();

				if (helper != null)
					helper.close();
			}

			if (menuCallsItem != null)
				menuCallsItem.setIcon(statusDao.acceptCalls ? R.drawable.accept_calls : R.drawable.reject_calls);

			if (menuVignetteItem != null) {
				int backgroundResource;

				if (!statusDao.available)
					backgroundResource = R.drawable.shape_vignette_full;
				else
					backgroundResource = R.drawable.shape_vignette_empty;

				// The action view must contain a TextView with id android.R.id.text1; otherwise
				// the calls below throw NullPointerException.
				TextView vignetteLabel = menuVignetteItem.getActionView().findViewById(android.R.id.text1);
				vignetteLabel.setBackgroundResource(backgroundResource);
				vignetteLabel.setText(vignette);

				// Tapping the vignette opens the vignette dialog, whose input submitSession uses.
				menuVignetteItem.getActionView().setOnClickListener(this::showVignetteDialog);
			}
		}
		else {
			// Limited access: show the vignette only.
			if (menuVignetteItem != null) {
				TextView vignetteLabel = menuVignetteItem.getActionView().findViewById(android.R.id.text1);
				vignetteLabel.setBackgroundResource(R.drawable.shape_vignette_limited_access);
				vignetteLabel.setText(vignette);
				vignetteLabel.setTextColor(Color.BLACK);
			}

			if (menuHeartBeatItem != null)
				menuHeartBeatItem.setVisible(false);

			if (menuNotificationItem != null)
				menuNotificationItem.setVisible(false);

			if (menuCallsItem != null)
				menuCallsItem.setVisible(false);
		}

		return true;
	}

	/** Clears the shared error label and removes it from the layout. */
	protected void hideErrorLabel() {
		TextView errorLabel = findViewById(R.id.lbl_error);
		if (errorLabel != null) {
			errorLabel.setText("");
			errorLabel.setVisibility(View.GONE);
		}
	}

	/** Handles the action bar item clicks. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		// The calls item toggles the online status through openVehicleChange.
		if (itemId == R.id.action_calls) {
			return openVehicleChange(null);
		}
		else if (itemId == R.id.action_demo) {
			// Nothing to do for this item.
		}
		else if (itemId == R.id.action_notification) {
			startActivity(new Intent(BaseHyprActivity.this, NotificationsActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Closes every dialog this class tracks and drops the references, so a later reply finds
		// no open vignette dialog and uses MessageDisplay instead. The receiver is unregistered to
		// pair with its registration in onResume.
		dismissProgress();

		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
			alertDialog = null;
		}

		if (pickupDialog != null && pickupDialog.isShowing()) {
			pickupDialog.dismiss();
			pickupDialog = null;
		}

		if (vignetteDialog != null && vignetteDialog.isShowing()) {
			vignetteDialog.dismiss();
			vignetteDialog = null;
		}

		if(actionReceiver != null) {
			unregisterReceiver(actionReceiver);
			actionReceiver = null;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Handles request code 0. An empty result array does nothing. A grant, where 0 equals
		// PERMISSION_GRANTED, restarts the bound service or returns home when unbound. A denial
		// signs out with a reason, and an exception during the restart or navigation signs out
		// with an empty reason.
		switch (requestCode) {
			case 0: {
				String reason;

				if (grantResults.length == 0)
					break;

				if (grantResults[0] == 0) {
					reason = "";

					try {
						if (service != null) {
							service.restart();
							return;
						}

						returnHome();
						return;
					} catch (Exception e) {
						// Falls through to the sign-out below.
					}
				} else {
					reason = "location_requied";
				}

				MyApplication.logoutToLogin(this, reason);
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Registers this screen with the service, checks the session and starts
	 * listening for the service's broadcasts.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Recorded on every resume, even when the session check below then signs out.
		HTService.activityClass = getClass();

		Session loginResponse = LoginPrefs.getInstance(this).getLoginResponse();

		if (loginResponse == null) {
			MyApplication.logoutToLogin(this, "invalid_session");
			return;
		}

		invalidateOptionsMenu();
		if (statusInfo != null) statusInfo.refresh();

		actionReceiver = new ActionReceiver();
		IntentFilter filter = new IntentFilter();

		filter.addAction("hp.action.invalidate_menu");
		filter.addAction("hp.action.pickup_break");
		filter.addAction("hp.action.online_status_my_changed");
		filter.addAction("hp.action.select_service");
		filter.addAction("hp.action.ask_permission");

		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
		ContextCompat.registerReceiver(this, actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Binding in onStart pairs with the unbind in onStop.
		bindHtService();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// service is cleared here because onServiceDisconnected is not called for a normal unbind.
		if (serviceBound) {
			if (serviceConnection != null)
				unbindService(serviceConnection);
			serviceBound = false;
			service = null;
		}
	}

	/** Opens the home screen and closes this one. */
	protected void returnHome() {
		ActivityNavigator.openHome(this);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

	/**
	 * Installs the layout's toolbar as the action bar with the drawer icon; returns null when the
	 * layout has no toolbar.
	 */
	protected Toolbar setupToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			toolbar.setNavigationIcon(R.drawable.ic_drawer);
		}
		return toolbar;
	}

	/**
	 * A null icon leaves the toolbar's navigation icon unchanged.
	 */
	protected Toolbar setupToolbarWithIcon(Integer iconRes) {
		Toolbar toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			if (iconRes != null)
				toolbar.setNavigationIcon(iconRes);
		}
		return toolbar;
	}

	/**
	 * Each show method closes an earlier dialog first, so at most one progress dialog is tracked.
	 * Nothing is shown while the activity is finishing, and a failure to show is logged and leaves
	 * the field null.
	 */
	public void showProgressResource(int message) {
		dismissProgress();

		if (!isFinishing()) {
			try {
				progressDialog = ProgressDialog.show(this, "", getResources().getString(message));
			}
			catch (Exception e) {
				Log.e("HypraPro", null, e);
				progressDialog = null;
			}
		}
	}

	public void showProgressTitled(String title, String message) {
		dismissProgress();

		if (!isFinishing()) {
			try {
				progressDialog = ProgressDialog.show(this, title, message);
			}
			catch (Exception e) {
				Log.e("HypraPro", null, e);
				progressDialog = null;
			}
		}
	}

	public void showProgressMessage(String message) {
		dismissProgress();

		if (!isFinishing()) {
			try {
				progressDialog = ProgressDialog.show(this, "", message);
			}
			catch (Exception e) {
				Log.e("HypraPro", null, e);
				progressDialog = null;
			}
		}
	}

	/**
	 * Counterpart of clearErrorLabel: fills the label and makes it visible when the layout has
	 * one.
	 */
	protected void showError(String message) {
		TextView errorLabel = findViewById(R.id.lbl_error);
		if (errorLabel != null) {
			errorLabel.setText(message);
			errorLabel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the default "one moment" text that most network calls of this class use.
	 */
	public void showProgress() {
		dismissProgress();

		if (!isFinishing()) {
			try {
				progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.msg_one_moment));
			}
			catch (Exception e) {
				Log.e("HypraPro", null, e);
				progressDialog = null;
			}
		}
	}

	/**
	 * Same as showError, but takes the text from a string resource.
	 */
	protected void showErrorResource(int resourceId) {
		TextView errorLabel = findViewById(R.id.lbl_error);

		if (errorLabel != null) {
			errorLabel.setText(getResources().getString(resourceId));
			errorLabel.setVisibility(View.VISIBLE);
		}
	}
}
