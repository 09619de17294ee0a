/*
 * Carries the card, the dialog, the comment field and its layout, and the proposed amount to
 * ConfirmClickListener. It puts that listener on the OK button once the dialog is shown.
 */
package com.pelterix.hyprapro.views;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

class DeviationDialogShowListener implements DialogInterface.OnShowListener {
    final VoyageInfoPerceptionPaymentCardView cardView;
    final AlertDialog dialog;
    final EditText text;
    final TextInputLayout inputLayout;
    final double amount;

    DeviationDialogShowListener(VoyageInfoPerceptionPaymentCardView cardView, AlertDialog dialog, EditText text, TextInputLayout inputLayout, double amount) {
        this.cardView = cardView;
        this.dialog = dialog;
        this.text = text;
        this.inputLayout = inputLayout;
        this.amount = amount;
    }

    @Override public void onShow(DialogInterface dialog) {

        // The button exists only after show. Setting its listener here replaces the default click
        // handling, so a failed check leaves the dialog open.
        this.dialog.getButton(AlertDialog.BUTTON1).setOnClickListener(new ConfirmClickListener(this));

    }
}
