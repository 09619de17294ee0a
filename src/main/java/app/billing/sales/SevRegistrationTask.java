/*
 * Runs a dialog-backed registration flow for one SEV identity, reporting each outcome through
 * RegistrationListener. submitRegistration first confirms pending invoice bundles with the server,
 * then fetches SEV data and, for an attached device, transactions and print templates. Separately,
 * generateCertificateRequest creates a key pair and keeps its private key in signingKey.
 * registerCertificate must run next: it stores the issued certificates with that key, saves
 * product and mandatary rows, and injects a confirmation script into a WebView. finishRegistration
 * then depends on the mode saved by registerCertificate. Server results use 1 for success, 0 for
 * failure and -20 for a connection error, while the dialog gets status 2 on success and 3 with an
 * error message.
 */
package app.billing.sales;

import com.android.volley.VolleyError;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import app.config.ResourceIds;
import app.core.OrderService;
import app.core.AppSettings;
import app.core.CertificateGenerator;
import app.core.CertificateKeyStore;
import app.core.DateUtils;
import app.core.DialogController;
import app.core.LoginPrefs;
import app.core.MessageDisplay;

import app.db.InvoiceDao;
import app.db.InvoiceDetailAuditDao;
import app.db.MandataireStore;
import app.db.SevDatabaseHelper;
import app.db.SevInfoDao;
import app.db.TransactionErrorStore;
import app.db.UserReportDao;

import com.pelterix.common.sev.types.BatchSubmitter;
import com.pelterix.common.sev.types.DateRange;
import com.pelterix.common.sev.types.Document;
import com.pelterix.common.sev.types.Invoice;
import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.common.sev.types.ItemGroup;
import com.pelterix.common.sev.types.NamedValue;
import com.pelterix.common.sev.types.ProductInfo;
import com.pelterix.common.sev.types.ProductSummary;
import com.pelterix.common.sev.types.SyncPayload;
import com.pelterix.common.types.SaveRequest;


import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

public class SevRegistrationTask extends DialogController {

    private final boolean autoConfirm = true;
    /**
     * finishRegistration compares mode against these two values, ignoring case.
     */
    private final String addAction = "add";
    private final String replaceAction = "replace";

    public interface RegistrationListener {
        void onCompleted(String script);
        void onFailed();
        void onEmpty();
        void onConnectionError();
        void onRetry();
    }

    /**
     * Taken from identity.key; keys every database, key-store and server call this task makes.
     */
    private String sevKey;
    /**
     * Assigned from the url argument of registerCertificate, not from its profileId argument.
     * finishRegistration later uses it to delete the stored key.
     */
    String profileId;
    String secondaryId;
    String mode;
    /**
     * Set only by a successful generateCertificateRequest and cleared at the end of
     * registerCertificate, so each registration attempt needs a fresh request.
     */
    PrivateKey signingKey;
    private RegistrationListener listener;

    public SevRegistrationTask(FragmentActivity activity, NamedValue identity, RegistrationListener listener) {
        // The dialog title is the identity name followed by " (SEV)", e.g. "Depot (SEV)".
        super(activity, String.format("%s (SEV)", identity.name));
        this.sevKey = identity.key;
        this.listener = listener;
    }

    /**
     * Requests the "SEV" print template for the device language. When displaySuccess is false, no
     * progress is shown and success does not update the status. That quiet form is the one used
     * while transactions load in parallel.
     */
    private void startCertificateCheck(String sessionKey, boolean displaySuccess) {

        if(displaySuccess) {
            String message = this.activity.getResources().getString(ResourceIds.templatesProgress);
            super.showProgress(message);
        }

        String language = Locale.getDefault().getLanguage();
        ArrayList<String> templates = new ArrayList<>();
        templates.add("SEV");
        String logPath = AppSettings.getInstance(appContext).getServiceUrl();
        OrderService.fetchPrnTemplates(
                this.appContext,
                sessionKey,
                language,
                templates,
                logPath,
                result -> handleCheckResult(templates, displaySuccess, result),
                error -> handleCheckError(templates, error));
    }

    /**
     * Shows progress and requests SEV data for sevKey. mode is carried through to
     * handleSendResult, which decides how the flow ends.
     */
    private void sendRegistration(String sessionKey, String message, String mode) {

        String desc = this.activity.getResources().getString(ResourceIds.sevDataProgress);
        super.showProgress(desc);

        ArrayList<String> templates = new ArrayList<>();
        templates.add(message);

        SevRequests.getSevData(
                this.appContext,
                sessionKey,
                this.sevKey,
                result -> handleSendResult(sessionKey, mode, result),
                error -> handleSendError(error));
    }

