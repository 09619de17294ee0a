/*
 * Shows a non-cancelable dialog with the sales report for one document type and year: the last
 * invoice, a sales summary, connection times, identifiers and a QR code. onCreate reads the
 * currency label and the mandataire settings, bindViews wires every view and listener, and
 * populateViews fills the type and year pickers and runs the first loadInvoice. Each picker
 * selection runs loadInvoice again, which rewrites the shared fields qrContent, lastInvoiceInfo,
 * summaryValues and connectionTimes that submitEmail later reads when the user emails the report.
 * The show* methods switch between the result, loading and no-invoice panels and set which action
 * buttons are enabled; the email outcome comes back through onSendResult or onExportResult.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.DialogFragment;

import app.core.AnimationHelper;
import app.core.DateUtils;
import app.core.LoginPrefs;
import app.core.PrintHelper;
import app.core.VolleyManager;

import app.db.MandataireDao;
import app.db.RevenuAgencyDao;

import app.billing.sales.SalesReceipt;
import app.billing.sales.SevRequests;
import app.billing.sales.ValidationResult;

import app.dialog.EmailDialog;

import com.pelterix.common.sev.types.CompanyInfo;
import com.pelterix.common.sev.types.Holder;
import com.pelterix.common.sev.types.NamedValue;
import com.pelterix.common.sev.types.Operation;
import com.pelterix.common.types.DeviceProfile;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.qrcode.QRCodeWriter;

import app.config.DrawableIds;
import app.config.IdRes;
import app.config.LayoutIds;
import app.config.ResourceIds;
import app.config.StyleRes;

import ui.dialogs.BaseDialogFragment;

import com.android.volley.VolleyError;

import printing.StatusTypes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;

public class InvoiceDetailDialog extends BaseDialogFragment {
    /**
     * Selected report year; populateViews offers only this value and the one before it.
     */
    int year;
    /**
     * Key of the selected revenue agency, passed to validation, to SalesReceipt.create and to the
     * email request.
     */
    String documentType;
    /**
     * Vendor string from the login profile, or empty; it replaces every "$$" left in the formatted
     * texts below.
     */
    String currencyLabel;

    /**
     * QR text of the current record; loadInvoice sets it to "" before building the record, and
     * sendToEmail sends it.
     */
    String qrContent;
    /**
     * Exported last-invoice values used as positional format arguments; seven or more entries
     * select invoiceFormat with the MEV-WEB line, fewer select invoiceFormatNoWeb.
     */
    Object[] lastInvoiceInfo;
    /**
     * Seven summary values in summaryFormat order: the first three must be integer types for %d
     * and the last four floating types for %.2f, or String.format throws.
     */
    Object[] summaryValues;

    /**
     * The formatted connection and report dates from the last load, sent again with the email
     * request.
     */
    String[] connectionTimes;
    /**
     * Filled with the two tax references and the user name.
     */
    private final String taxFormat = "TPS : %s\nTVQ : %s\n%s";
    private final String summaryFormat = "Ann\u00e9e : %d\nTransactions : %d\nTr. de paiements : %d\nSous-Total : %.2f $$\nTPS : %.2f $$\nTVQ : %.2f $$\nTotal : %.2f $$";
    /**
     * The %s%s pair puts the third and fourth values on one line.
     */
    private final String invoiceFormat = "#%s\n%.2f $$\n%s%s\nSEV: %s\n%s\nMEV-WEB: %s";
    private final String invoiceFormatNoWeb = "#%s\n%.2f $$\n%s%s\nSEV: %s\n%s";
    private final String identifierFormat = "ID: %s\nSEV: %s\nVERSION: %s";
    private final String connectionFormat = "Conn. : %s\nRapp. : %s";
    /**
     * Mandataire settings loaded in onCreate; null makes bindViews show the no-invoice panel, and
     * submitEmail reads its name.
     */
    Operation sevSettings;
    /**
     * Record from the last successful SalesReceipt.create; its payload supplies every displayed
     * value and archiveInvoice prints it.
     */
    Holder invoiceRecord;
    View resultView, loadingView, errorView;
    ViewGroup contentContainer, extraContainer;
    ImageView qrImage;
    TextView transactionCountText, taxText, invoiceInfoText, summaryText, identifierText, connectionText;
    AutoCompleteTextView yearInput, documentTypeInput;
    Button refreshButton, sendButton, archiveButton;
    View messageContainer;
    TextView messageText;

    /**
     * Public, so the system can recreate the dialog; callers use newInstance. The year defaults to
     * the current one and documentType to "ARQ" until populateViews picks the first agency.
     */
    public InvoiceDetailDialog() {
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        documentType = "ARQ";
    }

    /**
     * Creates the dialog, makes it non-cancelable, shows it through
     * BaseDialogFragment.showFragment and casts the returned fragment back to this type.
     */
    public static InvoiceDetailDialog newInstance(androidx.fragment.app.FragmentActivity fm) {
        DialogFragment instance = new InvoiceDetailDialog();
        instance.setCancelable(false);
        InvoiceDetailDialog dialog = (InvoiceDetailDialog) BaseDialogFragment.showFragment(instance, fm);
        return dialog;
    }

    /**
     * Draws the QR matrix into a bitmap of the requested size; empty text or any encoding failure
     * gives null.
     */
    private Bitmap generateQrCode(String result, int width, int height) {
        try {
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            if (null == result || "".equals(result) || result.length() < 1) {
                return null;
            }
            // Asks ZXing to encode the text as UTF-8 so accented characters keep their bytes.
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix textMatrix = qrCodeWriter.encode(result, BarcodeFormat.QR_CODE, width, height, hints);
            // Row-major buffer where module (x, y) lands at y * width + x; for 350 by 350 the last
            // pixel is 349 * 350 + 349 = 122499.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (textMatrix.get(x, y)) {
                        pixels[y * width + x] = Color.BLACK;
                    } else {
                        pixels[y * width + x] = Color.WHITE;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            Log.e("ExampleApp", null, e);
            return null;
        }
    }



    /**
     * Looks up every view and attaches the listeners; the show* methods and loadInvoice use these
     * fields without null checks, so this must run first.
     */
    @Override
    protected void bindViews(View rootView) {
        refreshButton = (Button) rootView.findViewById(IdRes.refreshButtonId);
        refreshButton.setOnClickListener(this::onRefreshClick);
        archiveButton = (Button) rootView.findViewById(IdRes.archiveButtonId);
        archiveButton.setOnClickListener(this::onArchiveClick);
        sendButton = (Button) rootView.findViewById(IdRes.sendButtonId);
        sendButton.setOnClickListener(this::onSendClick);

        invoiceInfoText = rootView.findViewById(IdRes.invoiceInfoId);
        summaryText = rootView.findViewById(IdRes.summaryId);
        transactionCountText = rootView.findViewById(IdRes.transactionCountId);
        taxText = rootView.findViewById(IdRes.taxId);
        identifierText = rootView.findViewById(IdRes.identifierId);
        connectionText = rootView.findViewById(IdRes.connectionId);
        qrImage = rootView.findViewById(IdRes.qrImageId);

        yearInput = rootView.findViewById(IdRes.yearInputId);
        // Only picking an item from a drop-down reloads the report; typing text alone does not.
        yearInput.setOnItemClickListener((parent, view, pos, id) -> onYearSelected(parent, view, pos, id));
        documentTypeInput = rootView.findViewById(IdRes.documentTypeInputId);
        documentTypeInput.setOnItemClickListener((parent, view, pos, id) -> onDocumentTypeSelected(parent, view, pos, id));

        contentContainer = rootView.findViewById(IdRes.contentContainerId);
        resultView = rootView.findViewById(IdRes.resultViewId);
        loadingView = rootView.findViewById(IdRes.loadingViewId);
        extraContainer = rootView.findViewById(IdRes.extraContainerId);
        errorView = rootView.findViewById(IdRes.errorViewId);
        messageContainer = rootView.findViewById(IdRes.messageContainerId);
        messageText = rootView.findViewById(IdRes.messageTextId);
        // With no mandataire settings nothing can be validated, so the dialog opens on the
        // no-invoice panel.
        if(null == sevSettings){
            showNoInvoice();
        }

        rootView.findViewById(IdRes.detailsButtonId).setOnClickListener(this::onDetailsTapped);
        // Tapping the message banner calls showInvoiceDetails, which collapses the banner.
        rootView.findViewById(IdRes.messageContainerId).setOnClickListener(this::onErrorTapped);
    }

    /**
     * Undoes showLoadingState: shows the result panel and re-enables the content children and all
     * three buttons; both email callbacks call it first.
     */
    private void showContent(){
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        for (int i = 0; i < contentContainer.getChildCount(); i++) {
            contentContainer.getChildAt(i).setEnabled(true);
        }

        refreshButton.setEnabled(true);
        sendButton.setEnabled(true);
        archiveButton.setEnabled(true);
    }

    /**
     * Refresh only closes the dialog; it does not reload the report.
     */
    private void onRefreshClick(View view) {
        dismiss();
    }

    private void onArchiveClick(View view) {
        archiveInvoice();
    }

    private void onSendClick(View view) {
        showSendDialog();
    }

    private void onYearSelected(AdapterView parent, View view, int position, long id){
        // The year adapter holds Integer items, so this cast matches populateViews; a failed load
        // switches to the no-invoice panel.
        year = (Integer) parent.getItemAtPosition(position);
        if(!loadInvoice()){
            showNoInvoice();
            return;
        }
        showInvoiceDetails();
    }

    private void onDocumentTypeSelected(AdapterView parent, View view, int position, long id){
        // Items come from RevenuAgencyDao as NamedValue, and only the key is kept.
        documentType = ((NamedValue)parent.getItemAtPosition(position)).key;
        if(!loadInvoice()){
            showNoInvoice();
            return;
        }
        showInvoiceDetails();
    }

    private void onDetailsTapped(View view){
        showInvoiceDetails();
    }

    private void onErrorTapped(View view){
        showInvoiceDetails();
    }

    /**
     * Uses the activity's fragment manager and falls back to the child manager when that is null;
     * the chosen address goes to sendToEmail.
     */
    private void showSendDialog(){
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (null == fragmentManager) {
            fragmentManager = getChildFragmentManager();
        }
        EmailDialog.newInstance(EmailDialog.EmailDialogType.Generic, null, fragmentManager, emailAddress -> sendToEmail(emailAddress));
    }

    private void sendToEmail(String emailAddress){
        // Passes the login response's host as the first argument, together with the current
        // document type and QR text.
        submitEmail(LoginPrefs.getInstance(getContext()).getLoginResponse().host, emailAddress, documentType, qrContent);
    }

    private void archiveInvoice(){
        // Prints the record from the last loadInvoice in ArchiveAndShow mode.
        PrintHelper.printUserReport(invoiceRecord, StatusTypes.PrintMode.ArchiveAndShow, getContext());
    }

    // fills the invoice views; returns false when nothing can be shown
    private boolean loadInvoice(){
        // A failed validation returns false before any view or field is changed, so the values
        // from the previous load remain.
        if(!ValidationResult.validate(documentType, sevSettings, getContext()).isValid()) {
            return false;
        }
        qrContent = "";
        invoiceRecord = SalesReceipt.create(getContext(), documentType, year);
        // A missing record or payload closes the dialog and also returns false, so the caller then
        // calls showNoInvoice as well.
        if (null == invoiceRecord || null == invoiceRecord.payload) {
            dismiss();
            return false;
        }
        
        Object onLastInvoiceInfo;
        // The payload returns exported values by name; null here shows the no-last-invoice text
        // and clears lastInvoiceInfo.
        onLastInvoiceInfo = invoiceRecord.payload.onExportableValue("last-invoice-info", getContext());
        
        if (null != onLastInvoiceInfo) {
            lastInvoiceInfo = (Object[]) onLastInvoiceInfo;
            if (lastInvoiceInfo.length > 6) {
                // Locale.FRENCH uses a comma as the decimal separator, so 12.5 prints as 12,50
                // before "$$" is replaced by the currency label.
                invoiceInfoText.setText(String.format(Locale.FRENCH, invoiceFormat, lastInvoiceInfo).replace("$$", currencyLabel));
            } else {
                invoiceInfoText.setText(String.format(Locale.FRENCH, invoiceFormatNoWeb, lastInvoiceInfo).replace("$$", currencyLabel));
            }
        } else {
            invoiceInfoText.setText(ResourceIds.noLastInvoice);
            lastInvoiceInfo = null;
        }


        Object onSummaryValue;
        onSummaryValue = invoiceRecord.payload.onExportableValue("summary-of-sales", getContext());

        if (null != onSummaryValue) {
            summaryValues = (Object[]) onSummaryValue;
            summaryText.setText(String.format(Locale.FRENCH, summaryFormat, summaryValues).replace("$$", currencyLabel));
        } else {
            summaryText.setText("");
            summaryValues = null;
        }
        // Both dates use the same pattern; they are shown here and also kept in connectionTimes
        // for the email.
        String conn = DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", invoiceRecord.payload.connDate);
        String rapp = DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", invoiceRecord.payload.rappDate);

        connectionText.setText(String.format(connectionFormat, conn, rapp));
        connectionTimes = new String[]{ conn, rapp };
        
        // A QR failure is only logged: the method still returns true and the text views keep their
        // new values.
        try {
            String qrOnlyContent = invoiceRecord.payload.getQrCode(invoiceRecord.payload.companyId);
            qrContent = qrOnlyContent;
            // Empty QR text hides the image instead of showing a blank bitmap.
            if(null == qrOnlyContent || qrOnlyContent.length() == 0) {
                qrImage.setVisibility(View.GONE);
            } else {
                Bitmap qrBitmap = generateQrCode(qrContent, 350, 350);
                qrImage.setImageBitmap(qrBitmap);
                qrImage.setVisibility(View.VISIBLE);
            }
        } catch(Exception ex) {
            Log.e("ExampleApp", null, ex);
        }
        return true;
    }

    /**
     * Shows the result panel and animates a visible banner away; unlike showContent it does not
     * change the enabled state of the content children.
     */
    private void showInvoiceDetails(){
        resultView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        if(messageContainer.getVisibility() == View.VISIBLE){
            AnimationHelper.scaleOutAndHide(messageContainer);
        }
        refreshButton.setEnabled(true);
        sendButton.setEnabled(true);
        archiveButton.setEnabled(true);
    }

    /**
     * Switches to the loading state, turns the stored arrays into strings and sends them with
     * SevRequests.emailUserReport; onSendResult or onExportResult handles the outcome.
     */
    private void submitEmail(String userEmail, String emailAddress, String arqRec, String qrContent) {
        showLoadingState();
        // Follows summaryFormat: entries 0 to 2 become plain text and entries 3 to 6 become
        // amounts with two decimals and the currency label; null when no summary was loaded.
        String[] summaryInfo = summaryValues != null ?
                new String[] {
                        "" + summaryValues[0],
                        "" + summaryValues[1],
                        "" + summaryValues[2],
                        String.format(Locale.FRENCH, "%.2f %s", summaryValues[3], currencyLabel),
                        String.format(Locale.FRENCH, "%.2f %s", summaryValues[4], currencyLabel),
                        String.format(Locale.FRENCH, "%.2f %s", summaryValues[5], currencyLabel),
                        String.format(Locale.FRENCH, "%.2f %s", summaryValues[6], currencyLabel)
                } : null;

        // Entries 0, 2, 3 and 4 become plain text and entry 1 an amount; entries 5 and 6 are
        // copied only when there are seven or more values, otherwise slot 5 gets the uppercased
        // not-available text and slot 6 gets null.
        String[] transactInfo = lastInvoiceInfo != null ?
                new String[] {
                        "" + lastInvoiceInfo[0],
                        String.format(Locale.FRENCH, "%.2f %s", lastInvoiceInfo[1], currencyLabel),
                        "" + lastInvoiceInfo[2],
                        "" + lastInvoiceInfo[3],
                        "" + lastInvoiceInfo[4],
                        lastInvoiceInfo.length > 6 ? "" + lastInvoiceInfo[5] : getString(ResourceIds.notAvailable).toUpperCase(),
                        lastInvoiceInfo.length > 6 ? "" + lastInvoiceInfo[6] : null
                } : null;

        // Also sends the mandataire name and the two times from the last load.
        SevRequests.emailUserReport(getContext(), userEmail, emailAddress, arqRec, qrContent,
                sevSettings.name, transactInfo, summaryInfo, connectionTimes,
                result -> onSendResult(result),
                error -> onExportResult(error)
                );
    }

    /**
     * Status -20 or 0 shows an error banner and 1 a warning; any other status shows no banner, and
     * a null or empty server message falls back to a default string.
     */
    private void onSendResult(CompanyInfo result) {
        showContent();
        switch (result.status) {
            case -20:
            case 0:
                String msg = result.message;
                showError(msg != null && msg.length() > 0 ? result.message : getString(ResourceIds.defaultError));
                break;
            case 1:
                msg = result.message;
                showWarning(msg != null && msg.length() > 0 ? result.message : getString(ResourceIds.defaultWarning));
                break;
        }

    }

    /**
     * Shows VolleyManager's message for the network error, or the unknown-error text when the
     * error is null.
     */
    private void onExportResult(VolleyError result) {
        showContent();
        if (null != result) {
            showError(VolleyManager.errorMessage(result, getContext()));
        } else {
            showMessageResource(ResourceIds.unknownError);
        }
    }

    private void showMessageResource(int messageId){
        showError(getString(messageId));
    }

    /**
     * Restores the result panel and all controls, then gives the banner the error background and
     * expands it.
     */
    private void showError(String message){
        resultView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        for (int i = 0; i < contentContainer.getChildCount(); i++) {
            contentContainer.getChildAt(i).setEnabled(true);
        }
        refreshButton.setEnabled(true);
        sendButton.setEnabled(true);
        archiveButton.setEnabled(true);
        messageContainer.setBackgroundResource(DrawableIds.errorBackground);
        messageText.setText(message);
        AnimationHelper.expandVertically(messageContainer);
    }

    /**
     * Only refresh stays enabled, because there is no record to send or archive.
     */
    private void showNoInvoice(){
        resultView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        messageContainer.setVisibility(View.GONE);
        refreshButton.setEnabled(true);
        sendButton.setEnabled(false);
        archiveButton.setEnabled(false);
    }

    /**
     * Disables every input while the email request runs; showContent or the banner methods turn
     * them back on.
     */
    private void showLoadingState(){
        resultView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        for (int i = 0; i < contentContainer.getChildCount(); i++) {
            contentContainer.getChildAt(i).setEnabled(false);
        }
        refreshButton.setEnabled(false);
        sendButton.setEnabled(false);
        archiveButton.setEnabled(false);
    }

    /**
     * Same steps as showError, but with the warning background.
     */
    private void showWarning(String message) {
        resultView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        for (int i = 0; i < contentContainer.getChildCount(); i++) {
            contentContainer.getChildAt(i).setEnabled(true);
        }

        refreshButton.setEnabled(true);
        sendButton.setEnabled(true);
        archiveButton.setEnabled(true);
        messageContainer.setBackgroundResource(DrawableIds.warningBackground);
        messageText.setText(message);

        AnimationHelper.expandVertically(messageContainer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Uses the login response directly, so one must already be stored in LoginPrefs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, StyleRes.invoiceDetailTheme);
        DeviceProfile profile = LoginPrefs.getInstance(getContext()).getLoginResponse().options;
        // With no profile the label is empty, so each "$$" placeholder is simply removed.
        currencyLabel = profile != null ? profile.vendor : "";

        sevSettings = MandataireDao.getMandataire(getContext());
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.invoiceDetail;
    }

    /**
     * Fills the type list from the revenue agencies and the year list with the current year and
     * the year before, then loads the first report.
     */
    @Override
    protected void populateViews() {
        ArrayList<NamedValue> types = RevenuAgencyDao.getAllRevenuAgencies(getContext());
        ArrayAdapter<NamedValue> typeAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, types);
        documentTypeInput.setAdapter(typeAdapter);
        ArrayAdapter yearAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, new Integer[]{year, year - 1 });
        yearInput.setAdapter(yearAdapter);
        // With at least one agency, the first one is preselected and its key replaces the "ARQ"
        // default; an empty list keeps "ARQ".
        if(null != types && types.size() > 0) {
            // Passing false sets the text without starting the drop-down's filtering.
            documentTypeInput.setText(types.get(0).name, false);
            documentType = types.get(0).key;
        }
        yearInput.setText("" + year, false);

        if (!loadInvoice()) {
            showNoInvoice();
            return;
        }
        
        // These three views are filled only here, so later type or year selections do not change
        // them.
        transactionCountText.setText(invoiceRecord.payload.agent);
        taxText.setText(String.format(taxFormat, invoiceRecord.payload.tax1Ref, invoiceRecord.payload.tax2Ref, invoiceRecord.payload.userName));
        identifierText.setText(String.format(identifierFormat, invoiceRecord.payload.deviceId, invoiceRecord.payload.sevId, invoiceRecord.payload.version));
    }

    @Override
    protected void configureWindow() {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
