/*
 * A yes/no confirmation dialog that reports the answer to a ConfirmListener and then closes. The
 * static factories only build the dialog. The message, the optional note and the button labels are
 * applied in an OnShowListener, because the labels and buttons are looked up in onCreate and do
 * not exist until the dialog is first shown. createFromResource resolves a string id, and
 * createWithMessage keeps the default button texts; both end in create.
 */
package app.conditions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.config.LocationHelper;

import com.pelterix.hyprapro.R;

public class ConfirmDialog extends AlertDialog implements View.OnClickListener {

	/**
	 * Assigned in onCreate, so setMessage and setNote work only after the dialog has been shown.
	 */
	TextView messageLabel;
	TextView noteLabel;
	ConfirmListener listener = null;

	public ConfirmDialog(Context context, ConfirmListener listener) {
		super(context, R.style.AppDialog_Alert_WithTitle);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimationGrow;

		this.listener = listener;
	}
	
	public static ConfirmDialog createFromResource(Context context, 
			int messageId, String noteMessage, ConfirmListener listener )
	{
		Resources rs = context.getResources();
		String message = rs.getString(messageId);
		return createWithMessage(context, message, noteMessage, listener);
	}

	public static ConfirmDialog create(Context context, String message,
									   String noteMessage,
									   Integer yesLabelId, Integer noLabelId,
			ConfirmListener listener )
	{
		ConfirmDialog dialog = new ConfirmDialog(context, listener);

		dialog.setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// The show listener receives this dialog itself, so the cast back to ConfirmDialog
				// holds.
				ConfirmDialog d = (ConfirmDialog)dialog;
				d.setMessage(message);
				// An empty or null note leaves the note label as the layout defines it, since
				// setNote is not called.
				if (!TextUtils.isEmpty(noteMessage)) {
					d.setNote(noteMessage);
				}

				// Null label ids keep the button texts from the layout.
				if (yesLabelId != null) {
					d.setYesText(yesLabelId);
				}

				if (noLabelId != null) {
					d.setNoText(noLabelId);
				}
			}
		});

		return dialog;
	}

	public static ConfirmDialog createWithMessage(Context context, String message, String noteMessage,
			ConfirmListener listener )
	{
		return create(context, message, noteMessage, null, null, listener);
	}

	@Override
	public void onClick(View v) {
		// Both buttons notify the listener before dismissing, so the callback runs while the
		// dialog is still showing. With a null listener the dialog just closes.
		switch (v.getId()) {
			case R.id.btn_yes:
				if (listener != null) {
					listener.onAnswered(true);
				}
				dismiss();
				break;
			case R.id.btn_no:
				if (listener != null) {
					listener.onAnswered(false);
				}
				dismiss();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);

		setTitle(R.string.dialog_confirmation);
		
		findViewById(R.id.btn_yes).setOnClickListener(this);
		findViewById(R.id.btn_no).setOnClickListener(this);	
		
		messageLabel = (TextView)findViewById(R.id.lbl_msg);
		noteLabel = (TextView)findViewById(R.id.lbl_note);
    }

    public void setMessage(String message) {
		messageLabel.setText(message);
	}

	public void setNoText(int label) {
		Button btn = (Button)findViewById(R.id.btn_no);
		btn.setText(label);
	}

	/**
	 * A null or empty note hides the label. Any other text is made visible and rendered through
	 * LocationHelper.setHtmlText.
	 */
	public void setNote(String message) {
		if (message == null || message.isEmpty()) {
			noteLabel.setVisibility(View.GONE);
		} else {
			noteLabel.setVisibility(View.VISIBLE);
			LocationHelper.setHtmlText(noteLabel, message);
		}
	}

	public void setYesText(int label) {
		Button btn = (Button)findViewById(R.id.btn_yes);
		btn.setText(label);
	}

	/**
	 * Called once per button press: true for yes, false for no. Dismissing the dialog any other
	 * way does not call it.
	 */
	public interface ConfirmListener {
		public void onAnswered(boolean yes);
	}

}
