/*
 * Carries the state the wait-time confirm handler needs and, when the dialog appears, attaches a
 * WaitTimeConfirmListener to its positive button.
 */
package com.pelterix.hyprapro.views;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

class WaitTimeShowListener implements DialogInterface.OnShowListener {
    final InfoPerceptionPointCardView card;
    final AlertDialog dialog;
    final DurationView durationView;
    final TextView errorText;
    final boolean boarding;

    WaitTimeShowListener(InfoPerceptionPointCardView card, AlertDialog dialog, DurationView durationView, TextView errorText, boolean boarding) {
        this.card = card;
        this.dialog = dialog;
        this.durationView = durationView;
        this.errorText = errorText;
        this.boarding = boarding;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Set after show because the button exists only then, and overriding its click listener
        // keeps AlertDialog from closing by itself, so validation errors remain visible.
        final Button b = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new WaitTimeConfirmListener(this));
    }
}
