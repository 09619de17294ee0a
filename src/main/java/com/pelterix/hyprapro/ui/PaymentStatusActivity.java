/*
 * Shows the result of a card payment and, when the cashier chooses to print or email, can build,
 * sign, save and submit a sales invoice for that payment. launchPaymentStatus either opens the
 * screen or posts a notification carrying the payment's guid. onCreate takes the payment from the
 * intent or loads it by guid, and showPaymentDetails renders it. The email and print buttons lead
 * to template selection, then a PIN screen, then submitInvoice. InvoiceActionHandler then reports
 * back through onResult, onStart3 and onComplete, which store confirmation data. The steps share
 * paymentInfo, signatureData, invoiceTemplateId, currentInvoice and receiptPrinter.
 */
package com.pelterix.hyprapro.ui;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.core.AppSettings;
import app.core.DateUtils;
import app.core.LoginPrefs;
import app.core.MessageDisplay;
import app.core.NotificationHelper;
import app.core.PrintHelper;
import app.dialog.EmailDialog;
import app.dialog.SelectionDialog;
import app.billing.sales.SalesTransactions;
import app.billing.sales.SessionWindow;
import app.billing.sales.SevInvoiceFactory;
import app.billing.sales.ValidationResult;
import app.database.SettingsStore;
import app.db.InvoiceDao;
import app.db.InvoiceDetailAuditDao;
import app.db.InvoiceDetailTemplateDao;
import app.db.InvoiceTemplateDao;
import app.db.ListDao;
import app.db.MandataireDao;
import app.db.MandataireLastTrxInfoDao;
import app.db.SevDatabaseHelper;
import app.db.SevInfoDao;
import app.invoice.InvoiceActionHandler;
import app.math.ValueMath;
import app.signature.SignatureGenerator;
import app.signature.SignatureResult;
import printing.StatusTypes;
import ui.dialogs.ServiceDialogs;

import com.pelterix.common.sev.types.Account;
import com.pelterix.common.sev.types.CustomerInfo;
import com.pelterix.common.sev.types.Document;
import com.pelterix.common.sev.types.Invoice;
import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.common.sev.types.Operation;
import com.pelterix.common.sev.types.Product;
import com.pelterix.common.sev.types.ProductInfo;
import com.pelterix.common.sev.types.ReceiptLine;
import com.pelterix.common.types.ActionResult;
import com.pelterix.common.types.ProcessorPaymentInfo;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.BoundsInfo;
import com.pelterix.hyprapro.MainUtils;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.sev.ui.SevPinActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Acts as the click listener for the three buttons and as the ResultListener for the invoice
 * submission it starts, so the submission callbacks run on this activity.
 */
public class PaymentStatusActivity extends BaseHyprActivity implements View.OnClickListener, InvoiceActionHandler.ResultListener {

    /**
     * Comes from the "rid" extra and keys the validation, the stored product info, the
     * last-signature lookup and the last-transaction records.
     */
    String requestId;
    /**
     * Filled from the parcelable extra or by the loadStatus callback; showPaymentDetails and every
     * button path dereference it.
     */
    ProcessorPaymentInfo paymentInfo;
    /**
     * Created only in submitInvoice; onStart3 calls it, so it must exist before the handler
     * reports back.
     */
    InvoiceActionHandler receiptPrinter;
    Invoice currentInvoice;
    /**
     * Starts as the stored default and is then overwritten by whatever the selection dialog
     * returns, including invalid values.
     */
    Integer invoiceTemplateId;
    /**
     * Holds the text entered in the email dialog, or null when printing. submitInvoice uses it to
     * choose electronic or paper shipping.
     */
    String signatureData;

    Button closeButton, emailButton, printButton;
    View contentPanel,progressPanel;

    /**
     * Matched in onActivityResult to recognise the return from the PIN screen.
     */
    final int pinRequestCode = 100;

    public PaymentStatusActivity() {
    }

