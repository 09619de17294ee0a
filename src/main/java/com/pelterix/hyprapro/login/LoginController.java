/*
 * Runs a login followed by an initial data sync as a chain of asynchronous server calls, each
 * shown as a numbered item in a StepDialog. startLogin builds the dialog, and the dialog's
 * callback runs startSync. From there, each success handler stores its result, marks its step and
 * starts the next request, so one step is active at a time. The exceptions are the per-day
 * availability requests and two background uploads that run beside the chain. Failure handlers
 * mark the current step, dismiss the dialog, and either report through LoginListener (during the
 * init step) or log out through MyApplication. Mutable fields carry state between callbacks, and a
 * successful run ends in finishSync, which calls onFinished.
 */
package com.pelterix.hyprapro.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.dialog.StepDialog;

import app.core.OrderService;
import app.core.AppSettings;
import app.core.DateUtils;
import app.core.LocationState;
import app.core.LoginPrefs;
import app.core.MessageDisplay;
import app.core.PrintState;
import app.core.VolleyManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelterix.common.sev.types.BatchSubmitter;
import com.pelterix.common.sev.types.Document;
import com.pelterix.common.sev.types.Invoice;
import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.common.sev.types.ItemGroup;
import com.pelterix.common.sev.types.ProductSummary;
import com.pelterix.common.sev.types.Operation;
import com.pelterix.common.sev.types.SyncPayload;
import com.pelterix.common.types.AgentRecord;
import com.pelterix.common.types.CommandBatch;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.ListBundle;
import com.pelterix.common.types.LocationRequest;
import com.pelterix.common.types.ProductCatalog;
import com.pelterix.common.types.SaveRequest;
import com.pelterix.common.types.SegmentHolder;
import com.pelterix.common.types.NamedOption;
import com.pelterix.common.types.FullSync;
import com.pelterix.common.types.SyncPayload2;
import com.pelterix.common.types.SyncRequest;
import com.pelterix.common.types.TextResponse;
import com.pelterix.common.types.ServiceDetail;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.SyncGate;
import com.pelterix.hyprapro.service.HTService;

import printer.command.PrinterPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

import app.config.LocationHelper;

import app.database.RoadmapDao;
import app.database.SettingsStore;
import app.database.DatabaseHelper;
import app.database.VadDao;

import ui.dialogs.DialogFactory;

import app.audio.SyncTasks;

import app.billing.sales.SalesTransactions;
import app.billing.sales.TrxRecorder;
import app.billing.sales.SevRequests;

import app.db.InvoiceDao;
import app.db.InvoiceDetailAuditDao;
import app.db.MandataireDao;
import app.db.SevDatabaseHelper;

import org.greenrobot.eventbus.EventBus;

import com.android.volley.VolleyError;

/**
 * One instance drives one login run. startLogin must be called first, because it creates
 * progressView and pendingTypes, which every later step dereferences.
 */
public class LoginController {

	/**
	 * Callbacks to the hosting screen. onError and showMessageRes report failures of the init
	 * step, showMessageRes also carries the store-upgrade hint, and onFinished is called once the
	 * templates step succeeds.
	 */
	public interface LoginListener {
		void onError(String message);
		void showMessageRes(int messageRes);
		void onFinished();
	}

	/**
	 * Dialog labels keyed by step number, filled in the constructor for steps 1 to 11 and looked
	 * up each time a step adds its dialog item.
	 */
	final Hashtable<Integer, String> stepLabels;
	/**
	 * Step numbers double as dialog item ids. Several methods assign the same values as literals
	 * (loadTemplates sets 11, loadCommands 7, loadReceipts 9), so renumbering a step means
	 * changing both places.
	 */
	final int stepInit = 1;
	final int stepAuth = 2;
	final int stepRedirect = 3;
	final int stepProduct = 4;
	final int stepProductAccess = 5;
	final int stepAppDetails = 6;
	final int stepCommands = 7;
	final int stepTransactions = 8;
	final int stepReceipts = 9;
	final int stepTxList = 10;
	final int stepTemplates = 11;
	final int stepDone = 15;

	private LoginListener listener;
	/**
	 * requestAvailability zeroes both counters, requestDay raises requestCount per call, and
	 * onDayResult raises completedCount per successful answer, moving on when the two meet.
	 */
	int requestCount;
	int completedCount;
	/**
	 * Set by onProductsResult so that exactly one is true afterwards: sevRequired leads to
	 * uploadPending and sevSkipped to loadTemplates. sevRequired is cleared before uploadPending
	 * is called, so the upload is started once.
	 */
	boolean sevRequired;
	boolean sevSkipped;
	/**
	 * Template types sent by loadTemplates. startLogin creates the list, onProductsResult may add
	 * SEV, and the template handlers clear it.
	 */
	ArrayList<String> pendingTypes;
	/**
	 * Driver path from onProductsResult when the product answer is locked, otherwise null. It is
	 * passed on to loadReceipts.
	 */
	String pendingId;
	/**
	 * Null until startLogin. Every step handler uses it, so no step may run before that call.
	 */
	StepDialog progressView = null;
	FragmentActivity activity;
	Context appContext;
	/**
	 * Id of the step now shown. It stays 0 until the first item is added, which is why the error
	 * handlers test it before touching the dialog.
	 */
	private int currentStep = 0;

	/**
	 * Keeps the application context for storage and requests and the activity for dialogs and
	 * logout. No request is sent here.
	 */
	public LoginController(FragmentActivity activity, LoginListener listener) {
		this.activity = activity;
		this.appContext = this.activity.getApplicationContext();
		this.listener = listener;
		stepLabels = new Hashtable();
		stepLabels.put(stepInit, "INIT...");
		stepLabels.put(stepAuth, "AUTH...");
		stepLabels.put(stepRedirect, "REDIR...");
		stepLabels.put(stepProduct, "PROD...");
		stepLabels.put(stepProductAccess, "PROA...");
		stepLabels.put(stepAppDetails, "APPD...");
		stepLabels.put(stepCommands, "CMDL...");
		stepLabels.put(stepTransactions, "TRXS...");
		stepLabels.put(stepReceipts, "RCPD...");
		stepLabels.put(stepTxList, "TXL...");
		stepLabels.put(stepTemplates, "TMPL...");
	}

