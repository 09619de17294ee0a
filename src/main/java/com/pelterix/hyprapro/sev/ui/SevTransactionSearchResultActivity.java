/*
 * Shows a SEV transaction search result page in a WebView and offers actions on the displayed
 * transaction through a floating button and a popup menu. The page's script calls
 * JsBridge.setupSevTransactionInfo, which stores transactionId and transactionRowId, builds
 * moreMenu with only the allowed items visible, and shows the button if any item is visible.
 * Picking an item reads the login Session and looks up the invoice locally by row id and session
 * path. It then either acts on that record at once or first fetches it with SevRequests.getTrx and
 * acts on the fetched header in a ResultCallback. Until the script has done this setup, moreMenu
 * stays null and pressing the button shows an error.
 */
package com.pelterix.hyprapro.sev.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebStorage;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import app.billing.sales.SevRequests;
import app.core.MessageDisplay;
import app.core.LoginPrefs;
import app.core.VolleyManager;
import app.db.InvoiceDao;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.common.sev.types.InvoiceSubmitter;
import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.ui.WebViewActivity;

import com.android.volley.VolleyError;

/*------------------------------------------------------------------
Purpose: Show search result page and transaction actions
Implements: UrlWebViewActivity, WebView JS bridge, Android Activity
------------------------------------------------------------------*/
public class SevTransactionSearchResultActivity extends SevUrlWebViewActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Null until a valid transaction id arrives from the page. It is rebuilt on each
     * setupSevTransactionInfo call and anchored to fab.
     */
    PopupMenu moreMenu = null;

    /**
     * Start SevTransactionSearchResultActivity
     * @param url page URL
     * @param parent parent context
     */
    public static void start4(String url, Context parent) {
        Intent intent = new Intent(parent, SevTransactionSearchResultActivity.class);
        intent.putExtra("url", url);
        parent.startActivity(intent);

        // Clears all Web Storage data held by the app's WebViews each time this screen is
        // launched.
        WebStorage.getInstance().deleteAllData();
    }

    FloatingActionButton fab;
    /**
     * Both are set from the page. transactionId is what fetchTransaction sends to the server, and
     * transactionRowId is the key for the local InvoiceDao lookup.
     */
    String transactionId;
    long transactionRowId;

    @Override
    protected void addJsInterface() {
        // Exposes JsBridge to the page's script under interfaceName, so its @JavascriptInterface
        // methods can be called from JavaScript.
        webView.addJavascriptInterface(new JsBridge(), interfaceName);
    }


    /**
     * Shows progress and hands the outcome to onFetchResult or onFetchError, both of which dismiss
     * the progress before doing anything else.
     */
    private void fetchTransaction(String host, String number, ResultCallback callback) {

        showProgress();

        SevRequests.getTrx(getApplicationContext(), host, number,
                ( result ) -> {
                    onFetchResult(callback, result);
                },
                ( error ) -> {
                    onFetchError(error);
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sev_transaction_search_result;
    }

    private void onFetchResult(ResultCallback callback, InvoiceSubmitter result) {

        dismissProgress();

        // Only status 1 reaches the callback, after result.submit. -20 and 0 log the user out, and
        // any other status ends with the progress dismissed and nothing else run.
        switch(result.status) {
            case 1: {
                result.submit(this);
                if (callback != null) {
                    // The callback receives the invoice's header record, not the submitter.
                    callback.accept(result.invoice.getHeader());
                }
            }
            break;

            case -20: {
                MyApplication.logoutToLogin(this, "invalid_session");
            }
            break;

            case 0: {
                // When the server sent a message, that message is used for the logout; otherwise
                // the logout uses the "error" reason.
                if (result.hasMessage())
                    MyApplication.logoutWithCustomMessage(this, result.message);
                else
                    MyApplication.logoutToLogin(this, "error");
            }
            break;
        }
    }

    private void onFetchError(VolleyError error) {
        dismissProgress();
        // A null error still produces a message: the generic internal-error string.
        String message = (error != null) ? VolleyManager.errorMessage(error, this) : getString(R.string.msg_err_internal_error);
        MessageDisplay.showErrorMessage(this, message);
    }

    /**
     * JavaScript interface methods run off the main thread, so each one posts its view work with
     * runOnUiThread.
     */
    protected class JsBridge extends WebViewActivity.JsBridge {

        /**
         * Display or Hide button
         *
         * @param isVisible Boolean
         */
        @JavascriptInterface
        public void setDisplayMode(boolean isVisible) {
            runOnUiThread(() -> setFabVisible(isVisible));
        }

        @JavascriptInterface
        public void setupSevTransactionInfo(String trxId, long rowId, boolean isEditable, boolean isClientCopyVisible, boolean isMarchandCopyVisible, boolean isModifyVisible, boolean isRefundVisible, boolean isVersmentVisible, boolean isConvertToReceiptVisible, boolean isHistoryVisible) {

            runOnUiThread(() -> applyTransactionInfo(trxId, rowId, isEditable, isClientCopyVisible, isMarchandCopyVisible, isModifyVisible, isRefundVisible, isVersmentVisible, isConvertToReceiptVisible, isHistoryVisible));
        }

        /**
         * Runs on the UI thread. Each menu item takes its visibility from the flag matching its
         * id, and ids without a flag are hidden. visibleCount decides the button: with only
         * isEditable and isHistoryVisible true, two items show and fab appears, while all flags
         * false leave fab gone even with a valid id.
         */
        private void applyTransactionInfo(String trxId, long rowId, boolean isEditable, boolean isClientCopyVisible, boolean isMarchandCopyVisible, boolean isModifyVisible, boolean isRefundVisible, boolean isVersmentVisible, boolean isConvertToReceiptVisible, boolean isHistoryVisible) {

            transactionId = trxId;
            transactionRowId = rowId;

            // A valid transaction id is a 36-character UUID
            if (transactionId != null && transactionId.length() == 36) {

                moreMenu = new PopupMenu(SevTransactionSearchResultActivity.this, fab);
                moreMenu.setOnMenuItemClickListener(SevTransactionSearchResultActivity.this);
                moreMenu.inflate(R.menu.menu_sev_trx_actions);

                Menu menu = moreMenu.getMenu();

                int visibleCount = 0;

                for (int index = 0; index < menu.size(); index++) {
                    MenuItem item = menu.getItem(index);

                    boolean visible = false;

                    switch (item.getItemId()) {
                        case R.id.mnu_sev_trx_edit: visible = isEditable; break;
                        case R.id.mnu_sev_trx_client_copy: visible = isClientCopyVisible; break;
                        case R.id.mnu_sev_trx_marchand_copy: visible = isMarchandCopyVisible; break;
                        case R.id.mnu_sev_trx_modify: visible = isModifyVisible; break;
                        case R.id.mnu_sev_trx_refund: visible = isRefundVisible; break;
                        case R.id.mnu_sev_trx_versement: visible = isVersmentVisible; break;
                        case R.id.mnu_sev_trx_convert_to_recu: visible = isConvertToReceiptVisible; break;
                        case R.id.mnu_sev_trx_history: visible = isHistoryVisible; break;
                        default: visible = false;
                    }

                    if (visible) {
                        visibleCount++;
                    }

                    item.setVisible(visible);
                }

                fab.setVisibility(visibleCount > 0 ? View.VISIBLE : View.GONE);
            } else {
                // An id that fails the length check shows the internal-error message and hides the
                // button.
                MessageDisplay.showErrorMessage(SevTransactionSearchResultActivity.this, getString(R.string.msg_err_internal_error));
                setFabVisible(false);
            }
        }

        private void setFabVisible(boolean isVisible) {
            fab.setVisibility( isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {

        int viewId = view.getId();

        // btn_close finishes the activity. btn_more is the fab's id; it opens moreMenu, or shows
        // an error message if setupSevTransactionInfo has not built the menu yet.
        if (viewId == R.id.btn_close) {
            finish();
        } else if (viewId == R.id.btn_more) {
            if (moreMenu != null) {
                moreMenu.show();
            } else {
                MessageDisplay.showErrorMessage(this, "##Some thing went wrong, please try again later...##");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fab = (FloatingActionButton) findViewById(R.id.btn_more);
        fab.setOnClickListener(this);

        findViewById(R.id.btn_close).setOnClickListener(this);

        // Start unset until applyTransactionInfo fills them from the page.
        transactionId = null;
        transactionRowId = 0;
    }

    /**
     * Uses the local record if one exists. Otherwise it fetches the transaction and opens the
     * result. Only ADDI, ESTM and SOUM open an editor. Other transactionType values do nothing, and a null
     * transactionType throws NullPointerException in the switch.
     */
    private void openOrFetch(InvoiceRecord invoice, String host) {

        if (invoice == null) {
            // When there is no local record, fetches by transactionId and routes the fetched
            // record through openByType, which makes the same three-way choice.
            fetchTransaction(host, transactionId, (result) -> openByType(result));
        } else {
            switch (invoice.transactionType) {
                case "ADDI":
                    InvoiceActivity.launchAddition(this, invoice.printMode, invoice.shippingMethod, invoice.type, invoice.paymentStatus);
                    break;
                case "ESTM":
                    InvoiceActivity.launchEstimation(this, invoice.printMode, invoice.shippingMethod, invoice.type, invoice.paymentStatus);
                    break;
                case "SOUM":
                    InvoiceActivity.launchSoumission(this, invoice.printMode, invoice.shippingMethod, invoice.type, invoice.paymentStatus);
                    break;
            }
        }
    }

    /**
     * Used as the fetch callback of openOrFetch; passes printMode, shippingMethod, type and
     * paymentStatus to the matching InvoiceActivity launcher.
     */
    private void openByType(InvoiceRecord invoice) {

        switch (invoice.transactionType) {
            case "ADDI":
                InvoiceActivity.launchAddition(this, invoice.printMode, invoice.shippingMethod, invoice.type, invoice.paymentStatus);
                break;
            case "ESTM":
                InvoiceActivity.launchEstimation(this, invoice.printMode, invoice.shippingMethod, invoice.type, invoice.paymentStatus);
                break;
            case "SOUM":
                InvoiceActivity.launchSoumission(this, invoice.printMode, invoice.shippingMethod, invoice.type, invoice.paymentStatus);
                break;
        }
    }

    /**
     * Fetch callback for the client copy: opens InvoiceActivity in RPR mode. The local-record
     * branch of onMenuItemClick makes the same call directly.
     */
    private void printClientCopy(InvoiceRecord invoice) {

        InvoiceActivity.launch(this, invoice.transactionType, "RPR", null, invoice.type, invoice.paymentStatus);
    }

    /**
     * Same as printClientCopy but with DUP, for the merchant copy.
     */
    private void printMerchantCopy(InvoiceRecord invoice) {

        InvoiceActivity.launch(this, invoice.transactionType, "DUP", null, invoice.type, invoice.paymentStatus);
    }

    /**
     * Fetch callbacks for modify, refund and versement. Each mirrors the call onMenuItemClick
     * makes when the record is found locally.
     */
    private void modify(InvoiceRecord invoice) {
        InvoiceActivity.launchModifyRdf(this, invoice.type, invoice.paymentStatus);
    }

    private void refund(InvoiceRecord invoice) {
        InvoiceActivity.launchRefundWithTotal(this, "FAC", null, invoice.type, invoice.paymentStatus, true);
    }

    private void versement(InvoiceRecord invoice) {
        InvoiceActivity.launchVersement(this, invoice.paymentStatus, invoice.type, null);
    }

    private void convertToReceipt(InvoiceRecord invoice) {
        Toast.makeText(this, "Not implemented yet...", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        String host = "";
        Session config = LoginPrefs.getInstance(this).getLoginResponse();

        // A login Session is required. Without one, the user is sent to login with invalid_session
        // and false is returned before any lookup.
        if (config != null) {
            host = config.host;
        } else {
            MyApplication.logoutToLogin(this, "invalid_session");
            return false;
        }

        // Looks up the record locally by the row id from the page, under the session's path. A
        // null result means the record must be fetched from host by transactionId.
        InvoiceRecord trx = InvoiceDao.getInvoiceByNumber(transactionRowId, config.path, this);

        // Every action follows the same pattern: a local record is used at once, while a missing
        // one is fetched first and the matching helper runs in the callback. That callback runs
        // only on fetch status 1.
        switch (menuItem.getItemId()) {
            case R.id.mnu_sev_trx_edit: {openOrFetch(trx, host); break;}
            case R.id.mnu_sev_trx_client_copy: {
                if (trx == null) {
                    fetchTransaction(host, transactionId, (result) -> printClientCopy(result));
                } else {
                    InvoiceActivity.launch(this, trx.transactionType, "RPR", null, trx.type, trx.paymentStatus);
                }
                return true;}
            case R.id.mnu_sev_trx_marchand_copy: {
                if (trx == null) {
                    fetchTransaction(host, transactionId, (result) -> printMerchantCopy(result));
                } else {
                    InvoiceActivity.launch(this, trx.transactionType, "DUP", null, trx.type, trx.paymentStatus);
                }
                return true;}
            case R.id.mnu_sev_trx_modify: {
                if (trx == null) {
                    fetchTransaction(host, transactionId, (result) -> modify(result));
                } else {
                    InvoiceActivity.launchModifyRdf(this, trx.type, trx.paymentStatus);
                }
                return true;}

            case R.id.mnu_sev_trx_refund: {
                if (trx == null) {
                    fetchTransaction(host, transactionId, (result) -> refund(result));
                } else {
                    InvoiceActivity.launchRefundWithTotal(this, "FAC", null, trx.type, trx.paymentStatus, true);
                }
                return true;}
            case R.id.mnu_sev_trx_versement: {
                if (trx == null) {
                    fetchTransaction(host, transactionId, (result) -> versement(result));
                } else {
                    InvoiceActivity.launchVersement(this, trx.paymentStatus, trx.type, null);
                }
                return true;}
            case R.id.mnu_sev_trx_convert_to_recu: {
                if (trx == null) {
                    fetchTransaction(host, transactionId, (result) -> convertToReceipt(result));
                } else {
                    Toast.makeText(this, "Not implemented yet...", Toast.LENGTH_SHORT).show();
                }
                return true;}
            case R.id.mnu_sev_trx_history: {Toast.makeText(this, "Not implemented yet...", Toast.LENGTH_SHORT).show(); return true;}
        }

        // Ids not handled above return false.
        return false;
    }

    /**
     * A single-method interface, so call sites pass lambdas. It is invoked only by onFetchResult,
     * on status 1.
     */
    interface ResultCallback {
        void accept(InvoiceRecord invoice);
    }
}