    /**
     * Starts the activity directly when the app is in the foreground or the device is at API 28 or
     * below, where apps may still start activities from the background. Otherwise it posts a
     * notification with the same three extras so the user can open the screen. The "guid" type
     * makes onCreate load the payment instead of reading a parcelable.
     */
    public static void launchPaymentStatus(String guid, String rid, Context context) {
        String msg = context.getString(R.string.msg_notif_payment_status);
        if (MyApplication.inForeground || Build.VERSION.SDK_INT <= 28) {
            Intent intent = new Intent();
            intent.setClass(context, PaymentStatusActivity.class);
            // NEW_TASK is needed because the context may not be an activity; the other flags bring
            // an existing instance forward instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("type", "guid");
            intent.putExtra("payment", guid);
            intent.putExtra("rid", rid);
            context.startActivity(intent);
        } else {
            Hashtable<String, Serializable> commandArgs = new Hashtable<>();
            commandArgs.put("type", "guid");
            commandArgs.put("payment", guid);
            commandArgs.put("rid", rid);
            NotificationHelper.showCommandNotification(commandArgs, msg, context, PaymentStatusActivity.class);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_status);

        Toolbar toolbar = super.setupToolbarWithIcon(android.R.drawable.ic_menu_close_clear_cancel);
        if (toolbar != null)
            toolbar.setNavigationOnClickListener(this::onCloseClicked);

        // Refreshes the shared status display before this screen's own content is filled in.
        super.refreshStatusInfo();


        // Without extras there is neither a payment nor a request id, so the screen closes at
        // once.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }

        contentPanel = findViewById(R.id.pnl_content);
        progressPanel = findViewById(R.id.pnl_progress);
        closeButton = (Button) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        emailButton = (Button) findViewById(R.id.btn_email);
        emailButton.setOnClickListener(this);
        printButton = (Button) findViewById(R.id.btn_print);
        printButton.setOnClickListener(this);

        requestId = bundle.getString("rid");
        String paymentType = bundle.getString("type");
        // An "object" extra renders at once. A "guid" is loaded asynchronously and rendered in
        // onPaymentLoaded. Any other type leaves the detail labels unfilled.
        switch (paymentType) {
            case "object":
                if ((paymentInfo = bundle.getParcelable("payment")) == null) {
                    finish();
                    return;
                }

                showPaymentDetails();
                break;
            case "guid":
                String guid = bundle.getString("payment");
                loadStatus(guid, this::onPaymentLoaded);
                break;
        }

        // Read after the payment branch; only the button flows use it.
        invoiceTemplateId = SettingsStore.getDefaultInvoiceTemplateId(this);


    }

    /**
     * A successful PIN refreshes the session window and submits the invoice with the chosen
     * template. Any other result or request code hides the progress panel that
     * selectInvoiceTemplate showed before opening the PIN screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == pinRequestCode) {
            if (resultCode == RESULT_OK) {
                SessionWindow.touch();
                submitInvoice(invoiceTemplateId);
            } else {
                dismissProgress();
            }
        } else {
            dismissProgress();
        }

    }

    private void onCloseClicked(View view) {
        finish();
    }

    private void onPaymentLoaded(ProcessorPaymentInfo pi) {
        paymentInfo = pi;
        showPaymentDetails();
    }

    /**
     * Needs paymentInfo and its cardInfo to be non-null. Amounts use Locale.US, so an amount of
     * 12.5 in EUR shows as "12.50 EUR" with a dot on any device locale.
     */
    private void showPaymentDetails() {

        TextView lblStatus = (TextView) findViewById(R.id.lbl_payment_status);
        // Only APPROVED and COMPLETED count as success. Any other status is shown red and
        // blinking: alpha goes from 0 to 1 over 500 ms, then reverses, and repeats forever.
        switch (paymentInfo.status) {
            case "APPROVED":
            case "COMPLETED":
                lblStatus.setBackgroundResource(R.color.green);
                break;
            default:
                lblStatus.setBackgroundResource(R.color.red);

                AlphaAnimation blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
                blinkAnimation.setDuration(500);
                blinkAnimation.setStartOffset(20);
                blinkAnimation.setRepeatMode(Animation.REVERSE);
                blinkAnimation.setRepeatCount(Animation.INFINITE);
                lblStatus.startAnimation(blinkAnimation);
                break;
        }
        lblStatus.setText(String.format("*** %s ***", paymentInfo.status));
        lblStatus.setVisibility(View.VISIBLE);

        TextView lblDate = (TextView) findViewById(R.id.lbl_date);
        lblDate.setText(paymentInfo.date);

        TextView lblCardInfo = (TextView) findViewById(R.id.lbl_sale_type);
        lblCardInfo.setText(paymentInfo.cardInfo.describeCardType(this));

        TextView lblAmount = (TextView) findViewById(R.id.lbl_amount);
        lblAmount.setText(String.format(Locale.US, "%.2f %s",
                paymentInfo.amount,
                paymentInfo.currency));

        View pnlTip = findViewById(R.id.pnlTip);
        // The tip row appears only for a positive tip; a null or zero tip hides it so no "0.00"
        // line is shown.
        if (paymentInfo.tipAmount != null && paymentInfo.tipAmount > 0) {
            TextView lblTipAmount = (TextView) findViewById(R.id.lbl_tip);
            lblTipAmount.setText(String.format(Locale.US, "%.2f %s",
                    paymentInfo.tipAmount,
                    paymentInfo.currency));
            pnlTip.setVisibility(View.VISIBLE);
        } else {
            pnlTip.setVisibility(View.GONE);
        }

        TextView lblTotal = (TextView) findViewById(R.id.lbl_total);
        lblTotal.setText(String.format(Locale.US, "%.2f %s",
                paymentInfo.totalAmount,
                paymentInfo.currency));

    }