	/**
	 * Last step of the chain. pendingTypes is cleared first, so a later run starts from an empty
	 * list. Status 1 saves the templates and ends the run through finishSync. Status -20 and
	 * status 0 mark the step failed and log out. Any other status returns and leaves the dialog as
	 * it is.
	 */
	private void onTemplatesResult(SaveRequest result) {
		this.pendingTypes.clear();
		int status = result.status;
		if(status == -20) {
			this.progressView.updateItemStatus(this.currentStep, 3, true);
			this.progressView.dismiss();
			MyApplication.logoutToLogin(this.activity, "invalid_session");
		}
		else if(status != 0) {
			if(status != 1) {
				return;
			}

			result.saveAll(this.appContext);
			this.progressView.updateItemStatus(this.currentStep, 2, true);
			this.finishSync();
		}
		else {
			this.progressView.updateItemStatus(this.currentStep, 3, true);
			this.progressView.dismiss();
			if(result.hasMessage()) {
				MyApplication.logoutWithCustomMessage(this.activity, result.message);
				return;
			}

			MyApplication.logoutToLogin(this.activity, "error");
		}
	}

	/**
	 * Network failure on the templates step logs out with the Volley message, or with the generic
	 * error reason when no error object arrives.
	 */
	private void onTemplatesError(VolleyError error) {
		this.pendingTypes.clear();
		// currentStep above 0 means an item exists in progressView that can be marked.
		if(this.currentStep > 0) {
			this.progressView.updateItemStatus(this.currentStep, 3, true);
			this.progressView.dismiss();
		}

		if(error != null) {
			MyApplication.logoutWithCustomMessage(this.activity, VolleyManager.errorMessage(error, this.activity));
			return;
		}

		MyApplication.logoutToLogin(this.activity, "error");
	}

	/**
	 * Statuses -450, -400 and 0 all fall through to the shared failure block at the end. On status
	 * 1 the fetched days are saved and SyncGate is enabled. The SEV branch then runs exactly as in
	 * onAppDataResult and loadCommands, continuing to either uploadPending or loadTemplates.
	 */
	private void onCommandsResult(String[] days, String sessionId, ListBundle result) {
		int status = result.status;
		if(status != -450 && status != -400) {
			if(status == -20) {
				this.progressView.updateItemStatus(this.currentStep, 3, true);
				this.progressView.dismiss();
				MyApplication.logoutToLogin(this.activity, "invalid_session");
				return;
			}

			if(status != 0) {
				if(status != 1) {
					return;
				}

				// days is the same array that loadCommands sent, so the saved selection lines up
				// with the requested dates.
				SyncTasks.saveSelection(result, days, this.activity);
				SyncGate.enable();
				this.progressView.updateItemStatus(this.currentStep, 2, true);
				if(this.sevRequired) {
					this.sevRequired = false;
					this.uploadPending(sessionId, true);
				}

				if(this.sevSkipped) {
					SyncPayload.createTables(this.appContext);
					this.loadTemplates(sessionId);
				}

				return;
			}
		}

		this.progressView.updateItemStatus(this.currentStep, 3, true);
		this.progressView.dismiss();
		if(result.hasMessage()) {
			MyApplication.logoutWithCustomMessage(this.activity, result.message);
			return;
		}

		MyApplication.logoutToLogin(this.activity, "error");
	}

	/**
	 * Same failure path as the other post-login steps: mark the step, dismiss, log out.
	 */
	private void onCommandsError(VolleyError error) {
		if(this.currentStep > 0) {
			this.progressView.updateItemStatus(this.currentStep, 3, true);
			this.progressView.dismiss();
		}

		if(error != null) {
			MyApplication.logoutWithCustomMessage(this.activity, VolleyManager.errorMessage(error, this.activity));
			return;
		}

		MyApplication.logoutToLogin(this.activity, "error");
	}

	/**
	 * Answer to the dispatch lookup of step 1. Status 1 carries the service address in
	 * result.value. It is stored through SettingsStore before requestLogin, which reads its
	 * address from AppSettings.getServiceUrl. Failures here go to the listener rather than to a
	 * logout.
	 */
	private void onInitResult(LocationRequest credentials, TextResponse result) {
		int status = result.status;
		if(status == -30) {
			this.progressView.updateItemStatus(this.currentStep, 3, true);
			this.progressView.dismiss();
			this.listener.onError("No Server!!!");
		}
		else if(status != 1) {
			this.progressView.updateItemStatus(this.currentStep, 3, true);
			this.progressView.dismiss();
			this.listener.showMessageRes(R.string.error_operation_failed);
		}
		else {
			SettingsStore.setServiceUrl(result.value, this.appContext);
			this.progressView.updateItemStatus(this.currentStep, 2, true);
			this.requestLogin(credentials, false);
		}
	}

	/**
	 * A null error shows the internal-error message instead of a server text.
	 */
	private void onInitError(VolleyError error) {
		if(this.currentStep > 0) {
			this.progressView.updateItemStatus(this.currentStep, 3, true);
			this.progressView.dismiss();
		}

		if(error != null) {
			this.listener.onError(VolleyManager.errorMessage(error, this.appContext));
			return;
		}

		this.listener.showMessageRes(R.string.msg_err_internal_error);
	}

