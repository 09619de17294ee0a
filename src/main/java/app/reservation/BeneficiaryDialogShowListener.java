/*
 * Holds the edit dialog's widgets and the RouteStop being edited. When the dialog shows, it
 * installs a BeneficiaryDialogConfirmListener on the positive button, and that listener reads all
 * of these fields.
 */
package app.reservation;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.pelterix.common.types.RouteStop;
import com.pelterix.views.CurrencyEditText;

class BeneficiaryDialogShowListener implements DialogInterface.OnShowListener {
    final BeneficiaryFragment fragment;
    final AlertDialog dialog;
    final View rootView;
    final SwitchCompat switchCompat;
    final Spinner paymentSpinner;

    final CurrencyEditText amountInput;
    final RouteStop beneficiary;
    final Spinner armchairSpinner;
    final Spinner placesSpinner;

    BeneficiaryDialogShowListener(BeneficiaryFragment fragment, AlertDialog dialog, View rootView, SwitchCompat aSwitch, Spinner paymentSpinner, CurrencyEditText amountInput, RouteStop beneficiary, Spinner spnArmchair, Spinner spnNbrPlaces) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.rootView = rootView;
        switchCompat = aSwitch;
        this.paymentSpinner = paymentSpinner;
        this.amountInput = amountInput;
        this.beneficiary = beneficiary;
        armchairSpinner = spnArmchair;
        placesSpinner = spnNbrPlaces;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {

        // AlertDialog creates its buttons during show, so the button is only available from this
        // point. Replacing its click listener bypasses the default dismiss-on-click, so a failed
        // check leaves the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new BeneficiaryDialogConfirmListener(this));
    }
}
