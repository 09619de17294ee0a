/*
 * Validates and saves the wait time chosen in the duration dialog when OK is pressed. It takes the
 * card, dialog, duration view, error label and boarding flag from the WaitTimeShowListener that
 * installed it. The boarding flag decides whether beds or minStay is compared and written, and
 * which direction VoyageStore.setWaitMinutes updates.
 */
package com.pelterix.hyprapro.views;

import android.view.View;

import com.pelterix.hyprapro.R;

import app.database.VoyageStore;

class WaitTimeConfirmListener implements View.OnClickListener {
    final WaitTimeShowListener showListener;

    WaitTimeConfirmListener(WaitTimeShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View v) {
        int duration = showListener.durationView.getDurationAsMinutes();
        // at most 12 hours
        if (duration > 720) {
            showListener.errorText.setText(R.string.msg_excessive_time_period);
            showListener.errorText.setVisibility(View.VISIBLE);
            return;
        }

        if (showListener.boarding) {
            // An unchanged value closes the dialog without touching the store.
            if (showListener.card.point.beds == duration) {
                showListener.dialog.dismiss();
                return;
            }
            // Only a store result above zero updates the wait-time label and the point field and
            // closes the dialog; otherwise the error label appears and the user can retry.
            if (VoyageStore.setWaitMinutes(showListener.card.point.code, duration, true, showListener.card.getContext()) > 0) {
                showListener.card.waitTimeText.setText(showListener.durationView.getDisplayedValue());
                showListener.card.point.beds = duration;
                showListener.dialog.dismiss();
            } else {
                showListener.errorText.setText(R.string.error_operation_failed);
                showListener.errorText.setVisibility(View.VISIBLE);
            }
        } else {
            if (showListener.card.point.minStay == duration) {
                showListener.dialog.dismiss();
                return;
            }
            if (VoyageStore.setWaitMinutes(showListener.card.point.code, duration, false, showListener.card.getContext()) > 0) {
                showListener.card.waitTimeText.setText(showListener.durationView.getDisplayedValue());
                showListener.card.point.minStay = duration;
                showListener.dialog.dismiss();
            } else {
                showListener.errorText.setText(R.string.error_operation_failed);
                showListener.errorText.setVisibility(View.VISIBLE);
            }
        }
    }
}