	/**
	 * Unlike the other handlers, status 4 counts as a failure alongside 0. Status 1 persists the
	 * data and moves on to the transaction list step.
	 */
	private void onReceiptsResult(String sessionId, SyncPayload result) {
		int status = result.status;
		if(status != 0 && status != 4) {
			if(status == -20) {
				this.progressView.updateItemStatus(this.currentStep, 3, true);
				this.progressView.dismiss();
				MyApplication.logoutToLogin(this.activity, "invalid_session");
				return;
			}

			if(status != 1) {
				return;
			}

			result.persistAll(this.appContext);
			this.progressView.updateItemStatus(this.currentStep, 2, true);
			this.loadTxList(sessionId);
			return;
		}

		this.progressView.updateItemStatus(this.currentStep, 3, true);
		this.progressView.dismiss();
		if(result.hasMessage()) {
			MyApplication.logoutWithCustomMessage(this.activity, result.message);
			return;
		}

		MyApplication.logoutToLogin(this.activity, "error");
	}

	/**
	 * Receipts failures end the run with a logout, unlike the upload step before it.
	 */
	private void onReceiptsError(VolleyError error) {
		if(this.currentStep > 0) {
			this.progressView.updateItemStatus(this.currentStep, 3, true);
			this.progressView.dismiss();
		}

		if(error != null) {
			MyApplication.logoutWithCustomMessage(this.activity, VolleyManager.errorMessage(error, this.activity));
			return;
		}

		MyApplication.logoutToLogin(this.activity, "error");
	}

	/**
	 * Status 1 stores result.revision in LocationState.counter, which requestLogin resets to 0 on
	 * every login attempt. It then submits the batch and goes on to templates.
	 */
	private void onTxResult(String sessionId, BatchSubmitter result) {
		int status = result.status;
		if(status == -20) {
			this.progressView.updateItemStatus(this.currentStep, 3, true);
			this.progressView.dismiss();
			MyApplication.logoutToLogin(this.activity, "invalid_session");
		}
		else if(status != 0) {
			if(status != 1) {
				return;
			}

			LocationState.counter = result.revision;
			result.submitBatch(this.appContext);
			this.progressView.updateItemStatus(this.currentStep, 2, true);
			this.loadTemplates(sessionId);
		}
		else {
			this.progressView.updateItemStatus(this.currentStep, 3, true);
			this.progressView.dismiss();
			if(result.hasMessage()) {
				MyApplication.logoutWithCustomMessage(this.activity, result.message);
				return;
			}

			MyApplication.logoutToLogin(this.activity, "error");
		}
	}

	/**
	 * Same logout path as the other post-login step failures.
	 */
	private void onTxError(VolleyError error) {
		if(this.currentStep > 0) {
			this.progressView.updateItemStatus(this.currentStep, 3, true);
			this.progressView.dismiss();
		}

		if(error != null) {
			MyApplication.logoutWithCustomMessage(this.activity, VolleyManager.errorMessage(error, this.activity));
			return;
		}

		MyApplication.logoutToLogin(this.activity, "error");
	}

	/**
	 * Result of the background VAD upload, which never touches progressView, although -20 still
	 * logs out. vads is not empty here because submitLocalOrders returns early for an empty list.
	 * On status 1, the code of each ServiceDetail, in list order, is passed to VadDao.markSynced.
	 */
	private void onItemsResult(ArrayList vads, ProductCatalog result) {
		int status = result.status;
		if(status == -20) {
			MyApplication.logoutToLogin(this.activity, "invalid_session");
			return;
		}

		if(status != 1) {
			return;
		}

		String[] uids = new String[vads.size()];
		for(int i = 0; i < vads.size(); i++) {
			uids[i] = ((ServiceDetail) vads.get(i)).code;
		}

		VadDao.markSynced(uids, this.appContext);
	}

	/**
	 * Result of registerDevice, also outside the step chain. On status 1 the answer is persisted.
	 * result.version and result.tag become the stored printer address and name only when version
	 * is non-empty.
	 */
	private void onDeviceRegistered(PrinterPrefs printerPrefs, SyncRequest result) {
		int status = result.status;
		if(status == -20) {
			MyApplication.logoutToLogin(this.activity, "invalid_session");
			return;
		}

		if(status != 1) {
			return;
		}

		result.persist(this.appContext);
		// Keep an already configured printer
		if(!TextUtils.isEmpty(result.version) && TextUtils.isEmpty(printerPrefs.getAddress(this.appContext))) {
			printerPrefs.saveAddress(this.appContext, result.version, result.tag);
		}
	}

	/**
	 * String.valueOf turns a null message into the text null instead of failing.
	 */
	private static void logError(VolleyError error) {
		Log.e("XXX", String.valueOf(error.getMessage()));
	}

	/**
	 * Upgrade button of the -3 prompt. It opens the store page and dismisses the dialog, so
	 * completeLogin never runs.
	 */
	private void onUpgradeAccepted(DialogInterface dialogInterface, int which) {
		DialogFactory.openStoreForOwnApp(this.activity);
		this.progressView.dismiss();
	}

	/**
	 * No button of the -3 prompt. It continues as if the status were 1; the login step was already
	 * marked successful before the prompt appeared.
	 */
	private void onUpgradeSkipped(Session config, LocationRequest credentials, DialogInterface dialogInterface, int which) {
		this.completeLogin(config, credentials);
	}

	/**
	 * Bound to the action_upgrade button of the -4 dialog. It only opens the store, and the
	 * progress dialog is already dismissed at that point.
	 */
	private void onExitClicked(DialogInterface dialogInterface, int which) {
		DialogFactory.openStoreForOwnApp(this.activity);
	}

	/**
	 * Bound to the cancel button of the -4 dialog. It shows the upgrade-from-store message through
	 * the listener.
	 */
	private void onStoreUpgradeClicked(DialogInterface dialogInterface, int which) {
		this.listener.showMessageRes(R.string.msg_upgrade_from_store);
	}