    /**
     * Fetches transactions; mode reaches handleRequestResult as scriptText, and an empty value
     * there ends the flow with onEmpty.
     */
    private void requestCertificate(String sessionKey, String mode) {

        String desc = this.activity.getResources().getString(ResourceIds.transactionsProgress);
        super.showProgress(desc);

        SevRequests.getTrxs(
                this.appContext,
                sessionKey,
                result -> handleRequestResult(mode, result),
                error -> handleRequestError(error));
    }

    private void handleCheckResult(ArrayList<String> templates, boolean displaySuccess, SaveRequest result) {
        templates.clear();
        // Only 1, 0 and -20 are handled; any other status is ignored, and no listener is called.
        switch (result.status) {
            case 1:
                result.saveAll(this.appContext);
                if(displaySuccess) {
                    this.updateStatus(2, null);
                }
                break;
            case 0:
                this.listener.onRetry();
                break;
            case -20:
                this.listener.onConnectionError();
                break;
        }
    }

    private void handleCheckError(ArrayList<String> templates, VolleyError error) {
        templates.clear();
        if (error != null) {
            MessageDisplay.showErrorResource(this.activity, ResourceIds.requestError);
        }
    }

    /**
     * Status 1 persists the data for sevKey. If the device is attached, it starts the transaction
     * and template requests and returns, so completion comes later from handleRequestResult.
     * Otherwise it falls through to completion. Status 4 shows the server message. With an empty
     * mode it calls onEmpty; otherwise it detaches the device and deletes this key's user reports
     * and transaction errors, then completes. Unknown statuses return without calling the
     * listener.
     */
    private void handleSendResult(String sessionKey, String mode, SyncPayload result) {
        switch (result.status) {
            case -20:
                this.listener.onConnectionError();
                return;
            case 0:
                this.listener.onFailed();
                return;
            case 1:
                result.persistForUid(this.appContext, this.sevKey);
                this.updateStatus(2, null);
                if (SevInfoDao.checkAttachedToDevice(this.sevKey, this.appContext)) {
                    this.requestCertificate(sessionKey,mode);
                    this.startCertificateCheck(sessionKey,false);
                    return;
                }
                break;
            case 4: {
                this.updateStatus(2, result.message);
                if (mode == null || mode.isEmpty()) {
                    this.listener.onEmpty();
                    return;
                }
                SQLiteDatabase db = null;
                SevDatabaseHelper helper = null;
                try {
                    helper = new SevDatabaseHelper(this.appContext);
                    db = helper.getWritableDatabase();

                    SevInfoDao.detachDeviceFromContext(this.sevKey, this.appContext);
                    UserReportDao.deleteByAgency(this.sevKey, db);
                    TransactionErrorStore.deleteByAgencyId(this.sevKey, db);
                } finally {
                    if (db != null) {
                        db.close();
                    }
                    if (helper != null) {
                        helper.close();
                    }
                }
                break;
            }
            default:
                return;
            }
        this.hideProgress(true);
        this.listener.onCompleted(mode);
    }

    private void handleSendError(VolleyError error) {
        this.listener.onFailed();
    }

    /**
     * Only status 1 submits the batch. A status other than -20 or 0 skips the submit but still
     * reaches the completion check below.
     */
    private void handleRequestResult(String scriptText, BatchSubmitter result) {
        switch (result.status) {
            case -20:
                this.listener.onConnectionError();
                return;
            case 0:
                this.listener.onRetry();
                return;
            case 1:
                result.submitBatch(this.appContext);
                this.updateStatus(2, null);
                break;
        }
        // For example, mode "add" ends with onCompleted("add"), while a null or empty mode ends
        // with onEmpty.
        if(!TextUtils.isEmpty(scriptText)) {
            this.hideProgress(true);
            this.listener.onCompleted(scriptText);
        }
        else {
            this.listener.onEmpty();
        }
    }

    private void handleRequestError(VolleyError error) {
        if (error != null) {
            MessageDisplay.showErrorResource(this.activity, ResourceIds.requestError);
        }
    }

