/*
 * Shows a dialog that adds, edits or deletes one invoice line. The line is either a top-level item
 * or a precision attached to a parent line, and a ReceiptLine template drives it. Two static
 * factories build the dialog. populateViews then uses the template's one-letter codes to choose
 * which fields are shown, editable or hidden, and fills them from the template for a new line or
 * from the stored Product for an existing one. On save, collectItem validates every shown field
 * and builds a Product through SalesTransactions, then addItem or updateItem writes it. Delete
 * goes through a confirmation and one database transaction that also writes audit rows for
 * ARQ-type documents.
 */
package com.pelterix.hyprapro.sev.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pelterix.common.sev.types.Account;
import com.pelterix.common.sev.types.Document;
import com.pelterix.common.sev.types.Invoice;
import com.pelterix.common.sev.types.Product;
import com.pelterix.common.sev.types.ReceiptLine;
import com.pelterix.common.types.RadiusItem;
import com.pelterix.hyprapro.R;
import com.pelterix.views.CurrencyEditText;

import filters.TextInputFilter;
import app.conditions.ConfirmDialog;
import app.core.MessageDisplay;
import app.billing.sales.SalesTransactions;
import app.db.AgentPayeeDao;
import app.db.InvoiceDao;
import app.db.InvoiceDetailAuditDao;
import app.db.InvoiceDetailTemplateDao;
import app.db.ListDao;
import app.db.SevDatabaseHelper;
import ui.dialogs.BaseDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.regex.Pattern;

/**
 * Dialog for one invoice line. The constructor decides new-versus-edit and precision-versus-item,
 * and every later step reads those flags. Save and delete both end by dismissing the dialog and
 * asking the activity to refresh.
 */
public class InvoiceItemDialog extends BaseDialogFragment implements View.OnClickListener {

    protected InvoiceActivity invoiceActivity;
    /**
     * Template for the line, found by sortOrder for edits or passed in directly for new lines; its
     * codes decide layout and validation rules.
     */
    protected ReceiptLine sevDefinition;
    protected String itemLabel;
    protected boolean isNew;
    /**
     * Line being edited: the caller's clone for edits, or a fresh Product built by the constructor
     * for new lines.
     */
    protected Product item;
    protected int invoiceId;
    /**
     * Id of the parent line, or 0 for a top-level item; any value above 0 makes the dialog work on
     * a precision.
     */
    protected int parentId;
    /**
     * Rate table handed to SalesTransactions when display fields and the line are built; loaded by
     * the constructor when the caller passes null.
     */
    protected Hashtable<Integer,Double> amountsByType;
    protected boolean isPrecision;
    /**
     * Parent's template and parent line; restrictTaxScopes sets these only for precisions, and
     * selectParentTaxScope and collectItem read them only in that case.
     */
    ReceiptLine parentSevDefinition;
    Product parentItem;
    /**
     * Tax scope code the dialog opened with; updateItem compares the saved line's code against it
     * to decide whether child precisions need their taxes updated.
     */
    String selectedTaxScopeCode = null;

    /**
     * Set by collectItem from the template's isPrimaryGroup and read by updateItem, so it reflects
     * the save in progress.
     */
    boolean hasChildPrecision;

    /**
     * Opens the dialog on an existing line. A line with remaining <= 0 is top-level, so its
     * template is found by invoice and sortOrder. Otherwise remaining holds the parent line's id:
     * the parent is loaded and the template is found by both sortOrders.
     */
    public static InvoiceItemDialog showEditDialog(InvoiceActivity invoiceActivity, int invoiceId, Product item, Hashtable<Integer, Double> rateTable, String itemLabel) {
        ReceiptLine templateDef;

        if (item.remaining <= 0) {
            templateDef = InvoiceDetailTemplateDao.findItem(invoiceId, item.sortOrder, invoiceActivity);
        } else {
            Product parent = InvoiceDao.getInvoiceDetail(item.level, item.remaining, invoiceActivity);
            templateDef = InvoiceDetailTemplateDao.findParameter(invoiceId, parent.sortOrder, item.sortOrder, invoiceActivity);
        }

        // item.level is passed as the invoice type and item.remaining as the parent id. The dialog
        // works on a clone, not on the caller's object. Making it non-cancelable leaves the
        // buttons as the only ways to close it.
        DialogFragment f = new InvoiceItemDialog(invoiceActivity, templateDef, item.clone(), invoiceId, item.level, item.remaining, rateTable, itemLabel);
        f.setCancelable(false);
        return (InvoiceItemDialog) BaseDialogFragment.showFragment(f,
                invoiceActivity);
    }

    /**
     * Opens the dialog for a new line built from the given template; a null parentId makes it
     * top-level.
     */
    public static InvoiceItemDialog showNewDialog(InvoiceActivity invoiceActivity, ReceiptLine article, int invoiceId, int invoiceType, Integer parentId, Hashtable<Integer, Double> rateTable, String itemLabel) {
        DialogFragment f = new InvoiceItemDialog(invoiceActivity, article, null, invoiceId, invoiceType, parentId, rateTable, itemLabel);
        f.setCancelable(false);
        return (InvoiceItemDialog) BaseDialogFragment.showFragment(f,
                invoiceActivity);
    }

