/*
 * Dialog fragment that asks for an email address, with title, hint, info text and button labels
 * chosen by an EmailDialogType. newInstance stores the type and starting address in the arguments
 * and shows the fragment; onCreate reads them back, onCreateView sets the title, and onViewCreated
 * binds the input and buttons. The listener receives the address only after UiUtils.isValidEmail
 * accepts it, and because the dialog is not cancelable, back press and outside touches do not
 * close it.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.core.UiUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.config.IdRes;
import app.config.LayoutIds;
import app.config.ResourceIds;
import app.config.StyleRes;

public class EmailDialog extends DialogFragment {

    public enum EmailDialogType {
        CustomerInvoice,
        DefaultEmail,
        Generic,
        SevInvoiceIntegration
    }

    public interface EmailListener {
        void onEmailEntered(String itemName);
    }

    /**
     * Read from the "email" argument in onCreate; when non-null, onViewCreated puts it into the
     * field and selects all of it, so typing replaces it.
     */
    String initialEmail;
    EmailDialogType type;
    EmailListener listener;

    TextInputEditText emailInput;
    TextInputLayout emailLayout;

    public EmailDialog() {
    }

    /**
     * Type and email go into the arguments so a recreated dialog shows the same; the listener is
     * held only in its field and is null after recreation.
     */
    private EmailDialog(EmailDialogType type, String email, EmailListener listener) {
        Bundle args = new Bundle();
        args.putString("type", type.name());
        args.putString("email", email);
        setArguments(args);
        this.listener = listener;
    }

    public static EmailDialog newInstance(EmailDialogType type, String email, FragmentManager fm, EmailListener listener) {
        EmailDialog dialog = new EmailDialog(type, email, listener);
        dialog.show(fm, "EmailDlg");
        return dialog;
    }

    /**
     * An address UiUtils.isValidEmail rejects returns silently: no error is shown and the dialog
     * stays open. With no listener a valid address also leaves the dialog open, so only the close
     * button ends it.
     */
    private void onConfirmClicked(View v) {
        if (!UiUtils.isValidEmail(emailInput.getText().toString())) {
            return;
        }

        if (listener != null) {
            listener.onEmailEntered(emailInput.getText().toString());
            dismiss();
        }
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int titleId;

        // type is set in onCreate, which runs before onCreateView; Generic and
        // SevInvoiceIntegration both take the default title.
        switch (type) {
            case CustomerInvoice:
                titleId = ResourceIds.customerEmailTitle;
                break;

            case DefaultEmail:
                titleId = ResourceIds.defaultEmailTitle;
                break;

            default:
                titleId = ResourceIds.emailTitle;
                break;
        }

        getDialog().setTitle(titleId);

        return inflater.inflate(LayoutIds.dialogEmail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailInput = view.findViewById(IdRes.emailInput);
        emailLayout = view.findViewById(IdRes.emailInputLayout);

        // Generic keeps the layout's own info text and hint; SevInvoiceIntegration changes only
        // the two button labels.
        switch (type) {
            case Generic:
                break;
            case CustomerInvoice:
                TextView infoView = view.findViewById(IdRes.infoText);
                infoView.setText(ResourceIds.customerEmailInfo);
                emailLayout.setHint(getString(ResourceIds.customerEmailHint));
                break;
            case DefaultEmail:
                // INVISIBLE hides the info text but keeps its space in the layout, unlike GONE.
                view.findViewById(IdRes.infoText).setVisibility(View.INVISIBLE);
                emailLayout.setHint(getString(ResourceIds.defaultEmailHint));
                break;
            case SevInvoiceIntegration:
                ((Button)view.findViewById(IdRes.closeButton)).setText(ResourceIds.sevIntegrationNegative);
                ((Button)view.findViewById(IdRes.okButton)).setText(ResourceIds.sevIntegrationPositive);
                break;
        }
        if (initialEmail != null) {
            emailInput.setText(initialEmail);
            emailInput.selectAll();
        }

        // Both buttons are wired here; OK closes only through onConfirmClicked's checks, close
        // always dismisses.
        view.findViewById(IdRes.okButton).setOnClickListener((viewx) -> onConfirmClicked(viewx));
        view.findViewById(IdRes.closeButton).setOnClickListener((viewx) -> onCancelClicked(viewx));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // valueOf throws IllegalArgumentException for a name matching no constant; newInstance
        // always stores type.name(), so a round trip gives back the same constant.
        type = EmailDialogType.valueOf(getArguments().getString("type"));
        initialEmail = getArguments().getString("email");
        // Blocks dismissal by back press and outside touch; the buttons are the only way out.
        setCancelable(false);
        // setStyle must come before the dialog is created, and onCreate runs before
        // onCreateDialog.
        setStyle(STYLE_NORMAL, StyleRes.inputDialogTheme);
    }
}