	/**
	 * Statuses -30, -4 and -3 build a dialog that is shown at the end. -3 is the only one of these
	 * that keeps progressView open, because its No button continues the login. Statuses -2 and -1
	 * show the server message directly, 1 goes on to completeLogin, and any other status is
	 * ignored.
	 */
	private void onLoginResult(LocationRequest credentials, Session config) {
		Dialog alert;
		int status = config.status;
		if(status == -30) {
			this.progressView.updateItemStatus(this.currentStep, 3, true);
			this.progressView.dismiss();
			alert = DialogFactory.createOneButtonDialogRes(this.activity, R.string.warning, R.string.msg_no_server_for_your_region, android.R.string.ok, null, 0, 0);
		}
		else {
			switch(status) {
				case -4: {
					this.progressView.updateItemStatus(this.currentStep, 3, true);
					this.progressView.dismiss();
					alert = DialogFactory.createTwoButtonDialogWithMessage(this.activity, R.string.warning, config.message, R.string.action_upgrade, (dialogInterface, which)->LoginController.this.onExitClicked(dialogInterface,which), R.string.cancel, (dialogInterface, which)->LoginController.this.onStoreUpgradeClicked(dialogInterface,which), 0, 0);
					break;
				}
				case -3: {
					this.progressView.updateItemStatus(this.currentStep, 2, true);
					alert = DialogFactory.createTwoButtonDialogWithMessage(this.activity, R.string.warning, config.message, R.string.action_upgrade, (dialogInterface, which)->LoginController.this.onUpgradeAccepted(dialogInterface,which), R.string.no, (dialogInterface, which)->LoginController.this.onUpgradeSkipped(config,credentials,dialogInterface,which), 0, 0);
					break;
				}
				case -2:
				case -1: {
					this.progressView.updateItemStatus(this.currentStep, 3, true);
					this.progressView.dismiss();
					MessageDisplay.showErrorMessage(this.activity, config.message);
					return;
				}
				default: {
					if(status != 1) {
						return;
					}

					this.progressView.updateItemStatus(this.currentStep, 2, true);
					this.completeLogin(config, credentials);
					return;
				}
			}
		}

		alert.show();
	}

	/**
	 * The failure is shown on screen and no logout takes place.
	 */
	private void onLoginError(VolleyError error) {
		if(this.currentStep > 0) {
			this.progressView.updateItemStatus(this.currentStep, 3, true);
			this.progressView.dismiss();
		}

		MessageDisplay.showErrorMessage(this.activity, VolleyManager.errorMessage(error, this.appContext));
	}

	/**
	 * dayIndex is 0 for today and 1 for tomorrow, as passed by requestAvailability. A failure on
	 * any day logs out at once, even while other day requests are pending. Example: with two days
	 * requested, requestCount is 2. The first success leaves completedCount at 1 and does nothing
	 * more, and the second success starts loadApps.
	 */
	private void onDayResult(int dayIndex, AgentRecord agent, String sessionId, CommandBatch result) {
		int status = result.status;
		if(status == -20) {
			this.progressView.updateItemStatus(this.currentStep, 3, true);
			this.progressView.dismiss();
			MyApplication.logoutToLogin(this.activity, "invalid_session");
		}
		else if(status != 0) {
			if(status != 1) {
				return;
			}

			++this.completedCount;
			SyncTasks.syncAvailability(result, dayIndex, agent, this.activity);
			// Continue once every requested day has answered
			if(this.completedCount == this.requestCount) {
				this.progressView.updateItemStatus(this.currentStep, 2, true);
				this.loadApps(sessionId);
			}
		}
		else {
			this.progressView.updateItemStatus(this.currentStep, 3, true);
			this.progressView.dismiss();
			if(result.hasMessage()) {
				MyApplication.logoutWithCustomMessage(this.activity, result.message);
				return;
			}

			MyApplication.logoutToLogin(this.activity, "error");
		}
	}

	/**
	 * Any day request failing ends the run, whatever the other days returned.
	 */
	private void onDayError(VolleyError error) {
		if(this.currentStep > 0) {
			this.progressView.updateItemStatus(this.currentStep, 3, true);
			this.progressView.dismiss();
		}

		if(error != null) {
			MyApplication.logoutWithCustomMessage(this.activity, VolleyManager.errorMessage(error, this.activity));
			return;
		}
		MyApplication.logoutToLogin(this.activity, "error");
	}

	/**
	 * Handles one invoice batch. Status 0 marks the step failed but keeps the dialog and still
	 * goes on to receipts. Statuses other than -20, 0 and 1 stop the chain with no dialog change.
	 */
	private void onUploadResult(Invoice[] invoices, String sessionId, ProductSummary result) {
		switch(result.status) {
			case -20: {
		        progressView.updateItemStatus(currentStep, 3, true);
		        progressView.dismiss();
		        MyApplication.logoutToLogin(activity, "invalid_session");
		        break;
			}
			case 0: {
		        progressView.updateItemStatus(currentStep, 3, true);
				loadReceipts(sessionId, pendingId);
		        break;
			}
			case 1: {
				// Every invoice in the batch gets the same confirmation timestamp, built once
				// before the loop.
				HashMap<String, String> values = new HashMap<String, String>(1);
				values.put("ServerConfirmationDate", DateUtils.formatCompactSecond(new Date()));
				ArrayList<Integer> arqIds = new ArrayList<Integer>();
				SQLiteOpenHelper helper = null;
				SQLiteDatabase database = null;
				try {
					helper = new SevDatabaseHelper(activity);
					database = helper.getWritableDatabase();
					for(int i = 0; i < invoices.length; ++i) {
						InvoiceRecord header = invoices[i].getHeader();
						// header.type is used as the row id for both the update and the audit
						// deletion.
						InvoiceDao.updateInvoiceRow(header.type, values, database);
						// Only invoices whose payload is of the ARQ kind have their detail audits
						// deleted.
						if(Document.isArqType(header.payload)) {
							arqIds.add(Integer.valueOf(header.type));
						}
					}

					if(arqIds.size() > 0) {
						InvoiceDetailAuditDao.deleteAuditsByInvoiceIds(arqIds, database);
					}
				}
				finally {
					// Closed in finally so a failing update still releases the database. The
					// exception itself is not caught here.
					if(database != null) {
						database.close();
					}

					if(helper != null) {
						helper.close();
					}
				}

				// A full batch means more invoices may be waiting
				int batchSize = LoginPrefs.getInstance(this.activity).getSessionTimeout();
				// Each round reads again from offset 0, so progress depends on getInvoiceBundles
				// no longer returning stamped invoices. If it does not, then with batchSize 50 and
				// 120 pending, the rounds send 50, 50 and 20, and only the short round marks the
				// step. With exactly 100, the third read is empty and uploadPending goes to
				// receipts unmarked. A batchSize of 0 or less never repeats.
				if(batchSize > 0 && invoices.length == batchSize) {
					this.uploadPending(sessionId, false);
					break;
				}

				this.progressView.updateItemStatus(this.currentStep, 2, true);
				this.loadReceipts(sessionId, this.pendingId);
				break;
			}
		}
	}

