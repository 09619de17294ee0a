/*
 * Dialog fragment that loads a customer-relationship record for the session host, made of a name
 * and a yes/no phone flag, and lets the user edit and save it. populateViews fills the yes/no
 * dropdown and starts the load. Load and save both swap the content for progress and call
 * OrderService with method-reference callbacks. A failed load dismisses the dialog, while a failed
 * save shows the form again. A missing session or a status of -20 leads to login with
 * "invalid_session".
 */
package app.conditions;

import com.android.volley.VolleyError;

import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.fragment.app.FragmentActivity;

import app.core.OrderService;
import app.core.AppSettings;
import app.core.LoginPrefs;
import app.core.MessageDisplay;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.FlagRecord;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import ui.dialogs.BaseDialogFragment;

public class CustomerRelationshipDialog extends BaseDialogFragment {
    TextInputLayout nameLayout;
    TextInputEditText nameInput;
    AutoCompleteTextView phoneInput;
    View contentPanel;
    View progressView;

    /**
     * Not cancelable, so only the close button or a result handler dismisses it.
     * showFragmentKeepingPrevious shows it.
     */
    public static CustomerRelationshipDialog newInstance(FragmentActivity manager) {
        final CustomerRelationshipDialog instance = new CustomerRelationshipDialog();
        instance.setCancelable(false);
        return (CustomerRelationshipDialog) showFragmentKeepingPrevious(instance, manager);
    }

    private void closeClicked(View view) {
        dismiss();
    }

    private void saveClicked(View view) {
        saveEntry();
    }

    /**
     * Status 1 fills the fields and shows the content; the flag is written as the localized yes or
     * no text, with filtering off so the dropdown does not pop open. Status 0 dismisses and shows
     * the server message, or a generic one when that message is empty. Any other status leaves the
     * progress view showing.
     */
    private void handleLoadResult(FlagRecord result) {
        switch (result.status) {
            case -20:
                MyApplication.logoutToLogin(getActivity(), "invalid_session");
                break;
            case 1:
                nameInput.setText(result.name);
                phoneInput.setText(getString(result.enabled ? R.string.yes : R.string.no), false);
                showContent();
                break;
            case 0:
                dismiss();
                if (result.message.isEmpty()) {
                    MessageDisplay.showErrorResource(getActivity(), R.string.error_operation_failed);
                } else {
                    MessageDisplay.showErrorMessage(getActivity(), result.message);
                }
                break;
        }
    }

    /**
     * With nothing to edit after a failed load, the dialog closes. Details are shown only for a
     * non-null error.
     */
    private void handleLoadError(VolleyError error) {
        dismiss();
        if (error != null) {
            MessageDisplay.showErrorDetails(getActivity(), error);
        }
    }

    /**
     * Status 1 closes the dialog with a success message. Status 0 overwrites the fields with the
     * values in the reply, shows the form and reports the error. Other statuses leave the progress
     * view up.
     */
    private void handleSaveResult(FlagRecord result) {
        switch (result.status) {
            case -20:
                MyApplication.logoutToLogin(getActivity(), "invalid_session");
                break;
            case 1:
                dismiss();
                MessageDisplay.showSuccessResource(getActivity(), R.string.success);
                break;
            case 0:
                nameInput.setText(result.name);
                phoneInput.setText(getString(result.enabled ? R.string.yes : R.string.no), false);
                showContent();
                if (result.message.isEmpty()) {
                    MessageDisplay.showErrorResource(getActivity(), R.string.error_operation_failed);
                } else {
                    MessageDisplay.showErrorMessage(getActivity(), result.message);
                }
                break;
        }
    }

    /**
     * A network error on save keeps what the user typed, so the save can be retried.
     */
    private void handleSaveError(VolleyError error) {
        showContent();
        if (error != null) {
            MessageDisplay.showErrorDetails(getActivity(), error);
        }
    }

    /**
     * Needs a session: without one the user goes to login and no request is made. The host is the
     * record key.
     */
    private void loadRelationship() {
        Session config = LoginPrefs.getInstance(getContext()).getLoginResponse();
        if (config == null) {
            MyApplication.logoutToLogin(getActivity(), "invalid_session");
            return;
        }

        showProgress();
        AppSettings settings = AppSettings.getInstance(getContext());
        String serviceUrl = settings.getServiceUrl();
        OrderService.fetchGcri(getContext(),
                config.host,
                serviceUrl,
                this::handleLoadResult,
                this::handleLoadError
        );
    }

    /**
     * An empty name sets an error on the layout and stops; otherwise that error is cleared. The
     * flag is true only when the field text matches the localized "yes" ignoring case, so "YES"
     * gives true and blank or any other text gives false.
     */
    private void saveEntry() {
        String name = nameInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            nameLayout.setError(getString(R.string.invalid_entry));
            return;
        }

        nameLayout.setError(null);

        String phoneValue = phoneInput.getText().toString();
        saveRelationship(name, phoneValue.equalsIgnoreCase(getString(R.string.yes)));
    }

    /**
     * Checks the session again before saving, then hands name, flag and host to fetchScri, with
     * the save handlers as callbacks.
     */
    private void saveRelationship(String name, boolean phoneVisible) {
        Session config = LoginPrefs.getInstance(getContext()).getLoginResponse();
        if (config == null) {
            MyApplication.logoutToLogin(getActivity(), "invalid_session");
            return;
        }

        showProgress();
        AppSettings settings = AppSettings.getInstance(getContext());
        String serviceUrl = settings.getServiceUrl();
        OrderService.fetchScri(getContext(),
                config.host, name, phoneVisible, serviceUrl, this::handleSaveResult, this::handleSaveError
        );
    }

    protected void showContent() {
        progressView.setVisibility(View.GONE);
        contentPanel.setVisibility(View.VISIBLE);
    }

    protected void showProgress() {
        contentPanel.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindViews(View view) {
        view.findViewById(R.id.btn_close).setOnClickListener(view1 -> closeClicked(view1));
        view.findViewById(R.id.btn_save).setOnClickListener(view12 -> saveClicked(view12));
        nameLayout = view.findViewById(R.id.til_name);
        contentPanel = view.findViewById(R.id.pnl_content);
        progressView = view.findViewById(R.id.progress_view);
        phoneInput = (AutoCompleteTextView) view.findViewById(R.id.txt_show_phone);
        nameInput = view.findViewById(R.id.txt_name);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_customer_relationship;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.settings_customer_relationship);
    }

    /**
     * The dropdown offers exactly the two localized strings that saveEntry compares against and
     * that the result handlers write back.
     */
    @Override
    protected void populateViews() {
        String[] values = new String[2];
        values[0] = getString(R.string.yes);
        values[1] = getString(R.string.no);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, values);
        phoneInput.setAdapter(adapter);
        loadRelationship();
    }
}
