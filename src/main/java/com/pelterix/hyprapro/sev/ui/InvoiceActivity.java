/*
 * Drives the editing and submission of one sales transaction for the SEV feature, covering new
 * invoices, additions, estimates, quotes, refunds and copies. Static launch helpers put the
 * transaction type, print mode, print form and ids into the intent. onCreate reads them, creates
 * or clones a draft bundle through InvoiceDao, and wires the buttons; line edits go through the
 * item dialogs and then reload and resave the bundle. Submitting builds a fresh InvoiceSubmitter,
 * which walks a chain of choice dialogs, writes status, number and signature fields locally in
 * buildAndSubmit, then sends any pending batches and the transaction with SevRequests. Every
 * server reply or network error ends in applyTransactionResult or saveLocally, then afterSubmit
 * and finishWithResult.
 */
package com.pelterix.hyprapro.sev.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import app.callbacks.ResultListener;
import app.conditions.ConfirmDialog;
import app.core.AppSettings;
import app.core.DateUtils;
import app.core.MessageDisplay;
import app.core.LoginPrefs;
import app.db.InvoiceDao;
import app.db.InvoiceDetailAuditDao;
import app.db.InvoiceDetailTemplateDao;
import app.db.InvoiceTemplateDao;
import app.db.ListDao;
import app.db.MandataireDao;
import app.db.MandataireLastTrxInfoDao;
import app.db.PaymentTypeDao;
import app.db.SevDatabaseHelper;
import app.db.SevInfoDao;
import app.billing.sales.ChoiceDialogs;
import app.billing.sales.SalesTransactions;
import app.billing.sales.SevInvoiceFactory;
import app.billing.sales.SevRequests;
import app.billing.sales.TrxRecorder;
import app.billing.sales.ValidationResult;
import app.dialog.EmailDialog;
import app.dialog.InputDialog;
import ui.dialogs.ConfigurableDialog;
import ui.dialogs.ServiceDialogs;

import com.pelterix.common.sev.types.ActionRecord;
import com.pelterix.common.sev.types.CustomerInfo;
import com.pelterix.common.sev.types.Document;
import com.pelterix.common.sev.types.Invoice;
import com.pelterix.common.sev.types.InvoiceEntryParcel;
import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.common.sev.types.ItemGroup;
import com.pelterix.common.sev.types.Category;
import com.pelterix.common.sev.types.Account;
import com.pelterix.common.sev.types.Line;
import com.pelterix.common.sev.types.Operation;
import com.pelterix.common.sev.types.Product;
import com.pelterix.common.sev.types.ProductInfo;
import com.pelterix.common.sev.types.ProductSummary;
import com.pelterix.common.sev.types.ReceiptLine;
import com.pelterix.common.sev.types.ShapeOption;
import com.pelterix.common.types.ActionResult;
import com.pelterix.common.types.BoundsInfo;
import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.views.InvoiceDetailList;
import com.pelterix.views.InvoiceSummary;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

import app.signature.SignatureGenerator;

import com.android.volley.VolleyError;

/**
 * Serves as the click listener for its own buttons and as the ResultListener of the detail list:
 * onProgress receives a row's menu action, and onComplete opens the edit dialog for a line.
 */
