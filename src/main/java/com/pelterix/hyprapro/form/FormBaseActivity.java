/*
 * Base for form screens that routes every exit through dialogs: the back key and the toolbar's up
 * arrow both open a confirmation dialog before the form closes. Subclasses get error and retry
 * dialogs from it. Confirming a cancel, or choosing "try again", opens FormListActivity and then
 * finishes this activity. The cancel button of the error dialogs only finishes. setupToolbar turns
 * on the up arrow, which onOptionsItemSelected sends down the same confirmation path as back.
 */
package com.pelterix.hyprapro.form;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.ui.BaseHyprActivity;

import ui.dialogs.DialogFactory;

public abstract class FormBaseActivity extends BaseHyprActivity {

// CUSTOM METHODS ****************************
	private void showCancelDialog() {
		// The "no" button has a null listener, so it only closes the dialog and the form stays
		// open. The last argument is 0 where the other dialogs pass AppDialog_Alert.
		DialogFactory.createTwoButtonDialogRes(
				this,
				R.string.dlg_title_confirmation,
				R.string.msg_form_cancel,
				R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The list is started before finish(), so the form list is what the user
						// sees once this activity closes.
						FormListActivity.start(FormBaseActivity.this);
						finish();
					}
				},
				R.string.no,
				null,
				R.style.DialogAnimationLeftInOut,
				0
		).show();
	}

	protected void showRetryDialog(String message) {
		Dialog yNdialog = DialogFactory.createTwoButtonDialogWithMessage(
				this,
				0,
				message,
				R.string.try_again,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FormListActivity.start(FormBaseActivity.this);
						finish();
					}
				},
				R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				},
				R.style.DialogAnimationLeftInOut,
				R.style.AppDialog_Alert
		);

		yNdialog.show();
	}

// OVERRIDE FROM EXTENDED CLASS ***************

	@Override
	protected Toolbar setupToolbar() {
		Toolbar toolbar = super.setupToolbar();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}
		return toolbar;
	}

	@Override
	public void onBackPressed() {
		showCancelDialog();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the up arrow enabled in setupToolbar. Returning true here keeps
		// super from handling it, so up navigation always asks for confirmation first.
		if (item.getItemId() == android.R.id.home) {
			showCancelDialog();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Errors reported through the parent class get the same two-button dialog as showRetryDialog,
	 * offering a return to the form list instead of only a message.
	 */
	@Override
	protected void showError(String error) {
		Dialog okDialog = DialogFactory.createTwoButtonDialogWithMessage(
				this,
				0,
				error,
				R.string.try_again,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FormListActivity.start(FormBaseActivity.this);
						finish();
					}
				},
				R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				},
				R.style.DialogAnimationLeftInOut,
				R.style.AppDialog_Alert
		);
		okDialog.show();

	}

}
