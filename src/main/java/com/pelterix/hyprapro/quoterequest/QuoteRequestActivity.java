/*
 * Runs the quote-request flow in one fragment container: a terms confirmation page until the
 * price-request terms flag is stored, a login message without an active session, and then a
 * category screen. Clicking a count on the categories opens a request list for that status code,
 * and choosing an offer opens the offer screen. Both of those push on top of the current stack,
 * whereas the terms, login, category and status-dialog screens clear the stack first. Confirming
 * the terms posts the acceptance through OrderService; on status 1 the flag is stored and the
 * categories are shown.
 */
package com.pelterix.hyprapro.quoterequest;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;

import app.base.BaseDrawerActivity;
import app.config.LocationHelper;
import app.core.OrderService;
import app.core.AppSettings;
import app.core.LoginPrefs;
import app.core.MessageDisplay;
import app.database.SettingsStore;
import app.dialog.ConfirmDialogFragment;
import app.dialog.MessageFragment;
import app.dialog.StatusDialogFragment;
import app.model.StatusResult;
import app.quote.QuoteOfferFragment;
import app.quote.QuoteRequestListFragment;

import com.pelterix.common.types.Session;
import com.pelterix.common.types.EventSession;
import com.pelterix.common.types.SimpleRecord;
import com.pelterix.hyprapro.ActivityNavigator;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.quoterequest.fragments.QuoteRequestCategoryFragment;

import java.util.Locale;

import app.callbacks.CountClickListener;

import com.android.volley.VolleyError;

