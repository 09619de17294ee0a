/*
 * Validates and saves the edit-beneficiary dialog when its positive button is pressed, reading
 * every widget through the BeneficiaryDialogShowListener that created it. With the switch on, a
 * flagged payment choice must pass amount checks, and the spinner choices are then copied into the
 * RouteStop; with it off, only sequence 0 is set. The stop is then saved, the list refreshed and
 * the dialog closed. A failed check returns early, keeping the dialog open with the error label
 * shown.
 */
package app.reservation;

import android.view.View;
import android.widget.TextView;

import app.core.LoginPrefs;
import app.database.BeneficiaryDao;

import com.pelterix.common.types.StatusMessage;
import com.pelterix.common.types.FlaggedResult;
import com.pelterix.hyprapro.R;

import perception.Itinerary;

 class BeneficiaryDialogConfirmListener implements View.OnClickListener {
    final BeneficiaryDialogShowListener showListener;
    BeneficiaryDialogConfirmListener(BeneficiaryDialogShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View view) {
        TextView errorLabel = (TextView) showListener.rootView.findViewById(R.id.lbl_error);
        // Hiding the label on each press clears a message left from an earlier attempt.
        errorLabel.setVisibility(View.GONE);

        if (showListener.switchCompat.isChecked()) {
            FlaggedResult selItem = (FlaggedResult) showListener.paymentSpinner.getSelectedItem();
            int id = selItem.code;
            if (selItem.flagged) {
                double amount = 0.0;
                try {
                    // An amount that cannot be read stays 0.0.
                    amount = showListener.amountInput.getAmount();
                } catch (Exception ex) {
                    // intentionally left blank
                }

                // An amount is only required when the payment code is 0; other flagged codes
                // accept 0.0.
                if (amount <= 0.0 && id == 0) {
                    errorLabel.setText(R.string.msg_amount_required);
                    errorLabel.setVisibility(View.VISIBLE);
                    return;
                }

                Itinerary activity = (Itinerary) showListener.fragment.getActivity();
                if (activity != null) {
                    double maxFare = activity.getVoyageInfo().rating;
                    // A rating of 0 or less disables the upper check. With a rating of 50, an
                    // amount of 60 is rejected and an amount of 50 passes.
                    if (maxFare > 0 && amount > maxFare) {
                        errorLabel.setText(String.format(showListener.fragment.getResources().getString(R.string.msg_max_fare_amount), maxFare, LoginPrefs.getInstance(showListener.fragment.getContext()).getLoginResponse().options.vendor));
                        errorLabel.setVisibility(View.VISIBLE);
                        return;
                    }
                }

                // The amount is only written for flagged payment choices.
                showListener.beneficiary.distance = amount;
            }
            // sequence 1 is what showEditDialog reads back to set the switch and show the extra
            // panel.
            showListener.beneficiary.sequence = 1;
            showListener.beneficiary.currentStopId = id;
            showListener.beneficiary.startId = ((StatusMessage) showListener.armchairSpinner.getSelectedItem()).code;
            showListener.beneficiary.endId = ((StatusMessage) showListener.placesSpinner.getSelectedItem()).code;
        } else {
            showListener.beneficiary.sequence = 0;
        }

        BeneficiaryDao.saveBeneficiary(showListener.beneficiary, showListener.fragment.getActivity());

        showListener.fragment.getListAdapter().notifyDataSetChanged();
        showListener.dialog.dismiss();
    }
}
