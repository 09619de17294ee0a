/*
 * Shows a yes/no confirmation and reports the answer through ConfirmListener before closing. The
 * message and optional note are applied from an OnShowListener, because the labels are only looked
 * up in onCreate, which runs when the dialog is first shown. onClick maps the two buttons to true
 * or false and then dismisses. The note is rendered through LocationHelper.setHtmlText.
 */
package app.conditions;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelterix.hyprapro.R;

import app.config.LocationHelper;

public class ConfirmDialog2 extends androidx.appcompat.app.AlertDialog implements View.OnClickListener {
    ConfirmListener confirmListener;
    TextView messageLabel;
    TextView noteLabel;

    public interface ConfirmListener {
        void onConfirmResult(boolean confirmed);
    }

    public ConfirmDialog2(Context context, ConfirmListener confirmListener) {
        super(context, R.style.AppDialog_Alert_WithTitle);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimationGrow;
        this.confirmListener = confirmListener;
    }

    /**
     * Creating the dialog does not fill the labels; calling setMessage before show would hit a
     * null messageLabel, so the text waits for onShow.
     */
    public static ConfirmDialog2 create(Context context, final String message, final String note, ConfirmListener confirmListener) {
        ConfirmDialog2 dlg = new ConfirmDialog2(context, confirmListener);
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dlg) {
                ConfirmDialog2 dialog2 = (ConfirmDialog2) dlg;
                dialog2.setMessage(message);
                // A null or empty note is skipped, so the note label keeps the visibility set in
                // the layout.
                if (note != null && !note.isEmpty())
                    dialog2.setNote(note);

            }
        });
        return dlg;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                if (confirmListener != null)
                    confirmListener.onConfirmResult(true);
                break;
            case R.id.btn_no:
                if (confirmListener != null)
                    confirmListener.onConfirmResult(false);
                break;
            // Clicks from any other view return without notifying the listener or dismissing.
            default:
                return;
        }
        // The listener is notified before dismiss, so it runs while the dialog is still showing.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);

        setTitle(R.string.dialog_title_reservation_warning);

        findViewById(R.id.btn_yes).setOnClickListener(this);
        findViewById(R.id.btn_no).setOnClickListener(this);

        messageLabel = findViewById(R.id.lbl_msg);
        noteLabel = findViewById(R.id.lbl_note);
    }

    public void setMessage(String message) {
        messageLabel.setText(message);
    }

    public void setNote(String note) {
        // Hiding with GONE rather than clearing the text removes the label's space from the
        // layout.
        if (note == null || note.isEmpty()) {
            noteLabel.setVisibility(View.GONE);
        } else {
            noteLabel.setVisibility(View.VISIBLE);
            LocationHelper.setHtmlText(noteLabel, note);
        }
    }
}
