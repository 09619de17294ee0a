/*
 * Decides what a single fragment container shows: a terms confirmation page until the stored
 * acceptance flag is set, a login message when no session is active, and otherwise the
 * available-reservations list. Each of these screen switches first clears the whole back stack,
 * then replaces the container and adds one back-stack entry. Confirming the terms posts the
 * acceptance through OrderService; a status-1 reply stores the flag in SettingsStore and shows the
 * list, while failures show messages and an invalid session logs out. Callbacks from the list
 * fragment, such as location status, login required, progress and action, come back here, and most
 * of them re-check the terms flag before acting.
 */
package com.pelterix.hyprapro.quoterequest;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;

import app.base.BaseDrawerActivity;
import app.conditions.AvailableReservationFragment;
import app.config.LocationHelper;
import app.core.OrderService;
import app.core.AppSettings;
import app.core.LoginPrefs;
import app.core.MessageDisplay;
import app.database.SettingsStore;
import app.dialog.ConfirmDialogFragment;
import app.dialog.MessageFragment;
import app.dialog.StatusDialogFragment;

import com.pelterix.common.types.DefaultRecord;
import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.ActivityNavigator;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.quoterequest.fragments.AvailableReservationsFragment;

import java.util.Locale;

import app.callbacks.AvailableReservationsCallbacks;

import com.android.volley.VolleyError;

