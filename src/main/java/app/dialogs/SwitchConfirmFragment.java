package app.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.config.IdRes;
import app.config.LayoutIds;
import app.config.ResourceIds;
import app.config.StyleRes;

import ui.dialogs.BaseDialogFragment;

/**
 * Modal dialog with a switch confirm action
 */
public class SwitchConfirmFragment extends BaseDialogFragment
implements View.OnClickListener
{
    /**
     * Called at most once per dialog, and only from the OK button, which is enabled only while the
     * switch is on.
     */
    public interface ConfirmListener
    {
        void onConfirm();
    }

    /*******************************************************************************************
     * C O N T E N T
     *******************************************************************************************/

    TextView titleText;
    TextView detailText;
    Switch enableSwitch;
    Button confirmButton;

    private String title;
    private String detail;
    ConfirmListener confirmListener;

    /**
     * Public, as the FragmentManager needs it to recreate the dialog
     */

    public SwitchConfirmFragment()
    {
    }

    /**
     * Construct confirm dialog: title and detail go into the arguments so a recreated dialog shows
     * the same; the listener is held only in its field and is null after recreation
     */

    public SwitchConfirmFragment(String title, String postInsertAction, ConfirmListener listener)
    {
        super();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("detail", postInsertAction);
        setArguments(args);
        confirmListener = listener;
    }

    /**
     * Show the fragment
     */

    public static SwitchConfirmFragment newInstance(
            FragmentActivity fm, String title, String postInsertAction, ConfirmListener listener)
    {
        DialogFragment fragment = new SwitchConfirmFragment(title, postInsertAction, listener);
        fragment.setCancelable(false);
        return (SwitchConfirmFragment) showFragment(fragment, fm);
    }

    /*******************************************************************************************
     * E V E N T S
     *******************************************************************************************/

    /**
     * Switch checked-change handler: the confirm button is enabled only while checked
     */

    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Turning the switch back off disables OK again, so confirming needs the switch on at the
        // moment of the click.
        confirmButton.setEnabled(isChecked);
    }


    /**
     * Confirm / cancel button click handler
     */

    @Override
    public void onClick(View view)
    {
        int id = view.getId();

        // OK notifies the listener, when it has one (a recreated dialog has none), and then falls
        // through to Y1. No reaches Y1 without notifying, and any other view id returns without
        // doing either.
        if ( id == IdRes.okButton )
        {
            if ( confirmListener != null )
                confirmListener.onConfirm();
        }

        else if ( id != IdRes.noButton )
            return;

        dismiss();
    }

    /***********************************************************************************************
     * U T I L S
     ***********************************************************************************************/

    @Override
    protected void populateViews()
    {
        // detailText is bound to primaryText and titleText to secondaryText, so the title shows in
        // the primary line and the detail in the secondary one.
        detailText.setText(title);
        titleText.setText(detail);
    }

    @Override
    protected void configureWindow() { }

    /**
     * Bind display elements to change values & events
     */

    @Override
    protected void bindViews(View view)
    {
        detailText = (TextView) view.findViewById(IdRes.primaryText);
        titleText = (TextView) view.findViewById(IdRes.secondaryText);
        enableSwitch = (Switch) view.findViewById(IdRes.confirmSwitch);
        enableSwitch.setOnCheckedChangeListener(this::onSwitchChanged);

        view.findViewById(IdRes.noButton).setOnClickListener(this);
        confirmButton = (Button) view.findViewById(IdRes.okButton);
        confirmButton.setOnClickListener(this);

        view.findViewById(IdRes.switchLayout).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The row toggles the switch itself, so onSwitchChanged runs and the OK state
                // stays in step with the switch.
                enableSwitch.toggle();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("title");
        detail = getArguments().getString("detail");
        setStyle(0, StyleRes.DialogStyle);
    }

    @Override
    protected int getLayoutId()
    {
        return LayoutIds.dialog_switch_confirm;
    }

    @Override
    protected String getTitleText()
    {
        return getResources().getString(ResourceIds.switch_confirm_title);
    }

}