	/**
	 * An upload failure is not fatal: the step is marked failed, the dialog stays open, and
	 * receipts are still loaded.
	 */
	private void onUploadError(String sessionId, VolleyError error) {
		if(this.currentStep > 0) {
			this.progressView.updateItemStatus(this.currentStep, 3, true);
		}

		this.loadReceipts(sessionId, this.pendingId);
	}

	/**
	 * Handler for the VAD upload, so its network errors are dropped.
	 */
	private static void ignoreError(VolleyError error) {
	}

	/**
	 * Runs as step 2 on the first attempt and as step 3 when completeLogin retries at a new
	 * address. A redirect therefore adds a second dialog item rather than reusing the first.
	 */
	private void requestLogin(LocationRequest credentials, boolean redirected) {
		LocationState.counter = 0;
		int step = redirected ? 3 : 2;
		this.currentStep = step;
		this.progressView.addItem(this.currentStep, this.stepLabels.get(this.currentStep), true);
		String serviceUrl = AppSettings.getInstance(this.activity).getServiceUrl();
		OrderService.login(this.appContext, credentials, serviceUrl, (result)->LoginController.this.onLoginResult(credentials,result), (error)->LoginController.this.onLoginError(error));
	}

	/**
	 * Applies the login answer. The web, pay and SEV addresses come from config.webUrl,
	 * config.timezone and config.token, and each is rewritten only when it differs ignoring case.
	 * A matching service address then saves the credentials and resets driver data on a driver
	 * change. It finally starts the products step with config.host as the session id and
	 * config.path as the driver path.
	 */
	private void completeLogin(Session config, LocationRequest credentials) {
		LoginPrefs.getInstance(this.activity).saveLoginDate();
		FirebaseCrashlytics.getInstance().setUserId(config.path);
		if(config.enabled) {
			FirebaseCrashlytics.getInstance().setCustomKey("LimitedAccess", true);
		}

		// Both options and options.osVersion may be null, and the key is set only when both exist.
		if(config.options != null && config.options.osVersion != null) {
			FirebaseCrashlytics.getInstance().setCustomKey("Company", config.options.osVersion);
		}

		AppSettings settings = AppSettings.getInstance(this.activity);
		String current = settings.getWebUrl();
		if(current == null || !current.equalsIgnoreCase(config.webUrl)) {
			SettingsStore.setWebUrl(config.webUrl, this.activity);
		}

		current = settings.getPayUrl();
		if(current == null || !current.equalsIgnoreCase(config.timezone)) {
			SettingsStore.setPayUrl(config.timezone, this.activity);
		}

		current = settings.getSevUrl();
		if(current == null || !current.equalsIgnoreCase(config.token)) {
			SettingsStore.setSevUrl(config.token, this.activity);
		}

		current = settings.getServiceUrl();
		// This is compared with the same getter that requestLogin passes as the service address,
		// and a match lets the login go on here. Without a match, config.serviceUrl is stored and
		// the login is repeated as the redirect step.
		if(current != null && current.equalsIgnoreCase(config.serviceUrl)) {
			HTService.active = false;
			LoginPrefs.saveCredentials(this.activity, credentials.getName().trim(), credentials.getAddress().trim());
			LoginPrefs.getInstance(this.activity).saveLoginResponse(config);
			String driverUid = config.path;
			// When config.path differs from the last driver uid, roadmap data is cleared unless
			// config.enabled is true. The new uid is stored through the same database.
			if(!driverUid.equalsIgnoreCase(AppSettings.getInstance(this.activity).getLastDriverUID())) {
				SQLiteDatabase database = null;
				SQLiteOpenHelper helper = null;
				try {
					helper = new DatabaseHelper(this.activity);
					database = helper.getWritableDatabase();
					if(!config.enabled) {
						RoadmapDao.clearAll(true, database);
					}

					SettingsStore.setLastDriverUID(driverUid, database);
				}
				finally {
					if(database != null) {
						database.close();
					}

					if(helper != null) {
						helper.close();
					}
				}
			}

			if(!config.serviceUrl.equalsIgnoreCase(settings.getServiceUrl())) {
				SettingsStore.setServiceUrl(config.serviceUrl, this.appContext);
			}

			LocationHelper.ensureGpsEnabled(this.activity);
			String path = config.path;
			String host = config.host;
			// The segment event is posted only when config.status3 is present.
			if(config.status3 != null) {
				EventBus.getDefault().post(new SegmentHolder(config.status3));
			}

			this.loadProducts(host, path);
			// Set after loadProducts has only sent its request, so it is already true while the
			// rest of the chain runs.
			PrintState.active = true;
			return;
		}

		// The server answered with another service address: log in again there
		SettingsStore.setServiceUrl(config.serviceUrl, this.activity);
		this.requestLogin(credentials, true);
	}

	/**
	 * Final step of a successful run. It hides and resets the dialog instead of dismissing it,
	 * then hands over to the listener.
	 */
	private void finishSync() {
		this.progressView.hideProgress();
		this.progressView.reset();
		this.listener.onFinished();
	}

	/**
	 * Raises requestCount before sending so that onDayResult can tell when every issued day has
	 * answered. It adds no dialog item and relies on requestAvailability having already set
	 * currentStep to 5.
	 */
	public void requestDay(String sessionId, String day, int dayIndex, AgentRecord agent) {
		++this.requestCount;
		String serviceUrl = AppSettings.getInstance(this.appContext).getServiceUrl();
		OrderService.fetchAvailability(this.appContext, sessionId, day, serviceUrl, (result) -> LoginController.this.onDayResult(dayIndex, agent, sessionId, result), (error)-> LoginController.this.onDayError(error));
	}

