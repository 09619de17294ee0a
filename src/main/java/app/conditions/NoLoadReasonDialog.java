/*
 * Asks the user to choose one of two reasons using a pair of switches. Tapping either panel checks
 * its switch, clears the other, enables confirm and highlights that option's label. Confirm
 * reports 0 for the first option or 1 for the second to the ReasonListener and then closes the
 * dialog; cancel closes it without a callback.
 */
package app.conditions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.pelterix.hyprapro.R;

public class NoLoadReasonDialog extends androidx.appcompat.app.AlertDialog {
    SwitchCompat optionOneSwitch;
    SwitchCompat optionTwoSwitch;
    Button confirmButton;
    TextView optionOneLabel;
    TextView optionTwoLabel;
    ReasonListener listener;
    /**
     * highlightColor marks the chosen label, and dimColor is the label color from the layout, used
     * to restore the other label.
     */
    int highlightColor;
    int dimColor;
    public NoLoadReasonDialog(@NonNull Context context, ReasonListener reasonListener) {
        super(context, R.style.AppDialog_Alert_WithTitle);
        // The window animation is set in the constructor, before the dialog is shown.
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimationShowFromBottom;
        listener = reasonListener;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_no_load_type);
        setTitle(R.string.dlg_title_no_load_reason);
        optionOneSwitch = (SwitchCompat)findViewById(R.id.switch1);
        optionTwoSwitch = (SwitchCompat)findViewById(R.id.switch2);
        confirmButton = (Button)findViewById(R.id.btn_confirm);
        optionOneLabel = (TextView)findViewById(R.id.lbl_option1);
        optionTwoLabel = (TextView)findViewById(R.id.lbl_option2);
        // This is read before any panel tap can change the label color.
        dimColor = optionOneLabel.getCurrentTextColor();
        highlightColor = ContextCompat.getColor(getContext(), R.color.primary);
        ((View)findViewById(R.id.pnl1)).setOnClickListener(b-> {
            optionTwoSwitch.setChecked(false);
            optionOneSwitch.setChecked(true);
            confirmButton.setEnabled(true);
            optionOneLabel.setTextColor(highlightColor);
            optionTwoLabel.setTextColor(dimColor);
        });
        ((View)findViewById(R.id.pnl2)).setOnClickListener(b-> {
            optionOneSwitch.setChecked(false);
            optionTwoSwitch.setChecked(true);
            confirmButton.setEnabled(true);
            optionOneLabel.setTextColor(dimColor);
            optionTwoLabel.setTextColor(highlightColor);
        });
        ((View)findViewById(R.id.btn_cancel)).setOnClickListener(v -> {
            dismiss();
        });
        confirmButton.setOnClickListener(v -> {
            // With no listener, confirm only closes the dialog.
            if (listener != null) {
                // The value is -1 when neither switch is checked; confirm then returns early and
                // the dialog stays open.
                int reason = optionOneSwitch.isChecked() ? 0 :
                        (optionTwoSwitch.isChecked() ? 1 : - 1);
                if (reason == -1)
                    return;
                listener.onReasonSelected(reason);
            }
            dismiss();
        });
    }

    public interface ReasonListener {
        void onReasonSelected(int reason);
    }
}
