/*
 * Validates an Operation, submits its drafts under the "ARQ" type, tallies any resulting invoice
 * ids by year, then opens a SessionEvents dialog whose outcome is passed on to the caller's
 * listener. The dialog is held in registrationTask, and cancel dismisses and drops it; cancel also
 * runs when the dialog reports an error and from finalize. Call create, then submit with an
 * activity.
 */
package app.billing.sales;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.config.ResourceIds;
import app.core.DialogController;
import app.core.LoginPrefs;

import com.pelterix.common.sev.types.Operation;

import java.util.ArrayList;

import ui.dialogs.ServiceDialogs;

public class ArqSubmitter {

    /**
     * The dialog created by submit; null before submit and again after cancel, so cancel is
     * harmless to repeat.
     */
    SessionEvents registrationTask = null;

    Operation sevRecord;

    SessionEvents.SessionListener callback;

    private ArqSubmitter(Operation sevRecord, SessionEvents.SessionListener callback) {
        this.sevRecord = sevRecord;
        this.callback = callback;
    }

    public static ArqSubmitter create(Operation sevRecord, SessionEvents.SessionListener callback) {
        return new ArqSubmitter(sevRecord, callback);
    }

    private void reportFailure(FragmentActivity activity){
        registrationTask.updateMessage(activity.getResources().getString(ResourceIds.sessionFailed));
        registrationTask.markFailed(sevRecord.id);
    }

    public void cancel() {
        try {
            DialogController task = this.registrationTask;
            if (task != null) {
                task.dismissDialog();
                this.registrationTask = null;
            }
        } catch (Exception ex) {
            Log.e("FleetApp", null, ex);
        }
    }

    public void submit(FragmentActivity activity) {
        // An invalid operation shows a dismiss-only dialog and returns before anything is
        // submitted or any dialog is created.
        if (!ValidationResult.validate(null, this.sevRecord, activity).isValid()) {
            ServiceDialogs.showDismissDialogRes(
                    activity,
                    ResourceIds.validationErrorTitle,
                    ResourceIds.validationErrorMessage,
                    null);
            return;
        }
        ArrayList<Integer> invoiceIds = SalesTransactions.submitDrafts(this.sevRecord, "ARQ", activity);
        // Tallying runs only when submitDrafts returned at least one id; a null or empty list
        // skips it but still opens the dialog.
        if (invoiceIds != null && invoiceIds.size() > 0) {
            TrxRecorder.tallyByYear("ARQ", this.sevRecord.id, LoginPrefs.getInstance(activity).getLoginResponse().path, invoiceIds, activity);
        }
        this.registrationTask = new SessionEvents(activity, new SessionEvents.SessionListener() {
            @Override
            public void onSuccess() {
                ArqSubmitter.this.callback.onSuccess();
            }

            @Override
            public void onError(String script) {
                // The dialog is dismissed before the error reaches the caller's listener, so the
                // caller never sees it still open.
                ArqSubmitter.this.cancel();
                ArqSubmitter.this.callback.onError(script);
            }
        });
        // If the dialog reports failure, reportFailure shows the failure text and marks this
        // operation failed by its id.
        this.registrationTask.show(()-> this.reportFailure(activity));
    }

    @Override
    public void finalize() {
        this.cancel();
    }

}
