/*
 * Hosts a web page for agency subscription and certificate registration, and lets its JavaScript
 * drive native work through a bridge. The page calls JsBridge.bridge with a type string and an
 * argument array. Each type goes to a helper that reads local stores, deletes keys or invoices, or
 * forwards to a SevRegistrationTask. Results return to the page either as the return string or by
 * loading "javascript:" URLs into the web view. The agency comes from the "rid" extra in onCreate,
 * while the rid, subjectId and subjectName fields are only filled by the "before_arq_auth" call,
 * so later certificate, CSR and register-page steps depend on that call coming first. A
 * registration task exists only after an "action" call creates one, and each failure callback from
 * the task dismisses its dialog before sending the user back to login.
 */
package com.pelterix.hyprapro.sev.ui;

import app.billing.sales.ArqSubmitter;
import app.billing.sales.SessionEvents;
import app.billing.sales.SevRegistrationTask;
import app.core.AppSettings;
import app.core.CertificateKeyStore;
import app.core.MessageDisplay;
import app.core.LoginPrefs;
import app.db.InvoiceDao;
import app.db.MandataireDao;
import app.db.MandataireStore;
import app.db.RevenuAgencyDao;
import app.db.SevInfoDao;
import app.dialogs.CertificateFragment;
import app.dialogs.SwitchConfirmFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.pelterix.common.sev.types.NamedValue;
import com.pelterix.common.sev.types.Operation;
import com.pelterix.common.sev.types.ProductInfo;
import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.ui.WebViewActivity;

import java.security.cert.X509Certificate;
import java.util.Locale;

public class SevWebViewActivity extends WebViewActivity implements SevRegistrationTask.RegistrationListener {
    /**
     * Chooses the start page: true loads the login page, false the subscriptions page.
     */
    private boolean loginFlow = false;
    private NamedValue agency = null;
    /**
     * Created by startAction for each registration action; the "csr", "certif",
     * "confirm_registration" and "getSevData" bridge calls use whichever task was created last.
     */
    SevRegistrationTask signingTask;
    /**
     * Holds the comma-separated print modes handed to the page callback by callJavascript;
     * deleteLocalTransactions reads it once and clears it.
     */
    String pendingJsCallback = null;
    String subjectId;
    String subjectName;
    String rid;

    /**
     * Opens the subscriptions page for the given agency id; with no "login" extra, loginFlow stays
     * false.
     */
    public static void start(String rid, Context ctx) {
        Intent intent = new Intent(ctx, SevWebViewActivity.class);
        intent.putExtra("rid", rid);
        ctx.startActivity(intent);
    }


    /**
     * Same as start but sets the "login" extra, so getStartUrl picks the login page instead.
     */
    public static void startForLogin(String rid, Context ctx) {
        Intent intent = new Intent(ctx, SevWebViewActivity.class);
        intent.putExtra("login", true);
        intent.putExtra("rid", rid);
        ctx.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Walks back through the page history first and only closes the activity when there is
        // none left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCompleted(String url) {
        if (!url.startsWith("\\")) {
            url = "\\" + url;
        }
        webView.loadUrl("javascript:replacePage(" + toJsString(url) + ")");
    }