public class AvailableReservationsActivity extends BaseDrawerActivity
        implements AvailableReservationsCallbacks, MessageFragment.MessageListener, ConfirmDialogFragment.ConfirmListener {

    TextView warningLabel;
    FragmentContainerView fragmentContainer;
    /**
     * Filled from the login response's vendor in onCreate, before any list fragment is created,
     * and passed to each new list fragment.
     */
    String companyCode = null;

    /**
     * Handles the reply to the terms-acceptance post. The finally block dismisses the progress
     * that loadReservations showed for every status, including values the switch ignores, and even
     * if a branch throws.
     */
    private void onOperationResult(DefaultRecord result) {
        try {
            // 1: success, 0: failure, -2: failure with server message, -20: invalid session
            switch (result.status) {
                case 1:
                    // Storing the flag first means later checks in onAction, onLoginRequired and
                    // onBreakEnded stop sending the user back to the terms page.
                    SettingsStore.setAcceptedAvailableReservationsTerms(true, this);
                    showReservationsList();
                    MessageDisplay.showSuccessResource(this, R.string.success);
                    break;
                case 0:
                    String message = getResources().getString(R.string.error_operation_failed);
                    MessageDisplay.showErrorMessage(this, message);
                    break;
                case -2:
                    MessageDisplay.showErrorMessage(this, result.message);
                    break;
                case -20:
                    MyApplication.logoutToLogin(this, "invalid_session");
                    break;
            }
        } finally {
            dismissProgress();
        }
    }

    private void onOperationError(VolleyError error) {
        try {
            // A null error only dismisses the progress and shows no message.
            if (error != null) {
                MessageDisplay.showErrorDetails(this, error);
            }
        } finally {
            dismissProgress();
        }
    }

    private void showInitialScreen() {
        // Terms are checked before the session, so a user with no active session who has not
        // accepted the terms sees the terms page, not the login message.
        if (!AppSettings.getInstance(this).isAcceptedAvailableReservationsTerms()) {
            showTermsScreen();
            return;
        }
        if (!isSessionActive()) {
            showLoginScreen();
            return;
        }
        showReservationsList();
    }

    private void showTermsScreen() {
        String url = "/mobilepages/AvailableReservationsTerms.aspx?lang=" + Locale.getDefault().getLanguage();
        String absoluteUrl = url.toLowerCase();
        // This path is relative, so the configured web URL is put in front of it; an absolute http
        // or https URL would be used unchanged.
        if (!absoluteUrl.startsWith("http://") && !absoluteUrl.startsWith("https://")) {
            absoluteUrl = AppSettings.getInstance(this).getWebUrl() + absoluteUrl;
        }
        String title = getString(R.string.dialog_title_terms_available_reservations);

        // Popping inclusively with a null name removes every back-stack entry, so the terms page
        // becomes the only entry and Back cannot return to an earlier screen.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance(title, absoluteUrl, this);
        getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.fragmentContainerView, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void showReservationsList() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        // A list already in the container is kept and only reloaded while it is added, so its
        // state survives. Any other fragment, or an empty container, is replaced by a new list
        // after the stack is cleared.
        if (fragment != null && fragment instanceof AvailableReservationsFragment dlg) {
            if (dlg.isAdded()) {
                dlg.reloadReservations();
            }
        } else {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            AvailableReservationsFragment newFragment = AvailableReservationsFragment.newInstance(vignette, companyCode, 1, this);
            getSupportFragmentManager().beginTransaction()
                    .setReorderingAllowed(true)
                    .replace(R.id.fragmentContainerView, newFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    private void showLoginScreen() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        MessageFragment fragment = MessageFragment.newInstance(null, null, this);
        getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.fragmentContainerView, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Used for the Speed and Unavailable statuses. The dialog's Ok result shows the list,
     * InvalidSession logs out, other results do nothing, and closing the dialog finishes the
     * activity.
     */
    private void showSessionDialog(LocationHelper.LocationStatus status) {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        StatusDialogFragment fragment = StatusDialogFragment.newInstance(status, null, new StatusDialogFragment.StatusListener() {
            @Override
            public void onStatusResult(LocationHelper.LocationStatus result) {
                switch (result) {
                    case Ok:
                        showReservationsList();
                        break;
                    case InvalidSession:
                        MyApplication.logoutToLogin(AvailableReservationsActivity.this, "invalid_session");
                        break;
                }
            }

            @Override
            public void onClose() {
                finish();
            }
        });

        getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.fragmentContainerView, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected void onBreakEnded() {
        // The terms are checked first, even when a session is active.
        if (!AppSettings.getInstance(this).isAcceptedAvailableReservationsTerms()) {
            showTermsScreen();
            return;
        }
        if (isSessionActive()) {
            // The immediate pop runs before showReservationsList looks up the container, so that
            // lookup sees the fragment left after the pop.
            getSupportFragmentManager().popBackStackImmediate();
            showReservationsList();
        } else {
            ActivityNavigator.openHome(this);
            finish();
        }
    }

    @Override
    public boolean hasActiveSession() {
        return isSessionActive();
    }

    @Override
    public void onLocationStatus(LocationHelper.LocationStatus status) {
        // Statuses other than these four cases are ignored.
        switch (status) {
            case Ok:
                showReservationsList();
                break;
            case InvalidSession:
                MyApplication.logoutToLogin(this, "invalid_session");
                break;
            case Speed:
            case Unavailable:
                showSessionDialog(status);
                break;
        }
    }

    @Override
    public void onLoginRequired() {
        if (!AppSettings.getInstance(this).isAcceptedAvailableReservationsTerms()) {
            showTermsScreen();
            return;
        }
        showLoginScreen();
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onProgressChanged(boolean isProgressVisible) {
        if (isProgressVisible) {
            showProgress();
        } else {
            dismissProgress();
        }
    }

    @Override
    public void onAction() {
        // The vehicle change is opened only after the terms are accepted; otherwise the terms page
        // replaces the current screen.
        if (!AppSettings.getInstance(this).isAcceptedAvailableReservationsTerms()) {
            showTermsScreen();
            return;
        }
        openVehicleChange(null);
    }

    @Override
    public void onSearchChanged(String filter) {
        FragmentManager fragments = getSupportFragmentManager();
        Fragment fragment = fragments.findFragmentById(R.id.fragmentContainerView);
        if (fragment != null && fragment instanceof AvailableReservationsFragment queryFragment) {
            AvailableReservationFragment.newInstance(filter, this, queryFragment);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_available_reservations);
        super.setupNavigationDrawer();

        // The login response is read before showInitialScreen, so a list created there gets the
        // vendor code.
        Session loginResponse = LoginPrefs.getInstance(this).getLoginResponse();
        companyCode = loginResponse.options.vendor;

        warningLabel = findViewById(R.id.lbl_warning);
        fragmentContainer = findViewById(R.id.fragmentContainerView);

        FragmentManager fragments = getSupportFragmentManager();
        // A list fragment already in the container, as after the activity is recreated, gets this
        // activity as its presenter again before the initial-screen logic runs.
        Fragment fragment = fragments.findFragmentById(R.id.fragmentContainerView);
        if (fragment != null && fragment instanceof AvailableReservationsFragment dlg) {
            dlg.setPresenter(this);
        }
        showInitialScreen();
    }

    // ---- Network Operations ----

    protected void loadReservations() {
        // Posts the terms acceptance: with a stored login it shows progress and sends the host,
        // device language and service URL, and the reply goes to onOperationResult or
        // onOperationError, which both dismiss that progress.
        Session config = LoginPrefs.getInstance(this).getLoginResponse();
        // With no login response it logs out before progress is shown, so nothing is left to
        // dismiss.
        if (config == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }
        showProgress();
        String secureCode = AppSettings.getInstance(this).getServiceUrl();
        String language = Locale.getDefault().getLanguage();
        OrderService.acceptAvailableReservationsTerms(getApplicationContext(),
                config.host, language, secureCode,
                this::onOperationResult,
                this::onOperationError);
    }

    @Override
    public void onResult(boolean confirmed) {
        if (confirmed) {
            loadReservations();
        } else {
            finish();
        }
    }

}
