/*
 * Holds everything the accompanying-time confirm handler needs and, once the dialog is shown,
 * replaces the positive button's click handler with an AccompanyingTimeConfirmListener.
 */
package com.pelterix.hyprapro.views;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

class AccompanyingTimeShowListener implements DialogInterface.OnShowListener {
    final InfoPerceptionPointCardView card;
    final AlertDialog dialog;
    final DurationView durationView;
    final TextView errorText;
    final boolean boarding;

    AccompanyingTimeShowListener(InfoPerceptionPointCardView card, AlertDialog dialog, DurationView durationView, TextView errorText, boolean boarding) {
        this.card = card;
        this.dialog = dialog;
        this.durationView = durationView;
        this.errorText = errorText;
        this.boarding = boarding;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The button exists only after show, and overriding its View.OnClickListener stops
        // AlertDialog from closing by itself, so a rejected value keeps the dialog open.
        final Button b = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new AccompanyingTimeConfirmListener(this));
    }
}