    private static String toJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 2).append('\'');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }

    private void onDetachUser(String userId) {
        // The user id is not used; the toast must be posted to the UI thread because bridge calls
        // arrive on a WebView background thread.
        this.runOnUiThread(this::showFeatureNotImplemented);
    }

    /**
     * Expects at least three params: rid, subject id and subject name. It stores all three for the
     * later CSR and register-page steps, then returns the serial in hex of the certificate stored
     * for this agency key and rid, or "" when none is stored.
     */
    private String getCertificateInfo(String[] params) {
        rid = params[0];
        subjectId = params[1];
        subjectName = params[2];
        X509Certificate userCertificate = CertificateKeyStore.getCertificate(this.agency.key, rid);
        return userCertificate == null ? "" : CertificateKeyStore.getSerialHex(userCertificate);
    }


    /**
     * Returns the product code stored for the device id, or "" when nothing is stored or the
     * lookup throws (the error is logged).
     */
    private String getDeviceId(String deviceId) {
        try {
            ProductInfo info = SevInfoDao.loadSevInfo(deviceId, SevWebViewActivity.this);
            if (info == null) {
                return "";
            }
            return info.getProductCode();
        } catch (Exception e) {
            Log.e("HypraPro", null, e);
        }
        return "";
    }

    private void callJavascript(String script, String callbackScript) {
        String toGo;
        // A script with no parenthesis is called with no arguments: "deleteDone" becomes
        // "javascript:deleteDone()", while "f(1)" is sent unchanged.
        if (script.contains("(")) {
            toGo = "javascript:" + script;
        } else {
            toGo = "javascript:" + script + "()";
        }
        // Stored before the page runs so a "delete-trxs-local" call made by the callback can find
        // the modes.
        pendingJsCallback = callbackScript;
        webView.loadUrl(toGo);
    }

    private void authorizeAndRun(final String title, final String message, final String modimpr, final String callback) {
        // The check runs only when the user confirms the dialog; cancelling does nothing.
        SwitchConfirmFragment.ConfirmListener callBackFunc = () -> checkAuthorizedOp(modimpr, callback);
        SwitchConfirmFragment.newInstance(this, title, message, callBackFunc);
    }

    private void checkAuthorizedOp(String modImpr, String callback) {
        // Splits the comma list into modes, for example "mad,mre" gives ["mad","mre"].
        String[] modes = modImpr.split(",");

        // When the DAO check returns true and a callback name is present, the page callback runs
        // with modImpr as the pending modes. Otherwise the pending modes are cleared and the
        // unauthorized dialog is shown.
        if (InvoiceDao.hasUnconfirmedInvoices(this.agency.key, rid, modes, this)) {
            if (callback != null && !callback.isEmpty()) {
                // Posted to the UI thread because callJavascript loads a URL into the web view.
                runOnUiThread(() -> callJavascript(callback, modImpr));
            }
        } else {
            pendingJsCallback = null;
            MessageDisplay.showErrorResources(this,
                    R.string.dlg_title_sev_unauthorized_op,
                    R.string.dlg_msg_001);
        }
    }

    private void showFeatureNotImplemented() {
        String msg = getResources().getString(R.string.feature_not_implemented);
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the certificate dialog for this agency key and rid. Replace hands off to the page's
     * replaceSubscription. Revoke with no stored mandataire removes the subscription at once.
     * Otherwise it first submits an ARQ for that mandataire, removes the subscription on success,
     * and logs out with the error message on failure.
     */
    private void syncSubscription() {
        CertificateFragment.CertificateActionListener listener = new CertificateFragment.CertificateActionListener() {
            @Override
            public void onReplace() {
                webView.loadUrl("javascript:replaceSubscription()");
            }

            @Override
            public void onRevoke() {
                Operation mandataire = MandataireDao.getMandataire(SevWebViewActivity.this);
                if (mandataire == null) {
                    webView.loadUrl("javascript:removeSubscription()");
                    return;
                }
                SessionEvents.SessionListener listener = new SessionEvents.SessionListener() {
                    @Override
                    public void onSuccess() {
                        webView.loadUrl("javascript:removeSubscription()");
                    }

                    @Override
                    public void onError(String message) {
                        MyApplication.logoutToLogin(SevWebViewActivity.this, message);
                    }
                };
                ArqSubmitter.create(mandataire, listener).submit(SevWebViewActivity.this);
            }
        };
        CertificateFragment.newInstance(this.agency.key, rid, listener, this);
    }

    private void manageCertificates() {
        // Reached from the bridge thread, so the dialog is opened on the UI thread.
        this.runOnUiThread(this::syncSubscription);
    }

    private void deleteLocalTransactions(String modImpr) {
        // Does nothing unless callJavascript left modes pending; because they are cleared here, a
        // second call without a new confirmation deletes nothing.
        if (pendingJsCallback == null || pendingJsCallback.length() <= 0) {
            return;
        }
        // The modes to delete come from the pending value, not from the argument; modImpr is only
        // passed to the success message.
        String[] authorizedOp = pendingJsCallback.split(",");
        pendingJsCallback = null;
        InvoiceDao.deleteInvoicesForAgency(agency.key, rid, authorizedOp, this);
        MessageDisplay.showSuccessMessage(this, modImpr);
    }

    private void deleteTransactions(final String modImpr, String msg, String title, String callback) {
        // Starts the "delete-trxs" flow on the UI thread: confirm dialog, then the invoice check,
        // then the page callback, which may come back through "delete-trxs-local".
        this.runOnUiThread(() -> authorizeAndRun(title, msg, modImpr, callback));
    }

    @Override
    protected void addJsInterface() {
        webView.addJavascriptInterface(new JsBridge(), interfaceName);
    }

    @Override
    protected String getStartUrl() {
        // Without a stored session the user is sent to login and null is returned as the start
        // URL.
        Session loginResponse = LoginPrefs.getInstance(this).getLoginResponse();
        if (loginResponse == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return null;
        }
        String terminalName = AppSettings.getInstance(this).getWebUrl();
        String startPage = !loginFlow ? "/partners/sev/hyprapro/partnersubscriptions.aspx?suid=%s&lang=%s&rid=%s" :
                "/partners/sev/hyprapro/hypralogin.aspx?suid=%s&lang=%s&rid=%s";

        // Fills suid, lang and rid in that order. For example host "abc", language "fr" and agency
        // key "K1" give ".../partnersubscriptions.aspx?suid=abc&lang=fr&rid=K1" after the web URL.
        startPage = String.format(startPage, loginResponse.host, Locale.getDefault().getLanguage(), agency.key);
        return terminalName + startPage;
    }

    @Override
    public void onFailed() {
        // Closes the task dialog, if any, before leaving for the login screen with an empty
        // message.
        if (signingTask != null) {
            signingTask.dismissDialog();
        }
        MyApplication.logoutToLogin(SevWebViewActivity.this, "");
    }

    @Override
    protected void onPageReady(String url) {
        // Only the register page gets the subject data, using the values stored by
        // getCertificateInfo; if that call has not run, both are sent as 'null'.
        if (url.toLowerCase().contains("/sev/hyprapro/register.aspx")) {
            webView.loadUrl("javascript:setData(" + toJsString(subjectId) + ", " + toJsString(subjectName) + ")");
        }
    }

    @Override
    public void onEmpty() {
        // Closes the task dialog, then asks the application to log in again through the service
        // instead of logging out.
        if (signingTask != null) {
            signingTask.dismissDialog();
        }
        MyApplication.reloginFromService(this.service);
    }

    @Override
    public void onConnectionError() {
        // Closes the task dialog, then logs out with "invalid_session".
        if (signingTask != null) {
            signingTask.dismissDialog();
        }
        MyApplication.logoutToLogin(SevWebViewActivity.this, "invalid_session");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both flags and loginFlow are set before super.onCreate, so they are already in place
        // when the base setup runs.
        pageLoaded = true;
        allowBackNavigation = true;
        loginFlow = getIntent().getBooleanExtra("login", false);

        // This local only resolves the agency; the rid field used by certificate and invoice calls
        // is set later by getCertificateInfo.
        String rid = getIntent().getStringExtra("rid");
        agency = RevenuAgencyDao.findRevenuAgency(rid, this);
        // An unknown agency sends the user back to login, through the service when one exists, and
        // finishes this activity.
        if (agency == null) {
            if (service != null) {
                MyApplication.reloginFromService(this.service);
            } else {
                MyApplication.logoutToLogin(this, "error");
            }
            finish();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Closes any open task dialog and drops the task so no later callback uses it.
        if (this.signingTask != null) {
            signingTask.dismissDialog();
            this.signingTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRetry() {
        if (signingTask != null) {
            // Closes the task dialog, then logs out with "error".
            signingTask.dismissDialog();
        }
        MyApplication.logoutToLogin(SevWebViewActivity.this, "error");
    }

    /**
     * Extends the base bridge; the three subtitle setters are passed to SevRegistrationTask.show
     * and write into its dialog.
     */
    protected class JsBridge extends WebViewActivity.JsBridge {
        private void setAddCurrentUserSubtitle() {
            String message = getResources().getString(R.string.task_sev_subtitle_add_current_user);
            signingTask.updateMessage(message);
        }

        private void setNewSubscriptionSubtitle() {
            String message = getResources().getString(R.string.task_sev_subtitle_new_subscription);
            signingTask.updateMessage(message);
        }

        private void setReplaceCertificateSubtitle() {
            String message = getResources().getString(R.string.taxk_sev_subtitle_replace_certificate);
            signingTask.updateMessage(message);
        }

        /**
         * Dispatches one page request by type and returns a string to the page. It returns "" for
         * unknown types, for "mgr_certif" and "action" (which break out), and when any step
         * throws, for example when a data element is missing or no task has been created yet.
         */
        @JavascriptInterface
        public String bridge(String type, String[] data) {
            try {
                switch (type) {
                    case "get_device_id":
                        return getDeviceId(data[0]);
                    case "delete-trxs":
                        deleteTransactions(data[0], data[1], data[2], data[3]);
                        return "ok";
                    case "delete-trxs-local":
                        deleteLocalTransactions(data[0]);
                        return "ok";
                    case "mgr_certif":
                        manageCertificates();
                        break;
                    case "rem_certif":
                        // Removes this agency's key for the current rid, its mandataires, and the
                        // device link, then hides the progress indicator.
                        CertificateKeyStore.deleteKey(agency.key, rid);
                        MandataireStore.deleteByAgency(agency.key, SevWebViewActivity.this);
                        SevInfoDao.detachDeviceFromContext(agency.key, SevWebViewActivity.this);
                        hideProgress();
                        return "ok";
                    case "csr":
                        // The page sends first name, last name, country, company, address, city;
                        // the task takes them in a different order, so the names must stay matched
                        // when changing either side.
                        String firstName = data[0];
                        String lastName = data[1];
                        String country = data[2];
                        String companyName = data[3];
                        String adr = data[4];
                        String city = data[5];
                        return signingTask.generateCertificateRequest(firstName, lastName, city, adr,
                                companyName, country, subjectId, subjectName);
                    case "certif":
                        String subscriptionCode = data[0];
                        String lastRegistrationDate = data[1];
                        String firstName2 = data[2];
                        String lastName2 = data[3];
                        String companyName2 = data[4];
                        String adr2 = data[5];
                        String city2 = data[6];
                        // The stored rid is passed to the task as the host name.
                        String hostName = rid;
                        signingTask.registerCertificate(webView, subscriptionCode, lastRegistrationDate, city2,
                                firstName2, adr2, companyName2, lastName2, hostName);
                        return "ok";
                    case "relogin":
                        MyApplication.reloginFromService(service);
                        return "ok";
                    case "detach_user":
                        // Tolerates a null or empty array, passing null as the user id.
                        String email = data != null && data.length > 0 ? data[0] : null;
                        onDetachUser(email);
                        return "ok";
                    case "before_arq_auth":
                        return getCertificateInfo(data);
                    case "action":
                        // An empty or null array starts nothing; otherwise the dialog is created
                        // on the UI thread.
                        if (data != null && data.length > 0) {
                            final String action = data[0];
                            runOnUiThread(() -> startAction(action));
                        }
                        break;
                    case "confirm_registration":
                        String magicCode = data[0];
                        signingTask.finishRegistration(webView, magicCode);
                        return "ok";
                    case "getSevData":
                        String subscrCode = data[0];
                        String magicCode1 = data[1];
                        Session loginResponse = LoginPrefs.getInstance(SevWebViewActivity.this).getLoginResponse();
                        // The session host is needed to submit; without a session the user is
                        // logged out and "" is returned.
                        if (loginResponse == null) {
                            MyApplication.logoutToLogin(SevWebViewActivity.this, "invalid_session");
                            return "";
                        }
                        signingTask.submitRegistration(loginResponse.host, subscrCode, magicCode1);

                        return "ok";
                    default:
                        Log.e("HypraPro", "Unknown type : " + type + "  ****");
                }
                return "";
            } catch (Exception t) {
                Log.e("HypraPro", null, t);
            }
            return "";
        }

        private void startAction(String action) {
            // Each known action replaces signingTask with a new task and gives its dialog the
            // matching subtitle; an unknown action leaves the current task unchanged.
            switch (action) {
                case "add_curr_user":
                    signingTask = new SevRegistrationTask(SevWebViewActivity.this, agency, SevWebViewActivity.this);
                    signingTask.show(this::setAddCurrentUserSubtitle);
                    break;
                case "register":
                    signingTask = new SevRegistrationTask(SevWebViewActivity.this, agency, SevWebViewActivity.this);
                    signingTask.show(this::setNewSubscriptionSubtitle);
                    break;
                case "cert_replace":
                    signingTask = new SevRegistrationTask(SevWebViewActivity.this, agency, SevWebViewActivity.this);
                    signingTask.show(this::setReplaceCertificateSubtitle);
                    break;
            }
        }

        @JavascriptInterface
        public void updateTaskProgress(int status, String message) {
            // Status updates are dropped unless a task exists and its dialog is showing.
            if (signingTask != null && signingTask.isShowing()) {
                signingTask.updateStatus(status, message);
            }
        }

        @JavascriptInterface
        public void addTaskProgress(String message) {
            // Unlike updateTaskProgress, this only needs a task to exist, not a visible dialog.
            if (signingTask != null) {
                signingTask.showProgress(message);
            }
        }
    }
}