    /**
     * An invoice may be issued only when an operator record exists, it passes validation for this
     * request id, and a payment invoice template is stored. Any failed check returns false.
     */
    private boolean canPrintReceipt() {
        Operation mandataire = MandataireDao.getMandataire(this);
        if (null == mandataire)
            return false;
        ValidationResult check = ValidationResult.validate(requestId, mandataire, this);
        if (check == null || !check.isValid())
            return false;
        return InvoiceTemplateDao.hasPaymentTemplate(this);
    }

    /**
     * Clears signatureData first so a cancelled dialog leaves no earlier address behind.
     */
    private void sendReceiptByEmail() {
        signatureData = null;
        EmailDialog.newInstance(EmailDialog.EmailDialogType.SevInvoiceIntegration,
                null,
                getSupportFragmentManager(),
                new EmailDialog.EmailListener() {
                    @Override
                    public void onEmailEntered(String e) {
                        signatureData = e;
                        // The print check is computed once and passed to refreshOrders twice, as
                        // its inverse and as itself. The same value then decides whether invoice
                        // selection follows.
                        boolean printVisible = canPrintReceipt();
                        refreshOrders(paymentInfo.paymentId,
                                signatureData,
                                !printVisible,
                                printVisible);

                        // An invoice is offered only when one may be issued and the payment was
                        // approved; otherwise the screen simply closes.
                        if (printVisible && paymentInfo.isApproved())
                            selectInvoiceTemplate(invoiceTemplateId);
                        else
                            finish();
                    }
                });
    }

    /**
     * Clears signatureData so submitInvoice treats this path as paper shipping.
     */
    private void printReceipt() {
        signatureData = null;
        ServiceDialogs.showConfirmDialogRes(this, R.string.dlg_title_receipt, R.string.msg_ask_print_receipt_client_copy,
                new ServiceDialogs.ChoiceCallback() {
                    @Override
                    public void onNegative() {
                        // Declining the client copy still leads on to invoice selection when
                        // allowed.
                        if (canPrintReceipt() && paymentInfo.isApproved())
                            selectInvoiceTemplate(invoiceTemplateId);
                        else
                            finish();
                    }

                    @Override
                    public void onPositive() {
                        // Marks the copy as a duplicate and not a reprint before printing it in
                        // Display mode; the invoice decision then follows exactly as in
                        // onNegative.
                        paymentInfo.setReprint(false);
                        paymentInfo.setDuplicate(true);
                        PrintHelper.printReceipt(paymentInfo, StatusTypes.PrintMode.Display, PaymentStatusActivity.this);
                        if (canPrintReceipt() && paymentInfo.isApproved())
                            selectInvoiceTemplate(invoiceTemplateId);
                        else
                            finish();
                    }
                });
    }

