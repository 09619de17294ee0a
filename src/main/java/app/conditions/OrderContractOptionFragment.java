/*
 * Offers print, email and close, and reports each choice to the OrderOptionListener as 0, 1 or 2.
 * Print and email leave the dialog open; close reports 2 and then dismisses. showEmail is carried
 * in the fragment arguments, read in onCreate and applied in populateViews to hide or show the
 * email button. disableEmail greys out that button and works only once bindViews has run.
 */
package app.conditions;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.pelterix.hyprapro.R;

import ui.dialogs.BaseDialogFragment;

public class OrderContractOptionFragment extends BaseDialogFragment implements View.OnClickListener {
    boolean showEmail;
    OrderOptionListener listener;
    Button emailButton;

    public OrderContractOptionFragment() {
    }

    /**
     * showEmail goes into the arguments so a recreated dialog shows the same buttons; the listener
     * is not kept and is null after recreation.
     */
    private OrderContractOptionFragment(boolean showEmail, OrderOptionListener listener) {
        Bundle args = new Bundle();
        args.putBoolean("showEmail", showEmail);
        setArguments(args);
        this.listener = listener;
    }

    public static OrderContractOptionFragment newInstance(FragmentActivity fm, boolean showEmail, OrderOptionListener listener) {
        androidx.fragment.app.DialogFragment frag = new OrderContractOptionFragment(showEmail, listener);
        frag.setCancelable(false);
        // The dialog is not cancelable, so the close button is the only way out.
        return (OrderContractOptionFragment) showFragment(frag, fm);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the private constructor sets these arguments, so this read relies on the dialog
        // having been made through newInstance.
        showEmail = getArguments().getBoolean("showEmail");
    }

    @Override
    protected void bindViews(View frag) {
        frag.findViewById(R.id.btn_print).setOnClickListener(this);
        emailButton = frag.findViewById(R.id.btn_email);
        emailButton.setOnClickListener(this);
        frag.findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    protected void configureWindow() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_print:
                // Without a listener, print and email do nothing and the dialog stays open.
                if (listener == null)
                    return;
                listener.onOptionSelected(0);
                return;
            case R.id.btn_email:
                if (listener == null)
                    return;
                listener.onOptionSelected(1);
                return;
            case R.id.btn_close:
                // Close dismisses the dialog even when no listener is set.
                if (listener != null)
                    listener.onOptionSelected(2);
                dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_order_contract_option;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.dialog_title_order_contract_option);
    }

    @Override
    protected void populateViews() {
        emailButton.setVisibility(showEmail ? View.VISIBLE : View.GONE);
    }

    /**
     * emailButton is bound in bindViews, so this must not run before the views exist.
     */
    public void disableEmail() {
        emailButton.setEnabled(false);
    }

    public interface OrderOptionListener {
        /*
        0=print
        1=email
        2=close
        */
        void onOptionSelected(int selection);
    }
}
