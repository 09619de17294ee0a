/*
 * Validates and saves the accompanying time chosen in the duration dialog when its OK button is
 * pressed. It reads the card, dialog, duration view, error label and boarding flag from the
 * AccompanyingTimeShowListener that installed it. The boarding flag picks which field of the
 * card's point is compared and written, sizeM2 or weekendRate, and which direction
 * VoyageStore.setNbrHours updates.
 */
package com.pelterix.hyprapro.views;

import android.view.View;

import com.pelterix.hyprapro.R;

import app.database.VoyageStore;

class AccompanyingTimeConfirmListener implements View.OnClickListener {
    final AccompanyingTimeShowListener showListener;

    AccompanyingTimeConfirmListener(AccompanyingTimeShowListener showListener) {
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
            // An unchanged value closes the dialog without writing to the store.
            if (showListener.card.point.sizeM2 == duration) {
                showListener.dialog.dismiss();
                return;
            }
            // Only a result above zero counts as success and updates the label and the in-memory
            // field; otherwise the dialog stays open with the error label, so the user can retry.
            if (VoyageStore.setNbrHours(showListener.card.point.code, duration, true, showListener.card.getContext()) > 0) {
                showListener.card.hoursText.setText(showListener.durationView.getDisplayedValue());
                showListener.card.point.sizeM2 = duration;
                showListener.dialog.dismiss();
            } else {
                showListener.errorText.setText(R.string.error_operation_failed);
                showListener.errorText.setVisibility(View.VISIBLE);
            }
        } else {
            if (showListener.card.point.weekendRate == duration) {
                showListener.dialog.dismiss();
                return;
            }
            if (VoyageStore.setNbrHours(showListener.card.point.code, duration, false, showListener.card.getContext()) > 0) {
                showListener.card.hoursText.setText(showListener.durationView.getDisplayedValue());
                showListener.card.point.weekendRate = duration;
                showListener.dialog.dismiss();
            } else {
                showListener.errorText.setText(R.string.error_operation_failed);
                showListener.errorText.setVisibility(View.VISIBLE);
            }
        }
    }
}
