/*
 * Dialog fragment that collects one line of text, checked either as an email address or as any
 * non-empty text depending on its InputType. newInstance stores the type in the arguments and
 * shows the fragment; onCreate restores it, onCreateView sets a title for the two email types, and
 * onViewCreated binds views, fills type-specific header and hint, then calls onViewReady. That
 * last call is where a caller can set a hint, a length limit or a header. Accepted text goes to
 * onInputConfirmed, after which the dialog dismisses itself.
 */
package app.dialog;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class InputDialog extends DialogFragment {

    public enum InputType {
        Email,
        EmailCustomer,
        Free
    }

    /**
     * Shown under the field when confirmation fails; it stays null unless setHintWithMaxLength
     * gets a positive maxLength, so without a limit a failed confirmation shows nothing.
     */
    String errorText = null;

    public interface InputListener {
        void onInputConfirmed(String input);
        void onViewReady(InputDialog dialog);
    }

    InputType inputType;
    InputListener listener;

    TextInputEditText input;
    TextInputLayout inputLayout;
    TextView headerText;

    public static InputDialog newInstance(InputType type, FragmentManager fm, InputListener listener) {
        InputDialog dialog = new InputDialog(type, listener);
        dialog.show(fm, "InputDlg");

        return dialog;
    }

    public InputDialog() {
    }

    /**
     * The type goes into the arguments so a recreated dialog shows the same; the listener is held
     * only in its field and is null after recreation.
     */
    private InputDialog(InputType type, InputListener listener) {
        Bundle args = new Bundle();
        args.putString("type", type.name());
        setArguments(args);
        this.listener = listener;
    }

    /**
     * Needs the views bound in onViewCreated, so call it from onViewReady or later. With maxLength
     * 40 the field takes at most 40 characters and shows a counter such as 12/40; a maxLength of 0
     * or less only changes the hint and leaves filters, counter and errorText as they were.
     */
    public void setHintWithMaxLength(String hint, String errorText, int maxLength) {
        inputLayout.setHint(hint);

        if (maxLength > 0) {
            // setFilters replaces any filters already on the field with this single length filter.
            input.setFilters(new InputFilter[]{ new InputFilter.LengthFilter( maxLength ) });
            inputLayout.setCounterEnabled(true);
            inputLayout.setCounterMaxLength(maxLength);
            this.errorText = errorText;
        }
    }

    /**
     * Also needs bound views; the header is forced visible whatever the layout set.
     */
    public void setHeaderText(String text) {
        headerText.setText(text);
        headerText.setVisibility(View.VISIBLE);
    }

    /**
     * Free accepts any non-empty text, even a single space; both email types go through
     * UiUtils.isValidEmail. On failure the error text, if set, appears on the layout and the
     * dialog stays open; with no listener valid input does not close it either.
     */
    private void onConfirmClicked(View v) {
        boolean inputValid = true;

        switch (inputType) {
            case Free:
                inputValid = !input.getText().toString().isEmpty();
                break;

            case Email:
            case EmailCustomer:
                inputValid = UiUtils.isValidEmail(input.getText().toString());
                break;
        }

        if (inputValid) {
            if (listener != null) {
                listener.onInputConfirmed(input.getText().toString());
                dismiss();
            }
        } else {
            if (errorText != null && !errorText.isEmpty()) {
                inputLayout.setError(errorText);
            }
        }
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // -1 stands for no title, which leaves Free with the dialog's default title.
        int id = -1;

        switch (inputType) {
            case Email:
                id = ResourceIds.emailTitle;
                break;
            case EmailCustomer:
                id = ResourceIds.customerEmailTitle;
                break;
        }

        if (id != -1) {
            getDialog().setTitle(id);
        }

        return inflater.inflate(LayoutIds.dialogInput, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        input = view.findViewById(IdRes.textInput);
        inputLayout = view.findViewById(IdRes.textInputLayout);
        headerText = view.findViewById(IdRes.infoText);

        // Free leaves header and hint as the layout has them, or as the listener sets them in
        // onViewReady.
        switch (inputType) {
            case Email:
                headerText.setText(ResourceIds.emailInfo);
                inputLayout.setHint(getString(ResourceIds.emailHint));
                break;
            case EmailCustomer:
                headerText.setText(ResourceIds.customerEmailInfo);
                inputLayout.setHint(getString(ResourceIds.customerEmailHint));
                break;
        }

        view.findViewById(IdRes.okButton).setOnClickListener((viewx) -> onConfirmClicked(viewx));
        view.findViewById(IdRes.closeButton).setOnClickListener((viewx) -> onCancelClicked(viewx));

        // Runs last, after views and click handlers are bound, so the listener may call
        // setHintWithMaxLength or setHeaderText. A recreated dialog has no listener.
        if (listener != null)
            listener.onViewReady(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // valueOf throws IllegalArgumentException for an unknown name; newInstance always stores
        // type.name().
        inputType = InputType.valueOf(getArguments().getString("type"));
        // Back press and outside touches do not close the dialog; only the two buttons do.
        setCancelable(false);
        setStyle(STYLE_NORMAL, StyleRes.inputDialogTheme);
    }
}