    /**
     * A null item marks a new line. Example: parentId null gives parentId 0 and isPrecision false,
     * while parentId 17 gives isPrecision true.
     */
    private InvoiceItemDialog(InvoiceActivity invoiceActivity, ReceiptLine sevDefinition, Product item, int invoiceId, int invoiceType, Integer parentId, Hashtable<Integer, Double> rateTable, String label) {
        this.invoiceActivity = invoiceActivity;
        this.sevDefinition = sevDefinition;
        this.item = item;
        isNew = item == null;
        this.itemLabel = label;
        this.invoiceId = invoiceId;
        this.parentId = parentId == null ? 0 : parentId;
        this.isPrecision = this.parentId > 0;

        if (rateTable == null) {
            this.amountsByType = SalesTransactions.loadRateTable(invoiceActivity);
        } else {
            this.amountsByType = rateTable;
        }

        // A new line still gets a Product holding the invoice type in level and the parent id in
        // remaining. Later code can then read item.level and item.remaining the same way in both
        // modes.
        if (isNew) {
            item = new Product();
            item.level = invoiceType;
            item.remaining = this.parentId;
            this.item = item;
        }
    }

    protected TextInputLayout descriptionLayout;
    protected TextInputEditText descriptionText;
    protected Spinner signSpinner;
    protected View taxAndAmountPanel;
    protected View unitAmountPanel;
    protected SwitchMaterial includeTaxesSwitch;
    protected CurrencyEditText amountUnitText;
    protected TextInputLayout amountUnitLayout;
    protected TextInputLayout quantityLayout;
    protected EditText quantityText;

    /**
     * Tax scopes from ListDao, backing the scope dropdown; restrictTaxScopes may prune it for
     * precisions.
     */
    protected ArrayList<Account> taxScopes;
    protected TextInputLayout taxScopesLayout;
    protected AutoCompleteTextView taxScopesText;
    /**
     * Scope picked by the user or preselected by code; collectItem rejects the line while it is
     * null.
     */
    protected Account selectedTaxScope;

    protected TextInputLayout listLayout;
    protected AutoCompleteTextView listText;

    protected TextInputLayout extraDateLayout;
    protected TextInputLayout extraTextLayout;
    protected DatePicker datePicker;
    protected TextInputEditText extraTextEdit;

    protected TextView errorLabel;
    protected Button cancelButton;
    protected Button saveButton;
    protected Button deleteButton;

    /**
     * Finds every view and wires the scope dropdown and the clear icon. The description hint
     * depends on isPrecision, which the constructor has already set.
     */
    @Override
    protected void bindViews(View view) {
        cancelButton = view.findViewById(R.id.btn_cancel);
        saveButton = view.findViewById(R.id.btn_save);
        deleteButton = view.findViewById(R.id.btn_delete);
        errorLabel = view.findViewById(R.id.lbl_error);

        descriptionLayout = view.findViewById(R.id.til_description);
        descriptionLayout.setHint(getString(!isPrecision ? R.string.sev_item : R.string.sev_precision));
        descriptionText = view.findViewById(R.id.txt_description);

        quantityLayout = view.findViewById(R.id.til_quantity);
        quantityText = view.findViewById(R.id.txt_quantity);

        listLayout = view.findViewById(R.id.til_list);
        listText = view.findViewById(R.id.txt_list);

        taxScopesLayout = view.findViewById(R.id.til_tax_scopes);
        taxScopesText = view.findViewById(R.id.txt_tax_scopes);
        taxScopesText.setOnItemClickListener((parent, v, position, id) -> onTaxScopeSelected(parent, v, position, id));

        taxAndAmountPanel = view.findViewById(R.id.pnl_tax_and_amount);
        unitAmountPanel = view.findViewById(R.id.pnl_unit_amount);
        amountUnitLayout = view.findViewById(R.id.til_amount_unit);
        signSpinner = view.findViewById(R.id.spinner);
        amountUnitText = view.findViewById(R.id.txt_amount_unit);
        includeTaxesSwitch = view.findViewById(R.id.switch_include_taxes);

        extraDateLayout = view.findViewById(R.id.til_extra_type_date);
        extraTextLayout = view.findViewById(R.id.til_extra_type_text);
        datePicker = view.findViewById(R.id.datePicker);
        extraTextEdit = view.findViewById(R.id.txt_extra_type_text);

        // The end icon on the amount field resets the amount to zero.
        amountUnitLayout.setEndIconOnClickListener((v) -> clearAmount(v));
    }

    private void clearAmount(View v) {
        amountUnitText.setAmount(0.0);
    }