public class InvoiceActivity extends SevSessionActivity implements View.OnClickListener,
        ResultListener {

    /**
     * Static, so it outlives a single activity instance across a multi-transaction refund series
     * (trxCount > 1). afterSubmit appends each submitted display number except the last. onCreate
     * joins the list with ';' as the reference of the next credit note. It is created or emptied
     * when the first transaction of a series (trxIndex 0) opens, and emptied again after the last
     * one is submitted.
     */
    static ArrayList<String> trxIds;
    protected InvoiceDetailList detailList;
    protected InvoiceSummary summaryView;
    protected Button closeButton;
    protected TextView messageLabel;
    protected TextView trainingLabel;
    protected Button submitButton;
    protected Button moreButton;
    protected ImageButton addDetailButton;
    protected ImageButton clearButton;
    protected View detailsPanel;
    /**
     * Loaded from MandataireDao in onCreate. Its type selects the training label (FOR) and is
     * written as TransactionMode. It feeds assignNextNumber, and its timestamp is advanced between
     * the two transactions of a modify-RDF pair.
     */
    protected Operation operation;
    /**
     * SEV info for sevType, loaded in onCreate. It is handed to the duplicate and credit-note DAO
     * calls and to canSendType, and its product name goes into every signature.
     */
    protected ProductInfo template;
    /**
     * Its id carries the item/template id. Its quantity carries the row id of the draft invoice
     * once one exists: createInvoice and onCreate store it there, and reloadInvoice, clearDetails
     * and the item dialogs read it back.
     */
    protected InvoiceEntryParcel entryParcel;
    protected Invoice invoice;
    /**
     * Source invoice id from the intent. A value <= 0 means a brand-new transaction; a positive
     * value makes onCreate clone that invoice and lets afterSubmit update the source's status.
     */
    protected int invoiceId = -1;
    /**
     * Transaction type code from the intent: RFER, ADDI, ESTM, SOUM or TIER. Handling can rewrite
     * it to RFER or SOB before or during submission.
     */
    protected String transactionType;
    /**
     * Print mode code. FAC is a normal issue, DUP and RPR are copies, ANN is a cancellation, PSP
     * is a summary print, and SOB is also accepted. It decides readOnly, the title, the submit
     * label, the saved status and which dialogs appear.
     */
    protected String printMode = "FAC";
    /**
     * Print form code written as PrintForm. The send-choice dialogs set it to PAP, ELE, PEL or
     * SOB, and the direct paths set it to NON or SOB.
     */
    protected String printForm = "NON";
    /**
     * Non-null only when the intent carries the refund extra ('total' or 'partial'). It switches
     * validation, submitFlow, afterSubmit and several views into refund handling.
     */
    protected String refundMode = null;
    /**
     * Comma-joined references written as [References] when non-empty. For a modify-RDF pair,
     * buildAndSubmit fills it with the original signature and the number of the offline refund.
     */
    protected String references;
    /**
     * Set by launchModifyRdf. The source invoice is first cloned as a full refund (cloneInvoiceId)
     * and submitted offline, then cloned again as the replacement being edited.
     */
    protected boolean modifyRdf;
    /**
     * Row id of the refund clone made by duplicateForRefund. offlineSubmit and recordTransaction
     * read it only when modifyRdf is set.
     */
    protected int cloneInvoiceId;
    protected SwitchCompat multipleSwitch;
    private TextView serviceLabel;
    /**
     * Category loaded from the itid extra; its code becomes sevType. getCategoryName and
     * setupButtons dereference it, so they need itemId > 0 in the intent.
     */
    Category sevCategory;
    String sevType = null;
    /**
     * 1 once the transaction is being cancelled. It is written as the Cancelled field and copied
     * into header.rank by createInvoice.
     */
    private short cancelled = 0;
    /**
     * True for copy, cancel, summary and SOB print modes of an existing invoice, and forced on for
     * a versement. It hides add/clear and skips validation before submitting.
     */
    private boolean readOnly = false;

    /**
     * When true, a successful PSP or ANN submission closes the screen at once instead of showing a
     * success dialog. handleClose sets it for an auto-cancelled draft.
     */
    private boolean finishOnSuccess;
    /**
     * Size of a multi-refund series. trxIndex is the 0-based position of this transaction, and
     * trxDetId is handed to SevInvoiceFactory.create.
     */
    private int trxCount = 1;
    private int trxIndex = 0;
    private int trxDetId = -1;
    private int itemId = 0;
    /**
     * The currently open add/precision picker, kept so that refresh and onDestroy can dismiss it.
     */
    ConfigurableDialog dialog = null;
    /**
     * Source invoice cached by buildAndSubmit on first use, so a retried submission reuses its
     * priority for CopyIndex.
     */
    InvoiceRecord sourceInvoice;
    boolean versement = false;
    /**
     * Set when buildAndSubmit turns a signed cancellation into a refund. finishWithResult then
     * shows a success dialog and clears it.
     */
    boolean showCancelSuccess = false;
    String cancelReason = null;

    /**
     * Shows the detail and summary panels only when a header exists, otherwise resets and hides
     * them along with the submit and more buttons. Call it after invoice is loaded, since it reads
     * invoice, printMode, refundMode and modifyRdf.
     */
    private void refreshViews() {
        if (invoice != null && invoice.getHeader() != null) {
            InvoiceRecord header = invoice.getHeader();
            detailList.setItems(header.paymentStatus, invoice.getLines());
            summaryView.setSummary(
                    invoice.getTaxes(), header);
            if (detailsPanel.getVisibility() != View.VISIBLE) {
                submitButton.setVisibility(View.VISIBLE);
                detailsPanel.setVisibility(View.VISIBLE);
                summaryView.setVisibility(View.VISIBLE);
            }
            // The more button is only handled for Draft headers. For other statuses it keeps
            // whatever visibility the layout or an earlier call gave it.
            if (header.status.equalsIgnoreCase("Draft")) {

                // Refund and modify-RDF screens, and DUP/RPR copies, offer no extra menu because
                // PSP and ANN do not apply to them.
                if (refundMode != null || modifyRdf) {
                    moreButton.setVisibility(View.GONE);
                } else {

                    switch (printMode) {
                        case "DUP":
                        case "RPR":
                            moreButton.setVisibility(View.GONE);
                            break;
                        default:
                            moreButton.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
        } else {
            detailList.clearItems();
            summaryView.resetValues();
            submitButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            detailsPanel.setVisibility(View.INVISIBLE);
            summaryView.setVisibility(View.GONE);
        }

        // Refund screens never allow adding lines or clearing the list, whatever setupButtons did
        // earlier.
        if (refundMode != null) {
            addDetailButton.setVisibility(View.GONE);
            addDetailButton.setOnClickListener(this);
            clearButton.setVisibility(View.GONE);
            clearButton.setOnClickListener(this);
        }
    }

    /**
     * Generic entry point with a caller-chosen type code. FLAG_ACTIVITY_CLEAR_TOP closes any
     * activities above an existing instance in the task before this one is delivered.
     */
    public static void launch(Context context, String type, String mode,
                              String form, int invoiceId, int itemId) {
        Intent intent = new Intent(context, InvoiceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        putCommonExtras(intent, type, mode, form, invoiceId, itemId);
        context.startActivity(intent);
    }

    /**
     * Starts an addition (ADDI). submit later asks whether to keep it as an addition or switch it
     * to RFER.
     */
    public static void launchAddition(Context context, String mode,
                                      String form, int invoiceId, int itemId) {
        Intent intent = new Intent(context, InvoiceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        putCommonExtras(intent, "ADDI", mode, form,
                invoiceId, itemId);
        context.startActivity(intent);
    }

    /**
     * Starts an estimate (ESTM); the title shows 'new' until a number exists.
     */
    public static void launchEstimation(Context context, String mode,
                                        String form, int invoiceId, int itemId) {
        Intent intent = new Intent(context, InvoiceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        putCommonExtras(intent, "ESTM", mode, form,
                invoiceId, itemId);
        context.startActivity(intent);
    }

    /**
     * Starts a refund-type (RFER) transaction without the refund extra, so refundMode stays null
     * unless the caller passes mode data some other way.
     */
    public static void launchRefund(Context context, String mode, String form,
                                    int invoiceId, int itemId) {
        Intent intent = new Intent(context, InvoiceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        putCommonExtras(intent, "RFER", mode, form,
                invoiceId, itemId);
        context.startActivity(intent);
    }

    /**
     * Versement: an RFER/FAC transaction on an existing invoice. The versement extra makes
     * setupButtons read-only and makes buildAndSubmit write CopyIndex from the source invoice's
     * priority.
     */
    public static void launchVersement(Context context, int itemId,
                                       int invoiceId, String form) {
        Intent intent = new Intent(context, InvoiceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        putCommonExtras(intent, "RFER",
                "FAC", form, invoiceId, itemId);
        intent.putExtra("versement", true);
        context.startActivity(intent);
    }

    /**
     * One step of a multi-transaction series. For example trxCount 3 with trxIndex 1 titles it as
     * 2 of 3, and onCreate builds a credit note referencing the numbers gathered in trxIds.
     */
    public static void launchRefundMultiple(Context context, String mode,
                                            String form, int invoiceId, int trxCount, int trxIndex,
                                            int itemId, int trxDetId) {
        Intent intent = new Intent(context, InvoiceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        putCommonExtras(intent, "RFER", mode, form, invoiceId,
                itemId);
        intent.putExtra("trxCount", trxCount);
        intent.putExtra("trxIndex", trxIndex);
        intent.putExtra("trxDetId", trxDetId);
        context.startActivity(intent);
    }

    /**
     * Passes 'total' or 'partial' as the refund extra, which readIntent stores in refundMode.
     */
    public static void launchRefundWithTotal(Context context, String mode,
                                             String form, int invoiceId, int itemId, boolean total) {
        Intent intent = new Intent(context, InvoiceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        putCommonExtras(intent, "RFER", mode, form, invoiceId,
                itemId);
        intent.putExtra("refund", total ? "total" : "partial");
        context.startActivity(intent);
    }

    /**
     * Fixed RFER/FAC/NON with modifyRDF set. onCreate then builds the refund clone and the
     * replacement copy of invoiceId.
     */
    public static void launchModifyRdf(Context context, int invoiceId, int itemId) {
        Intent intent = new Intent(context, InvoiceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        putCommonExtras(intent, "RFER", "FAC",
                "NON", invoiceId, itemId);
        intent.putExtra("modifyRDF", true);
        context.startActivity(intent);
    }

    /**
     * Starts a quote (SOUM); like ADDI and ESTM it counts as an add type in InvoiceSubmitter.
     */
    public static void launchSoumission(Context context, String mode, String form,
                                        int invoiceId, int itemId) {
        Intent intent = new Intent(context, InvoiceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        putCommonExtras(intent, "SOUM", mode, form, invoiceId, itemId);
        context.startActivity(intent);
    }

    /**
     * Opens the item picker filtered against the current lines. The chosen template goes to
     * onNewItemSelected, and the dialog is kept in the field so it can be dismissed later.
     */
    private void openAddItemDialog() {
        final String categoryName = getCategoryName();
        final String title = getResources().getString(R.string.title_new, categoryName);

        dialog = ChoiceDialogs.showFilteredItems(this, entryParcel.getId(), title,
                invoice.getLines(),
                choice -> InvoiceActivity.this.onNewItemSelected(categoryName, choice));
    }

    /**
     * Asks before clearing; only a positive answer runs clearDetails.
     */
    private void confirmClear() {
        ServiceDialogs.showConfirmDialogRes(this, R.string.your_attention,
                R.string.invoice_msg_confirm_clear, new ServiceDialogs.ChoiceCallback() {

                    @Override
                    public void onPositive() {
                        // perform clear
                        clearDetails();
                    }

                    @Override
                    public void onNegative() {
                    }
                });
    }

    /**
     * Returns true only when it has taken over the cancellation by opening the reason dialog.
     * Callers then skip their own ANN submission, because the dialog's confirm callback submits.
     * Any other outcome returns false and the caller submits the cancellation itself.
     */
    private boolean handleCancel(InvoiceRecord header) {
        if (this.transactionType == null) {
            return false;
        }

        // SOUM, ADDI and RFER fall through to the same signature check as ESTM and TIER. Any other
        // type returns false unchanged.
        switch (this.transactionType) {
            case "SOUM":
            case "ADDI":
            case "RFER":

            case "ESTM":
            case "TIER":
                // A non-empty signature means the transaction was already signed, so a
                // cancellation needs a reason. buildAndSubmit writes that reason into a line with
                // sortOrder 401.
                if (header.signature != null && header.signature.length() > 0) {
                    InputDialog.newInstance(InputDialog.InputType.Free, getSupportFragmentManager(), new InputDialog.InputListener() {
                        @Override
                        public void onInputConfirmed(String text) {
                            // cancel reason confirmed
                            cancelReason = text;
                            printMode = "ANN";
                            cancelled = 1;
                            submitInvoice(true);
                        }

                        @Override
                        public void onViewReady(InputDialog dialog) {
                            dialog.setHeaderText(getString(R.string.sev_cancel_reason_note));
                            // The reason is limited to 16 characters by the dialog's hint
                            // settings.
                            dialog.setHintWithMaxLength(getString(R.string.sev_cancel_reason_reason_hint), getString(R.string.sev_cancel_reason_reason_validation), 16);
                        }
                    });
                    return true;
                } else {
                    // An unsigned transaction is cancelled as type SOB with no reason, through the
                    // caller's ordinary ANN submission.
                    this.transactionType = "SOB";
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Removes the lines Invoice.removeExcludedLines picks, recomputes and saves totals, then
     * reloads the bundle by the draft id in entryParcel's quantity and redraws the list and
     * summary.
     */
    private void clearDetails() {
        // The copy must be taken before removeExcludedLines changes the list, so that ARQ
        // documents can record DEL audits for the lines as they were.
        ArrayList<Product> cloneList = Document.isArqType(sevType)
                ? (ArrayList<Product>) invoice.getLines().clone()
                : null;
        Invoice.removeExcludedLines(invoice, this);
        invoice.computeTotals(this);
        InvoiceDao.saveNewBundle(invoice, this);
        if (cloneList != null && cloneList.size() > 0) {
            InvoiceDetailAuditDao.saveAudits(cloneList, "DEL", false, this);
        }

        // Reloading replaces invoice with what was actually stored, so the view shows saved rows
        // rather than the in-memory list.
        invoice = InvoiceDao.getInvoiceBundle(entryParcel.getQuantity(), this);
        // refresh views
        InvoiceRecord header = invoice.getHeader();
        detailList.setItems(header.paymentStatus, invoice.getLines());
        summaryView.setSummary(
                invoice.getTaxes(), header);
    }

    /**
     * Closing behaviour depends on the header. No header finishes at once. Level 1 marks an
     * auto-cancelable draft that must be submitted and then cancelled. Any other level asks for
     * confirmation, then purges drafts and finishes.
     */
    private void handleClose() {
        final InvoiceRecord header = invoice.getHeader();
        int msgId = R.string.invoice_msg_confirm_close_only;
        int titleId = R.string.dlg_title_confirmation;
        if (header != null) {
            // For an auto-cancelable draft, confirming submits the pending drafts of
            // header.payload. If any ids come back, their AutoCancel flag is cleared and the
            // transaction is cancelled with finishOnSuccess set, so the screen closes after
            // success.
            if (header.level == 1) {
                ServiceDialogs.showConfirmDialogRes(this, R.string.dlg_title_confirmation,
                        R.string.invoice_msg_confirm_close_only, new ServiceDialogs.ChoiceCallback() {

                            @Override
                            public void onPositive() {
                                // Auto cancelable draft transaction closed
                                ArrayList<Integer> nsTrxIds = SalesTransactions.submitDrafts(operation, header.payload,
                                        InvoiceActivity.this);
                                if (nsTrxIds != null && nsTrxIds.size() > 0) {
                                    HashMap<String, String> data = new HashMap<>();
                                    // AutoCancel '0' is written to every returned id, so those
                                    // rows are not submitted again as auto-cancel drafts.
                                    data.put("[AutoCancel]", "0");
                                    for (int i = 0; i < nsTrxIds.size(); i++) {
                                        InvoiceDao.updateInvoiceFields(nsTrxIds.get(i), data, InvoiceActivity.this);
                                    }
                                    // If handleCancel opened the reason dialog, submission waits
                                    // for it. Otherwise the ANN submission starts here, with
                                    // confirm true to skip the print-mode prompt.
                                    if (!handleCancel(header)) {
                                        printMode = "ANN";
                                        cancelled = 1;
                                        finishOnSuccess = true;
                                        // submit cancellation
                                        submitInvoice(true);
                                    }
                                } else {
                                    // No draft was submitted, so there is nothing to cancel and
                                    // the screen just closes.
                                    finish();
                                }
                            }

                            @Override
                            public void onNegative() {
                            }
                        });
            } else {
                if (invoice == null) {
                    InvoiceDao.purgeDrafts(this);
                    finish();
                    return;
                }

                // An editable screen warns that unsaved work will be lost; a read-only one uses
                // the plain close confirmation.
                if (!readOnly) {
                    msgId = R.string.invoice_msg_confirm_close_activity;
                    titleId = R.string.your_attention;
                }
                ServiceDialogs.showConfirmDialogRes(this, titleId,
                        msgId, new ServiceDialogs.ChoiceCallback() {

                            @Override
                            public void onPositive() {
                                // Drafts are purged before finishing so a half-edited transaction
                                // does not stay in the local database.
                                InvoiceDao.purgeDrafts(InvoiceActivity.this);
                                finish();
                            }

                            @Override
                            public void onNegative() {
                            }
                        });
            }
        } else {
            finish();
        }
    }

    /**
     * Top-level line: edits it with the current tax map and category name. onComplete chooses this
     * path when the line has no parent (remaining <= 0).
     */
    private void openEditItem(Product detail) {
        InvoiceItemDialog.showEditDialog(this, entryParcel.getId(), detail,
                invoice.getTaxMap(), getCategoryName());
    }

    /**
     * Child line (remaining holds the parent id); it uses the same edit dialog as top-level lines.
     */
    private void openEditLine(Product detail) {
        InvoiceItemDialog.showEditDialog(this, entryParcel.getId(), detail,
                invoice.getTaxMap(), getCategoryName());
    }

    /**
     * Submitted transactions get a coded choice whose value becomes the new printMode. Others get
     * the PSP/ANN menu handled by onMoreSelected.
     */
    private void openMoreMenu() {
        InvoiceRecord header = invoice.getHeader();
        if (header != null) {
            if (header.status.equalsIgnoreCase("Submitted")) {
                ChoiceDialogs.showCodedChoice(this,
                        choice -> InvoiceActivity.this.onSubmitSelected(choice));
            } else {


                ChoiceDialogs.showResourceChoice(this,
                        choice -> InvoiceActivity.this.onMoreSelected(header, choice));
            }
        }
    }

    /**
     * Summary print: PSP, not cancelled, with confirm true so no print-mode prompt appears. The
     * saved status becomes Zombie in buildAndSubmit.
     */
    private void printSummary() {
        printMode = "PSP";
        cancelled = 0;
        submitInvoice(true);
    }

    /**
     * Read-only screens submit without validation. Normal transactions use Invoice.validate.
     * Refunds need at least one line and amounts that validateAmounts accepts against the source
     * invoice's discount and rounding.
     */
    private void validateAndSubmit() {
        ArrayList<String> errors = null;
        if (!readOnly) {
            if (refundMode == null) {
                errors = invoice.validate(this);
            } else {
                ArrayList<Product> items = invoice.getLines();
                if (items == null || items.size() == 0) {
                    errors = new ArrayList<>();
                    errors.add(getResources().getString(R.string.msg_sev_validation_refund_empty));
                } else {
                    // Refund amounts are checked against the original invoice (invoiceId), not the
                    // clone being edited.
                    InvoiceRecord origHeader = InvoiceDao.getInvoice(invoiceId, this);
                    double discount = invoice.getHeader().discount;
                    errors = invoice.validateAmounts(origHeader.discount,
                            origHeader.rounding, discount, this);
                }
            }
        }

        if (errors != null && errors.size() > 0) {
            MessageDisplay.showErrorTitled(this,
                    "Validation Error",
                    TextUtils.join("\n", errors));
        } else {
            submitInvoice(false);
        }
    }

    /**
     * A fresh submitter per submission, so its initialAddType reflects the transaction type at
     * this moment. header.type is passed as the action id, which is the draft's row id.
     */
    private void submitInvoice(boolean confirm) {
        // Proceed with the submission directly
        submitter = new InvoiceSubmitter();
        submitter.submit(invoice.getHeader().type, confirm, null);
    }

    /**
     * Looks up every view and attaches the click listener to close, submit and more. Add and clear
     * get listeners later in setupButtons, so this must run before setupButtons and refreshViews.
     */
    private void bindViews() {
        detailsPanel =
                findViewById(R.id.pnl_invoice_details);
        detailList =
                (InvoiceDetailList) findViewById(R.id.invoice_details);
        summaryView =
                (InvoiceSummary) findViewById(R.id.invoice_summary);

        closeButton = (Button) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);

        messageLabel = findViewById(R.id.lbl_message);
        trainingLabel = findViewById(R.id.lbl_training);

        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        moreButton = (Button) findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);

        addDetailButton = (ImageButton) findViewById(R.id.btn_add_detail);
        clearButton = (ImageButton) findViewById(R.id.btn_clear);
        multipleSwitch = (SwitchCompat) findViewById(R.id.chk_versement_multiple);
        serviceLabel =
                (TextView) findViewById(R.id.lbl_service);
    }

    /**
     * Title and subtitle follow refundMode, then modifyRdf, then printMode and transactionType.
     * Several branches return early and leave the toolbar subtitle untouched: TIER, ADDI without a
     * number, unknown types, and print modes ANN, PSP and SOB.
     */
    private void updateTitle(String formattedNumber) {
        Resources r = getResources();
        String subtitle = null;
        if (refundMode != null) {
            setTitle(R.string.title_activity_sev_invoice_refund);
            subtitle = String.format("#%s", formattedNumber);
        } else if (modifyRdf) {
            setTitle(R.string.title_activity_sev_invoice_modify);
            subtitle = String.format("#%s", formattedNumber);
        } else {
            // DUP and RPR show the source number, for example '#F-12' when formattedNumber is
            // 'F-12'.
            switch (printMode) {
                case "DUP":
                    setTitle(R.string.title_activity_sev_invoice_duplicata);
                    subtitle = String.format("#%s", formattedNumber);
                    break;
                case "RPR":
                    setTitle(R.string.title_activity_sev_invoice_reproduction);
                    subtitle = String.format("#%s", formattedNumber);
                    break;
                case "FAC":
                    // Only FAC looks at transactionType, so it must be non-null here; the intent
                    // always supplies typTran through putCommonExtras.
                    switch (transactionType) {
                        case "RFER":
                            setTitle(R.string.title_activity_sev_invoice);
                            // Within a series the subtitle shows a 1-based position. trxIndex 0 of
                            // trxCount 2 gives 1 of 2, and a single transaction uses the plain
                            // 'new' subtitle.
                            subtitle = trxCount > 1 ? r.getString(R.string.title_activity_sev_sub_title_new_multiple,
                                    trxIndex + 1, trxCount) :
                                    r.getString(R.string.title_activity_sev_sub_title_new);
                            break;
                        case "TIER":
                            setTitle(R.string.title_activity_sev_tiers);
                            return;
                        case "ADDI":
                            setTitle(R.string.title_activity_sev_addition);
                            if (formattedNumber == null || formattedNumber.length() <= 0) {
                                return;
                            }
                            subtitle = String.format("#%s", formattedNumber);
                            break;
                        case "ESTM":
                            setTitle(R.string.title_activity_sev_estimation);
                            if (formattedNumber == null || formattedNumber.length() <= 0) {
                                subtitle = getResources().getString(R.string._new);
                                break;
                            }
                            subtitle = String.format("#%s", formattedNumber);
                            break;
                        case "SOUM":
                            setTitle(R.string.title_activity_sev_soumission);
                            if (formattedNumber == null || formattedNumber.length() <= 0) {
                                subtitle = getResources().getString(R.string._new);
                                break;
                            }
                            subtitle = String.format("#%s", formattedNumber);
                            break;
                        default:
                            setTitle("");
                            return;
                    }
                    break;
                default:
                    return;
            }
        }
        // Reached only by branches that ended with break, each of which set subtitle.
        setToolbarSubtitle(subtitle);
    }

    /**
     * Needs sevCategory, which readIntent loads only when the intent has a positive itid.
     */
    private String getCategoryName() {
        return sevCategory.name;
    }

    /**
     * New top-level line from the chosen template, bound to the draft in entryParcel's quantity.
     * The null argument means it has no parent line.
     */
    private void onNewItemSelected(String categoryName, Object choice) {
        InvoiceItemDialog.showNewDialog(this,
                (ReceiptLine) choice,
                entryParcel.getId(), entryParcel.getQuantity(),
                null, invoice.getTaxMap(), categoryName);
    }

    InvoiceSubmitter submitter;

    public interface SubmitCallback {
    }

    /**
     * Holds one submission's state and runs its dialog chain. submit or a cancellation path leads
     * to submitWithPrompt, then submitAfterCheck, then submitWithDialog or submitFlow, then a
     * choice dialog, then buildAndSubmit, then submitToServer, then the response handlers.
     * Everything it changes lives on the outer activity, so it reads and writes the same
     * printMode, printForm and transactionType the screen uses.
     */
    protected class InvoiceSubmitter {
        final InvoiceActivity activity = InvoiceActivity.this;
        FragmentActivity host = InvoiceActivity.this;
        /**
         * Captured at construction because the dialogs and buildAndSubmit may switch
         * transactionType to RFER. afterSubmit still treats such a transaction as an add type
         * through this flag.
         */
        boolean initialAddType = isAddType();
        /**
         * Row id of the transaction being submitted (the draft's header.type). Batches, audits and
         * the status updates for copies key on it.
         */
        int actionId;

        public InvoiceSubmitter() {
        }

        /**
         * FAC additions, quotes and estimates first ask whether to keep the type or turn it into
         * RFER. Every other case goes straight to submitWithPrompt.
         */
        public void submit(int invoiceId, boolean confirm, SubmitCallback callback) {
            this.actionId = invoiceId;

            if (activity.printMode.equalsIgnoreCase("FAC")) {
                switch (activity.transactionType) {
                    case "SOUM":
                        ChoiceDialogs.showSoumChoice(host, choice -> InvoiceSubmitter.this.onSoumissionAnswer(confirm, choice));
                        return;
                    case "ADDI":
                        ChoiceDialogs.showAddChoice(host, choice -> onAdditionAnswer(confirm, choice));
                        return;
                    case "ESTM":
                        ChoiceDialogs.showEstimateChoice(host, choice -> onEstimationAnswer(confirm, choice));
                        return;
                    default:
                        break;
                }
            }
            // confirm true means the caller already chose the print mode, so the print-mode prompt
            // is skipped.
            submitWithPrompt(confirm);
        }

        /**
         * Runs after the local write that follows every server outcome except logout. It updates
         * the source invoice (refund amount, Zombie for a cancelled source), picks which row gets
         * status Zombie, and maintains the multi-refund trxIds list.
         */
        protected void afterSubmit(String outnumber) {
            if (activity.invoiceId > 0) {
                // A refund adds this transaction's discount value to the source invoice's refunded
                // amount.
                if (activity.refundMode != null) {
                    InvoiceDao.addRefundAmount(activity.invoiceId, activity.invoice.getHeader().discount, host);
                }
                HashMap<String, String> data = new HashMap<>();
                if (activity.printMode.equalsIgnoreCase("ANN")) {
                    // cancellation of submitted transactions
                    HashMap<String, String> originalData = new HashMap<>();
                    originalData.put("Status", "Zombie");
                    InvoiceDao.updateInvoiceFields(activity.invoiceId, originalData, host);
                }

                // set the status of the target transaction
                int updateInvoiceId;
                // For an add type, DUP/RPR mark this copy (actionId) Zombie, and any other print
                // mode marks the source invoice Zombie. A plain FAC invoice sets updateInvoiceId
                // to 0 and nothing is written. Remaining modes mark this transaction Zombie.
                if (initialAddType || isAddType()) {
                    if (activity.printMode.equalsIgnoreCase("DUP")
                            || activity.printMode.equalsIgnoreCase("RPR")) {
                        updateInvoiceId = actionId;
                        data.put("Status", "Zombie");
                    } else {
                        updateInvoiceId = activity.invoiceId;
                        data.put("Status", "Zombie");
                    }
                } else if (activity.printMode.equalsIgnoreCase("FAC")) {
                    updateInvoiceId = 0;
                } else {
                    updateInvoiceId = actionId;
                    data.put("Status", "Zombie");
                }

                // Both conditions matter: FAC non-add cases leave data empty and the id 0.
                if (data.size() > 0 && updateInvoiceId > 0) {
                    InvoiceDao.updateInvoiceFields(updateInvoiceId, data, host);
                }
            }

            // handle multiple transactions
            if (activity.trxCount > 1) {
                // Last transaction of the series, for example trxIndex 2 of trxCount 3: the list
                // is emptied for the next series. Earlier ones append their number for the next
                // credit note's reference.
                if (activity.trxIndex == (activity.trxCount - 1)) {
                    // reset trxIds
                    trxIds.clear();
                } else {
                    // add the current transaction to the list
                    trxIds.add(outnumber);
                }
            }
        }

        /**
         * ANN and PSP reached without confirmation let the user pick the print mode first.
         * onPrintModeChosen overwrites printMode with that choice.
         */
        private void submitWithPrompt(boolean confirm) {
            if (!confirm && (activity.printMode.equals("ANN")
                    || activity.printMode.equals("PSP"))) {
                ChoiceDialogs.showResourceChoice(host, choice -> InvoiceSubmitter.this.onPrintModeChosen(choice));
            } else {
                submitAfterCheck();
            }
        }

        /**
         * Add types pick their delivery form directly. Everything else goes through submitFlow,
         * which may ask for a payment type first.
         */
        private void submitAfterCheck() {
            if (isAddType()) {
                submitWithDialog();
            } else {
                submitFlow();
            }
        }

        /**
         * Dismissing the dialog (null) abandons the submission. Answering RFER converts the
         * transaction into a refund-type one before continuing; the addition and estimate handlers
         * below behave the same way.
         */
        private void onSoumissionAnswer(boolean confirm, Object choice) {
            if (choice == null) {
                return;
            }

            if (choice.toString().equalsIgnoreCase("RFER")) {
                activity.transactionType = "RFER";
            }
            submitWithPrompt(confirm);
        }

        private void onAdditionAnswer(boolean confirm, Object choice) {
            if (choice == null) {
                return;
            }

            if (choice.toString().equalsIgnoreCase("RFER")) {
                activity.transactionType = "RFER";
            }
            submitWithPrompt(confirm);
        }

        private void onEstimationAnswer(boolean confirm, Object choice) {
            if (choice == null) {
                return;
            }

            if (choice.toString().equalsIgnoreCase("RFER")) {
                activity.transactionType = "RFER";
            }
            submitWithPrompt(confirm);
        }

        /**
         * The chosen code replaces printMode, for example PSP, and submission continues without
         * asking again.
         */
        private void onPrintModeChosen(Object choice) {
            if (choice == null) {
                return;
            }

            activity.printMode = choice.toString();
            submitAfterCheck();
        }

        /**
         * For add types, PSP and ANN submit at once with printForm NON or SOB, and ANN also sets
         * cancelled. Other modes ask how to deliver the document.
         */
        private void submitWithDialog() {

            // where the transaction is to be submitted directly
            if ("PSP".equalsIgnoreCase(activity.printMode) || "ANN".equalsIgnoreCase(activity.printMode)) {
                if ("ANN".equalsIgnoreCase(activity.printMode)) {
                    activity.printForm = "SOB";
                    activity.cancelled = 1;
                } else {
                    activity.printForm = "NON";
                }

                if ("PSP".equalsIgnoreCase(activity.printForm)) {
                    activity.transactionType = "RFER";
                }

                // Any exception from buildAndSubmit, including a signature failure it rethrows,
                // dismisses the progress and skips submitToServer.
                try {
                    // show progress dialog
                    activity.showProgress();
                    buildAndSubmit(null, null);
                    submitToServer();
                } catch (Exception e) {
                    activity.dismissProgress();
                }
            } else {
                // Delivery choice without a payment type: index 0 is paper, 1 and 2 e-mail,
                // anything else SOB.
                ChoiceDialogs.showIndexedChoice(host, 0, choice -> onSendChoice(choice));
            }
        }

        /**
         * FAC transactions need a payment type. Refunds default the payment mode to the header's
         * reference and may get synthetic lines first. Non-FAC modes submit without a payment
         * type.
         */
        private void submitFlow() {
            if (activity.printMode.equalsIgnoreCase("FAC")) {
                // determine the payment status of the invoice
                String paymentMode = null;
                // Only refunds take the header here. paymentMode stays null otherwise, so the
                // payment dialog is not filtered by a preset mode.
                InvoiceRecord header = activity.refundMode != null ? activity.invoice.getHeader() : null;
                if (header != null) {
                    paymentMode = header.reference;
                }

                // special treatment to be applied to the 'refund' mode
                if (activity.refundMode != null) {

                    // A refund needs a depleted line whose template has flagA == 1. Without one,
                    // two placeholder lines are added and stored so the refund carries an amount
                    // line.
                    ArrayList<Product> items = activity.invoice.getLines();
                    boolean hasAmount = false;
                    if (items != null && items.size() > 0) {
                        for (int i = 0; i < items.size(); i++) {
                            Product item = items.get(i);
                            if (item.isDepleted()) {
                                ReceiptLine tempItem = InvoiceDetailTemplateDao.findTemplate(
                                        header.paymentStatus, item.sortOrder, InvoiceActivity.this);
                                if (tempItem != null && tempItem.flagA == 1) {
                                    hasAmount = true;
                                    break;
                                }
                            }
                        }

                        if (!hasAmount) {
                            // Top-level placeholder with sortOrder 7, linked to this transaction
                            // through level = actionId. Its id is taken from getNextInvoiceId.
                            Product ticketItem = new Product();
                            ticketItem.id = InvoiceDao.getNextInvoiceId(InvoiceActivity.this);
                            ticketItem.level = actionId;
                            ticketItem.sortOrder = 7;
                            ticketItem.title = "Autre";
                            ticketItem.name = "Autre";
                            ticketItem.summary = "";
                            ticketItem.flag = 0;
                            ticketItem.altName = null;
                            ticketItem.used = 10;
                            ticketItem.remaining = 0;
                            ticketItem.price = 0.0;
                            ticketItem.total = 3;
                            ticketItem.code = "SOB";
                            ticketItem.ratio = 0.0;
                            ticketItem.weight = 0.0;
                            items.add(ticketItem);
                            InvoiceDao.addInvoiceDetail(ticketItem, InvoiceActivity.this);

                            // Child placeholder with sortOrder 300. remaining holds the parent's
                            // id, which is how onComplete and getLinesByParent recognise child
                            // lines.
                            Product refundItem = new Product();
                            refundItem.id = InvoiceDao.getNextInvoiceId(InvoiceActivity.this);
                            refundItem.level = actionId;
                            refundItem.sortOrder = 300;
                            refundItem.title = "Autre";
                            refundItem.name = "remboursement";
                            refundItem.summary = "";
                            refundItem.flag = 0;
                            refundItem.altName = null;
                            refundItem.used = 15;
                            refundItem.remaining = ticketItem.id;
                            refundItem.price = 0.0;
                            refundItem.total = 3;
                            refundItem.code = "SOB";
                            refundItem.ratio = 0.0;
                            refundItem.weight = 0.0;
                            items.add(refundItem);
                            InvoiceDao.addInvoiceDetail(refundItem, InvoiceActivity.this);
                        }
                    }
                }

                if (header == null) {
                    header = activity.invoice.getHeader();
                }

                // A zero-discount transaction carrying a sortOrder 400 line, the annulation line
                // buildAndSubmit adds for a signed cancellation, is paid with the AUT payment type
                // without asking.
                if (isZeroWithAnnotation(header)) {
                    ShapeOption pt = PaymentTypeDao.findPaymentType("AUT", InvoiceActivity.this);
                    submitWithChoice(pt);
                } else {
                    showChoiceDialog(paymentMode);
                }
            } else {
                submitWithChoice(null);
            }
        }

        /**
         * True when discount is exactly 0.0 and at least one line has sortOrder 400. Any non-zero
         * discount returns false without scanning.
         */
        private boolean isZeroWithAnnotation(InvoiceRecord header) {
            if (header.discount == 0.0) {
                ArrayList<Product> items = activity.invoice.getLines();
                for (int i = 0; i < items.size(); i++) {
                    Product item = items.get(i);
                    if (item.sortOrder == 400) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Continuation after the e-mail dialog when a payment type was chosen. The recipient goes
         * into the Email field.
         */
        private void submitWithShape(ShapeOption payChoice, String recipEmail) {
            try {
                // show progress dialog
                activity.showProgress();
                buildAndSubmit(payChoice, recipEmail);
                submitToServer();
            } catch (Exception e) {
                activity.dismissProgress();
            }
        }

        /**
         * Same as submitWithShape for add types, which have no payment type.
         */
        private void submitWithEmail(String recipEmail) {
            try {
                // show progress dialog
                activity.showProgress();
                buildAndSubmit(null, recipEmail);
                submitToServer();
            } catch (Exception e) {
                activity.dismissProgress();
            }
        }

        /**
         * Dismissing the payment dialog (null) stops the submission.
         */
        private void onShapeSelected(Object choice) {
            if (choice == null) {
                return;
            }
            submitWithChoice((ShapeOption) choice);
        }

        /**
         * Maps the delivery index to printForm: 0 gives PAP, 1 gives ELE, 2 gives PEL, and
         * anything else gives SOB. ELE and PEL collect an address before building, the others
         * build at once with the chosen payment type.
         */
        private void onShapeChoice(ShapeOption payChoice, Object choice) {
            boolean sendEmail;
            switch ((Integer) choice) {
                case 0:
                    activity.printForm = "PAP";
                    sendEmail = false;
                    break;
                case 1:
                    activity.printForm = "ELE";
                    sendEmail = true;
                    break;
                case 2:
                    activity.printForm = "PEL";
                    sendEmail = true;
                    break;
                default:
                    activity.printForm = "SOB";
                    sendEmail = false;
                    break;
            }

            if (sendEmail) {
                LoginPrefs sm = LoginPrefs.getInstance(activity);
                Session session = sm.getLoginResponse();
                // The e-mail dialog is prefilled with the session's options.locale value.
                String customerEmail = session.options.locale;
                EmailDialog.newInstance(EmailDialog.EmailDialogType.CustomerInvoice,
                        customerEmail,
                        activity.getSupportFragmentManager(),
                        email -> submitWithShape(payChoice, email));
            } else {
                try {
                    // show progress dialog
                    activity.showProgress();
                    buildAndSubmit(payChoice, null);
                    submitToServer();
                } catch (Exception e) {
                    activity.dismissProgress();
                }
            }


        }

        /**
         * Same mapping as onShapeChoice, used for add types that carry no payment type.
         */
        private void onSendChoice(Object choice) {
            boolean sendEmail;
            switch ((Integer) choice) {
                case 0:
                    activity.printForm = "PAP";
                    sendEmail = false;
                    break;
                case 1:
                    activity.printForm = "ELE";
                    sendEmail = true;
                    break;
                case 2:
                    activity.printForm = "PEL";
                    sendEmail = true;
                    break;
                default:
                    activity.printForm = "SOB";
                    sendEmail = false;
                    break;
            }

            if (sendEmail) {
                LoginPrefs sm = LoginPrefs.getInstance(activity);
                Session session = sm.getLoginResponse();
                String customerEmail = session.options.locale;
                EmailDialog.newInstance(EmailDialog.EmailDialogType.CustomerInvoice,
                        customerEmail,
                        activity.getSupportFragmentManager(),
                        email -> submitWithEmail(email));
            } else {
                try {
                    // show progress dialog
                    activity.showProgress();
                    buildAndSubmit(null, null);
                    submitToServer();
                } catch (Exception e) {
                    activity.dismissProgress();
                }
            }


        }

        /**
         * PSP and ANN skip the delivery dialog, with printForm NON for PSP and SOB for ANN. Other
         * modes ask for the delivery form, keeping the payment type for onShapeChoice.
         */
        private void submitWithChoice(ShapeOption payChoice) {
            if (activity.printMode.equalsIgnoreCase("PSP") ||
                    activity.printMode.equalsIgnoreCase("ANN")) {
                activity.printForm = activity.printMode.equalsIgnoreCase("ANN") ?
                        "SOB" : "NON";
                try {
                    // show progress dialog
                    activity.showProgress();
                    buildAndSubmit(payChoice, null);
                    submitToServer();
                } catch (Exception e) {
                    activity.dismissProgress();
                }
            } else {
                ChoiceDialogs.showIndexedChoice(host, 0, choice -> InvoiceSubmitter.this.onShapeChoice(payChoice, choice));
            }
        }

        /**
         * Payment types are filtered by the item id and, for refunds, by the original payment
         * mode.
         */
        public void showChoiceDialog(String paymentMode) {
            ChoiceDialogs.showFilteredChoice(host, activity.itemId, paymentMode,
                    choice -> InvoiceSubmitter.this.onShapeSelected(choice));
        }

        /**
         * Requires transactionType to be non-null. Only ADDI, SOUM and ESTM count, ignoring case;
         * RFER and TIER do not.
         */
        private boolean isAddType() {
            return activity.transactionType.equalsIgnoreCase("ADDI") ||
                    activity.transactionType.equalsIgnoreCase("SOUM") ||
                    activity.transactionType.equalsIgnoreCase("ESTM");
        }

        /**
         * Handles an accepted transaction. It stores the partner confirmation, when the reply
         * carries a code, and the server confirmation time. ARQ documents drop their audit rows.
         * The last-transaction data is advanced and the transaction recorded, then afterSubmit
         * runs once the database is closed.
         */
        private void applyTransactionResult(CustomerInfo cud, InvoiceRecord header) {
            SevDatabaseHelper helper = null;
            SQLiteDatabase db = null;

            try {

                HashMap<String, String> data = null;
                if (cud != null) {
                    data = new HashMap<>(1);
                    // customerCode and address from the reply become TransactionID and
                    // PartnerConfirmationDate only when a code is present. ServerConfirmationDate
                    // is written whenever there is a reply object.
                    if (cud.customerCode != null && cud.customerCode.length() > 0) {
                        header.transactionId = cud.customerCode;
                        header.deliveryDate = cud.address;
                        data.put("TransactionID", header.transactionId);
                        data.put("PartnerConfirmationDate", header.deliveryDate);
                    }
                    header.unitCode = DateUtils.formatCompactSecond(new Date());
                    data.put("ServerConfirmationDate", header.unitCode);
                }

                helper = new SevDatabaseHelper(host);
                db = helper.getWritableDatabase();

                if (data != null && data.size() > 0) {
                    InvoiceDao.updateInvoiceRow(header.type, data, db);
                    // Audits are only deleted once the server confirmed the transaction.
                    if (Document.isArqType(activity.sevType) && data.containsKey("ServerConfirmationDate")) {
                        InvoiceDetailAuditDao.deleteAuditsByInvoiceId(actionId, host);
                    }
                }

                // header.printMode holds what createInvoice copied into it. DUP and
                // RPR copies do not advance the last transaction number; they only refresh the
                // other last-transaction data.
                if (!"DUP".equalsIgnoreCase(header.printMode) && !"RPR".equalsIgnoreCase(header.printMode)) {
                    // update last transaction number when the transaction is not a copy
                    MandataireDao.updateLastTransactionNumber(header.number, db);
                    MandataireLastTrxInfoDao.updateLastTrxInfo(activity.sevType,
                            header.number, header.shippingAddress,
                            db);
                } else {
                    MandataireLastTrxInfoDao.updateLastTrxInfo(activity.sevType, null,
                            header.shippingAddress,
                            db);
                }
                // Shares the open database so the transaction record is written with the
                // last-number update.
                recordTransaction(header, db);
            } finally {
                if (db != null) {
                    db.close();
                }
                if (helper != null) {
                    helper.close();
                }
            }
            // Runs after db and helper are closed in finally, so afterSubmit's own DAO calls open
            // their own connections.
            afterSubmit(header.formattedNumber);
        }

        /**
         * Offline or rejected path. It does the same last-transaction bookkeeping and recording as
         * applyTransactionResult but writes no confirmation fields and deletes no audits.
         */
        private void saveLocally(InvoiceRecord header) {
            SevDatabaseHelper helper = null;
            SQLiteDatabase db = null;

            try {
                helper = new SevDatabaseHelper(host);
                db = helper.getWritableDatabase();

                if (!"DUP".equalsIgnoreCase(header.printMode) && !"RPR".equalsIgnoreCase(header.printMode)) {
                    MandataireDao.updateLastTransactionNumber(header.number, db);
                    MandataireLastTrxInfoDao.updateLastTrxInfo(activity.sevType,
                            header.number, header.shippingAddress,
                            db);
                } else {
                    MandataireLastTrxInfoDao.updateLastTrxInfo(activity.sevType, null,
                            header.shippingAddress,
                            db);
                }
                recordTransaction(header, db);
            } finally {
                if (db != null) {
                    db.close();
                }
                if (helper != null) {
                    helper.close();
                }
            }
            afterSubmit(header.formattedNumber);
        }

        /**
         * A network error is treated as offline: the transaction is kept locally and the normal
         * success screens still appear.
         */
        private void handleOfflineError(final InvoiceRecord header,
                                        VolleyError errorResult) {
            saveLocally(header);
            activity.dismissProgress();
            finishWithResult(header, null, null);
        }

        /**
         * Status 1 confirms, status 0 keeps locally, and status -20 keeps locally then logs out on
         * an invalid session. Any other status only dismisses the progress and leaves the screen
         * open.
         */
        private void handleResponse(final InvoiceRecord header, final CustomerInfo cud) {
            try {
                switch (cud.status) {
                    case 1:
                        applyTransactionResult(cud, header);
                        finishWithResult(header, cud.result, cud.phone);
                        break;
                    case 0:
                        saveLocally(header);
                        finishWithResult(header, cud.result, cud.phone);
                        break;
                    case -20:
                        saveLocally(header);
                        MyApplication.logoutToLogin(host, "invalid_session");
                        break;
                    default:
                        break;
                }
            } finally {
                // Runs even when one of the handlers throws, so the progress dialog never stays
                // up.
                activity.dismissProgress();
            }
        }

        /**
         * After a signed cancellation a success dialog closes the screen. PSP and ANN show a
         * success dialog unless finishOnSuccess is set. Every other mode opens
         * InvoiceDisplayActivity for the transaction and the series position before finishing.
         */
        private void finishWithResult(InvoiceRecord header, ActionResult ar,
                                      String phone) {
            if (activity.showCancelSuccess) {
                activity.showCancelSuccess = false;
                ServiceDialogs.showDismissDialogRes(host,
                        R.string.success,
                        R.string.operation_succeeded, InvoiceSubmitter.this::closeAfterSuccess);
            } else {
                // header is the one captured before sending, so its printMode is what the row held
                // at that time.
                switch (header.printMode) {
                    case "PSP":
                    case "ANN":
                        if (!finishOnSuccess) {
                            ServiceDialogs.showDismissDialogRes(host,
                                    R.string.success,
                                    R.string.operation_succeeded, InvoiceSubmitter.this::closeAfterAnnounce);
                            return;
                        }
                        break;
                    default:
                        InvoiceDisplayActivity.launchInvoiceDisplay(host,
                                header.type, true, ar, activity.trxCount,
                                activity.trxIndex, phone);
                        break;
                }
                activity.finish();
            }
        }

        private void closeAfterAnnounce() {
            activity.finish();
        }


        private void closeAfterSuccess() {
            activity.finish();
        }

        /**
         * Sends the bundles InvoiceDao.getInvoiceBundles returns for actionId, given the
         * session-timeout value. Returns false when there are none, so the caller sends the single
         * transaction instead. The reply is handled asynchronously by handleBatchResult or
         * handleBatchError.
         */
        private boolean submitBatch(String sessionId, InvoiceRecord originHeader) {
            Invoice[] actions = InvoiceDao.getInvoiceBundles(actionId, LoginPrefs.getInstance(activity).getSessionTimeout(),
                    host);

            if (actions != null && actions.length != 0) {
                // The batch is tagged with the session host and the device's current language.
                ItemGroup doc = new ItemGroup(sessionId, actions, Locale.getDefault().getLanguage(), activity);

                activity.showProgress();

                SevRequests.sendTrxBatch(
                        activity.getApplicationContext(),
                        null,
                        doc,
                        data -> InvoiceSubmitter.this.handleBatchResult(actions, sessionId, originHeader, data),
                        error -> InvoiceSubmitter.this.handleBatchError(originHeader, error));

                return true;
            }
            return false;
        }

        /**
         * A failed batch is treated like offline: only the current transaction is stored locally
         * before finishing.
         */
        private void handleBatchError(InvoiceRecord original, VolleyError error) {
            saveLocally(original);
            activity.dismissProgress();
            finishWithResult(original, null, null);
        }

        /**
         * On success every sent row gets ServerConfirmationDate, and ARQ rows lose their audits in
         * one call. Then either another batch is tried or the current transaction is sent. Status
         * 0 and -20 mirror handleResponse.
         */
        private void handleBatchResult(Invoice[] actions, String sessionId, InvoiceRecord orign,
                                       ProductSummary data) {
            boolean autoDismiss = true;
            try {
                switch (data.status) {
                    case 1:
                        // Save New records to the database
                        HashMap<String, String> updateData = new HashMap<>(1);
                        updateData.put("ServerConfirmationDate",
                                DateUtils.formatCompactSecond(new Date()));
                        SevDatabaseHelper helper = null;
                        SQLiteDatabase db = null;
                        ArrayList<Integer> drafts = new ArrayList<>();
                        try {
                            helper = new SevDatabaseHelper(host);
                            db = helper.getWritableDatabase();
                            Invoice invoice;
                            InvoiceRecord h;
                            for (int i = 0; i < actions.length; i++) {
                                invoice = actions[i];
                                h = invoice.getHeader();
                                InvoiceDao.updateInvoiceRow(h.type, updateData, db);
                                // Audits are cleared only for rows whose payload is an ARQ type;
                                // the ids are gathered for one DAO call.
                                if (Document.isArqType(h.payload)) {
                                    drafts.add(h.type);
                                }
                            }
                            if (drafts.size() > 0) {
                                InvoiceDetailAuditDao.deleteAuditsByInvoiceIds(drafts, db);
                            }
                        } finally {
                            if (db != null) {
                                db.close();
                            }
                            if (helper != null) {
                                helper.close();
                            }
                        }
                        // The progress stays up because another request is about to start.
                        autoDismiss = false;
                        int sessionTimeout = LoginPrefs.getInstance(activity)
                                .getSessionTimeout();
                        // Another batch is attempted when the batch size equals a positive
                        // session-timeout value, for example 20 rows against a value of 20.
                        // submitToServer is the fallback when no batch remains, and it checks for
                        // batches again before sending alone.
                        if (sessionTimeout > 0 && actions.length == sessionTimeout) {
                            if (!submitBatch(sessionId, orign)) {
                                submitToServer();
                            }
                        } else {
                            submitToServer();
                        }
                        break;
                    case 0:
                        saveLocally(orign);
                        finishWithResult(orign, data.result, null);
                        break;
                    case -20:
                        saveLocally(orign);
                        MyApplication.logoutToLogin(host, "invalid_session");
                        break;
                    default:
                        break;
                }
            } finally {
                if (autoDismiss) {
                    activity.dismissProgress();
                }
            }
        }

        /**
         * Writes everything the server and the printout need onto the draft row: status, dates,
         * number, signature, QR code, payment and form codes. It converts a signed cancellation
         * into a refund with three lines, then reloads the header from the database. Signature
         * failures are rethrown to the caller; database failures are shown and swallowed.
         */
        private void buildAndSubmit(ShapeOption payChoice,
                                    String recipEmail) throws UnsupportedEncodingException {
            String paymentMode = null;

            // creation of bundle
            InvoiceRecord header = activity.invoice.getHeader();
            String tempNumber = null;
            Calendar calendar = Calendar.getInstance();
            Date submitDate = calendar.getTime();
            // Modify-RDF first issues the refund clone offline. The operation timestamp and the
            // submit time are then advanced by one second, so the replacement is numbered and
            // dated after it.
            if (activity.modifyRdf) {
                tempNumber = offlineSubmit(submitDate, activity.operation);
                activity.operation.timestamp += 1L;
                calendar.add(Calendar.SECOND, 1);
                submitDate = calendar.getTime();
            }

            // An explicit payment type wins. Add types, ANN and PSP default to SOB, and a plain
            // FAC without a choice writes no Payments field.
            if (payChoice != null) {
                paymentMode = payChoice.code;
            } else if (isAddType() ||
                    activity.printMode.equalsIgnoreCase("ANN") ||
                    activity.printMode.equalsIgnoreCase("PSP")) {
                paymentMode = "SOB";
            } else {
                paymentMode = null;
            }

            String shortDate = DateUtils.formatCompactSecond(submitDate);

            // build information for server sync
            HashMap<String, String> data = new HashMap<>();
            // Computed before the cancellation branch may rewrite printMode to FAC, so an ANN
            // transaction is still saved as Zombie.
            String invoiceStatus = activity.printMode.equalsIgnoreCase("PSP") ||
                    activity.printMode.equalsIgnoreCase("ANN")
                    ? "Zombie" : "Submitted";
            data.put("Status", invoiceStatus);
            data.put("SubmitDate", shortDate);

            // Copies keep the source's number and are signed with its start date. Every other mode
            // takes a new number from the operation, now as billing date and the current UTC
            // offset.
            if (!activity.printMode.equalsIgnoreCase("RPR") &&
                    !activity.printMode.equalsIgnoreCase("DUP")) {
                // update the transaction number and signature string
                data.put("BillingDate", shortDate);
                data.put("UTC", SalesTransactions.formatUtcOffset(submitDate));
                header.assignNextNumber(activity.operation);
                data.put("Number", "" + header.number);
                data.put("DisplayNumber", header.formattedNumber);
                data.put("MandataireUID", header.owner);

                // docAdr is only set when both the operation zip and the customer address are
                // present; otherwise it is written as null.
                if (!TextUtils.isEmpty(activity.operation.zip) &&
                        !TextUtils.isEmpty(header.customerAddress)) {
                    data.put("docAdr", activity.operation.zip);
                } else {
                    data.put("docAdr", null);
                }

                // References pair the original signature with the offline refund number returned
                // by offlineSubmit, for example '<signature>,R-7'.
                if (activity.modifyRdf) {
                    activity.references = String.format("%s,%s", header.signature, tempNumber);
                }
                if (activity.references != null && activity.references.length() > 0) {
                    data.put("[References]", activity.references);
                }
            } else {
                shortDate = header.startDate;
            }

            // Only signed ADDI, SOUM, ESTM and TIER transactions are reshaped here. Other types
            // and unsigned ones keep their codes.
            switch (activity.transactionType) {
                case "ADDI":
                case "SOUM":
                case "ESTM":
                case "TIER":
                    String signature = header.signature;
                    if (signature != null && signature.length() > 0) {
                        switch (activity.printMode) {
                            case "PSP":
                                activity.transactionType = "RFER";
                                break;
                            // A signed cancellation is issued as a FAC refund (RFER, form NON)
                            // that cancels the original. CancelledOn records the old type, and
                            // three lines are appended: a negated total, an annulation line and a
                            // reason line.
                            case "ANN":
                                data.put("CancelledOn", activity.transactionType);
                                activity.transactionType = "RFER";
                                activity.printMode = "FAC";
                                activity.printForm = "NON";

                                new Hashtable<>();
                                ArrayList<Account> lists = ListDao.getLists(host);
                                Hashtable<Integer, Double> rateTable = SalesTransactions.loadRateTable(host);

                                String taxCode = SevInvoiceFactory.findTaxCode(lists, "FP");
                                ArrayList<Product> items = new ArrayList<>();
                                // Top-level FP line whose amount is header.getTotal() * -1.0, for
                                // example -125.40 for a 125.40 total, with sortOrder 7.
                                Product ticketItem = SalesTransactions.createLineItem(
                                        host,
                                        header.type, 0, 0,
                                        0, 3,
                                        1.0,
                                        "FP", taxCode,
                                        header.getTotal() * -1.0,
                                        true, false, false,
                                        rateTable,
                                        7,
                                        "Autre", "Autre",
                                        "",
                                        (short) 1);
                                items.add(ticketItem);

                                taxCode = SevInvoiceFactory.findTaxCode(lists, "SOB");
                                // Annulation line with sortOrder 400, parented to the FP line. Its
                                // presence with a zero discount later makes isZeroWithAnnotation
                                // choose payment type AUT.
                                items.add(SalesTransactions.createLineItem(
                                        host,
                                        header.type,
                                        ticketItem.id + 1, ticketItem.id,
                                        ticketItem.used + 1, 3, 0.0,
                                        "SOB",
                                        taxCode,
                                        0.0, false, false, false,
                                        rateTable,
                                        400, "annulation",
                                        "annulation",
                                        null,
                                        (short) 1));

                                // Reason line with sortOrder 401 carrying the text typed in
                                // handleCancel's dialog.
                                items.add(SalesTransactions.createLineItem(
                                        host,
                                        header.type,
                                        ticketItem.id + 2, ticketItem.id,
                                        ticketItem.used + 2, 3,
                                        0.0,
                                        "SOB", taxCode,
                                        0.0, false,
                                        false,
                                        false,
                                        rateTable,
                                        401, "ann_reason",
                                        activity.cancelReason, null,
                                        (short) 1));

                                // After storing the lines, refresh(false) reloads and recomputes
                                // the totals without redrawing. The success dialog is flagged for
                                // later, and the payment mode is forced to AUT.
                                InvoiceDao.addInvoiceDetails(items, host);

                                activity.refresh(false);
                                activity.showCancelSuccess = true;
                                paymentMode = "AUT";
                                break;
                        }
                    }
                    break;
            }

            // Written after the switch so the rewritten type, mode and form are the ones saved.
            data.put("TransactionType", activity.transactionType);
            data.put("PrintMode", activity.printMode);
            data.put("PrintForm", activity.printForm);
            data.put("Cancelled", "" + (int) activity.cancelled);
            // Copies keep their original third header line; new documents get the branch and the
            // status3 label, or the current vignette when status3 is null.
            if (!activity.printMode.equalsIgnoreCase("DUP") &&
                    !activity.printMode.equalsIgnoreCase("RPR")) {
                Session session = LoginPrefs.getInstance(host).getLoginResponse();
                String branch = session.options.branch;
                BoundsInfo status = session.status3;
                String appDate = status != null ? status.label : AppSettings.getInstance(host)
                        .getCurrentVignette(host);
                data.put("HeaderLine3", String.format("%s | %s", branch, appDate));
            }

            if (recipEmail != null && recipEmail.length() > 0) {
                data.put("Email", recipEmail);
            } else {
                data.put("Email", "");
            }

            // The signature chains to the last signature stored for this sevType. Copies are
            // signed with the source's start date instead of now.
            final SignatureGenerator sg;
            try {
                sg = new SignatureGenerator(
                        header, activity.invoice.getTaxes(), shortDate,
                        activity.printMode, activity.operation.type,
                        MandataireLastTrxInfoDao.getLastSignature(activity.sevType, host),
                        activity.template.getProductName());
            } catch (Exception e) {
                Log.e("HypraPro", null, e);
                ActionResult ar = new ActionResult();
                ar.arguments = new String[]{activity.getResources().getString(R.string.msg_signature_gen_error)};
                ar.actionType = "A";
                ar.message = "err";
                MessageDisplay.showActionResult(host, ar);
                // Rethrown so the caller's catch dismisses the progress and does not send
                // anything.
                throw e;
            }
            data.put("QrCode", sg.getQrCode());
            data.put("Signature", sg.getSignature());
            data.put("Thumbprint", sg.getThumbprint());
            data.put("TransactionMode", activity.operation.type);
            if (paymentMode != null) {
                data.put("Payments", paymentMode);
            }
            // ECommerce 'O' is added only for categories with visible == 1.
            if (activity.sevCategory != null && activity.sevCategory.visible == 1) {
                data.put("ECommerce", "O");
            }
            // Cash rounding applies only to payment type ARG. A non-null difference is stored on
            // the header and as Arrondissement.
            if ("ARG".equalsIgnoreCase(paymentMode)) {
                Double rdiff = SalesTransactions.computeRoundingDiff(header.discount);
                if (rdiff != null) {
                    header.exchangeRate = rdiff;
                    data.put("Arrondissement", rdiff.toString());
                }
            }

            SevDatabaseHelper helper = null;
            SQLiteDatabase db = null;
            // update the user database
            try {
                helper = new SevDatabaseHelper(host);
                db = helper.getWritableDatabase();
                // Additions, quotes, estimates and versements of an existing invoice get CopyIndex
                // one above the source priority, for example priority 2 gives '3', and '1' when
                // the priority is null.
                if (activity.invoiceId > 0 && (isAddType() || activity.versement)) {
                    // get the source invoice
                    if (activity.sourceInvoice == null) {
                        activity.sourceInvoice = InvoiceDao.queryInvoiceById(
                                activity.invoiceId,
                                db);
                    }
                    data.put("CopyIndex", activity.sourceInvoice.priority != null ?
                            "" + (activity.sourceInvoice.priority + 1) : "1");
                }
                InvoiceDao.updateInvoiceRow(header.type, data, db);
                // The header is replaced by the stored row, so the next steps and the request see
                // the number, signature and status just written.
                activity.invoice.setHeader(InvoiceDao.queryInvoiceById(header.type, db));
                // The source invoice is marked as replaced by the new transaction's display
                // number.
                if (activity.modifyRdf) {
                    // update the source invoice
                    InvoiceDao.markReplaced(activity.invoiceId,
                            header.formattedNumber, db);
                }
            } catch (Exception e) {
                // Database failures are reported and the progress dismissed, but the caller still
                // goes on to submitToServer.
                Log.e("HypraPro", null, e);
                MessageDisplay.showErrorResource(host,
                        R.string.generic_error);
                activity.dismissProgress();
            } finally {
                if (db != null) {
                    db.close();
                }
                if (helper != null) {
                    helper.close();
                }
            }
        }

        /**
         * Issues the refund clone of a modify-RDF pair locally. It reads the clone and its tax
         * rows, numbers and signs it as Submitted with the current printMode, stores those fields
         * and the new last signature, and returns its display number for the replacement's
         * references.
         */
        private String offlineSubmit(Date submitDate, Operation op) throws UnsupportedEncodingException {
            SevDatabaseHelper helper = null;
            SQLiteDatabase db = null;
            InvoiceRecord cloneHeader;
            ArrayList<Line> rows;
            try {
                helper = new SevDatabaseHelper(InvoiceActivity.this);
                // A read-only connection is enough for the queries, and it is closed before the
                // write phase opens a writable one.
                db = helper.getReadableDatabase();
                cloneHeader = InvoiceDao.queryInvoiceById(activity.cloneInvoiceId, db);
                rows = InvoiceDao.queryTaxRowsOfInvoice(cloneHeader.type, db);
            } finally {
                if (db != null) {
                    db.close();
                    db = null;
                }
                if (helper != null) {
                    helper.close();
                }
            }

            // build information for server sync
            HashMap<String, String> data = new HashMap<>();
            String shortDate = DateUtils.formatCompactSecond(submitDate);
            data.put("Status", "Submitted");
            data.put("SubmitDate", shortDate);
            data.put("BillingDate", shortDate);
            data.put("UTC", SalesTransactions.formatUtcOffset(submitDate));
            // Numbering the clone here, before the replacement is numbered in buildAndSubmit,
            // gives the refund the lower number.
            cloneHeader.assignNextNumber(op);
            data.put("Number", "" + cloneHeader.number);
            data.put("DisplayNumber", cloneHeader.formattedNumber);

            final SignatureGenerator sg;
            try {
                sg = new SignatureGenerator(
                        cloneHeader, rows, shortDate,
                        activity.printMode,
                        op.type,
                        MandataireLastTrxInfoDao.getLastSignature(activity.sevType, host),
                        activity.template.getProductName());
            } catch (Exception e) {
                Log.e("HypraPro", null, e);
                ActionResult ar = new ActionResult();
                ar.arguments = new String[]{activity.getResources().getString(
                        R.string.msg_signature_gen_error)};
                ar.actionType = "A";
                ar.message = "err";
                MessageDisplay.showActionResult(host, ar);
                throw e;
            }

            data.put("QrCode", sg.getQrCode());
            data.put("Signature", sg.getSignature());
            data.put("Thumbprint", sg.getThumbprint());

            // The new last signature is stored right away so the replacement's signature chains to
            // the refund's.
            try {
                helper = new SevDatabaseHelper(host);
                db = helper.getWritableDatabase();
                // update the transaction record for offline
                InvoiceDao.updateInvoiceRow(cloneHeader.type, data, db);
                MandataireLastTrxInfoDao.updateLastTrxInfo(activity.sevType,
                        cloneHeader.number, sg.getSignature(),
                        db);
            } catch (Exception e) {
                Log.e("HypraPro", null, e);
                MessageDisplay.showErrorResource(host,
                        R.string.generic_error);
                activity.dismissProgress();
            } finally {
                if (db != null) {
                    db.close();
                }
                if (helper != null) {
                    helper.close();
                }
            }

            return cloneHeader.formattedNumber;
        }

        /**
         * A missing session sends the user back to login. Otherwise any pending batch goes first
         * and this method is called again from handleBatchResult. When no batch remains, the
         * current transaction is sent alone with the header captured now.
         */
        private void submitToServer() {
            Session session = LoginPrefs.getInstance(host).getLoginResponse();
            if (session == null) {
                MyApplication.logoutToLogin(host, "invalid_session");
                return;
            }
            // show progress dialog
            activity.showProgress();

            InvoiceRecord originHeader = activity.invoice.getHeader();
            // The original header is captured once so both the batch handlers and the single-send
            // handlers store the same record.
            if (submitBatch(session.host, originHeader)) {
                return;
            }

            // build the submission request
            ActionRecord doc = new ActionRecord(session.host,
                    activity.invoice, activity.sevType,
                    Locale.getDefault().getLanguage(), activity);
            SevRequests.sendTrx(
                    activity.getApplicationContext(),
                    null,
                    doc,
                    data -> InvoiceSubmitter.this.handleResponse(originHeader, data),
                    error -> InvoiceSubmitter.this.handleOfflineError(originHeader, error));


        }

        /**
         * For modify-RDF the refund clone is recorded first, with its own tax lines, then the
         * transaction itself is recorded with the current tax list.
         */
        private void recordTransaction(InvoiceRecord master,
                                       SQLiteDatabase db) {
            if (activity.modifyRdf) {
                // initial invoice
                InvoiceRecord originHeader = InvoiceDao.queryInvoiceById(activity.cloneInvoiceId, db);
                if (originHeader != null) {
                    ArrayList<Line> origLines = InvoiceDao.queryTaxesOfInvoice(activity.cloneInvoiceId, db);
                    TrxRecorder.storeTrx(originHeader, origLines, db);
                }
            }

            TrxRecorder.storeTrx(master, activity.invoice.getTaxes(), db);
        }


    }

    /**
     * Extra actions need at least one line. PSP prints a summary. ANN either lets handleCancel
     * take over or submits a cancellation directly; other choices do nothing.
     */
    private void onMoreSelected(final InvoiceRecord header, Object choice) {
        if (choice == null) {
            return;
        }
        ArrayList<Product> items = invoice.getLines();
        if (items == null || items.size() == 0) {
            MessageDisplay.showErrorResource(this,
                    R.string.err_sev_submit_trx_without_detail);
            return;
        }
        switch (choice.toString()) {
            case "PSP":
                printSummary();
                return;
            case "ANN":
                if (!handleCancel(header)) {
                    printMode = "ANN";
                    cancelled = 1;
                    submitInvoice(true);
                }
                break;
            default:
        }
    }

    /**
     * The coded choice on a submitted transaction becomes printMode, for example DUP, and is
     * submitted without the print-mode prompt.
     */
    private void onSubmitSelected(Object choice) {
        if (choice == null) {
            return;
        }

        printMode = choice.toString();
        submitInvoice(true);
    }

    /**
     * Deletes the line and zeroes its taxes in one transaction. ARQ documents also get DEL audits
     * for the line and each of its child lines. A cancelled confirmation does nothing.
     */
    private void deleteItem(final Product item, boolean confirm) {
        if (confirm) {
            SQLiteDatabase db = null;
            SevDatabaseHelper helper = null;
            try {
                helper = new SevDatabaseHelper(this);
                db = helper.getWritableDatabase();
                // setTransactionSuccessful is only reached when every step succeeded, so an
                // exception makes endTransaction roll back all writes together.
                db.beginTransaction();
                InvoiceDao.deleteDetailAndZeroTaxes(item.level, item.id, db);
                if (Document.isArqType(sevType)) {
                    InvoiceDetailAuditDao.insertAudit(item,
                            "DEL",
                            false,
                            db);
                    ArrayList<Product> depends = invoice.getLinesByParent(item.id);
                    InvoiceDetailAuditDao.insertAudits(depends,
                            "DEL",
                            false,
                            db);
                }

                db.setTransactionSuccessful();
            } finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
                if (helper != null) {
                    helper.close();
                }
            }
            MessageDisplay.showSuccessResource(this,
                    R.string.invoice_succ_delete_item);
            // Reloads, recomputes, saves and redraws so totals reflect the deletion.
            refresh(true);
        }
    }

    /**
     * New child line under parent: parent.id becomes the parent link and choice supplies the
     * template.
     */
    private void onPrecisionSelected(Product parent, Object choice) {
        InvoiceItemDialog.showNewDialog(this, (ReceiptLine) choice,
                entryParcel.getId(), entryParcel.getQuantity(),
                parent.id, invoice.getTaxMap(), getCategoryName());
    }

    /**
     * Loads the draft by the id in entryParcel's quantity. Returns false when nothing is stored,
     * leaving invoice null, and recomputes totals only on request.
     */
    private boolean reloadInvoice(boolean computeTotals) {
        invoice = InvoiceDao.getInvoiceBundle(entryParcel.getQuantity(), this);
        if (invoice == null) {
            return false;
        }
        if (computeTotals) {
            invoice.computeTotals(this);
        }
        return true;
    }

    Product pendingLine = null;

    /**
     * Creates a new draft only when an item id is known and no draft exists yet (quantity <= 0).
     * It stores it, audits ARQ lines as ADD, records the new row id in entryParcel, and picks the
     * first line that should open for editing right away.
     */
    private void createInvoice() {
        if (entryParcel.getId() > 0 && entryParcel.getQuantity() <= 0) {
            LoginPrefs sm = LoginPrefs.getInstance(this);
            Session session = sm.getLoginResponse();
            String host = session.path;
            String ipi = session.options.userCode;
            // canSendType decides whether every field is mandatory for this combination of
            // template, type, print mode, refund and modify-RDF.
            boolean allFieldsMandatory = SalesTransactions.canSendType(
                    template,
                    this.transactionType, this.printMode,
                    this.refundMode != null, modifyRdf);
            invoice = SevInvoiceFactory.create(sevType, operation, ipi,
                    entryParcel.getId(), host, entryParcel.getProductCode(),
                    entryParcel.getDescription(), trxDetId, trxCount,
                    allFieldsMandatory, this);
            if (invoice == null) {
                finish();
                return;
            } else {
                InvoiceRecord header = invoice.getHeader();
                // The header keeps the operation type, transaction type, print mode and cancelled
                // flag. applyTransactionResult and finishWithResult later read the print mode back
                // from printMode.
                header.transactionMode = operation.type;
                header.transactionType = this.transactionType;
                header.printMode = this.printMode;
                header.rank = cancelled;
                // save the newly created entry bundle
                if (!InvoiceDao.saveBundle(invoice, false, this)) {
                    MessageDisplay.showErrorResource(this,
                            R.string.invoice_err_generic);
                    finish();
                    return;
                } else {
                    if (Document.isArqType(sevType)) {
                        InvoiceDetailAuditDao.saveAudits(invoice.getLines(), "ADD", true, this);
                    }
                    // From here on entryParcel's quantity identifies the draft; reloadInvoice and
                    // the item dialogs depend on it.
                    entryParcel.setQuantity(invoice.getHeader().type);
                    ArrayList<Product> items = invoice.getLines();
                    pendingLine = null;
                    if (items != null) {
                        for (int i = 0; i < items.size(); i++) {
                            Product item = items.get(i);
                            ReceiptLine ri = InvoiceDetailTemplateDao.findTemplate(header.paymentStatus,
                                    item.sortOrder,
                                    this);
                            if (ri != null) {
                                // A line whose template note or title is 'V' opens automatically
                                // when it is not depleted, or when its template group id is 0.
                                // Only the first such line is kept.
                                if ("V".equalsIgnoreCase(ri.note) || "V".equalsIgnoreCase(ri.title)) {
                                    if (!item.isDepleted() || ri.groupId.shortValue() == 0) {
                                        pendingLine = item;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clones sourceId as a total FAC refund for modify-RDF and remembers it in cloneInvoiceId. It
     * copies the cash rounding for ARG payments and flags the clone with PrintForm NON and
     * RefundForModif 1. Returns false when the DAO returns a non-positive id.
     */
    private boolean duplicateForRefund(int sourceId, String title) {

        cloneInvoiceId = InvoiceDao.duplicateInvoice(sourceId, title,
                "FAC", "total", true,
                template,
                this);

        if (cloneInvoiceId <= 0) {
            return false;
        }

        InvoiceRecord header = InvoiceDao.getInvoice(cloneInvoiceId, this);
        HashMap<String, String> props = new HashMap<>();
        // The rounding is computed from the clone's own discount when its payment reference is
        // ARG.
        if ("ARG".equalsIgnoreCase(header.reference)) {
            Double rounding = SalesTransactions.computeRoundingDiff(header.discount);
            if (rounding != null) {
                props.put("Arrondissement", rounding.toString());
            }
        }

        props.put("PrintForm", "NON");
        props.put("RefundForModif", "1");

        InvoiceDao.updateInvoiceFields(cloneInvoiceId, props, this);
        return true;
    }

    /**
     * Empty mode or form and non-positive ids are left out, so readIntent keeps its defaults: FAC,
     * NON, -1 and 0.
     */
    protected static void putCommonExtras(Intent intent, String type, String mode,
                                          String form, int invoiceId, int itemId) {
        intent.putExtra("typTran", type);
        if (mode != null && mode.length() > 0) {
            intent.putExtra("modImpr", mode);
        }
        if (form != null && form.length() > 0) {
            intent.putExtra("frmImpr", form);
        }
        if (invoiceId > 0) {
            intent.putExtra("invoice_id", invoiceId);
        }
        if (itemId > 0) {
            intent.putExtra("itid", itemId);
        }
    }

    /**
     * Copies the launch extras into fields, keeping the defaults for absent ones. A positive itid
     * loads the category and sevType. An unknown category finishes the activity and returns null.
     */
    protected Intent readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String ttStr = intent.getStringExtra("typTran");
            if (ttStr != null && ttStr.length() > 0) {
                transactionType = ttStr;
            }
            String mode = intent.getStringExtra("modImpr");
            if (mode != null && mode.length() > 0) {
                printMode = mode;
            }
            String form = intent.getStringExtra("frmImpr");
            if (form != null && form.length() > 0) {
                printForm = form;
            }
            String refundForm = intent.getStringExtra("refund");
            if (refundForm != null && refundForm.length() > 0) {
                // refundMode is set only for a non-empty refund extra, so an absent or empty one
                // leaves refund handling off.
                refundMode = intent.getStringExtra("refund");
            }

            trxCount = intent.getIntExtra("trxCount", 1);
            trxIndex = intent.getIntExtra("trxIndex", 0);
            trxDetId = intent.getIntExtra("trxDetId", -1);
            itemId = intent.getIntExtra("itid", 0);
            if (itemId > 0) {
                sevCategory = InvoiceTemplateDao.getTemplate(itemId, this);
                if (sevCategory == null) {
                    finish();
                    return null;
                }
                sevType = sevCategory.code;
            }
            invoiceId = intent.getIntExtra("invoice_id", -1);
            modifyRdf = intent.getBooleanExtra("modifyRDF", false);
            versement = intent.getBooleanExtra("versement", false);
        }
        return intent;
    }

    /**
     * With a draft loaded, back goes through the same confirmation and cleanup as the close
     * button; otherwise the default back behaviour applies.
     */
    @Override
    public void onBackPressed() {
        if (invoice != null && invoice.getHeader() != null) {
            handleClose();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Dispatches the buttons registered in bindViews and setupButtons; add and clear only receive
     * clicks when they are editable.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                validateAndSubmit();
                break;
            case R.id.btn_close:
                handleClose();
                break;
            case R.id.btn_more:
                openMoreMenu();
                break;
            case R.id.btn_add_detail:
                openAddItemDialog();
                break;
            case R.id.btn_clear:
                confirmClear();
                break;
            default:
                break;
        }
    }

    /**
     * Setup order matters. Read the intent, validate the operation, load the template and flush
     * ARQ drafts, then purge drafts. Next, create or clone the working invoice, bind views, set
     * buttons and render. Finally the automatic line edit runs, once the views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invoice);

        super.setupToolbarWithIcon(null);

        finishOnSuccess = false;

        Intent intent = readIntent();
        operation = MandataireDao.getMandataire(this);
        // An invalid operation for sevType hides the main panel. The dialog either sends the user
        // to the web login or closes the screen.
        ValidationResult result = ValidationResult.validate(sevType, operation, this);
        if (!result.isValid()) {
            // show the message and prevent functionality
            result.showMessage(sevType, new ServiceDialogs.ChoiceCallback() {
                @Override
                public void onPositive() {
                    SevWebViewActivity.startForLogin(sevType, InvoiceActivity.this);
                    finish();
                }

                @Override
                public void onNegative() {
                    finish();
                }
            }, this);
            findViewById(R.id.pnl_main).setVisibility(View.GONE);
            return;
        }

        // load the template of sev
        template = SevInfoDao.loadSevInfo(sevType, this);

        // ARQ documents first submit leftover drafts, and any returned ids are tallied by year for
        // this operation and session path.
        if ("ARQ".equalsIgnoreCase(sevType)) {
            ArrayList<Integer> resetTrxIds = SalesTransactions.submitDrafts(operation, sevType,
                    InvoiceActivity.this);
            if (resetTrxIds != null && resetTrxIds.size() > 0) {
                // tally transaction values
                TrxRecorder.tallyByYear(sevType, operation.id,
                        LoginPrefs.getInstance(this).getLoginResponse().path, resetTrxIds, this);
            }
        }

        // Purged after the ARQ flush so leftover drafts are cleared before a new one is created or
        // cloned.
        InvoiceDao.purgeDrafts(this);

        InvoiceRecord refInvoice = null;
        // New transactions use the data parcel from the intent, or a parcel with just the item id.
        // Existing ones build the parcel from the stored invoice.
        if (invoiceId <= 0) {
            entryParcel = intent.getParcelableExtra("data");
            if (entryParcel == null) {
                entryParcel = new InvoiceEntryParcel(itemId, 0, "", "");
            }
        } else {
            // Load the Invoice Header of the current entry
            refInvoice = InvoiceDao.getInvoice(invoiceId, this);
            if (refInvoice == null) {
                Toast.makeText(getApplicationContext(), R.string.msg_err_transaction_not_found, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // The stored invoice's paymentStatus and type become the parcel's id and quantity, the
            // same pair createInvoice sets for new drafts.
            entryParcel = new InvoiceEntryParcel(refInvoice.paymentStatus, refInvoice.type, refInvoice.name, refInvoice.description);

            // FAC keeps the copy editable, while copies, cancellations, summaries and SOB are
            // read-only. Other modes keep the default false.
            switch (printMode) {
                case "FAC":
                    readOnly = false;
                    break;
                case "DUP":
                case "RPR":
                case "ANN":
                case "PSP":
                case "SOB":
                    readOnly = true;
                    break;
            }
        }

        // check for the use of the trxIds variable on the first loading
        if (trxCount > 1 && trxIndex == 0) {
            // Only the first transaction of a series resets the shared list, so later ones keep
            // the numbers collected so far.
            if (trxIds == null) {
                trxIds = new ArrayList<>();
            } else {
                trxIds.clear();
            }
        }

        // display the title based on the printMode
        updateTitle(refInvoice != null ? refInvoice.formattedNumber : "");

        // bind the view controls
        bindViews();

        // Operation type FOR shows the training label.
        if (operation != null && operation.type.equalsIgnoreCase("FOR")) {
            trainingLabel.setVisibility(View.VISIBLE);
        } else {
            trainingLabel.setVisibility(View.GONE);
        }

        pendingLine = null;
        // New transactions create a draft here; existing ones are cloned so the source row is
        // never edited directly.
        if (invoiceId <= 0) {
            // create the current invoice
            createInvoice();
        } else {
            // create a clone of the original invoice
            int invoiceId;
            // In a series each step becomes a credit note referencing earlier numbers, for example
            // 'A-1;A-2' for the third step.
            if (trxCount > 1) {
                final String refNbr = TextUtils.join(";", trxIds);
                invoiceId = InvoiceDao.createCreditNote(this.invoiceId, refNbr,
                        trxCount, trxIndex, template, this);
            } else {
                if (!modifyRdf) {
                    // Copies pass no user code; other clones are tagged with the session's user
                    // code.
                    String refundForm =
                            printMode.equalsIgnoreCase("RPR") ||
                                    printMode.equalsIgnoreCase("DUP") ?
                                    null : LoginPrefs.getInstance(this).getLoginResponse().options.userCode;
                    invoiceId = InvoiceDao.duplicateInvoice(this.invoiceId, refundForm,
                            printMode, refundMode, modifyRdf, template,
                            this);
                } else {
                    // Modify-RDF first makes the refund clone, then the editable replacement copy,
                    // with refundMode null.
                    String refundForm = LoginPrefs.getInstance(this).getLoginResponse().options.userCode;
                    if (!duplicateForRefund(this.invoiceId, refundForm)) {
                        finish();
                        return;
                    }
                    invoiceId = InvoiceDao.duplicateInvoice(this.invoiceId, refundForm,
                            printMode, null, modifyRdf, template,
                            this);
                }
            }
            // The clone becomes the draft and is loaded by its row id. A non-positive id means
            // cloning failed.
            if (invoiceId > 0) {
                entryParcel.setQuantity(invoiceId);
                invoice = InvoiceDao.getInvoiceBundle(invoiceId, this);
            } else {
                Toast.makeText(this, R.string.invoice_err_clone,
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        // adjust the state of interface controls
        setupButtons();

        // Display/ refresh views
        refreshViews();

        // Opens the line chosen by createInvoice. Errors are logged so the screen still opens, and
        // the field is cleared either way.
        if (pendingLine != null) {
            try {
                onComplete(pendingLine);
            } catch (Exception e) {
                Log.e("HypraPro", null, e);
            } finally {
                pendingLine = null;
            }
        }
    }

    /**
     * Dismisses any open picker before the activity is destroyed, so it is not left attached to a
     * dead window.
     */
    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    /**
     * Versement forces read-only. Read-only screens hide add and clear instead of wiring them, and
     * the submit label follows refundMode or printMode.
     */
    private void setupButtons() {
        if (this.versement) {
            readOnly = true;
        }

        if (!readOnly) {
            addDetailButton.setOnClickListener(this);
            clearButton.setOnClickListener(this);
            detailList.setActionListener(this);
        } else {
            addDetailButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
        }

        // The multiple-versement switch is always hidden on this screen.
        multipleSwitch.setVisibility(View.GONE);

        if (refundMode != null) {
            submitButton.setText(R.string.refund);
        } else {
            int itemMode = -1;
            // Maps the print mode to a label index: DUP and RPR get 'send', ANN gets the cancel
            // label, and FAC, PSP and SOB keep the layout's text.
            switch (printMode) {
                case "FAC":
                    itemMode = 0;
                    break;
                case "DUP":
                    itemMode = 1;
                    break;
                case "RPR":
                    itemMode = 2;
                    break;
                case "ANN":
                    itemMode = 3;
                    break;
                case "PSP":
                    itemMode = 4;
                    break;
                case "SOB":
                    itemMode = 5;
                    break;
            }

            switch (itemMode) {
                case 1:
                case 2:
                    submitButton.setText(R.string.send);
                    break;
                case 3:
                    submitButton.setText(R.string.sev_cancel_trx);
                default:
                    break;
            }
        }

        // Depends on sevCategory being loaded from a positive itid.
        serviceLabel.setText(sevCategory.name);
    }

    /**
     * Dismisses any picker, reloads the draft with totals and saves it. An error appears if either
     * step fails. refreshDetails false stops after saving without redrawing, which buildAndSubmit
     * uses while a submission is running.
     */
    public void refresh(boolean refreshDetails) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        // Short-circuit: when reloading fails, no save is attempted and the error still shows.
        if (!reloadInvoice(true) || !InvoiceDao.saveNewBundle(invoice, this)) {
            MessageDisplay.showErrorResource(this, R.string.invoice_err_generic);
        }

        if (invoice != null && invoice.getHeader() != null) {
            if (refreshDetails) {
                detailList.setItems(invoice.getHeader().paymentStatus, invoice.getLines());
                InvoiceRecord header = invoice.getHeader();
                summaryView.setSummary(
                        invoice.getTaxes(), header);
            } else {
                return;
            }

        } else {
            detailList.clearItems();
            summaryView.resetValues();
        }
    }

    /**
     * Row menu actions from the detail list. Edit reuses onComplete, delete confirms first, and
     * precision offers templates for a child line filtered by the row's existing children.
     */
    @Override
    public void onProgress(int options, Object applicant) {

        Product item = (Product) applicant;
        if (item != null) {
            if (options == R.id.mnu_edit) {
                onComplete(applicant);
            } else if (options == R.id.mnu_delete) {
                ConfirmDialog cd = ConfirmDialog.createFromResource(this,
                        R.string.msg_confirm_delete_invoice_item,
                        "",
                        confirm -> InvoiceActivity.this.deleteItem(item, confirm));
                cd.show();
            } else if (options == R.id.mnu_precision) {
                final String categoryName = getCategoryName();
                final String title = getResources().getString(R.string.title_new, categoryName);

                // The picker is kept in dialog so refresh or onDestroy can dismiss it; the chosen
                // template creates a child of item.
                dialog = ChoiceDialogs.showFilteredEntries(this,
                        entryParcel.getQuantity(), entryParcel.getId(), item.sortOrder,
                        title, invoice.getLinesByParent(item.id),
                        parent -> onPrecisionSelected(item, parent));
            }
        }
    }

    /**
     * Finds the line's template: top-level lines by their own sortOrder, child lines by their
     * parent's sortOrder and their own. A template with flagF 0 marks the line locked and shows a
     * warning. Otherwise the edit dialog opens.
     */
    @Override
    public void onComplete(Object applicant) {
        Product item = (Product) applicant;

        if (item != null) {
            ReceiptLine ri;
            // remaining <= 0 means a top-level line. Otherwise remaining is the parent line's id
            // and level is the invoice id used to load that parent.
            if (item.remaining <= 0) {
                ri = InvoiceDetailTemplateDao.findItem(invoice.getHeader().paymentStatus,
                        item.sortOrder, this);
            } else {
                Product parent = InvoiceDao.getInvoiceDetail(item.level, item.remaining, this);
                ri = InvoiceDetailTemplateDao.findParameter(invoice.getHeader().paymentStatus,
                        parent.sortOrder, item.sortOrder, this);
            }

            // The template must exist; a missing one would fail here.
            if (ri.flagF == 0) {
                ServiceDialogs.showDismissDialogRes(this, R.string.warning,
                        R.string.msg_invoice_item_locked, null);
                return;
            }

            if (item.remaining <= 0) {
                openEditItem(item);
            } else {
                openEditLine(item);
            }
        }
    }
}