    /**
     * Returns the PEM request, or null on failure or exception. In both failure cases the dialog
     * gets status 3, and an exception's message is appended to the error text. Only a non-null
     * request keeps the private key for registerCertificate.
     */
    public String generateCertificateRequest(
            String firstName,
            String lastName,
            String email,
            String address,
            String city,
            String state,
            String userId,
            String companyName) {
        String certRequest;
        try {
            String desc = this.activity.getResources().getString(ResourceIds.certificateRequestProgress);
            super.showProgress(desc);
            // The common name prefixes the company, e.g. "Acme" becomes "TRP-Acme".
            String cn = "TRP-" + companyName;

            CertificateGenerator certGen = new CertificateGenerator();
            certGen.generate(userId, cn, firstName, lastName, address, city, state, email);

            certRequest = certGen.getPemCertificate();
            if(certRequest != null) {
                this.updateStatus(2, null);
                this.signingKey = certGen.getKeyPair().getPrivate();
            }
            else {
                String errorMessage = this.activity.getResources().getString(ResourceIds.certificateRequestFailed);
                this.updateStatus(3, errorMessage);
            }
        }
        catch (Exception ex) {
            String errorMessage = this.activity.getResources().getString(ResourceIds.certificateRequestError);
            this.updateStatus(3, errorMessage + ex.getMessage());
            certRequest = null;
        }
        return certRequest;
    }

    /**
     * Calls the page's confirmCertificate with the PSI expiry first, then the SEV expiry, serial
     * and thumbprint, with both dates in the compact second format.
     */
    private static void injectCertificateConfirmation(WebView webView, Date psiNotAfter, Date sevNotAfter, String serialNumber, String thumbprint) {
        String scriptBody = "javascript:confirmCertificate('%s', '%s', '%s', '%s');";
        String psiText = DateUtils.formatCompactSecond(psiNotAfter);
        String sevText = DateUtils.formatCompactSecond(sevNotAfter);
        webView.loadUrl(String.format(scriptBody, psiText, sevText, serialNumber, thumbprint));
    }

    private static void injectAddUser(WebView webView, String mode) {
        String scriptBody = "javascript:addCurrentUserToARQ('%s')";
        webView.loadUrl(String.format(scriptBody, mode));
    }

    /**
     * Fields are reassigned first: state becomes mode, city becomes secondaryId, and url becomes
     * profileId. The local profileId argument goes only into ProductInfo, while the DateRange uses
     * the field, which holds url. Certificates are stored under sevKey using signingKey. A null or
     * empty result, or any exception afterwards, yields status 3. On exception the stored key is
     * also deleted.
     */
    public void registerCertificate(
            WebView webView,
            String state,
            String city,
            String profileId,
            String familyName,
            String givenNames,
            String expectedFile,
            String passcode,
            String url) {
        String progressMessage = this.activity.getResources().getString(ResourceIds.certificateRegistrationProgress);
        super.showProgress(progressMessage);
        this.mode = state;
        this.secondaryId = city;
        this.profileId = url;

        Hashtable<String, X509Certificate> certificates = CertificateKeyStore.storeCertificates(
                this.sevKey,
                url,
                this.signingKey,
                passcode,
                expectedFile);
        if (certificates != null && certificates.size() > 0) {
            try {
                ProductInfo sevInfo = new ProductInfo(
                        familyName,
                        givenNames,
                        profileId,
                        this.sevKey,
                        (short) 1,
                        (short) 0,
                        null,
                        null,
                        null);
                DateRange mandatary = new DateRange(
                        this.sevKey,
                        this.secondaryId,
                        this.profileId,
                        new Date(),
                        "");
                SQLiteDatabase dbSev = null;
                SevDatabaseHelper helper = null;
                try {
                    helper = new SevDatabaseHelper(this.appContext);
                    dbSev = helper.getWritableDatabase();
                    ArrayList<ProductInfo> records = new ArrayList<>();
                    records.add(sevInfo);
                    SevInfoDao.saveSevInfos(records, dbSev);
                    MandataireStore.save(mandatary, dbSev);
                } finally {
                    if (dbSev != null) {
                        dbSev.close();
                    }
                    if (helper != null) {
                        helper.close();
                    }
                }
                // Both "SEV" and "PSI" entries are needed. If either is missing, the null
                // dereference below is caught by the handler, which deletes the key and reports
                // failure.
                X509Certificate sevCert = certificates.get("SEV");
                X509Certificate psiCert = certificates.get("PSI");
                Date notAfter = sevCert.getNotAfter();
                String serial = CertificateKeyStore.getSerialHex(sevCert);
                String thumb = CertificateKeyStore.getThumbprint(sevCert);
                Date psiAfter = psiCert.getNotAfter();
                this.updateStatus(2, null);
                // WebView calls are made on the UI thread, so the script injection is posted
                // there.
                this.activity.runOnUiThread(() -> SevRegistrationTask.injectCertificateConfirmation(webView, psiAfter, notAfter, serial, thumb));
            } catch (Exception ex) {
                Log.e("FleetApp", null, ex);
                CertificateKeyStore.deleteKey(this.sevKey,this.profileId);
                String errorMessage = this.activity.getResources().getString(ResourceIds.certificateRegistrationFailed);
                this.updateStatus(3, errorMessage);
            }
        }
        else {
            String errorMessage = this.activity.getResources().getString(ResourceIds.certificateRegistrationFailed);
            this.updateStatus(3, errorMessage);
        }
        // Cleared on every path, including failures, so the private key is not reused.
        this.signingKey = null;
    }

