/*
 * Reports the progress of a multi-step task in a StepDialog, one list item per step. show()
 * creates the dialog and resets the step counter. showProgress and updateStatus post their work to
 * the UI thread. There showProgress appends an item numbered by updateCount, and updateStatus sets
 * the status of the newest item. Status 2 with a message shows a success result, and status 3 ends
 * the run with a footer message.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;

import app.config.ResourceIds;
import app.dialog.StepDialog;

import com.pelterix.common.types.ActionResult;

public class DialogController {
    protected androidx.fragment.app.FragmentActivity activity;
    protected Context appContext;
    protected String title;
    /**
     * Number of the newest step. addItem uses it as the item id, and handleStatus updates that
     * same id.
     */
    protected int updateCount = 0;
    /**
     * When true, status 3 hides the progress indicator and removes the action button before the
     * footer is set.
     */
    protected boolean closeOnFinish = true;

    StepDialog dialogFragment = null;

    public DialogController(androidx.fragment.app.FragmentActivity activity, String title) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.title = title;
    }

    public void showProgress(final String msg) {
        this.activity.runOnUiThread(() -> notifyProgress(msg));
    }

    private void notifyProgress(final String msg) {
        // The count rises even when the dialog is not attached, so ids keep following the number
        // of showProgress calls.
        this.updateCount += 1;

        if (this.dialogFragment != null && this.dialogFragment.isAdded()) {
            this.dialogFragment.addItem(this.updateCount, msg, true);
        }
    }

    public void dismissDialog() {
        if (dialogFragment != null) {
            dialogFragment.dismiss();
            dialogFragment = null;
        }
    }

    public boolean isShowing() {
        if (dialogFragment == null) {
            return false;
        }

        Dialog dialog = dialogFragment.getDialog();

        return (dialog != null) && dialog.isShowing();
    }

    /**
     * true closes and forgets the dialog. false keeps it open, hides the progress and turns the
     * action button into a close button labelled from ResourceIds.close.
     */
    public void hideProgress(final boolean dismiss) {
        if (dismiss) {
            if (dialogFragment != null) {
                dialogFragment.dismiss();
                dialogFragment = null;
            }
        }
        else if (dialogFragment != null) {
            final String close = activity.getResources().getString(ResourceIds.close);
            dialogFragment.hideProgress();
            dialogFragment.setActionButton(close);
        }
    }

    /**
     * Ignored unless the dialog is currently showing.
     */
    public void updateMessage(String msg) {
        if (isShowing()) {
            this.dialogFragment.setMessage(msg);
        }
    }

    public void updateStatus(final int status, final String msg) {
        this.activity.runOnUiThread(() -> handleStatus(status, msg));
    }

    private void handleStatus(final int status, final String msg) {
        if (this.dialogFragment != null && this.dialogFragment.isAdded()) {
            this.dialogFragment.updateItemStatus(updateCount, status, true);
        }

        // Any other status value only updates the item.
        switch (status) {
            case 2:
                if (msg != null && !msg.isEmpty()) {
                    this.showSuccess(msg);
                }
                break;

            case 3:
                // showMessage dereferences dialogFragment, so a finished run without a dialog
                // stops here.
                if (this.dialogFragment == null) {
                    break;
                }

                if (closeOnFinish) {
                    this.dialogFragment.hideProgress();
                    this.dialogFragment.setActionButton(null);
                }

                // A null or empty message falls back to the default text; for example,
                // updateStatus(3, "") shows defaultDoneMessage.
                if (msg == null || msg.isEmpty()) {
                    this.showMessage(appContext.getResources().getString(ResourceIds.defaultDoneMessage));
                }
                else {
                    this.showMessage(msg);
                }
                break;
        }
    }

    protected void showMessage(String msg) {
        this.dialogFragment.setFooter(msg);
    }

    protected void showSuccess(final String msg) {
        ActionResult action = new ActionResult();

        // The message travels as the single argument and the close label goes into url;
        // MessageDisplay then shows the result.
        action.name = "#Success#";
        action.arguments = new String[1];
        action.arguments[0] = msg;
        action.url = activity.getResources().getString(ResourceIds.close);
        action.actionType = "A";
        action.message = "suc";
        action.resultCode = 0;

        MessageDisplay.showActionResult(activity, action);
    }

    public void show(StepDialog.StepDialogListener callback) {
        this.updateCount = 0;
        dialogFragment = StepDialog.newInstance(activity, title,
                () -> runCallback(callback));
    }

    /**
     * A null callback makes cancelling a no-op.
     */
    private static void runCallback(StepDialog.StepDialogListener callback) {
        if (callback != null) {
            callback.onCancel();
        }
    }
}
