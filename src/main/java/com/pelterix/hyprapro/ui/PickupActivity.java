/*
 * Hosts a web page for a pickup flow and connects it to native order handling. start() passes the
 * page path, flags and an optional remote uid as extras; onCreate reads them, the loaded page
 * receives the device location, and the submit button calls the page's submit(). The page reports
 * back through PickupJsBridge.getOrder, which stores the order number and flags in fields and then
 * either looks the order up, opens the contract option fragment, or finishes. onOptionSelected
 * then uses the stored orderId to preview the ticket, email the contract or return to the
 * reservation screen.
 */
package com.pelterix.hyprapro.ui;

import com.android.volley.VolleyError;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;

import app.config.LocationHelper;
import app.conditions.OrderContractOptionFragment;
import app.core.OrderService;
import app.core.AppSettings;
import app.core.LocationState;
import app.core.LoginPrefs;
import app.core.MessageDisplay;
import app.core.PrintHelper;
import app.core.VolleyManager;

import com.pelterix.common.types.DefaultPayload;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.TicketData;
import com.pelterix.hyprapro.ActivityNavigator;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import java.util.Locale;

import printing.StatusTypes;

public class PickupActivity extends WebViewActivity implements View.OnClickListener,
        OrderContractOptionFragment.OrderOptionListener {
    /**
     * Ticket data for orderId, loaded on the first preview request (option 0) and reused for later
     * previews.
     */
    TicketData orderInfo = null;
    Button submitButton;
    /**
     * Option fragment created by openFragment; onDestroy dismisses it if it is still added and
     * then clears this reference.
     */
    OrderContractOptionFragment fragment = null;
    private String pageUrl;
    private String remoteUid;
    private boolean triggerEmbedded;
    /**
     * Set by the page through getOrder; read by onOptionSelected for the lookup, the email request
     * and navigation.
     */
    private String orderId;
    private boolean dispatchMode;
    /**
     * Also set by getOrder: whether a result opens the option fragment instead of the reservation
     * screen, and the initial flag handed to that fragment.
     */
    private boolean fragmentRequested;
    private boolean fragmentFlag;

    /**
     * Call this method to open PickupActivity
     */
    public static void start(String pageUrl, String title, boolean triggerEmbedded,
                             String remoteUid, Context context) {

        Intent intent = new Intent(context, PickupActivity.class);
        intent.putExtra("url", pageUrl);
        intent.putExtra("trig-emb", triggerEmbedded);
        intent.putExtra("service", title);

        // The "ruid" extra is written only when non-empty; otherwise remoteUid stays null in
        // onCreate and onClick calls submit() with no argument.
        if (remoteUid != null && !remoteUid.isEmpty()) {
            intent.putExtra("ruid", remoteUid);
        }

        context.startActivity(intent);
    }

    /**
     * Shows progress and asks OrderService to email the order contract; handleSubmitResponse or
     * handleSubmitError closes the progress again.
     */
    private void requestPickup(String terminal, String orderId) {
        showProgress();
        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();
        OrderService.sendOrderContractByEmail(getApplicationContext(),
                terminal, orderId, serviceUrl,
                this::handleSubmitResponse,
                this::handleSubmitError
        );
    }

    private void dispatchOrder(String dispatchMode, String processUid, String orderNumber) {
        String host = LoginPrefs.getInstance(this).getLoginResponse().host;
        // "R" looks the order up by process uid and order number, "O" by order number alone; any
        // other mode matches no case, so nothing is looked up and no result screen follows.
        switch (dispatchMode) {
            case "R":
                lookupOrderByUid(host,
                        processUid,
                        orderNumber,
                        this::handleRemoteResult
                );
                break;
            case "O":
                lookupOrderById(host,
                        orderNumber,
                        this::handleLocalResult
                );
                break;
        }
    }

    /**
     * Both lookup callbacks end in showResult: the remote one passes its second value, the local
     * one its only value.
     */
    private void handleRemoteResult(String ignored, String resultId) {
        showResult(resultId);
    }

    private void handleLocalResult(String message) {
        showResult(message);
    }

    private void onOrderInfoLoaded(TicketData ticketData) {
        orderInfo = ticketData;
        loadDisplay();
    }

    private void handleSubmitResponse(DefaultPayload result) {
        // Status 1 shows the server message, or a default success text when it is null or empty,
        // and disables email in the fragment if it is added; 0 shows an internal error; -20 closes
        // the progress itself and returns early to log out with "invalid_session". Any other
        // status only closes the progress.
        switch (result.status) {
            case 0:
                MessageDisplay.showErrorResource(this, R.string.msg_err_internal_error);
                break;
            case 1:
                String message = result.message;
                if (message == null || message.isEmpty()) {
                    message = getString(R.string.msg_operartion_success);
                }
                MessageDisplay.showSuccessMessage(this, message);
                if (fragment != null && fragment.isAdded()) {
                    fragment.disableEmail();
                }
                break;
            case -20:
                dismissProgress();
                MyApplication.logoutToLogin(this, "invalid_session");
                return;
        }
        dismissProgress();
    }

    private void handleSubmitError(VolleyError error) {
        dismissProgress();
        MessageDisplay.showErrorMessage(this, VolleyManager.errorMessage(error, this));
    }

    /**
     * With fragmentRequested the next step is chosen in the option fragment; otherwise the
     * reservation opens with NEW_TASK | CLEAR_TASK, which clears the existing task, and this
     * activity finishes.
     */
    private void showResult(String orderId) {
        if (fragmentRequested) {
            openFragment();
        } else {
            ActivityNavigator.openReservationWithFlags(
                    this,
                    orderId,
                    true,
                    triggerEmbedded,
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
            );

            finish();
        }
    }

    /**
     * Renders the ticket through PrintHelper in the Display print mode.
     */
    private void loadDisplay() {
        PrintHelper.printPickupControl(
                orderInfo,
                StatusTypes.PrintMode.Display,
                this
        );
    }

    private void openFragment() {
        Session response = LoginPrefs.getInstance(this).getLoginResponse();
        // A missing login session logs the user out before any option fragment is created.
        if (response == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }
        this.fragment = OrderContractOptionFragment.newInstance(this, fragmentFlag, this);
    }

    @Override
    protected void addJsInterface() {
        webView.addJavascriptInterface(new PickupJsBridge(), interfaceName);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pickup;
    }

    @Override
    protected String getStartUrl() {
        // The web base URL from AppSettings with the page path from the "url" extra appended.
        return AppSettings.getInstance(this).getWebUrl() + pageUrl;
    }

    @Override
    protected void onPageReady(String url) {
        super.onPageReady(url);
        //Pass the current location to the page, or -1 when none is known
        Location location = LocationState.lastLocation;

        // LocationState.lastLocation is preferred; the best last known fix is only the fallback.
        if (location == null) {
            location = LocationHelper.getBestLastKnownLocation(this);
        }
        if (location == null) {
            // With no fix the page gets -1, -1 and no locality text.
            webView.loadUrl("javascript:setLocationInfo(-1, -1)");
        } else {
            String coord = LocationHelper.getLocality(getApplicationContext(), location);
            // Locale.US keeps a dot as decimal separator in every device locale; %f writes six
            // decimals, so a latitude of 48.8566 becomes 48.856600 in the script call.
            String command = String.format(Locale.US, "javascript:setLocationInfo(%f, %f, \"%s\")",
                    location.getLatitude(), location.getLongitude(), coord);
            webView.loadUrl(command);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_submit:
                // A non-empty remoteUid is passed to the page's submit as a single-quoted string
                // argument.
                if (remoteUid != null && !remoteUid.isEmpty()) {
                    webView.loadUrl("javascript:submit('" + remoteUid + "')");
                } else {
                    webView.loadUrl("javascript:submit()");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();

        // Extras are read before super.onCreate so these fields are already set for any overridden
        // method the base class calls while it creates the activity.
        if (intent != null) {
            pageUrl = intent.getStringExtra("url");
            triggerEmbedded = intent.getBooleanExtra("trig-emb", false);
            remoteUid = intent.getStringExtra("ruid");
        }

        super.onCreate(savedInstanceState);

        showProgress();

        findViewById(R.id.btn_close).setOnClickListener(this);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fragment is dismissed only while it is attached; the reference is cleared in either
        // case.
        if (fragment != null && fragment.isAdded()) {
            fragment.dismiss();
        }
        fragment = null;
    }

    @Override
    public void onOptionSelected(int optionId) {
        // Each option first requires a stored login session; without one the user is logged out
        // and nothing else happens.
        Session response = LoginPrefs.getInstance(this).getLoginResponse();
        if (response == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }
        switch (optionId) {
            case 0:
                // Option 0 previews the ticket, fetching it once via loadAvailability and caching
                // it in orderInfo through onOrderInfoLoaded.
                if (orderInfo == null) {
                    //fetch data
                    loadAvailability(response.host,
                            orderId,
                            this::onOrderInfoLoaded
                    );
                } else {
                    loadDisplay();
                }
                break;
            case 1:
                // Option 1 emails the contract for the stored orderId.
                requestPickup(response.host, orderId);
                break;
            case 2:
                // Option 2 dismisses the fragment and opens the reservation in a cleared task, as
                // showResult does.
                fragment.dismiss();
                //return to reservation
                ActivityNavigator.openReservationWithFlags(this, orderId, true, triggerEmbedded, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                finish();
                break;
        }
    }

    protected class PickupJsBridge extends JsBridge {
        @JavascriptInterface
        public void enableButton(boolean enabled) {
            // JavaScript interface methods are called off the UI thread, so the button change is
            // posted with runOnUiThread.
            runOnUiThread(() -> setButtonEnabled(enabled));
        }

        private void setButtonEnabled(boolean enabled) {
            submitButton.setEnabled(enabled);
        }

        @JavascriptInterface
        public void getOrder(String dispatchMode,
                             String processUid,
                             String orderNumber,
                             boolean dispatch,
                             boolean isFragmentRequested,
                             boolean fragmentInitially) {
            //if fragmentRequested is FALSE, No need to open fragment
            PickupActivity.this.orderId = orderNumber;
            // Fields are written on the bridge thread and read in the posted block; inside this
            // method the String parameter dispatchMode shadows the boolean field, which is why the
            // field is reached as PickupActivity.this.dispatchMode.
            PickupActivity.this.dispatchMode = dispatch;
            PickupActivity.this.fragmentRequested = isFragmentRequested;
            PickupActivity.this.fragmentFlag = fragmentInitially;
            runOnUiThread(() -> {
                // A true dispatch flag routes to a lookup that ends in showResult; otherwise the
                // fragment opens when requested, or a success message is shown and the activity
                // finishes.
                if (PickupActivity.this.dispatchMode) {
                    dispatchOrder(dispatchMode, processUid, orderNumber);
                } else {
                    if (fragmentRequested) {
                        openFragment();
                    } else {
                        MessageDisplay.showSuccessMessage(PickupActivity.this, "#Votre commande a été créer avec succès....#");
                        finish();
                    }
                }
            });
        }
    }
}