    @Override
    protected void configureWindow() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_invoice_detail;
    }

    /**
     * Configures the form from the template, fills the values, and then either focuses the amount
     * field or auto-saves a line with nothing to enter. The finally block applies the ARQ input
     * filters even when configuration throws part way.
     */
    @Override
    protected void populateViews() {
        try {
            // Runs first because restrictTaxScopes and both scope-selection methods read
            // taxScopes.
            loadTaxScopes();

            cancelButton.setOnClickListener(this);

            if (sevDefinition != null) {
                // Save is offered for a new line when flagE is 1 and for an existing line when
                // flagF is 1; && binds tighter than ||. Without the button no listener is
                // attached.
                if (isNew && sevDefinition.flagE == 1 || !isNew && sevDefinition.flagF == 1) {
                    saveButton.setVisibility(View.VISIBLE);
                    saveButton.setOnClickListener(this);
                } else {
                    saveButton.setVisibility(View.GONE);
                }
                // Delete is offered only for an existing line whose template has flagG 1.
                if (!isNew && sevDefinition.flagG == 1) {
                    deleteButton.setVisibility(View.VISIBLE);
                    deleteButton.setOnClickListener(this);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }

                // The title code rules the amount panel: "V" shows and enables it, "R" shows it
                // read-only, and "H" hides it. Any other value leaves the layout defaults. The
                // sign spinner is filled in all three cases so collectItem can read a selection.
                switch (sevDefinition.title) {
                    case "V":
                        taxAndAmountPanel.setVisibility(View.VISIBLE);
                        taxScopesLayout.setEnabled(true);
                        amountUnitLayout.setEnabled(true);
                        signSpinner.setEnabled(true);
                        includeTaxesSwitch.setEnabled(true);
                        setupSignSpinner();
                        break;
                    case "R":
                        taxAndAmountPanel.setVisibility(View.VISIBLE);
                        taxScopesLayout.setEnabled(false);
                        amountUnitLayout.setEnabled(false);
                        signSpinner.setEnabled(false);
                        includeTaxesSwitch.setEnabled(false);
                        setupSignSpinner();
                        break;
                    case "H":
                        taxAndAmountPanel.setVisibility(View.GONE);
                        setupSignSpinner();
                        break;
                }

                // altDescription rules only the tax scope field, with the same codes. "R" shows it
                // disabled, and null or unknown values leave it as the previous switch set it.
                if (sevDefinition.altDescription != null) {
                    switch (sevDefinition.altDescription) {
                        case "V":
                            taxScopesLayout.setVisibility(View.VISIBLE);
                            break;
                        case "H":
                            taxScopesLayout.setVisibility(View.GONE);
                            break;
                        case "R":
                            taxScopesLayout.setVisibility(View.VISIBLE);
                            taxScopesLayout.setEnabled(false);
                            break;
                    }
                }

                // note applies the same codes to the quantity field.
                switch (sevDefinition.note) {
                    case "V":
                        quantityLayout.setVisibility(View.VISIBLE);
                        quantityLayout.setEnabled(true);
                        break;
                    case "R":
                        quantityLayout.setVisibility(View.VISIBLE);
                        quantityLayout.setEnabled(false);
                        break;
                    case "H":
                        quantityLayout.setVisibility(View.GONE);
                        break;
                }

                // altName picks the one extra input: a date picker, free text ("text" or "autre"),
                // or a dropdown ("list" or "list2"). A non-empty tag becomes that field's hint, or
                // the description hint when no extra field is shown. collectItem uses these
                // visibilities to decide what to validate.
                if (sevDefinition.altName != null) {
                    switch (sevDefinition.altName) {
                        case "date":
                            extraTextLayout.setVisibility(View.GONE);
                            listLayout.setVisibility(View.GONE);
                            extraDateLayout.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(sevDefinition.tag)) {
                                extraDateLayout.setHint(sevDefinition.tag);
                            }
                            break;
                        case "text":
                        case "autre":
                            extraDateLayout.setVisibility(View.GONE);
                            listLayout.setVisibility(View.GONE);
                            extraTextLayout.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(sevDefinition.tag)) {
                                extraTextLayout.setHint(sevDefinition.tag);
                            }
                            break;
                        case "list":
                        case "list2":
                            extraDateLayout.setVisibility(View.GONE);
                            extraTextLayout.setVisibility(View.GONE);
                            listLayout.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(sevDefinition.tag)) {
                                listLayout.setHint(sevDefinition.tag);
                            }
                            break;
                        default:
                            extraDateLayout.setVisibility(View.GONE);
                            extraTextLayout.setVisibility(View.GONE);
                            listLayout.setVisibility(View.GONE);
                            if (!TextUtils.isEmpty(sevDefinition.tag)) {
                                descriptionLayout.setHint(sevDefinition.tag);
                            }
                            break;
                    }
                } else {
                    extraDateLayout.setVisibility(View.GONE);
                    extraTextLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(sevDefinition.tag)) {
                        descriptionLayout.setHint(sevDefinition.tag);
                    }
                }
            }

            // Must run before selectParentTaxScope, which reads the parentItem and
            // parentSevDefinition filled here.
            restrictTaxScopes();

            boolean isExtraDataInitialized;

            // A new line takes its defaults from the template, with the template's price going
            // into the quantity field and its quantity into the amount field.
            if (isNew) {
                descriptionText.setText(sevDefinition.label);
                quantityText.setText("" + sevDefinition.price);
                amountUnitText.setAmount(sevDefinition.quantity);
                // orderType 0 leaves taxes unchecked; any other value checks the switch.
                includeTaxesSwitch.setChecked(sevDefinition.orderType == 0 ? false : true);
                // For a new line the dropdown choices are keyed by the template id; an edit keys
                // them by item.sortOrder inside fillExtraField.
                if ("list".equalsIgnoreCase(sevDefinition.altName) || "list2".equalsIgnoreCase(sevDefinition.altName)) {
                    loadListItems(invoiceId, sevDefinition.id);
                }
                selectParentTaxScope();
                isExtraDataInitialized = false;
            } else {
                descriptionText.setText(item.title);
                quantityText.setText(String.valueOf(item.price));
                amountUnitText.setAmount(item.weight);

                // On edit the switch is checked only when the title is "V", the stored ratio is 0
                // and the template's orderType is 1.
                if ("V".equalsIgnoreCase(sevDefinition.title) && item.ratio == 0 && sevDefinition.orderType == 1) {
                    includeTaxesSwitch.setChecked(true);
                } else {
                    includeTaxesSwitch.setChecked(false);
                }
                // True only for a text extra field, which has just taken focus; that stops the
                // amount field from taking it below.
                isExtraDataInitialized = fillExtraField();
                selectItemTaxScope();
            }
            // With no extra field focused and an editable amount ("V") or no template, the amount
            // field gets focus and the soft keyboard is forced open.
            if (!isExtraDataInitialized && (sevDefinition == null || sevDefinition.title.equalsIgnoreCase("V"))) {
                amountUnitText.requestFocus();
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }

            // INVISIBLE rather than GONE keeps the switch's space in the layout when no scope is
            // chosen or the scope's subtitle is "SOB".
            includeTaxesSwitch.setVisibility(selectedTaxScope == null || "SOB".equalsIgnoreCase(selectedTaxScope.subtitle) ? View.INVISIBLE : View.VISIBLE);

            // A primary-group template hides the unit amount panel and the switch, overriding the
            // visibility set just above.
            if (sevDefinition.isPrimaryGroup()) {
                unitAmountPanel.setVisibility(View.GONE);
                includeTaxesSwitch.setVisibility(View.GONE);
            }

            // Level-1 templates label the amount as a total.
            if (sevDefinition.level == 1) {
                amountUnitLayout.setHint(getString(R.string.invoice_total_amount));
            }

            // A new line whose quantity and amount are both locked ("R" or "H") and that has no
            // altName leaves nothing to type. Example: note "H", title "R", altName null gives an
            // immediate save, while altName "list" keeps the dialog open.
            if (sevDefinition != null && isNew) {
                boolean hasAltName = !TextUtils.isEmpty(sevDefinition.altName);

                boolean isQuantityLocked = false;
                switch (sevDefinition.note) {
                    case "R":
                    case "H":
                        isQuantityLocked = true;
                        break;
                }
                boolean isAmountLocked = false;
                switch (sevDefinition.title) {
                    case "R":
                    case "H":
                        isAmountLocked = true;
                        break;
                }
                // Nothing left to input: save the line right away
                if (isQuantityLocked && isAmountLocked && !hasAltName) {
                    saveButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    // Posting delays the save until populateViews has returned, so save runs
                    // against a fully populated form.
                    new Handler().post(() -> saveFromHandler());
                }
            }
        } finally {
            // Only for sevType "ARQ". One TextInputFilter instance is shared by the description
            // and extra text fields, and it replaces any filters those fields had.
            if ("ARQ".equalsIgnoreCase(invoiceActivity.sevType)) {
                TextInputFilter filter = null;
                if (descriptionLayout.getVisibility() == View.VISIBLE) {
                    filter = new TextInputFilter();
                    descriptionText.setFilters(new InputFilter[]{filter});
                }
                if (extraTextLayout.getVisibility() == View.VISIBLE) {
                    if (filter == null) {
                        filter = new TextInputFilter();
                    }
                    extraTextEdit.setFilters(new InputFilter[]{filter});
                }
            }
        }
    }

    /**
     * Saves the line automatically when the dialog has no field to input.
     */
    private void saveFromHandler() {
        save();
    }

    /**
     * Clears field errors and asks for confirmation with a message worded for an item or a
     * precision; deleteItem receives the user's answer.
     */
    protected void confirmDelete() {
        clearErrors();
        ConfirmDialog.createFromResource(getContext(), !isPrecision ? R.string.msg_confirm_delete_invoice_item : R.string.msg_confirm_delete_invoice_precision, "", (a) -> deleteItem(a))
                .show();
    }

    /**
     * Position 0 is "+" and position 1 is "-". collectItem negates the amount when "-" is
     * selected.
     */
    private void setupSignSpinner() {
        ArrayList<String> signList = new ArrayList<>();
        signList.add("+");
        signList.add("-");

        ArrayAdapter<String> signAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, signList);
        signAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_hypra);
        signSpinner.setAdapter(signAdapter);

        // Preselects "-" when the stored weight of an existing line is negative, or when a new
        // line's template has a negative totalAmount.
        if (!isNew && item.weight < 0 || isNew && sevDefinition != null && sevDefinition.totalAmount != null && sevDefinition.totalAmount < 0) {
            signSpinner.setSelection(1);
        }
    }

    /**
     * Reloads the scope list from ListDao and binds it to the dropdown.
     */
    private void loadTaxScopes() {
        taxScopes = ListDao.getLists(getContext());
        ArrayAdapter<Account> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, taxScopes);
        taxScopesText.setAdapter(arrayAdapter);
    }

    /**
     * Updates the scope that collectItem requires and reapplies the switch visibility rule used in
     * populateViews. selectedTaxScopeCode is left alone, so updateItem still compares against the
     * scope the dialog opened with.
     */
    private void onTaxScopeSelected(AdapterView parent, View v, int position, long id) {
        selectedTaxScope = (Account) parent.getItemAtPosition(position);
        includeTaxesSwitch.setVisibility(selectedTaxScope == null || "SOB".equalsIgnoreCase(selectedTaxScope.subtitle) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Restores an existing line's extra value into the field chosen by the template's altName.
     * Returns true only for text fields, which also take focus.
     */
    private boolean fillExtraField() {
        if (sevDefinition.altName != null) {
            switch (sevDefinition.altName) {
                case "date":
                    if (item.altName != null && !item.altName.isEmpty()) {
                        try {
                            // Expects three dash-separated numbers. Each part is parsed in order,
                            // and the middle one is decremented because DatePicker months are
                            // zero-based. Any other part count falls back to today. A parse
                            // failure is logged and leaves the picker as it was. An empty altName
                            // skips the picker entirely.
                            String[] parts = item.altName.split("-");
                            int year = 0;
                            int month = 0;
                            int day = 0;

                            if (parts.length == 3) {
                                year = Integer.parseInt(parts[0]);
                                month = Integer.parseInt(parts[1]) - 1;
                                day = Integer.parseInt(parts[2]);
                            } else {
                                Calendar c = Calendar.getInstance();
                                year = c.get(Calendar.YEAR);
                                month = c.get(Calendar.MONTH);
                                day = c.get(Calendar.DAY_OF_MONTH);
                            }

                            datePicker.init(year, month, day, null);
                        } catch (Exception ex) {
                            Log.e("InvoiceApp", null, ex);
                        }
                    }

                    break;
                case "text":
                case "autre":
                    extraTextEdit.setText(item.altName);
                    extraTextEdit.requestFocus();
                    return true;
                case "list":
                    loadListItems(invoiceId, item.sortOrder);
                    // For template id 51 the visible text is item.name, otherwise item.altName.
                    // Both require a non-empty altName, and passing false to setText keeps the
                    // suggestion popup from opening.
                    if (sevDefinition.id != 51) {
                        if (!TextUtils.isEmpty(item.altName)) {
                            listText.setText(item.altName, false);
                        }
                    } else {
                        if (!TextUtils.isEmpty(item.altName)) {
                            listText.setText(item.name, false);
                        }
                    }
                    break;
                // list2 always shows item.name, again only when altName is set.
                case "list2":
                    loadListItems(invoiceId, item.sortOrder);
                    if (!TextUtils.isEmpty(item.altName)) {
                        listText.setText(item.name, false);
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Fills the dropdown. Item id 51 draws on the agent payees, and any other id on the sub-items
     * parsed from the matching template. A missing or empty source becomes an empty array so the
     * adapter still binds.
     */
    private void loadListItems(int invoiceId, int itemId) {
        RadiusItem[] items = null;

        if (itemId == 51) {
            ArrayList<RadiusItem> list = AgentPayeeDao.loadAgentPayees(getContext());
            if (list != null && list.size() > 0) {
                items = list.toArray(new RadiusItem[0]);
            }
        } else {
            ReceiptLine filterTemplate = InvoiceDetailTemplateDao.findTemplate(invoiceId, itemId, getContext());
            items = filterTemplate.parseSubItems();
        }

        if (items == null) {
            items = new RadiusItem[]{};
        }

        ArrayAdapter<RadiusItem> ad = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items);
        listText.setAdapter(ad);

        // Select the only item automatically
        if (items.length == 1) {
            listText.setText(items[0].getLabel(), false);
        }
    }

    /**
     * Preselects the first scope whose subtitle equals the stored item code, ignoring case. With
     * no match, selectedTaxScope stays null and collectItem reports the field as required. The
     * matched code is remembered for updateItem.
     */
    private void selectItemTaxScope() {
        if (taxScopes != null) {
            int i = 0;
            while (i < taxScopes.size()) {
                Account tp = taxScopes.get(i);
                if (tp.subtitle.equalsIgnoreCase(item.code)) {
                    taxScopesText.setText(tp.toString(), false);
                    selectedTaxScope = tp;
                    selectedTaxScopeCode = item.code;
                    break;
                }
                i++;
            }
        }
    }

    private void selectParentTaxScope() {
        if (taxScopes != null) {
            // The code to match: a top-level line uses its template's description, a precision
            // under a primary group uses the parent line's code, and any other precision also uses
            // its own template's description.
            String parentCode = !isPrecision ? sevDefinition.description : parentSevDefinition.isPrimaryGroup() ? parentItem.code : sevDefinition.description;

            int i = 0;
            while (i < taxScopes.size()) {
                Account tp = taxScopes.get(i);
                if (tp.subtitle.equalsIgnoreCase(parentCode)) {
                    taxScopesText.setText(tp.toString(), false);
                    selectedTaxScope = tp;
                    selectedTaxScopeCode = parentCode;
                    break;
                }
                i++;
            }
        }
    }

    /**
     * For a precision whose parent template is a primary group, cuts the scopes down to the parent
     * line's code. On API 24 and up, removeIf drops every non-matching scope, which empties the
     * list when none match. Below that, the first match replaces the list, and with no match the
     * list is kept whole. A single remaining scope locks the field.
     */
    private void restrictTaxScopes() {
        if (isPrecision) {
            parentItem = InvoiceDao.getInvoiceDetail(item.level, parentId, getContext());
            parentSevDefinition = InvoiceDetailTemplateDao.findTemplate(invoiceId, parentItem.sortOrder, getContext());

            if (parentSevDefinition.isPrimaryGroup()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    taxScopes.removeIf((scope) -> isOtherTaxScope(scope));
                } else {
                    Account foundScope = null;
                    for (int i = 0; i < taxScopes.size(); i++) {
                        if (taxScopes.get(i).subtitle.equalsIgnoreCase(parentItem.code)) {
                            foundScope = taxScopes.get(i);
                            break;
                        }
                    }
                    if (foundScope != null) {
                        taxScopes.clear();
                        taxScopes.add(foundScope);
                    }
                }
                if (taxScopes.size() == 1) {
                    taxScopesLayout.setEnabled(false);
                }
            }
        }
    }

    /**
     * Predicate for removeIf: true for any scope whose subtitle differs from the parent line's
     * code, ignoring case.
     */
    private boolean isOtherTaxScope(Account scope) {
        return !scope.subtitle.equalsIgnoreCase(this.parentItem.code);
    }

    /**
     * Routes the three buttons by view id; save and delete only receive clicks when populateViews
     * attached the listener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_save) {
            save();
        } else if (id == R.id.btn_delete) {
            confirmDelete();
        } else if (id == R.id.btn_cancel) {
            dismiss();
        }
    }

    private void clearErrors() {
        descriptionLayout.setError(null);
        extraTextLayout.setError(null);
        extraDateLayout.setError(null);
        listLayout.setError(null);
        quantityLayout.setError(null);
        amountUnitLayout.setError(null);
    }

    /**
     * Hides the general error label first so an earlier failure cannot block this attempt. A null
     * from collectItem means field errors are showing and the dialog stays open. addItem and
     * updateItem report failure only by showing the label, so a visible label stops the dismiss
     * and refresh.
     */
    private void save() {
        clearErrors();
        errorLabel.setVisibility(View.GONE);

        Product line = collectItem();
        if (line == null) {
            return;
        }
        if (isNew) {
            addItem(line);
        } else {
            updateItem(line);
        }
        if (errorLabel.getVisibility() == View.VISIBLE) {
            return;
        }

        dismiss();
        invoiceActivity.refresh(true);
    }

    /**
     * Runs every check before returning, so all invalid fields show their errors at once. Returns
     * null when anything fails; otherwise it builds display fields and the Product through
     * SalesTransactions.
     */
    private Product collectItem() {
        boolean valid = true;

        String code = null;
        String label = null;

        String extraData = null;

        String description = descriptionText.getText().toString();
        if (description.trim().length() == 0) {
            descriptionLayout.setError(getResources().getString(R.string.error_field_required));
            valid = false;
        }

        // A visible text field is required once trimmed. The template pattern is applied only if
        // everything checked so far passed, and it is case-insensitive with find, so a match
        // anywhere in the text is enough.
        if (extraTextLayout.getVisibility() == View.VISIBLE) {
            label = extraTextEdit.getText().toString().trim();
            if (label.length() == 0) {
                extraTextLayout.setError(getResources().getString(R.string.error_field_required));
                valid = false;
            }

            if (valid && !TextUtils.isEmpty(sevDefinition.pattern)) {
                Pattern p = Pattern.compile(sevDefinition.pattern, Pattern.CASE_INSENSITIVE);
                if (!p.matcher(label).find()) {
                    extraTextLayout.setError(getResources().getString(R.string.invalid_entry));
                    valid = false;
                }
            }
        } else if (listLayout.getVisibility() == View.VISIBLE) {
            // For a dropdown, the code comes from the first entry whose label equals the text,
            // ignoring case. Typed text that matches no entry keeps code null while still counting
            // as filled.
            label = listText.getText().toString();
            if (label.trim().length() == 0) {
                listLayout.setError(getResources().getString(R.string.error_field_required));
                valid = false;
            } else {
                ArrayAdapter<RadiusItem> ad = (ArrayAdapter) listText.getAdapter();
                if (ad != null) {
                    for (int i = 0; i < ad.getCount(); i++) {
                        RadiusItem ra = ad.getItem(i);
                        if (label.equalsIgnoreCase(ra.getLabel())) {
                            code = ra.getValue();
                            break;
                        }
                    }
                }
            }
        }

        // A tax scope is required; its subtitle and reference go into the line below.
        if (selectedTaxScope == null) {
            taxScopesLayout.setError(getResources().getString(R.string.error_field_required));
            valid = false;
        }
        double lineAmount = amountUnitText.getAmount();
        Object sign = signSpinner.getSelectedItem();
        // With nothing selected the sign defaults to "+". Example: an amount of 12.5 with "-"
        // selected becomes -12.5 before the range check.
        String signSpinnerText = sign != null ? sign.toString().trim() : "+";
        if (signSpinnerText.equals("-")) {
            lineAmount = -lineAmount;
        }

        if (sevDefinition == null || sevDefinition.title.equalsIgnoreCase("V")) {
            // When status is 1, weight is the minimum and totalAmount the maximum for the signed
            // amount, and either may be null. Example: with bounds 0 and 100, both -5 and 150
            // fail, and the message quotes both bounds.
            if (sevDefinition.status == 1) {
                if (sevDefinition.weight != null && lineAmount < sevDefinition.weight) {
                    amountUnitLayout.setError(getString(R.string.msg_sev_validation_value_between, sevDefinition.weight, sevDefinition.totalAmount));
                    valid = false;
                } else if (sevDefinition.totalAmount != null && lineAmount > sevDefinition.totalAmount) {
                    amountUnitLayout.setError(getString(R.string.msg_sev_validation_value_between, sevDefinition.weight, sevDefinition.totalAmount));
                    valid = false;
                }
            }
        }

        String quantity = quantityText.getText().toString();

        // An empty quantity counts as 1 and is written back into the field.
        if (quantity.trim().isEmpty()) {
            quantityText.setText("1");
            quantity = "1";
        }
        // The comma is swapped for a dot, so "2,5" parses as 2.5; text that is not a number throws
        // NumberFormatException out of this method.
        Double lineQty = Double.parseDouble(quantity.replace(',', '.'));

        if (sevDefinition != null) {
            if (sevDefinition.note.equalsIgnoreCase("V")) {
                ArrayList<String> validationErrors = new ArrayList<>();
                // Precision 0 demands a whole finite number: "3.0" passes, while 2.5 fails.
                if (sevDefinition.precision == 0) {
                    if (lineQty.doubleValue() != Math.floor(lineQty.doubleValue()) || Double.isInfinite(lineQty.doubleValue())) {
                        validationErrors.add(getString(R.string.msg_sev_validation_must_integer));
                        valid = false;
                    }
                } else {
                    // With a fractional part, the number of digits typed after the separator must
                    // equal precision. Example: precision 2 with "2,50" splits into "2" and "50"
                    // and passes, "2.5" has one digit and fails, and "2.00" is whole so the check
                    // is skipped.
                    if (lineQty % 1 != 0L) {

                        boolean hasDecimalPlace = quantity.contains(".") || quantity.contains(",");

                        String[] decimalParts = quantity.split("\\.|,");
                        int decimalPartsLength = hasDecimalPlace ? decimalParts[1].length() : 0;

                        if (decimalPartsLength != sevDefinition.precision) {
                            validationErrors.add(getString(R.string.msg_sev_validation_must_x_decimal, sevDefinition.precision));
                            valid = false;
                        }
                    }
                }

                // The template's text is a case-sensitive regex searched in the raw quantity
                // string, not in the parsed number.
                if (sevDefinition.text != null && sevDefinition.text.length() > 0) {
                    Pattern p = Pattern.compile(sevDefinition.text);
                    if (!p.matcher(quantity).find()) {
                        validationErrors.add(getString(R.string.msg_sev_validation_invalid_value));
                        valid = false;
                    }
                }

                // amount is the minimum and discount the maximum for the quantity; a null bound is
                // not checked.
                if (sevDefinition.amount != null && lineQty < sevDefinition.amount) {
                    validationErrors.add(getString(R.string.msg_sev_validation_value_between, sevDefinition.amount, sevDefinition.discount));
                    valid = false;
                } else if (sevDefinition.discount != null && lineQty > sevDefinition.discount) {
                    validationErrors.add(getString(R.string.msg_sev_validation_value_between, sevDefinition.amount, sevDefinition.discount));
                    valid = false;
                }

                // All quantity problems are joined with newlines into the one field error.
                if (validationErrors.size() > 0) {
                    quantityLayout.setError(TextUtils.join("\n", validationErrors));
                }
            }
        }

        // Pinned status comes from the template when there is one, else from the stored line.
        boolean isPinned = sevDefinition != null ? sevDefinition.isActive() : item.isActive();

        if (!valid) {
            return null;
        }

        boolean hasTaxes = includeTaxesSwitch.isChecked();

        // Defaults used when there is no template: nature -1, type 2, level 0 and an empty
        // template label.
        int nature = -1;
        short type = 2;
        short level = 0;
        String templateLabel = "";

        if (sevDefinition != null) {
            level = sevDefinition.level;
            type = sevDefinition.flagD;
            hasChildPrecision = sevDefinition.isPrimaryGroup();
            nature = sevDefinition.id;

            templateLabel = sevDefinition.label;

            // buildDisplayFields returns the final description first and the extra data second.
            // The picker's month is raised by one to be one-based, and the date is passed whatever
            // extra field is shown.
            String[] titleFields = SalesTransactions.buildDisplayFields(sevDefinition, amountsByType, description, label, code, hasTaxes, lineAmount, lineQty, selectedTaxScope.subtitle, datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());

            description = titleFields[0];
            extraData = titleFields[1];
        } else {
            hasChildPrecision = false;
        }

        // Precision lines under a primary group are never pinned
        isPinned = isPrecision && parentSevDefinition.isPrimaryGroup() && isPinned ? false : isPinned;

        // The line keeps the original item's level, id and used values and the dialog's parentId,
        // and it combines them with the validated inputs and the selected scope.
        Product line = SalesTransactions.createLineItem(getContext(), item.level, item.id, parentId, item.used, type, lineQty, selectedTaxScope.subtitle, selectedTaxScope.reference, lineAmount, isPinned, hasChildPrecision, hasTaxes, amountsByType, nature, templateLabel, description, extraData, level);

        return line;
    }

    /**
     * A new line goes through saveLineWithSubLines; a false result shows the error and keeps the
     * dialog open.
     */
    private void addItem(Product line) {
        if (!SalesTransactions.saveLineWithSubLines(invoiceId, line, sevDefinition, invoiceActivity.sevType, amountsByType, invoiceActivity)) {
            showError(R.string.invoice_err_add_item);
        }
    }

    /**
     * Writes the edited line inside one transaction, so the replacement and its audit row are
     * committed together or not at all.
     */
    private void updateItem(Product line) {
        line = line.clone();

        if (hasChildPrecision) {
            // If the scope differs from the one loaded into the dialog, the child precisions'
            // taxes are updated and the invoice totals recomputed, with the edited line in place
            // of its stored copy. The line is then taken from the recomputed invoice, so the saved
            // row carries the edits and the amounts computed from its children.
            if (!line.code.equalsIgnoreCase(selectedTaxScopeCode)) {
                InvoiceDao.updateDetailTaxes(line.level, line.id, line.code, line.summary, getContext());
                Invoice invoice = InvoiceDao.getInvoiceBundle(line.level, getContext());
                invoice.getLines().set(invoice.getLines().indexOf(invoice.findLine(line.id)), line);
                invoice.computeTotals(getContext());
                line = invoice.findLine(line.id);
            }
        }

        // If replaceInvoiceDetail returns false, the transaction is never marked successful, so
        // endTransaction rolls it back and the shown error keeps the dialog open.
        SQLiteDatabase dbHelper = null;
        SevDatabaseHelper sqlite = null;
        try {
            sqlite = new SevDatabaseHelper(invoiceActivity);
            dbHelper = sqlite.getWritableDatabase();
            dbHelper.beginTransaction();

            if (InvoiceDao.replaceInvoiceDetail(line, dbHelper)) {
                // An audit row is written only for ARQ-type documents and only when the saved line
                // differs from the item as first loaded.
                if (Document.isArqType(invoiceActivity.sevType) && !item.sameAs(line)) {
                    InvoiceDetailAuditDao.insertAudit(line, "UPD", false, dbHelper);
                }
                dbHelper.setTransactionSuccessful();
            } else {
                showError(R.string.invoice_err_update_item);
            }
        } finally {
            if (dbHelper != null) {
                dbHelper.endTransaction();
                dbHelper.close();
            }
            if (sqlite != null) {
                sqlite.close();
            }
        }
    }

    /**
     * Does nothing on a "no" answer. Everything is written in one transaction, so an exception
     * rolls it all back and propagates before the dismiss and refresh.
     */
    private void deleteItem(boolean confirm) {
        if (!confirm) {
            return;
        }

        SQLiteDatabase dbHelper = null;
        SevDatabaseHelper sqlite = null;
        try {
            sqlite = new SevDatabaseHelper(invoiceActivity);
            dbHelper = sqlite.getWritableDatabase();
            dbHelper.beginTransaction();

            if (!isPrecision) {
                // A top-level line is removed with deleteDetailAndZeroTaxes. For ARQ types its
                // children, taken from the activity's loaded invoice, are audited first with the
                // true flag, and then the line itself is audited.
                InvoiceDao.deleteDetailAndZeroTaxes(item.level, item.id, dbHelper);

                if (Document.isArqType(invoiceActivity.sevType)) {
                    ArrayList<Product> children = invoiceActivity.invoice.getLinesByParent(item.id);
                    if (children != null && children.size() > 0) {
                        InvoiceDetailAuditDao.insertAudits(children, "DEL", true, dbHelper);
                    }

                    InvoiceDetailAuditDao.insertAudit(item, "DEL", false, dbHelper);
                }
            } else {
                // A precision removes only its own row, plus one audit row for ARQ types.
                InvoiceDao.deleteDetail(item.id, dbHelper);

                if (Document.isArqType(invoiceActivity.sevType)) {
                    InvoiceDetailAuditDao.insertAudit(item, "DEL", false, dbHelper);
                }
            }

            dbHelper.setTransactionSuccessful();
        } finally {
            if (dbHelper != null) {
                dbHelper.endTransaction();
                dbHelper.close();
            }
            if (sqlite != null) {
                sqlite.close();
            }
        }

        // Runs only after the transaction finished without an exception; the success message is
        // worded for an item or a precision.
        dismiss();
        MessageDisplay.showSuccessResource(invoiceActivity, !isPrecision ? R.string.invoice_succ_delete_item : R.string.invoice_succ_delete_precision);
        invoiceActivity.refresh(true);
    }

    /**
     * The visible label is also the failure signal that save checks after adding or updating.
     */
    private void showError(int error) {
        errorLabel.setText(error);
        errorLabel.setVisibility(View.VISIBLE);
    }

    /**
     * A top-level line's title is formatted with itemLabel, while precisions use fixed new or edit
     * titles.
     */
    @Override
    protected String getTitleText() {
        if (!isPrecision) {
            return getResources().getString(isNew ? R.string.title_new : R.string.title_edit, itemLabel);
        } else {
            return getResources().getString(isNew ? R.string.dialog_title_new_item_precision : R.string.dialog_title_edit_item_precision);
        }
    }

}