	/**
	 * Run by the StepDialog callback. With needsInit the dispatch lookup comes first and supplies
	 * the service address; otherwise the stored address is used directly.
	 */
	private void startSync(boolean needsInit, LocationRequest credentials) {
		if(needsInit) {
			this.initSession(credentials);
		}
		else {
			this.requestLogin(credentials, false);
		}
	}

	/**
	 * First turns drafts for the mandataire into ARQ transactions and tallies them by year under
	 * the stored login path, then sends up to batchSize invoices. With showStep false the existing
	 * step-8 item is reused, which is how the repeated batches from onUploadResult avoid duplicate
	 * items.
	 */
	private void uploadPending(String sessionId, boolean showStep) {
		Operation mandataire = MandataireDao.getMandataire(this.activity);
		if(mandataire != null) {
			ArrayList<Integer> generatedTxIds = SalesTransactions.submitDrafts(mandataire, "ARQ", this.activity);
			// submitDrafts may return null or an empty list, and in that case nothing is tallied.
			if(generatedTxIds != null && generatedTxIds.size() > 0) {
				TrxRecorder.tallyByYear("ARQ", mandataire.id, LoginPrefs.getInstance(this.activity).getLoginResponse().path, generatedTxIds, this.activity);
			}
		}

        int batchSize = LoginPrefs.getInstance(this.activity).getSessionTimeout();

		Invoice[] txList = InvoiceDao.getInvoiceBundles(0, batchSize, activity);
		// With nothing to send, the step-8 item is never added and the chain goes straight to
		// receipts.
		if(txList == null || txList.length == 0) {
			loadReceipts(sessionId, pendingId);
			return;
		}
		if(showStep) {
			currentStep = stepTransactions;
			progressView.addItem(stepTransactions, stepLabels.get(stepTransactions), true);
		}
		ItemGroup localItemGroup = new ItemGroup(sessionId, txList, Locale.getDefault().getLanguage(), activity);
		SevRequests.sendTrxBatch(activity.getApplicationContext(), null, localItemGroup, (result)-> onUploadResult(txList, sessionId, result), (error)-> onUploadError(sessionId, error));
	}

	/**
	 * Sends unsynced VADs outside the step chain; the caller moves on to loadCommands without
	 * waiting. Any exception while reading or sending is logged and swallowed so that it cannot
	 * stop the chain.
	 */
	private void submitLocalOrders(String sessionId) {
		try {
			ArrayList decimeLocals = VadDao.getUnsyncedVads(appContext);

			if (decimeLocals == null || decimeLocals.size() == 0) {
				return;
			}

			String companyName = AppSettings.getInstance(appContext).getServiceUrl();
			OrderService.sendVad(appContext, sessionId, decimeLocals, companyName, (result)-> onItemsResult(decimeLocals, result), (error)-> ignoreError(error));
		}
		catch(Exception exception) {
			Log.e("HypraPro", null, exception);
		}
	}

	/**
	 * Step 6. The value from getCurrentVignette is sent as the last sync date.
	 */
	private void loadApps(String sessionId) {
		currentStep = stepAppDetails;
		progressView.addItem(currentStep, stepLabels.get(currentStep), true);
		String lastSyncDate = AppSettings.getInstance(activity).getCurrentVignette(activity);

		String companyName = AppSettings.getInstance(this.activity).getServiceUrl();
		OrderService.fetchApplicationData(appContext, sessionId, lastSyncDate, companyName, (response)-> onAppDataResult(sessionId,response), (error)-> onAppDataError(error));
	}

	/**
	 * Step 4. The sessionId here is config.host from completeLogin, and every later request in the
	 * chain uses it.
	 */
	private void loadProducts(String sessionId, String driverPath) {
		currentStep = stepProduct;
		progressView.addItem(currentStep, stepLabels.get(currentStep), true);
		String serviceUrl = AppSettings.getInstance(this.activity).getServiceUrl();
		OrderService.fetchDriverData(appContext, sessionId, serviceUrl, (result) -> onProductsResult(driverPath, sessionId, result), (error) -> onProductError(error));
	}

	private void onProductError(VolleyError error) {
		if(this.currentStep > 0) {
			this.progressView.updateItemStatus(this.currentStep, 3, true);
			this.progressView.dismiss();
		}

		if(error != null) {
			MyApplication.logoutWithCustomMessage(this.activity, VolleyManager.errorMessage(error, this.activity));
			return;
		}

		MyApplication.logoutToLogin(this.activity, "error");
	}

	/**
	 * Skips the request when both a printer address and its name are stored. Because of the
	 * short-circuit, getAddressAndName is read only when getAddress is non-null. The device
	 * language and Build.MANUFACTURER are sent along.
	 */
	private void registerDevice(String sessionId) {
		PrinterPrefs printerPrefs = new PrinterPrefs();
		if(printerPrefs.getAddress(appContext) != null && printerPrefs.getAddressAndName(appContext)[1] != null) {
			return;
		}

		try {
			String companyName = AppSettings.getInstance(appContext).getServiceUrl();
			OrderService.fetchPrn(appContext, sessionId, Locale.getDefault().getLanguage(), Build.MANUFACTURER, companyName, (result)-> onDeviceRegistered(printerPrefs, result), (error)-> logError(error));
		}
		catch(Exception exception) {
			Log.e("HypraPro", null, exception);
		}
	}

