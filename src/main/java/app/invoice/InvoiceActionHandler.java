/*
 * Submits an invoice to the remote service and turns the reply into local database updates,
 * listener callbacks and the next screen. start stores the listener and calls submitInvoice. That
 * method first tries to send stored invoice bundles in batches and sends the single invoice only
 * when no bundle is found. A successful batch stamps a confirmation date on each sent row and then
 * loops back for the next batch or the single invoice, keeping the progress indicator up between
 * requests. Replies go to showResult, which shows a dialog or opens the invoice display and then
 * finishes the calling activity. markZombie and updateStatus are separate entry points that change
 * stored invoice rows.
 */
package app.invoice;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.billing.sales.SevRequests;
import app.billing.sales.TrxRecorder;
import app.core.DateUtils;
import app.core.LoginPrefs;
import app.db.InvoiceDao;
import app.db.InvoiceDetailAuditDao;
import app.db.SevDatabaseHelper;
import com.android.volley.VolleyError;

import com.pelterix.common.sev.types.ActionRecord;
import com.pelterix.common.sev.types.CustomerInfo;
import com.pelterix.common.sev.types.Document;
import com.pelterix.common.sev.types.Invoice;
import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.common.sev.types.ItemGroup;
import com.pelterix.common.sev.types.ProductSummary;
import com.pelterix.common.types.ActionResult;
import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.sev.ui.InvoiceDisplayActivity;
import com.pelterix.hyprapro.ui.BaseHyprActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import ui.dialogs.ServiceDialogs;

public class InvoiceActionHandler {
    Invoice invoice;
    /**
     * Set by start before the first request; every reply and error handler calls it.
     */
    ResultListener listener;
    boolean keepOpen;
    BaseHyprActivity activity;
    /**
     * mode and subMode are passed unchanged to InvoiceDisplayActivity by showResult.
     */
    int mode;
    int subMode;

    public InvoiceActionHandler(Invoice invoice, int actionMode,
                                int invoiceType, BaseHyprActivity caller) {
        this.invoice = invoice;
        this.mode = actionMode;
        this.subMode = invoiceType;
        this.activity = caller;
        this.keepOpen = false;
    }

    /**
     * Matches three transaction codes without regard to case; the header's transactionType must be
     * non-null, or equalsIgnoreCase throws.
     */
    private boolean isEditableType() {
        String transactionType = invoice.getHeader().transactionType;
        return transactionType.equalsIgnoreCase("ADDI") ||
                transactionType.equalsIgnoreCase("SOUM") ||
                transactionType.equalsIgnoreCase("ESTM");
    }

    boolean pendingFinish = false;

    private void finishAfterSuccess() {
        activity.finish();
    }

    private void finishAfterCancel() {
        activity.finish();
    }

    /**
     * Dispatches on the reply status. Statuses 0 and 1 both show the result and then call
     * onComplete, and 1 passes the reply to onResult first. Status -20 logs the user out, and any
     * other status only hides progress. The finally hides progress even if a listener or dialog
     * call throws.
     */
    private void onOperationResult(InvoiceRecord header, CustomerInfo result) {
        try {
            switch (result.status) {
                case 0:
                    listener.onStart3(header);
                    showResult(header, result.result, result.message);
                    listener.onComplete(header);
                    break;
                case 1:
                    listener.onResult(result, header);
                    showResult(header, result.result, result.message);
                    listener.onComplete(header);

                    break;
                case -20:
                    listener.onStart3(header);
                    MyApplication.logoutToLogin(activity, "invalid_session");
                    break;
                default:
                    break;
            }
        } finally {
            activity.dismissProgress();
        }
    }

    /**
     * A network failure opens the result path with no result and no error text, framed by the same
     * onStart3 and onComplete calls as a status-0 reply.
     */
    private void onOperationError(InvoiceRecord header, VolleyError volleyError) {
        listener.onStart3(header);
        activity.dismissProgress();
        showResult(header, null, null);
        listener.onComplete(header);
    }

