/*
 * Builds an AlertDialog from a title resource and a layout resource, with up to two buttons whose
 * clicks run ClickAction callbacks. A zero text id leaves that button out, and a zero theme picks
 * the shared default alert theme. The button listeners are attached in the show listener, because
 * getButton returns buttons only once the dialog is showing.
 */
package ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import app.config.StyleRes;

public class ButtonDialogFactory {
    public interface ClickAction {
        void run();
    }

    public static AlertDialog createButtonDialog(
            Context context,
            int titleRes,
            int viewRes,
            int positiveText,
            ClickAction clickAction,
            int negativeText,
            ClickAction clickAction2,
            int theme) {
        AlertDialog.Builder builder;
        if (theme != 0) {
            builder = new AlertDialog.Builder(context, theme);
        } else {
            builder = new AlertDialog.Builder(context, StyleRes.defaultAlertTheme);
        }
        builder.setTitle(titleRes);
        builder.setView(viewRes);

        if (positiveText != 0) {
            // The null listener still makes the builder add the button; its real listener is
            // attached in onShow.
            builder.setPositiveButton(positiveText, null);
        }
        if (negativeText != 0) {
            builder.setNegativeButton(negativeText, null);
        }
        final AlertDialog dialog = builder.create();
        // buttons get their own listeners so that a click does not dismiss the dialog
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface di) {
                // A null action keeps the builder's default button behaviour, which closes the
                // dialog on click.
                if (clickAction != null) {
                    Button positiveButton = ((AlertDialog) di).getButton(AlertDialog.BUTTON_POSITIVE);
                    // getButton gives null when no button of that kind was added, e.g. when
                    // positiveText is 0.
                    if (positiveButton != null) {
                        positiveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The dialog stays open after this runs, so the action has to
                                // close it if that is wanted.
                                clickAction.run();
                            }
                        });
                    }
                }
                if (clickAction2 != null) {
                    Button negativeButton = ((AlertDialog) di).getButton(AlertDialog.BUTTON_NEGATIVE);
                    if (negativeButton != null) {
                        negativeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                clickAction2.run();
                            }
                        });
                    }
                }
            }
        });

        return dialog;
    }
}