	/**
	 * Step 11, reached from onTxResult or from the SEV-skipped branch. SEV is taken out of
	 * pendingTypes when the SEV part was skipped, so the request carries only the types that
	 * apply.
	 */
	private void loadTemplates(String sessionId) {
		this.currentStep = 11;
		this.progressView.addItem(this.currentStep, this.stepLabels.get(this.currentStep), true);
		if(this.sevSkipped && this.pendingTypes.contains("SEV")) {
			this.pendingTypes.remove("SEV");
		}

		String serviceUrl = AppSettings.getInstance(this.appContext).getServiceUrl();
		OrderService.fetchPrnTemplates(this.appContext, sessionId, Locale.getDefault().getLanguage(), this.pendingTypes, serviceUrl, (result)-> this.onTemplatesResult(result), (error)-> this.onTemplatesError(error));
	}

	/**
	 * Status 0 and a missing stored login response both log out. An empty product list also logs
	 * out, with the server text if present or msg_driver_no_vehicle. After saving, a locked answer
	 * queues SEV templates and sets sevRequired; otherwise sevSkipped is set.
	 */
	private void onProductsResult(String driverPath, String sessionId, SyncPayload2 result) {
		int status = result.status;
		if(status == -20) {
			progressView.updateItemStatus(currentStep, 3, true);
			progressView.dismiss();
			MyApplication.logoutToLogin(activity, "invalid_session");
			return;
		}
		if(status == 0) {
			progressView.updateItemStatus(currentStep, 3, true);
			progressView.dismiss();
			if(result.hasMessage()) {
				MyApplication.logoutWithCustomMessage(activity, result.message);
				return;
			}
			MyApplication.logoutToLogin(activity, "error");
			return;
		}
		if(status != 1) {
			return;
		}
		Session dnsResponse = LoginPrefs.getInstance(appContext).getLoginResponse();
		if(dnsResponse == null) {
			MyApplication.logoutToLogin(activity, "invalid_session");
			return;
		}
		ArrayList<NamedOption> localProducts = result.voyages;
		if(localProducts == null || localProducts.size() == 0) {
			progressView.updateItemStatus(currentStep, 3, true);
			progressView.dismiss();
			String msg = result.hasMessage() ? result.message : activity.getResources().getString(R.string.msg_driver_no_vehicle);
			MyApplication.logoutWithCustomMessage(activity, msg);
			return;
		}
		result.saveToDatabase(appContext);
		LocationState.active = result.version == 1;
		progressView.updateItemStatus(currentStep, 2, true);
		if(result.locked) {
			this.sevRequired = true;
			this.sevSkipped = false;
			this.pendingTypes.add("SEV");
			this.pendingId = driverPath;
		}
		else {
			this.sevRequired = false;
			this.sevSkipped = true;
			this.pendingId = null;
		}

		// With config.enabled false, availability for today and tomorrow comes first (mode 2, no
		// agent) before step 6; otherwise step 6 starts at once.
		if(!dnsResponse.enabled) {
			this.requestAvailability(sessionId, 2, null);
			return;
		}

		this.loadApps(sessionId);
	}

	/**
	 * Step 7. It checks yesterday, today and tomorrow in the roadmap table and requests only the
	 * days that have no roadmap uid.
	 */
	private void loadCommands(String sessionId) {
		this.currentStep = 7;
		this.progressView.addItem(this.currentStep, this.stepLabels.get(this.currentStep), true);
		ArrayList<String> missingDays = new ArrayList<String>();
		SQLiteDatabase database = null;
		SQLiteOpenHelper helper = null;
		try {
			Calendar calendar = Calendar.getInstance();
			helper = new DatabaseHelper(appContext);
			database = helper.getReadableDatabase();
			// The calendar moves -1, +1 and +1 from now, so the three checks cover yesterday,
			// today and tomorrow in that order. Example: if only today is missing, days holds just
			// today's compact date.
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			Date yesterday = calendar.getTime();
			if (RoadmapDao.queryRoadmapUid(yesterday, database).isEmpty()) {
				missingDays.add(DateUtils.formatCompactDay(yesterday));
			}

			calendar.add(Calendar.DAY_OF_YEAR, 1);
			Date today = calendar.getTime();
			if (RoadmapDao.queryRoadmapUid(today, database).isEmpty()) {
				missingDays.add(DateUtils.formatCompactDay(today));
			}

			calendar.add(Calendar.DAY_OF_YEAR, 1);
			Date tomorrow = calendar.getTime();
			if (RoadmapDao.queryRoadmapUid(tomorrow, database).isEmpty()) {
				missingDays.add(DateUtils.formatCompactDay(tomorrow));
			}
		} finally {
			if(database != null) {
				database.close();
			}

			if (helper != null) {
				helper.close();
			}
		}

		// With all three days present, no request is made and the SEV branch runs here directly;
		// it is the same code that onCommandsResult runs after a fetch.
		boolean nothingMissing = missingDays.size() == 0;
		if(nothingMissing) {
			if(this.sevRequired) {
				this.sevRequired = false;
				this.uploadPending(sessionId, true);
			}

			if(this.sevSkipped) {
				SyncPayload.createTables(this.appContext);
				this.loadTemplates(sessionId);
			}
			return;
		}

		String serviceUrl = AppSettings.getInstance(activity).getServiceUrl();
		String[] days = missingDays.toArray(new String[0]);
		OrderService.fetchRdmaps(appContext, sessionId, days, serviceUrl, (result)-> onCommandsResult(days, sessionId, result), (error)-> onCommandsError(error));
	}

	/**
	 * Step 10. Zombie invoices are purged before the server list is fetched.
	 */
	private void loadTxList(String sessionId) {
		this.currentStep = 10;
		this.progressView.addItem(this.currentStep, this.stepLabels.get(this.currentStep), true);
		InvoiceDao.purgeZombies(appContext);
		SevRequests.getTrxs(appContext, sessionId, (result)-> onTxResult(sessionId,result), (error)-> onTxError(error));
	}

	/**
	 * Step 9, reached from uploadPending, from both upload handlers, or from an empty upload. Each
	 * arrival adds a step-9 item.
	 */
	private void loadReceipts(String sessionId, String driverPath) {
		this.currentStep = 9;
		this.progressView.addItem(this.currentStep, this.stepLabels.get(this.currentStep), true);
		SevRequests.getSevData(this.appContext, sessionId, null, (result)-> onReceiptsResult(sessionId,result), (error)-> onReceiptsError(error));
	}

