/*
 * Handles the OK button of the deviation reason dialog. A reason must be picked, and one with
 * order 1 also needs a comment. The reason is then saved through VoyageStore.updateDeviation. On
 * success the same values are copied into the card's RoomDetail, the card is redrawn and the
 * dialog closes; on failure a toast is shown and the dialog stays open.
 */
package com.pelterix.hyprapro.views;

import android.view.View;
import android.widget.Toast;

import com.pelterix.common.types.LocalizedItem;
import com.pelterix.hyprapro.R;

import app.database.VoyageStore;

class ConfirmClickListener implements View.OnClickListener {
    final DeviationDialogShowListener listener;

    ConfirmClickListener(DeviationDialogShowListener listener) {
        this.listener = listener;
    }

    @Override public void onClick(View v) {

        // The adapter starts at -1, so -1 means no row has been tapped yet.
        if (listener.cardView.adapter.selectedPosition == -1) {
            Toast.makeText(v.getContext(), R.string.msg_deviation_reason_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        LocalizedItem reason = listener.cardView.adapter.getItem(listener.cardView.adapter.selectedPosition);
        int id = -1;
        String reasonComment = "";
        if (reason != null) {
            // Reasons with order 1 need a comment; returning here keeps the dialog open with the
            // error shown.
            if (reason.order == 1 && listener.text.getText().toString().isEmpty()) {
                listener.inputLayout.setErrorEnabled(true);
                listener.inputLayout.setError(listener.cardView.getResources().getString(R.string.error_field_required));
                return;
            }

            id = reason.id;
            reasonComment = listener.text.getText().toString();
        }

        // If getItem gave null, the deviation is saved with id -1 and an empty comment.
        int res = VoyageStore.updateDeviation(listener.cardView.roomDetail.code, listener.amount, id, reasonComment, listener.cardView.getContext());
        if (res > 0) {

            // The card keeps the amount in longitude, the reason id in floor and the comment in
            // type, which is where refreshDisplay reads them.
            listener.cardView.roomDetail.longitude = listener.amount;
            listener.cardView.roomDetail.floor = id;
            listener.cardView.roomDetail.type = reasonComment;
            listener.cardView.paymentValueLabel.setText("" + listener.cardView.roomDetail.longitude);
            listener.cardView.refreshDisplay();


            listener.dialog.dismiss();

        } else {
            Toast.makeText(listener.cardView.getContext(), listener.cardView.getResources().getString(R.string.error_operation_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
