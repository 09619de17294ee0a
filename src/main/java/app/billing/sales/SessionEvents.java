/*
 * Confirms the pending transactions in a single pass from a dialog step. show() loads the invoice
 * bundles, closes straight away with success when there are none, and otherwise sends them all as
 * one batch. onBatchResult then stamps every bundle's row with the same confirmation time in one
 * writable database and reports to the listener. The message field carries the last progress text,
 * so markFailed can hand it to the listener as the error.
 */
package app.billing.sales;

import android.database.sqlite.SQLiteDatabase;

import androidx.fragment.app.FragmentActivity;

import app.config.ResourceIds;
import app.core.DateUtils;
import app.core.DialogController;
import app.core.LoginPrefs;
import app.database.OfflineHistoryDao;
import app.dialog.StepDialog;
import app.db.InvoiceDao;
import app.db.InvoiceDetailAuditDao;
import app.db.SevDatabaseHelper;

import com.pelterix.common.sev.types.Document;
import com.pelterix.common.sev.types.Invoice;
import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.common.sev.types.ItemGroup;
import com.pelterix.common.sev.types.ProductSummary;
import com.pelterix.common.types.Session;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * A progress dialog that sends the transactions not yet confirmed by the SEV server
 * (SendtrxBatch), stamps them as confirmed and removes their audits. The outcome goes to the
 * listener; a failure, or the user closing the dialog, first runs the callback given to show().
 */
public class SessionEvents extends DialogController {

    public interface SessionListener {
        void onSuccess();

        void onError(String message);
    }

    private final SessionListener listener;
    /**
     * Set only through updateMessage, so it is null until a message has been shown.
     */
    private String message;

    public SessionEvents(FragmentActivity activity, SessionListener listener) {
        super(activity, "SEV");
        this.listener = listener;
    }

    @Override
    public void updateMessage(String msg) {
        this.message = msg;
        super.updateMessage(msg);
    }

    /**
     * Keeps the failed session in the offline history of the mandataire, then tells the listener.
     */
    public void markFailed(String mandataireUid) {
        Session session = LoginPrefs.getInstance(appContext).getLoginResponse();
        // Records a failed entry dated now, with the session path when a login response is stored
        // and null otherwise.
        OfflineHistoryDao.saveHistory(new Date(), false, mandataireUid, session != null ? session.path : null, appContext);
        hideProgress(false);
        listener.onError(message);
    }

    @Override
    public void show(StepDialog.StepDialogListener onFailure) {
        // onFailure runs on the failure paths below; the step dialog runs what it is given as it shows
        super.show(null);
        Session session = LoginPrefs.getInstance(appContext).getLoginResponse();
        long timestamp = LoginPrefs.getInstance(appContext).getSessionTimeout();
        // The query receives 0 and the stored session timeout narrowed to int.
        Invoice[] invoices = InvoiceDao.getInvoiceBundles(0, (int) timestamp, activity);
        // Having nothing to send counts as success: the dialog closes and onSuccess fires without
        // any request.
        if (invoices == null || invoices.length == 0) {
            hideProgress(true);
            listener.onSuccess();
            return;
        }
        showProgress(activity.getResources().getString(ResourceIds.transactionConfirmationProgress));
        ItemGroup batch = new ItemGroup(session != null ? session.host : null, invoices, Locale.getDefault().getLanguage(), activity);
        // A transport error goes straight to onFailure, and any response goes to onBatchResult.
        SevRequests.sendTrxBatch(appContext, null, batch,
                result -> onBatchResult(invoices, result, onFailure),
                error -> onFailure.onCancel());
    }

    private void onBatchResult(Invoice[] invoices, ProductSummary result, StepDialog.StepDialogListener onFailure) {
        // Status -20 is reported to the listener as invalid_session and does not run onFailure.
        if (result.status == -20) {
            hideProgress(true);
            listener.onError("invalid_session");
            return;
        }
        // Any other status except 1 runs onFailure and leaves the database untouched.
        if (result.status != 1) {
            onFailure.onCancel();
            return;
        }
        HashMap<String, String> values = new HashMap<>(1);
        // The date is formatted once, so every bundle in the batch gets the same stamp.
        values.put("ServerConfirmationDate", DateUtils.formatCompactSecond(new Date()));
        ArrayList<Integer> arqIds = new ArrayList<>();
        SevDatabaseHelper helper = new SevDatabaseHelper(appContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            for (Invoice bundle : invoices) {
                InvoiceRecord record = bundle.getHeader();
                InvoiceDao.updateInvoiceRow(record.type, values, db);
                if (Document.isArqType(record.payload)) {
                    arqIds.add(record.type);
                }
            }
            // Audits are deleted in a single call covering all collected ids, and only when at
            // least one bundle's payload passed Document.isArqType.
            if (arqIds.size() > 0) {
                InvoiceDetailAuditDao.deleteAuditsByInvoiceIds(arqIds, db);
            }
        } finally {
            // The database and helper are closed in finally, so they are released even if an
            // update throws.
            db.close();
            helper.close();
        }
        // Status 2 is set before the dialog closes and the listener hears of success.
        updateStatus(2, null);
        hideProgress(true);
        listener.onSuccess();
    }
}