    /**
     * Handles a batch reply. keepProgress becomes true only when another request follows, so the
     * finally hides the progress indicator only when the chain of requests ends.
     */
    private void onBatchResult(Invoice[] items, String url, ProductSummary result) {
        boolean keepProgress = false;
        try {
            switch (result.status) {
                case 0:
                    InvoiceRecord header = invoice.getHeader();
                    listener.onStart3(header);
                    showResult(header, result.result, null);
                    break;
                case 1:
                    // One map stamps the same confirmation time on every row sent in this batch,
                    // and each row is keyed by its header's type value.
                    HashMap<String, String> updates = new HashMap<>(1);
                    updates.put("ServerConfirmationDate",
                            DateUtils.formatCompactSecond(new Date()));
                    SQLiteOpenHelper helper = null;
                    SQLiteDatabase db = null;
                    ArrayList<Integer> arqs = new ArrayList<Integer>();
                    try {
                        helper = new SevDatabaseHelper(activity);
                        db = helper.getWritableDatabase();
                        for (int i = 0; i < items.length; i++) {
                            InvoiceRecord h = items[i].getHeader();
                            InvoiceDao.updateInvoiceRow(h.type, updates, db);
                            // Rows whose payload Document.isArqType accepts also lose their audit
                            // detail rows, in one delete after the loop.
                            if (Document.isArqType(h.payload))
                                arqs.add(h.type);
                        }
                        if (arqs.size() > 0) {
                            InvoiceDetailAuditDao.deleteAuditsByInvoiceIds(arqs, db);
                        }
                    } finally {
                        // The database and helper are closed even if an update throws. The
                        // exception then skips the follow-up request, and because keepProgress is
                        // still false the outer finally hides the progress.
                        if (db != null) {
                            db.close();
                        }
                        if (helper != null) {
                            helper.close();
                        }
                    }
                    keepProgress = true;
                    int limit = LoginPrefs.getInstance(activity).getSessionTimeout();
                    // With a limit of 20 and 20 items sent, the next batch is requested at the
                    // same url. With 7 items, or when no further bundle is found, submitInvoice
                    // runs, and it tries a batch again before sending the single invoice.
                    if (limit > 0 && items.length == limit &&
                            submitBatch(url)) {
                        return;
                    }
                    submitInvoice();
                    break;
                case -20:
                    header = invoice.getHeader();
                    listener.onStart3(header);
                    MyApplication.logoutToLogin(activity, "invalid_session");
                    break;
                default:
                    break;
            }
        } finally {
            if (!keepProgress)
                activity.dismissProgress();
        }
    }

    private void onBatchError(VolleyError volleyError) {
        InvoiceRecord header = invoice.getHeader();
        listener.onStart3(header);
        activity.dismissProgress();
        showResult(header, null, null);
        listener.onComplete(header);
    }

    private void showResult(InvoiceRecord header, ActionResult result, String error) {
        // Which branch runs is decided by the header's printMode code, so nothing further about
        // the result is shown.
        if (pendingFinish) {
            // The flag is cleared before the dialog is shown, so the next result takes the
            // printMode path.
            pendingFinish = false;
            ServiceDialogs.showDismissDialogRes(activity,
                    R.string.success,
                    R.string.operation_succeeded,
                    () -> finishAfterSuccess());
        } else {
            boolean finish = false;

            switch (header.printMode) {
                // For ANN and PSP the dialog's dismiss action finishes the activity, and the
                // return skips the immediate finish below.
                case "ANN":
                case "PSP":
                    if (!keepOpen) {
                        ServiceDialogs.showDismissDialogRes(activity,
                                R.string.success,
                                R.string.operation_succeeded,
                                () -> finishAfterCancel());
                        return;
                    }
                    finish = true;
                    break;
                default: {
                    // Any other printMode opens the display screen with the result, both modes and
                    // the error text, and this activity is finished at once.
                    InvoiceDisplayActivity.launchInvoiceDisplay(activity,
                            header.type,
                            true,
                            result,
                            mode,
                            subMode, error);

                    finish = true;
                }
            }
            if (finish)
                activity.finish();
        }
    }

