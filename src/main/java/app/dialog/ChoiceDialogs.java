/*
 * Builds and shows two list dialogs that differ only in the string array they offer, each
 * reporting the index the user taps to a selection callback. Each public builder makes a fresh
 * holder starting at -1 and passes ConfigurableDialog a lambda that fills in the AlertDialog
 * builder. The item click listener writes the tapped index into that holder and then forwards it
 * to the callback.
 */
package app.dialog;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.pelterix.common.types.IntHolder;

import app.config.ArrayIds;
import app.config.ResourceIds;
import app.config.StyleRes;

import androidx.appcompat.app.AlertDialog;

import ui.dialogs.ConfigurableDialog;
import ui.dialogs.ServiceDialogs;

public final class ChoiceDialogs {

    /**
     * Sets the title, the items from the first-choice string array and a cancel button whose null
     * listener only closes the dialog; the dialog returned by create is not kept here.
     */
    private static void addFirstChoices(final FragmentActivity activity, final IntHolder selectionHolder, final ServiceDialogs.SelectionCallback callback, AlertDialog.Builder builder) {
        builder
                .setTitle(ResourceIds.choiceDialogTitle)
                .setItems(activity.getApplicationContext().getResources().getStringArray(ArrayIds.firstChoices), (dialog, which) -> onFirstChoiceSelected(selectionHolder, callback, dialog, which))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public static ConfigurableDialog buildFirstChoiceDialog(final FragmentActivity activity, final ServiceDialogs.SelectionCallback callback) {
        // -1 means nothing picked yet; the item listener captures this holder, so each shown
        // dialog has its own.
        final IntHolder selectedHolder = new IntHolder(-1);
        return ConfigurableDialog.createAndShowSized(activity.getSupportFragmentManager(), builder -> addFirstChoices(activity, selectedHolder, callback, builder), false, null, StyleRes.choiceDialogTheme);
    }

    public static ConfigurableDialog buildSecondChoiceDialog(final FragmentActivity activity, final ServiceDialogs.SelectionCallback callback) {
        final IntHolder selectedHolder = new IntHolder(-1);
        return ConfigurableDialog.createAndShowSized(activity.getSupportFragmentManager(), builder -> addSecondChoices(activity, selectedHolder, callback, builder), false, null, StyleRes.choiceDialogTheme);
    }

    /**
     * Records the tapped index, then forwards it only when a callback exists and the index is
     * non-negative; tapping the third item, index 2, sets the holder to 2 and calls onSelected(2).
     */
    private static void onFirstChoiceSelected(final IntHolder selectionHolder, final ServiceDialogs.SelectionCallback callback, final DialogInterface dialogInterface, final int index) {
        selectionHolder.value = index;
        if ((callback != null) && (index >= 0)) {
            callback.onSelected(index);
        }
    }

    /**
     * Same as addFirstChoices but lists the second-choice string array and routes taps through
     * onSecondChoiceSelected.
     */
    private static void addSecondChoices(final FragmentActivity activity, final IntHolder selectionHolder, final ServiceDialogs.SelectionCallback callback, AlertDialog.Builder builder) {
        builder
                .setTitle(ResourceIds.choiceDialogTitle)
                .setItems(activity.getApplicationContext().getResources().getStringArray(ArrayIds.secondChoices), (dialog, which) -> onSecondChoiceSelected(selectionHolder, callback, dialog, which))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Same rule as onFirstChoiceSelected: the holder always takes the index, the callback only a
     * non-negative one.
     */
    private static void onSecondChoiceSelected(final IntHolder selectionHolder, final ServiceDialogs.SelectionCallback callback, final DialogInterface dialogInterface, final int index) {
        selectionHolder.value = index;

        if ((callback != null) && (index >= 0)) {
            callback.onSelected(index);
        }
    }
}