    /**
     * A null or negative choice vibrates for 1.5 s, warns and reopens the dialog, so the user
     * cannot go on until a valid template is chosen or the dialog is cancelled. Cancelling closes
     * the screen.
     */
    private void selectInvoiceTemplate(Integer templateId) {
        SelectionDialog.newInstance(this, requestId, templateId, new SelectionDialog.SelectionCallback() {
            @Override
            public void onSelected(Integer templateId) {
                invoiceTemplateId = templateId;
                if (null == templateId || templateId < 0) {
                    MainUtils.vibrate2(getApplicationContext(), 1500L);
                    MessageDisplay.showWarningResource(PaymentStatusActivity.this, R.string.err_must_select_invoice_template);
                    selectInvoiceTemplate(invoiceTemplateId);
                } else {
                    // The progress panel stays visible until onActivityResult or a failure in
                    // submitInvoice hides it.
                    showProgress();
                    SevPinActivity.openPinForResult(PaymentStatusActivity.this, pinRequestCode);
                }
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }


    /**
     * Both guards close the screen: a null or negative id, or an id with no stored template.
     */
    private void submitInvoice(Integer selectedTemplateId) {
        if (null == selectedTemplateId || selectedTemplateId < 0) {
            finish();
            return;
        }
        if (null == InvoiceTemplateDao.getTemplate(selectedTemplateId, this)) {
            finish();
            return;
        }
        LoginPrefs lp = LoginPrefs.getInstance(this);
        Session session = lp.getLoginResponse();
        // The session's path and serial are passed to the invoice factory; the serial fills the
        // pin argument.
        String path = session.path;
        String pin = session.options.serial;


        ProductInfo pinf = SevInfoDao.loadSevInfo(requestId, this);
        Operation mandataire = MandataireDao.getMandataire(this);
        // Decides whether the invoice is built with the flag allowing this "RFER"/"FAC" type to be
        // sent; it is passed on as isEmarkOk.
        boolean isEmarkOk = SalesTransactions.canSendType(pinf, "RFER", "FAC", false, false);
        currentInvoice = SevInvoiceFactory.create(requestId,
                mandataire,
                pin,
                selectedTemplateId,
                path,
                null,
                null,
                -1,
                1.0,
                isEmarkOk,
                this);


        if (null == currentInvoice) {
            finish();
            return;
        }

        InvoiceRecord invoice = currentInvoice.getHeader();
        if (invoice != null) {

            // Links the invoice to the payment through its payment id; the processor code is
            // stored in reference below.
            invoice.channel = paymentInfo.paymentId;
            invoice.transactionMode = mandataire.type;
            invoice.transactionType = "RFER";
            invoice.printMode = "FAC";
            Date now = new Date();
            String today = DateUtils.formatCompactSecond(now);
            // Empty text means a paper invoice with no note. Otherwise the invoice is electronic
            // and the entered text is kept in note.
            if (TextUtils.isEmpty(signatureData)) {
                invoice.shippingMethod = "PAP";
                invoice.note = null;
            } else {
                invoice.shippingMethod = "ELE";
                invoice.note = signatureData;
            }
            invoice.status = "Submitted";
            // Start and end carry the same second-precision timestamp; secondaryReference stores
            // the UTC offset at that same moment.
            invoice.endDate = today;
            invoice.startDate = today;
            invoice.secondaryReference = SalesTransactions.formatUtcOffset(now);

            // The number is assigned before signing, so it is part of the signed data.
            invoice.assignNextNumber(mandataire);


            // The operator's zip goes into source only when both it and the customer address are
            // non-empty.
            if (TextUtils.isEmpty(mandataire.zip) || TextUtils.isEmpty(invoice.customerAddress)) {
                invoice.source = null;
            } else {
                invoice.source = mandataire.zip;
            }


            invoice.signature = null;

            BoundsInfo wd = session.status3;
            // Stores "name | label", with the label taken from session.status3 or, when that is
            // null, from the current vignette setting.
            invoice.customerEmail = String.format("%s | %s", session.options.name,
                    wd != null ? wd.label : AppSettings.getInstance(this).getCurrentVignette(this));

            invoice.reference = paymentInfo.getProcessorCode();

            ArrayList<Product> lines_withdep = currentInvoice.getLines();
            Hashtable<Integer, Double> rateTable = SalesTransactions.loadRateTable(this);
            int lastId = 0, lastSortOrder = 0;
            // Tracks the highest line id and sort order so the tip line can be appended after
            // every existing line.
            for (int j = 0; j < lines_withdep.size(); j++) {
                Product line = lines_withdep.get(j);
                lastId = Math.max(lastId, line.id);
                lastSortOrder = Math.max(lastSortOrder, line.sortOrder);
                if (line.isDepleted()) {
                    ReceiptLine wdEncaissement = InvoiceDetailTemplateDao.findTemplate(invoice.paymentStatus, line.level, this);
                    // A depleted line is rewritten only when its level template has flagA 1, is
                    // active and is not in the primary group. Example: a payment of 50.0 with
                    // orderType 0 gives weight 50.0, price 1.0 and ratio 50.0. With orderType 1
                    // the amount is first normalized through the rate table.
                    boolean isDepositDeduction = wdEncaissement != null && wdEncaissement.flagA == 1 && wdEncaissement.isActive() && !wdEncaissement.isPrimaryGroup();
                    if (isDepositDeduction) {
                        line.weight = wdEncaissement.orderType == 1
                                ? ValueMath.normalize(paymentInfo.amount, rateTable).doubleValue()
                                : paymentInfo.amount;
                        line.price = 1.0;
                        line.ratio = line.weight * line.price;
                    }
                }
            }
            if (null != paymentInfo.tipAmount && paymentInfo.tipAmount > 0) {
                // Tip lines use the level 9 template. With a highest id of 4 and a highest sort
                // order of 20, the tip line gets id 5 and sort order 50. With no such template the
                // tip is left out.
                ReceiptLine wdTip = InvoiceDetailTemplateDao.findTemplate(invoice.paymentStatus, 9, this);
                if (wdTip != null) {
                    ArrayList<Account> lists = ListDao.getLists(this);
                    Product p1 = SalesTransactions.createLineItem(this,
                            invoice.type,
                            lastId + 1,
                            0,
                            lastSortOrder + 30,
                            wdTip.flagD,
                            1d,
                            wdTip.description,
                            SevInvoiceFactory.findTaxCode(lists, wdTip.description),
                            paymentInfo.tipAmount,
                            wdTip.isActive(),
                            wdTip.isPrimaryGroup(),
                            wdTip.orderType == 1,
                            rateTable,
                            wdTip.id,
                            wdTip.label,
                            null,
                            null, wdTip.level);
                    currentInvoice.addLine(p1);
                }

            }
            // Totals are recomputed after the line changes and the tip line, so the taxes passed
            // to the signer match the final lines.
            currentInvoice.computeTotals(this);

            SignatureResult nsf;

            try {
                // Each signature is chained to the previous transaction's signature for this
                // request id. On failure an error is shown, progress is hidden and nothing is
                // saved or submitted.
                String lastSignature = MandataireLastTrxInfoDao.getLastSignature(requestId, this);
                nsf = new SignatureGenerator(invoice, currentInvoice.getTaxes(), today,
                        invoice.printMode,
                        mandataire.type,
                        lastSignature,
                        pinf.getProductName());
            } catch (Exception e) {
                Log.e("HypraPro", null, e);
                ActionResult result = new ActionResult();
                result.arguments = new String[]{getResources().getString(R.string.msg_signature_gen_error)};
                result.actionType = "A";
                result.message = "err";
                MessageDisplay.showActionResult(this, result);
                dismissProgress();
                return;
            }
            // The signer's three outputs go into terms, shippingAddress and paymentMethod. The
            // signature is produced after the lines are adjusted and totals recomputed, so it
            // covers them.
            invoice.terms = nsf.getQrCode();
            invoice.shippingAddress = nsf.getSignature();
            invoice.paymentMethod = nsf.getThumbprint();


            // Audit rows are written only when the save succeeds and the request id is of the Arq
            // type.
            if (InvoiceDao.saveBundle(currentInvoice, false, this)) {
                if (Document.isArqType(requestId)) {
                    InvoiceDetailAuditDao.saveAudits(currentInvoice.getLines(), "ADD", true, this);
                }
            }

            // The handler is started after the save step, with this activity as its listener.
            receiptPrinter = new InvoiceActionHandler(currentInvoice, 0, 0, this);
            receiptPrinter.start(this);

        }
    }

    /**
     * A non-null r always adds ServerConfirmationDate. TransactionID and PartnerConfirmationDate
     * are added only when its customerCode is non-empty. A null r updates no invoice row, but the
     * last-transaction bookkeeping below still runs.
     */
    @Override
    public void onResult(CustomerInfo r, InvoiceRecord c) {
        SQLiteOpenHelper dbOpenHelper = null;
        SQLiteDatabase db = null;


        HashMap<String, String> versionInfos = null;
        if (r != null) {
            versionInfos = new HashMap<>(1);
            if (r.customerCode != null && r.customerCode.length() > 0) {
                c.transactionId = r.customerCode;
                versionInfos.put("TransactionID", c.transactionId);
                c.deliveryDate = r.address;
                versionInfos.put("PartnerConfirmationDate", c.deliveryDate);
            }

            c.unitCode = DateUtils.formatCompactSecond(new Date());
            versionInfos.put("ServerConfirmationDate", c.unitCode);

        }

        try {
            dbOpenHelper = new SevDatabaseHelper(this);
            db = dbOpenHelper.getWritableDatabase();
            if (null != versionInfos && versionInfos.size() > 0) {
                InvoiceDao.updateInvoiceRow(c.type, versionInfos, db);
                // For Arq requests the audit rows added in submitInvoice are deleted once a server
                // confirmation date has been recorded.
                if (Document.isArqType(requestId))
                    if (versionInfos.containsKey("ServerConfirmationDate"))
                        InvoiceDetailAuditDao.deleteAuditsByInvoiceId(c.type, this);
            }

            Long lastTrxNumber = null;
            // Only original invoices advance the operator's last transaction number. "DUP" and
            // "RPR" prints store a null number but still record the signature, so the next invoice
            // chains to it.
            if (!"DUP".equalsIgnoreCase(c.printMode) && !"RPR".equalsIgnoreCase(c.printMode)) {
                MandataireDao.updateLastTransactionNumber(c.number, db);
                lastTrxNumber = c.number;
            }
            MandataireLastTrxInfoDao.updateLastTrxInfo(requestId, lastTrxNumber, c.shippingAddress, db);


        } finally {
            if (null != db)
                db.close();
            if (null != dbOpenHelper)
                dbOpenHelper.close();
        }


    }

    @Override
    public void onStart3(InvoiceRecord c) {

        SQLiteOpenHelper dbOpenHelper = null;
        SQLiteDatabase db = null;

        try {
            dbOpenHelper = new SevDatabaseHelper(this);
            db = dbOpenHelper.getWritableDatabase();
            if ("DUP".equalsIgnoreCase(c.printMode) || "RPR".equalsIgnoreCase(c.printMode)) {
                MandataireLastTrxInfoDao.updateLastTrxInfo(requestId, null, c.shippingAddress, db);
            } else {

                MandataireDao.updateLastTransactionNumber(c.number, db);
                MandataireLastTrxInfoDao.updateLastTrxInfo(requestId, c.number, c.shippingAddress, db);
            }
            receiptPrinter.updateStatus(false, 0, db);

        } finally {
            if (null != db)
                db.close();
            if (null != dbOpenHelper)
                dbOpenHelper.close();
        }

        // Runs after the database has been closed and needs receiptPrinter to have been set by
        // submitInvoice.
        receiptPrinter.markZombie(null, 0, false, false);
    }

    @Override
    public void onComplete(InvoiceRecord c) {
        // Shows the transaction id that onResult may have set; it is null when none was returned.
        Toast.makeText(this, "Submit Completed : " + c.transactionId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // Close just finishes. Email and print each start their own path toward an optional
        // invoice.
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_email:
                sendReceiptByEmail();
                break;
            case R.id.btn_print:
                printReceipt();
                break;
        }
    }

    @Override
    public void showProgress() {
        // Swaps the content for the progress panel while the PIN screen and submission are under
        // way.
        contentPanel.setVisibility(View.GONE);
        progressPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissProgress() {
        // Restores the content. onActivityResult and the signature failure path call it to undo
        // showProgress.
        contentPanel.setVisibility(View.VISIBLE);
        progressPanel.setVisibility(View.GONE);
    }
}