    private void submitInvoice() {
        Session info = LoginPrefs.getInstance(activity)
                .getLoginResponse();
        // Without a stored login session the user is sent back to login and nothing is sent.
        if (info == null) {
            MyApplication.logoutToLogin(activity, "invalid_session");
            return;
        }
        // First try the batch version
        activity.showProgress();
        // submitBatch returns false only when no bundles are stored; only then is the single
        // invoice sent, with its header payload and the device language.
        if (submitBatch(info.host))
            return;
        final InvoiceRecord header = invoice.getHeader();
        ActionRecord request = new ActionRecord(
                info.host,
                invoice,
                header.payload,
                Locale.getDefault().getLanguage(),
                activity);
        SevRequests.sendTrx(activity.getApplicationContext(),
                null,
                request,
                response -> onOperationResult(header, response),
                error -> onOperationError(header, error)
        );
    }

    private boolean submitBatch(String url) {
        InvoiceRecord dummy = invoice.getHeader();
        // Loads stored bundles for this invoice's type, bounded by the configured limit; null or
        // empty makes the caller fall back to a single send.
        Invoice[] items = InvoiceDao.getInvoiceBundles(dummy.type,
                LoginPrefs.getInstance(activity).getSessionTimeout(),
                activity);
        if (items == null || items.length == 0)
            return false;
        ItemGroup request = new ItemGroup(
                url,
                items,
                Locale.getDefault().getLanguage(),
                activity
        );
        activity.showProgress();
        SevRequests.sendTrxBatch(activity.getApplicationContext(),
                null,
                request,
                summary -> onBatchResult(items, url, summary),
                error -> onBatchError(error)
        );
        // True once the batch request is queued, so the caller stops there and the reply handlers
        // continue the flow.
        return true;
    }

    /**
     * onStart3 precedes each shown result except a status-1 single reply, which gets onResult
     * instead; onComplete follows single-invoice results and both error paths.
     */
    public interface ResultListener {
        void onStart3(InvoiceRecord invoice);

        void onComplete(InvoiceRecord invoice);

        void onResult(CustomerInfo result, InvoiceRecord invoice);
    }

    public void start(ResultListener listener) {
        this.listener = listener;
        submitInvoice();
    }

    public void markZombie(String result, int type,
                                  boolean zombied, boolean originalZombied) {
        // Nothing happens unless type is positive. type first names the row that receives the
        // refund and, for an ANN print, the Zombie status; it is then reassigned to pick the row
        // for the final update.
        if (type > 0) {
            if (result != null) {
                InvoiceDao.addRefundAmount(type,
                        invoice.getHeader().discount, activity);
            }
            HashMap<String, String> updates = new HashMap<String, String>();
            final InvoiceRecord dummy = invoice.getHeader();
            if (dummy.printMode.equalsIgnoreCase("ANN")) {
                // a cancellation also marks the invoice it refers to
                HashMap<String, String> cancelled = new HashMap<String, String>();
                cancelled.put("Status", "Zombie");
                InvoiceDao.updateInvoiceFields(type, cancelled, activity);
            }
            // When the original was not yet a zombie and the transaction is not editable, a FAC
            // print sets type to 0, which blocks the update at the end; any other print marks the
            // current invoice instead.
            if (!originalZombied && !isEditableType()) {
                if (dummy.printMode.equalsIgnoreCase("FAC")) {
                    type = 0;
                } else {
                    updates.put("Status", "Zombie");
                    type = dummy.type;
                }
            } else if (!dummy.printMode.equalsIgnoreCase("DUP")
                    && !dummy.printMode.equalsIgnoreCase("RPR")) {
                updates.put("Status", "Zombie");
            } else {
                // duplicates and reprints mark the current invoice instead
                updates.put("Status", "Zombie");
                type = dummy.type;
            }

            if (updates.size() > 0 && type > 0) {
                InvoiceDao.updateInvoiceFields(type, updates, activity);
            }
        }
    }

    public void updateStatus(boolean isEdit, int originalId,
                             SQLiteDatabase db) {
        // When editing, the original invoice's stored header and taxes are recorded before the
        // current invoice, all on the caller's open database; an id with no stored row skips that
        // step.
        if (isEdit) {
            // Get last status of invoice
            InvoiceRecord last = InvoiceDao.queryInvoiceById(originalId, db);
            if (last != null) {
                TrxRecorder.storeTrx(last,
                        InvoiceDao.queryTaxesOfInvoice(originalId, db),
                        db);
            }
        }
        // The current invoice is stored in all cases
        TrxRecorder.storeTrx(invoice.getHeader(), invoice.getTaxes(), db);
    }
}
