package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.config.IdRes;
import app.config.LayoutIds;

public class ActionSheetFragment extends BottomSheetDialogFragment
{
    public static String TAG = "BottomSheet";

    /**
     * action is the id of the pressed button (deleteButton, shareButton or printButton), not a
     * position or index.
     */
    public interface ActionSelectListener
    {
        void onActionSelected(int action);
    }

    /**
     * May be null. Each handler checks it, so clicks then only reach Y1.
     */
    ActionSelectListener listener;

    /**
     * Construct a dialog
     */

    public ActionSheetFragment(ActionSelectListener actionListener)
    {
        this.listener = actionListener;
    }

    /*******************************************************************************************
     * E V E N T S
     *******************************************************************************************/

    /**
     * Cancel button: close the sheet
     */

    private void onEditClicked(View view)
    {
        // Bound to the cancel button. It reports no action to the listener.
        dismiss();
    }

    /**
     * Report the selected action by its button id, then close the sheet
     */

    private void onDeleteClicked(View view)
    {
        // The listener is notified before Y1. Share and print keep the same order.
        if ( listener != null ) listener.onActionSelected(IdRes.deleteButton);
        dismiss();
    }

    /**
     * Report the selected action by its button id, then close the sheet
     */

    private void onShareClicked(View view)
    {
        if ( listener != null ) listener.onActionSelected(IdRes.shareButton);
        dismiss();
    }

    /**
     * Report the selected action by its button id, then close the sheet
     */

    private void onPrintClicked(View view)
    {
        if ( listener != null ) listener.onActionSelected(IdRes.printButton);
        dismiss();
    }

    /***********************************************************************************************
     * L I F E C Y C L E
     ***********************************************************************************************/

    /**
     * Create an instance of the bottom sheet dialog
     */

    public static ActionSheetFragment newInstance(ActionSelectListener listener)
    {
        return new ActionSheetFragment(listener);
    }

    /**
     * Create the dialog view
     */

    @Override public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the framework attaches the view returned from onCreateView
        // itself.
        View rootView = inflater.inflate(
                LayoutIds.bottom_sheet_actions, container, false
        );

        // Cancel button
        Button editButton = (Button) rootView.findViewById(IdRes.cancelButton);

        editButton.setOnClickListener((v) -> this.onEditClicked(v));
        rootView.findViewById(IdRes.deleteButton).setOnClickListener((v) -> this.onDeleteClicked(v));

        // Button : Share
        rootView.findViewById(IdRes.shareButton).setOnClickListener((v) -> this.onShareClicked(v));

        // Button : Print
        rootView.findViewById(IdRes.printButton).setOnClickListener((v) -> this.onPrintClicked(v));

        return rootView;
    }

}