public class QuoteRequestActivity extends BaseDrawerActivity
    implements CountClickListener, MessageFragment.MessageListener, ConfirmDialogFragment.ConfirmListener {

    TextView warningLabel;
    FragmentContainerView fragmentContainer;
    /**
     * Set from the login response's vendor in onCreate and passed to the offer and request-list
     * screens.
     */
    String companyCode = null;

    /**
     * Reply to the terms-acceptance post. The finally block dismisses the progress from
     * loadCategories whatever the status, including values the switch does not list.
     */
    private void onOperationResult(SimpleRecord result) {
        try {
            // 1: success, 0: failure, -2: failure with server message, -20: invalid session
            switch (result.status) {
                case 1:
                    // Storing the flag before showing categories lets later navigation callbacks
                    // pass their terms check.
                    SettingsStore.setAcceptedAvailablePriceRequestsTerms(true, this);
                    showCategories();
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
            // A null error only dismisses the progress.
            if (error != null) {
                MessageDisplay.showErrorDetails(this, error);
            }
        } finally {
            dismissProgress();
        }
    }

    private void showInitialScreen() {
        // A category fragment restored into the container gets this activity as its presenter
        // again before the terms and session checks, even when one of those checks then replaces
        // it.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        if (fragment != null && fragment instanceof QuoteRequestCategoryFragment dlg) {
            dlg.setPresenter(this);
        }

        // Terms come before the session check, so the terms page wins when both are missing.
        if (!AppSettings.getInstance(this).isAcceptedAvailablePriceRequestsTerms()) {
            showTermsScreen();
            return;
        }
        // With terms accepted and an active session, a fragment that the container already holds
        // is kept; an empty container gets the categories.
        if (!isSessionActive()) {
            showLoginScreen();
            return;
        }
        if (fragment == null)
            showCategories();
    }

    private void showTermsScreen() {
        String url = "/mobilepages/QuoteRequestsTerms.aspx?lang=" + Locale.getDefault().getLanguage();
        // The language comes from the device locale; the path is relative, so the configured web
        // URL is put in front of the lowercased string.
        String absoluteUrl = url.toLowerCase();
        if (!absoluteUrl.startsWith("http://") && !absoluteUrl.startsWith("https://")) {
            absoluteUrl = AppSettings.getInstance(this).getWebUrl() + absoluteUrl;
        }

        String title = getString(R.string.dialog_title_terms_available_reservations);

        // Clears every back-stack entry so the terms page is the only one.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance(title, absoluteUrl, this);
        getSupportFragmentManager().beginTransaction()
            .setReorderingAllowed(true)
            .replace(R.id.fragmentContainerView, fragment)
            .addToBackStack(null)
            .commit();
    }

    private void showCategories() {
        // Clearing the stack first makes categories the only entry, so Back from the categories
        // does not return to the terms or login screens.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        QuoteRequestCategoryFragment fragment = QuoteRequestCategoryFragment.newInstance(1, this);
        getSupportFragmentManager().beginTransaction()
            .setReorderingAllowed(true)
            .replace(R.id.fragmentContainerView, fragment)
            .addToBackStack(null)
            .commit();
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

    private void showSessionDialog(LocationHelper.LocationStatus status) {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Shown for the Speed and Unavailable statuses. An Ok result shows the categories,
        // InvalidSession logs out, other results do nothing, and closing the dialog finishes the
        // activity.
        StatusDialogFragment fragment = StatusDialogFragment.newInstance(status, null, new StatusDialogFragment.StatusListener() {
            @Override
            public void onStatusResult(LocationHelper.LocationStatus result) {
                switch (result) {
                    case Ok:
                        showCategories();
                        break;
                    case InvalidSession:
                        MyApplication.logoutToLogin(QuoteRequestActivity.this, "invalid_session");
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
        if (!AppSettings.getInstance(this).isAcceptedAvailablePriceRequestsTerms()) {
            showTermsScreen();
            return;
        }
        // With an active session, only an asynchronous pop of the top entry is scheduled and no
        // screen is pushed; without one, the home screen opens and this activity finishes.
        if (isSessionActive()) {
            getSupportFragmentManager().popBackStack();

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
                showCategories();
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
        if (!AppSettings.getInstance(this).isAcceptedAvailablePriceRequestsTerms()) {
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
        // The vehicle change opens only after the terms are accepted.
        if (!AppSettings.getInstance(this).isAcceptedAvailablePriceRequestsTerms()) {
            showTermsScreen();
            return;
        }
        openVehicleChange(null);
    }

    @Override
    public void onOfferSelected(EventSession session, String reason) {
        // The session must be non-null; its id and cancellation fees are passed to the
        // offer screen. This screen is pushed on top of the stack, so Back returns to the previous
        // one.
        if (!AppSettings.getInstance(this).isAcceptedAvailablePriceRequestsTerms()) {
            showTermsScreen();
            return;
        }
        QuoteOfferFragment fragment = QuoteOfferFragment.newInstance(session.id, reason, session.driverCancelFees, session.customerCancelFees, companyCode, this);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.fragmentContainerView, fragment)
                .addToBackStack(null)
                .commit();
        }
    }


    @Override
    public void onCountClicked(StatusResult status) {
        // Each count screen re-checks the terms, so this cannot bypass an unaccepted terms page.
        if (!AppSettings.getInstance(this).isAcceptedAvailablePriceRequestsTerms()) {
            showTermsScreen();
            return;
        }
        // The clicked count's status code selects which requests the list shows; vignette comes
        // from the base activity, and the vendor code comes from onCreate.
        QuoteRequestListFragment fragment = QuoteRequestListFragment.newInstance(vignette, companyCode, status.getCode(), 1, this);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
               .setReorderingAllowed(true)
               .replace(R.id.fragmentContainerView, fragment)
               .addToBackStack(null)
               .commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quote_request);
        super.setupNavigationDrawer();

        // The vendor code is stored before showInitialScreen so any screen opened afterwards can
        // use it.
        Session loginResponse = LoginPrefs.getInstance(this).getLoginResponse();
        companyCode = loginResponse.options.vendor;

        warningLabel = findViewById(R.id.lbl_warning);
        fragmentContainer = findViewById(R.id.fragmentContainerView);
        showInitialScreen();
    }

    // ---- Network Operations ----

    protected void loadCategories() {
        // Posts the terms acceptance: with a stored login it shows progress and sends the host,
        // device language and service URL; a missing login logs out before any progress is shown.
        Session config = LoginPrefs.getInstance(this).getLoginResponse();
        if (config == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }
        showProgress();
        String secureCode = AppSettings.getInstance(this).getServiceUrl();
        String language = Locale.getDefault().getLanguage();
        OrderService.acceptQuoteRequestsTerms(getApplicationContext(),
           config.host, language, secureCode,
           this::onOperationResult,
           this::onOperationError);
    }

    @Override
    public void onResult(boolean confirmed) {
        if (confirmed) {
            loadCategories();
        } else {
            finish();
        }
    }

}