	/**
	 * Step 1. It sends the message and location from credentials to the dispatch address, and
	 * onInitResult stores the service address it returns.
	 */
	private void initSession(LocationRequest credentials) {
		this.currentStep = 1;
		this.progressView.addItem(this.currentStep, this.stepLabels.get(this.currentStep), true);
		String dispatchUrl = AppSettings.getInstance(this.activity).getDispatchUrl();
		OrderService.fetchPro(appContext, credentials.getMessage(), credentials.getLocation(), dispatchUrl, (result)-> onInitResult(credentials, result), (error)-> onInitError(error));
	}

	/**
	 * When the stored login response has enabled false, the VAD upload and device registration
	 * start in the background, and step 7 decides the SEV branch later. Otherwise the SEV branch
	 * runs here.
	 */
	private void onAppDataResult(String sessionId, FullSync result) {
		int status = result.status;
		if(status == -20) {
			this.progressView.updateItemStatus(this.currentStep, 3, true);
			this.progressView.dismiss();
			MyApplication.logoutToLogin(this.activity, "invalid_session");
		}
		else if(status != 0) {
			if (status != 1) {
				return;
			}

			result.saveAll(this.appContext);
			this.progressView.updateItemStatus(this.currentStep, 2, true);
			if(!LoginPrefs.getInstance(this.appContext).getLoginResponse().enabled) {
				this.submitLocalOrders(sessionId);
				this.registerDevice(sessionId);
				this.loadCommands(sessionId);
				return;
			}

			if(this.sevRequired) {
				this.sevRequired = false;
				this.uploadPending(sessionId, true);
			}

			if(this.sevSkipped) {
				SyncPayload.createTables(this.appContext);
				this.loadTemplates(sessionId);
			}
		}
		else {
			this.progressView.updateItemStatus(this.currentStep, 3, true);
			this.progressView.dismiss();
			if(result.hasMessage()) {
				MyApplication.logoutWithCustomMessage(this.activity, result.message);
				return;
			}

			MyApplication.logoutToLogin(this.activity, "error");
		}
	}

	private void onAppDataError(VolleyError error) {
		if(this.currentStep > 0) {
			this.progressView.updateItemStatus(this.currentStep, 3, true);
			this.progressView.dismiss();
		}

		if(error != null) {
			MyApplication.logoutWithCustomMessage(this.activity, VolleyManager.errorMessage(error, this.activity));
			return;
		}

		MyApplication.logoutToLogin(this.activity, "error");
	}

	/**
	 * Step 5. The counters are reset before any request, so onDayResult counts only this round.
	 * Null or empty sync dates always fetch. Otherwise today needs a last-today date before
	 * yesterday, and tomorrow needs a last-tomorrow date before today. The test compares strings,
	 * so it follows date order only if formatCompactDay output sorts chronologically.
	 */
	public void requestAvailability(String sessionId, int mode, AgentRecord agent) {
		this.currentStep = 5;
		this.progressView.addItem(this.currentStep, this.stepLabels.get(this.currentStep), true);
		boolean requested = false;
		this.requestCount = 0;
		this.completedCount = 0;
		Calendar calendar = Calendar.getInstance();
		String today = DateUtils.formatCompactDay(calendar.getTime());
		// mode 0: today only, 1: tomorrow only, 2: both
		if(mode == 0) {
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			String yesterday = DateUtils.formatCompactDay(calendar.getTime());
			String lastToday = AppSettings.getInstance(this.appContext).getLastTodaySyncDate();
			// Example: if lastToday equals yesterday's string, compareTo returns 0, so today is
			// not fetched; an older date is fetched.
			if(lastToday == null || lastToday.equals("") || lastToday.compareTo(yesterday) < 0) {
				this.requestDay(sessionId, today, 0, agent);
				requested = true;
			}
		}
		else if(mode == 1) {
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			String tomorrow = DateUtils.formatCompactDay(calendar.getTime());
			String lastTomorrow = AppSettings.getInstance(this.appContext).getLastTomorrowSyncDate();
			if(lastTomorrow == null || lastTomorrow.isEmpty() || lastTomorrow.compareTo(today) < 0) {
				this.requestDay(sessionId, tomorrow, 1, agent);
				requested = true;
			}
		}
		else if(mode == 2) {
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			String yesterday = DateUtils.formatCompactDay(calendar.getTime());
			String lastToday = AppSettings.getInstance(this.appContext).getLastTodaySyncDate();
			if(lastToday == null || lastToday.isEmpty() || lastToday.compareTo(yesterday) < 0) {
				this.requestDay(sessionId, today, 0, agent);
				requested = true;
			}

			// The calendar sits at yesterday here, so adding 2 gives tomorrow.
			calendar.add(Calendar.DAY_OF_YEAR, 2);
			String tomorrow = DateUtils.formatCompactDay(calendar.getTime());
			String lastTomorrow = AppSettings.getInstance(this.appContext).getLastTomorrowSyncDate();
			if(lastTomorrow == null || lastTomorrow.isEmpty() || lastTomorrow.compareTo(today) < 0) {
				this.requestDay(sessionId, tomorrow, 1, agent);
				requested = true;
			}
		}

		// If no day needed fetching, no answer will arrive, so the step is completed here and step
		// 6 starts.
		if(!requested) {
			this.progressView.updateItemStatus(this.currentStep, 2, true);
			this.loadApps(sessionId);
		}
	}

	/**
	 * Resets the SEV flags and the template list for a new run and creates the dialog. No request
	 * is sent until the dialog calls back into startSync.
	 */
	public void startLogin(LocationRequest credentials, boolean needsInit) {
		String title = this.activity.getResources().getString(R.string.app_name);
		this.sevRequired = false;
		this.sevSkipped = false;
		this.pendingTypes = new ArrayList<>();
		this.progressView = StepDialog.newInstance(this.activity, title, () -> LoginController.this.startSync(needsInit, credentials));
	}

}