    /**
     * The session timeout from LoginPrefs, narrowed to int, is the second argument to
     * getInvoiceBundles. If bundles exist, they are confirmed first and registration continues
     * only after a successful confirmation. With none, registration starts directly.
     */
    public void submitRegistration(String sessionKey, String message, String mode) {
        long timestamp = LoginPrefs.getInstance(this.activity).getSessionTimeout();
        Invoice[] invoices = InvoiceDao.getInvoiceBundles(0, (int) timestamp, this.activity);
        if(invoices != null && invoices.length != 0) {
            String desc = this.activity.getResources().getString(ResourceIds.transactionConfirmationProgress);
            super.showProgress(desc);

            String language = Locale.getDefault().getLanguage();
            ItemGroup batch = new ItemGroup(sessionKey, invoices, language, this.activity);

            SevRequests.sendTrxBatch(
                    this.activity.getApplicationContext(),
                    null,
                    batch,
                    result -> handleConfirmResult(invoices, sessionKey, message, mode, result),
                    error -> handleConfirmError(error));
        } else {
            this.sendRegistration(sessionKey, message, mode);
        }
    }

    /**
     * On status 1, every bundle's row, keyed by its header type, is stamped with the current
     * ServerConfirmationDate. Only ARQ-payload rows have their detail audits deleted: for example,
     * three bundles with one ARQ stamp three rows and delete audits for one id. Registration then
     * continues. Statuses other than -20, 0 and 1 stop the flow with no listener call.
     */
    private void handleConfirmResult(Invoice[]invoices,String sessionKey, String message, String mode, ProductSummary result) {
        switch (result.status) {
            case -20:
                this.listener.onConnectionError();
                return;
            case 0:
                this.listener.onFailed();
                return;
            case 1:
                SQLiteDatabase db = null;
                SevDatabaseHelper helper = null;

                HashMap<String, String> values = new HashMap<>(1);
                values.put("ServerConfirmationDate", DateUtils.formatCompactSecond(new Date()));
                ArrayList<Integer> invoiceIds = new ArrayList<>();
                try {
                    helper = new SevDatabaseHelper(this.activity);
                    db = helper.getWritableDatabase();
                    for(int i = 0; i < invoices.length; i++){
                        Invoice bundle = invoices[i];
                        InvoiceRecord record = bundle.getHeader();
                        InvoiceDao.updateInvoiceRow(record.type, values, db);
                        if(Document.isArqType(record.payload)){
                            invoiceIds.add(record.type);
                        }
                    }
                    if(invoiceIds.size() > 0) {
                        InvoiceDetailAuditDao.deleteAuditsByInvoiceIds(invoiceIds, db);
                    }
                } finally {
                    if (db != null) {
                        db.close();
                    }
                    if (helper != null) {
                        helper.close();
                    }
                }
                this.sendRegistration(sessionKey, message, mode);
                break;
        }
    }

    private void handleConfirmError(VolleyError error) {
        this.listener.onFailed();
    }

    /**
     * Requires mode to be set, so registerCertificate must have run. If the mandatary for sevKey
     * is not confirmed, the stored key and mandatary rows are removed and status 3 shows a fixed
     * message; the same message is shown if cleanup throws. Otherwise "add" injects
     * addCurrentUserToARQ with script, "replace" closes the progress, and any other mode leaves
     * the progress showing.
     */
    public void finishRegistration(WebView webView, String script) {

        String message = this.activity.getResources().getString(ResourceIds.registrationCompletionProgress);
        super.showProgress(message);
        String mandataryKey = this.profileId;

        if (!MandataireStore.confirmByAgency(this.sevKey, this.appContext)) {
            String errorMessage = "L'inscription a Revenu Québec à échouer. Svp réessayer plus tard";
            try {
                CertificateKeyStore.deleteKey(this.sevKey,mandataryKey);
                MandataireStore.deleteByAgency(this.sevKey, this.appContext);
                this.updateStatus(3, errorMessage);
            }
            catch (Exception ex) {
                this.updateStatus(3, errorMessage);
                Log.e("FleetApp", null, ex);
            }
            return;
        }
        this.updateStatus(2,null);
        if (this.mode.equalsIgnoreCase(this.addAction)) {
            this.activity.runOnUiThread(()-> SevRegistrationTask.injectAddUser(webView,script));
        }
        else if(this.mode.equalsIgnoreCase(this.replaceAction)){
            this.hideProgress(true);
        }
    }
}
