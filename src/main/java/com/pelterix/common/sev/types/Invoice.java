/*
 * Holds one invoice as a header record, a list of tax lines and a list of product lines, and
 * computes, validates, numbers and exports it. Product lines form a tree: a line whose remaining
 * field is zero or less is top-level, and any other line names its parent's id in remaining.
 * computeTotals uses the detail templates to derive each line's amount, then fills
 * header.subtotal, header.tax, each tax value and the grand total in header.discount.
 * validateAmounts, getTypeLabel and the total export fields read header.discount, so computeTotals
 * must run before them. The export framework calls onSetProperties before the "details" field can
 * be built.
 */
package com.pelterix.common.sev.types;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import app.billing.sales.SalesTransactions;
import app.config.LocationHelper;
import app.config.ResourceIds;
import app.db.InvoiceDao;
import app.db.InvoiceDetailAuditDao;
import app.db.InvoiceDetailTemplateDao;
import app.db.InvoiceTemplateDao;
import app.db.PaymentTypeDao;
import app.db.SevInfoDao;
import app.db.TemplateRelationDao;
import export.Exportable;
import com.google.gson.annotations.SerializedName;
import app.math.ValueMath;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

public class Invoice implements Exportable {
    /**
     * Gson stores the header under key a, the taxes under b, the lines under c and the attachments
     * under d.
     */
    @SerializedName("d")
    private ArrayList<Document> attachments;
    /**
     * When this is non-empty, the "ad" export field returns it instead of the category text of the
     * cached SEV info.
     */
    private String adText;

    /**
     * Formats with exactly two decimals and a period separator, whatever the device locale; for
     * example, 3.5 becomes 3.50.
     */
    static DecimalFormat amountFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

    @SerializedName("a")
    private InvoiceRecord header = null;
    @SerializedName("b")
    private ArrayList<Line> taxes;
    @SerializedName("c")
    private ArrayList<Product> lines;

    /**
     * onSetProperties replaces the whole table. buildDetails reads the four detail-format keys
     * from it, so those keys must be present before the "details" field is exported.
     */
    Hashtable<String, String> properties = new Hashtable<String, String>();    // export properties attached to invoice

    /**
     * Leaves header null, so setHeader must be called before any method that reads the header.
     */
    public Invoice() {
        this.header = null;
        this.taxes = new ArrayList<>();
        this.lines = new ArrayList<>();
    }

    /**
     * Keeps references to the given lists rather than copies, so later changes made through the
     * caller's lists show up in this invoice.
     */
    public Invoice(InvoiceRecord header, ArrayList<Line> taxes, ArrayList<Product> lines) {
        this.header = header;
        this.taxes = taxes;
        this.lines = lines;
    }

    // Sums the amounts of the enabled children into the line's weight, then derives the line amount:
    private void computeLineAmount(Product line, ArrayList<Product> children,
                                   Hashtable<Integer, Short> detailSortOrders,
                                   Hashtable<Integer, Boolean> detailEnabled) {
        // Both fields are reset first because computeTotals can call this twice for the same line,
        // and the second call must not add onto the first sum.
        line.weight = 0;
        line.ratio = 0;

        for (int i=0; i<children.size(); i++) {
            Product child = children.get(i);
            // Every child id must be in detailEnabled; a missing key unboxes null and throws.
            // Children whose template is inactive add nothing.
            if (detailEnabled.get(child.id)) {
                line.weight += child.ratio;
            }
        }

        // Type 0 multiplies the summed child amounts by the absolute price, using 1 when the price
        // is 0. For example, with children of 2.5 and 1.5 and price -3, the line gets round(4 × 3)
        // = 12.00; with price 0 it gets 4. Any other type copies the sum unchanged.
        if (detailSortOrders.get(line.id) == 0) {
            line.ratio = ValueMath.roundToCents(line.weight * Math.abs(line.price != 0? line.price: 1));
        }
        else
            line.ratio = line.weight;
    }

    /**
     * Removes lines from the invoice's own list in place. The header must be set, because its
     * paymentStatus selects the detail template set.
     */
    public static void removeExcludedLines(Invoice invoice, Context context) {
        ArrayList<Product> lines = invoice.getLines();
        if (lines == null || lines.size() == 0) {
            return;
        }

        // Indices are gathered first and removed last-to-first so that removals do not shift the
        // indices still waiting. intValue() forces the remove-by-index overload, not
        // remove(Object).
        ArrayList<Integer> excludedIndex = new ArrayList<>();
        for (int i=0; i<lines.size(); i++) {
            Product line = lines.get(i);

            ReceiptLine info = null;
            // Only top-level lines get a template lookup. A line with a positive remaining keeps
            // info null and is therefore removed too.
            if (line.remaining <= 0) {
                info = InvoiceDetailTemplateDao.findItem(invoice.getHeader().paymentStatus, line.sortOrder, context);
            }

            // A top-level line stays only if its template exists and its flagG is not 1.
            if (info == null || info.flagG == 1) {
                excludedIndex.add(i);
            }
        }

        // remove selected lines...
        for (int i=excludedIndex.size()-1; i>=0; i--)
            lines.remove(excludedIndex.get(i).intValue());
    }

    /**
     * Builds one text row per line that is shown and joins the rows with newlines. Top-level and
     * child lines are matched to their templates in different ways, and a child's parent is read
     * from the database rather than from this list.
     */
    private String buildDetails(Context context) {
        ArrayList<String> detailLines = new ArrayList<>(lines.size());

        // Each format string receives its arguments in this order, with the unused ones dropped:
        // int quantity, String name, double amount, String reference. A missing key leaves the
        // format null.
        String DETAIL_FORMAT = properties.get("detail-format"),
                DETAIL_FORMAT_QD = properties.get("detail-format-qd"),
                DETAIL_FORMAT_DA = properties.get("detail-format-da"),
                DETAIL_FORMAT_D = properties.get("detail-format-d");

        for (int i=0; i<lines.size(); i++) {
            Product info = lines.get(i);

            // remaining holds the parent line's id; zero or less marks a top-level line.
            int parentId = info.remaining;
            Product parent = null;
            ReceiptLine template = null;
            Boolean calculate = null;
            if (parentId <= 0) {
                template = InvoiceDetailTemplateDao.findItem(header.paymentStatus, info.sortOrder, context);    // get top-level info
                // A line whose template is active is left out of the details. The lookup must
                // return a template, because it is dereferenced without a check.
                if (template.active) {
                    continue;
                }

            } else {
                // The parent comes from the database, keyed by this line's level (the invoice id
                // that assignNumbers and renumber set) and the parent id. Its sortOrder selects
                // the child template.
                parent = InvoiceDao.getInvoiceDetail(info.level, parentId, context);
                template = InvoiceDetailTemplateDao.findParameter(header.paymentStatus, parent.sortOrder, info.sortOrder, context);

                if (template.active) {
                    continue;
                }

                // Only child lines set calculate; for top-level lines it stays null and the
                // default [A] handling below applies.
                calculate = InvoiceDetailTemplateDao.isUnitAmountCalculated(header.paymentStatus, parent.sortOrder, context);
            }

            // The line's price is printed as its quantity, and its ratio, the amount that
            // computeTotals derived, is printed as its amount.
            double quantity = info.price;
            double amount = info.ratio;

            String name = (info.name != null && !info.name.isEmpty())? info.name: info.title;

            // A null code, or the code SOB in any letter case, prints an empty reference.
            String ref = ((info.code == null || info.code.equalsIgnoreCase("SOB"))? "": info.code);

            boolean enabled = info.isActive();
            String showFormat = template.lineTemplate;
            // The template's token string decides what is printed: a missing [Q] zeroes the
            // quantity, and a missing [D] blanks the name. A null template string leaves both
            // alone.
            if (showFormat != null && !showFormat.contains("[Q]"))
                quantity = 0;

            if (showFormat != null && !showFormat.contains("[D]"))
                name = "";

            if (calculate != null && calculate) {
                if (parentId > 0) {
                    // Child lines whose parent computes unit amounts print no amount. A quantity
                    // of 0 or 1 prints the name alone, and any other quantity prints quantity and
                    // name.
                    showFormat = (quantity == 0 || quantity == 1)? "[D]": "[Q][D]";
                }
            }
            else {   // apply default mechanism
                // By default, an active line always gets the [A] token and an inactive one loses
                // it. For example, "[D]" on an active line becomes "[D][A]".
                if (enabled) {
                    if (showFormat != null && !showFormat.contains("[A]"))
                        showFormat += "[A]";
                } else {
                    if (showFormat != null && showFormat.contains("[A]"))
                        showFormat = showFormat.replace("[A]", "");
                }
            }

            // no quantity shown for a 999 line with a quantity of 0 or 1:
            if (info.sortOrder == 999 && (quantity == 0 || quantity == 1) && showFormat != null && showFormat.contains("[Q]")) {
                showFormat = showFormat.replace("[Q]", "");
            }

            String detail;
            // The final token string picks the format, ignoring letter case. For example, "[Q][D]"
            // on an active top-level line becomes "[Q][D][A]" and uses detail-format. Any
            // combination without its own format also falls back to detail-format.
            if (showFormat == null || showFormat.isEmpty()) {
                // Casting to int drops the fraction of the quantity, so 2.7 prints as 2. Locale.US
                // makes the amount use a period as the decimal separator.
                detail = String.format(Locale.US, DETAIL_FORMAT, (int) quantity, name, amount, ref);
            }

            else if (showFormat.equalsIgnoreCase("[Q][D]")) {
                detail = String.format(Locale.US, DETAIL_FORMAT_QD, (int) quantity, name);
            }

            else if (showFormat.equalsIgnoreCase("[D][A]")) {
                detail = String.format(Locale.US, DETAIL_FORMAT_DA, name, amount, ref);
            }
            else if (showFormat.equalsIgnoreCase("[Q][D][A]")) {
                detail = String.format(Locale.US, DETAIL_FORMAT, (int) quantity, name, amount, ref);
            }

            else if (showFormat.equalsIgnoreCase("[D]")) {
                detail = String.format(Locale.US, DETAIL_FORMAT_D, name);
            }

            else
                detail = String.format(Locale.US, DETAIL_FORMAT, (int) quantity, name, amount, ref);

            detailLines.add(detail);
        }

        return TextUtils.join("\n", detailLines);
    }

    /**
     * Linear scan for a line whose sortOrder equals the code; an empty list gives false.
     */
    private boolean hasLineWithCode(ArrayList<Product> lines, int lineCode) {
        for (int i=0; i<lines.size(); i++)
            if (lines.get(i).sortOrder == lineCode)
                return true;

        return false;
    }

    /**
     * The tax getters return the value or unit label of the first or second tax, or null when that
     * tax does not exist. They feed the tax1 and tax2 export fields.
     */
    private Double getTax1Value() {
        if (taxes != null && taxes.size() >= 1)
            return taxes.get(0).value;
        return null;
    }

    private String getTax1Ref() {
        if (taxes != null && taxes.size() >= 1)
            return taxes.get(0).unit;
        return null;
    }

    private Double getTax2Value() {
        if (taxes != null && taxes.size() >= 2)
            return taxes.get(1).value;
        return null;
    }

    private String getTax2Ref() {
        if (taxes != null && taxes.size() >= 2)
            return taxes.get(1).unit;
        return null;
    }

    /**
     * Writes the invoice id into header.type, each tax's id and each line's level. Line ids and
     * parent links are left as they are, unlike assignNumbers.
     */
    public void renumber(int id) {
        int i;
        header.type = id;
        for (i=0; i<taxes.size(); i++)
            taxes.get(i).id = id;

        for (i=0; i<lines.size(); i++)
            lines.get(i).level = id;
    }

    // compute localized invoice type:
    public String getTypeLabel(String language, Context context) {
        // The language code ARQ selects French resources; any other value uses the context's
        // current resources.
        Resources resources = language.equalsIgnoreCase("ARQ")?
                LocationHelper.getLocalizedResources(context, Locale.FRENCH):
                context.getResources();
        context.getResources();

        String type = null;

        // transactionType and printMode must be non-null. The checks stop at the first match. RPR and DUP
        // are reached only when no transactionType case applies, and no match returns null.
        if (header.transactionType.equalsIgnoreCase("ADDI") &&
                header.printMode.equalsIgnoreCase("FAC")) {
            // A null or zero priority gives the plain label. Otherwise the label comes with a
            // count line, which uses the plural resource above 1 and has the priority passed as
            // its format argument; for example, priority 3 formats the plural string with 3.
            if (header.priority == null || header.priority == 0) {
                type = resources.getString(ResourceIds.typeAdditional);
            }
            else
                type = String.format("%s\n%s", resources.getString(ResourceIds.typeAdditionalWithCount),
                        resources.getString(header.priority > 1? ResourceIds.additionalCountPlural: ResourceIds.additionalCountSingular, header.priority));
        }
        else if (header.transactionType.equalsIgnoreCase("ESTM") &&
                header.printMode.equalsIgnoreCase("FAC")) {
            if (header.priority == null || header.priority == 0) {
                type = resources.getString(ResourceIds.typeEstimate);
            }
            else
                type = String.format("%s\n%s", resources.getString(ResourceIds.typeEstimateWithCount),
                    resources.getString(header.priority > 1? ResourceIds.estimateCountPlural: ResourceIds.estimateCountSingular, header.priority));
        }
        else if (header.transactionType.equalsIgnoreCase("SOUM") &&
                header.printMode.equalsIgnoreCase("FAC")) {
            if (header.priority == null || header.priority == 0) {
                type = resources.getString(ResourceIds.typeSubmission);
            }
            else
                type = String.format("%s\n%s", resources.getString(ResourceIds.typeSubmissionWithCount),
                        resources.getString(header.priority > 1? ResourceIds.submissionCountPlural: ResourceIds.submissionCountSingular, header.priority));
        }
        else if (header.transactionType.equalsIgnoreCase("TIER")) {
            type = resources.getString(ResourceIds.typeThirdParty);
        }
        else if (header.transactionType.equalsIgnoreCase("RFER") &&
                header.printMode.equalsIgnoreCase("FAC")) {

            // For RFER, rank 1 with a zero grand total gives the reference label, or its estimate
            // variant when remarks is ESTM. Otherwise only transactionMode OPE yields a label.
            if (header.rank == 1 && header.discount == 0) {
                if (header.remarks != null) {
                    switch (header.remarks) {
                        case "ESTM": type = resources.getString(ResourceIds.typeReferenceEstimate); break;
                        default: type = resources.getString(ResourceIds.typeReference); break;
                    }
                }
                else
                    type = resources.getString(ResourceIds.typeReference);
            }
            else if (header.transactionMode.equalsIgnoreCase("OPE")) {
                // The sign of the grand total chooses the label. The reference must be non-null
                // here, and PAC in any letter case picks the PAC variant.
                if (header.discount >= 0) {
                    type = resources.getString(!header.reference.equalsIgnoreCase("PAC")?
                            ResourceIds.typeReferenceOperation: ResourceIds.typeReferenceOperationPac);
                } else
                if (header.signature != null && header.signature.length() > 0) {
                    // A negative total gets the credit label only when a non-empty signature is
                    // present; otherwise the method returns null.
                    type = resources.getString(ResourceIds.typeReferenceCredit);
                } else
                    type = null;
            }
            else
                type = null;
        }
        else if (header.printMode.equalsIgnoreCase("RPR")) {
            type = resources.getString(ResourceIds.typeReprint);
        }
        else if (header.printMode.equalsIgnoreCase("DUP")) {
            type = resources.getString(ResourceIds.typeDuplicate);
        }

        return type;
    }

    // foreign note, only when the tax rate is "FOR":
    public String getForeignNote(String language, Context context) {
        String note = null;
        // transactionMode must be non-null. Resources are resolved only when the note applies, and
        // every other mode gives null.
        if (header.transactionMode.equalsIgnoreCase("FOR")) {
            Resources resources = language.equalsIgnoreCase("ARQ")?
                    LocationHelper.getLocalizedResources(context, Locale.FRENCH):
                    context.getResources();
            note = resources.getString(ResourceIds.foreignNote);
        }
        return note;
    }

    public String getTitle(String language, Context context, boolean totalFlag) {
        String title;

        // A non-empty transactionId is returned as it is, without localization. Otherwise
        // totalFlag chooses between the total title and the default title.
        if (header.transactionId != null && header.transactionId.length() != 0)
            return header.transactionId;  // priority to custom label

        Resources resources = language.equalsIgnoreCase("ARQ")?
                LocationHelper.getLocalizedResources(context, Locale.FRENCH):
                context.getResources();
        title = resources.getString(totalFlag? ResourceIds.titleTotal: ResourceIds.titleDefault);

        return title;
    }

    public String getPaymentLabel(Context context) {
        // The constant comes first, so a null printMode falls through to the payment type. payload
        // must be non-null on the PSP path.
        if ("PSP".equalsIgnoreCase(header.printMode)) {
            // The language for the prepaid label comes from header.payload, the same field the
            // export methods pass as language.
            Resources resources = header.payload.equalsIgnoreCase("ARQ")?
                    LocationHelper.getLocalizedResources(context, Locale.FRENCH):
                    context.getResources();
            return resources.getString(ResourceIds.paymentPrepaid);
        }

        ShapeOption payment;
        // Any non-PSP invoice with a known payment type gets that type's name in upper case, using
        // the default locale. A null reference or an unknown type gives null.
        if (header.reference != null && (payment = PaymentTypeDao.findPaymentType(header.reference, context)) != null)
            return payment.name.toUpperCase();

        return null;
    }

    public void loadAttachments(Context context) {
        // Attachments are reset first, so an invoice whose payload is not ARQ ends up with none.
        // The audit query is keyed by header.type, the invoice id. payload must be non-null.
        attachments = null;
        if (header.payload.equalsIgnoreCase("ARQ")) {
            attachments = InvoiceDetailAuditDao.getAuditsByInvoiceId(header.type, context);
        }
    }

    public void setAdText(String value) {
        adText = value;
    }

    // Computes line amounts, tax amounts and invoice totals:
    public void computeTotals(Context context) {
        // Three passes follow. The first records each line's template type and visibility. The
        // second derives the amounts of parent lines from their children. The third sums the
        // totals.
        Hashtable<Integer, Double> taxedAmounts = new Hashtable<>();    // amount to be taxed, per tax code
        Hashtable<Integer, Double> rates = new Hashtable<>();
        int i, j;

        // Maps each tax code to its rate (weight). Codes appearing more than once keep the last
        // rate.
        for (i=0; i<taxes.size(); i++) {
            rates.put(taxes.get(i).code, taxes.get(i).weight);
        }

        // compute lines:
        ArrayList<Integer> summary = new ArrayList<>();
        Hashtable<Integer, Short> computation = new Hashtable<>();
        Hashtable<Integer, Integer> sortOrders = new Hashtable<>(); // sort order of top-level lines, by line id
        Hashtable<Integer, Boolean> enabled = new Hashtable<>();    // store enabled sub-groups

        for (i=0; i<lines.size(); i++) {
            Product line = lines.get(i);

            ReceiptLine info;
            boolean main = false;
            boolean shown = true;
            short type = 0;
            // Top-level lines record their sortOrder by id, so that their children can find their
            // templates later in the same pass.
            if (line.remaining <= 0) {
                info = InvoiceDetailTemplateDao.findItem(header.paymentStatus, line.sortOrder, context);   // get top-level info
                if (info != null && info.isPrimaryGroup()) {    // store parent item position
                    summary.add(line.id);
                    main = true;
                }

                sortOrders.put(line.id, line.sortOrder);
            }
            else {
                // A child's parent must come earlier in the list; otherwise the lookup finds
                // nothing and unboxing null throws.
                int parentSort = sortOrders.get(line.remaining);
                info = InvoiceDetailTemplateDao.findParameter(header.paymentStatus, parentSort, line.sortOrder, context);
            }

            // Without a template, a line keeps type 0 and stays visible.
            if (info != null) {
                type = info.level;
                shown = info.isActive();
            }

            computation.put(line.id, type);
            enabled.put(line.id, shown);

            // Called for every line in list order with its primary flag, tax rates and template
            // type, before any parent amount is derived.
            SalesTransactions.copyLineItem(context, main, line, false, rates, type);
        }

        // when complete bill composed, compute lines:
        for (i=0; i<lines.size(); i++) {
            Product line = lines.get(i);
            // Only primary-group parents get their amount from their children.
            if (line.remaining <= 0 && summary.contains(line.id)) {
                computeLineAmount(line, getLinesByParent(line.id), computation, enabled);
            }

            if (line.remaining <= 0) {
                ArrayList<Product> children = getLinesByParent(line.id);
                if (children != null && children.size() > 0) {
                    Product rounder = null;
                    double price = 1;

                    // Among the children, the last one with sortOrder 100 supplies the price, and
                    // the last one with sortOrder 999 is the rounding line. Without a 100 line the
                    // price stays 1.
                    for (j=0; j<children.size(); j++) {
                        Product child = children.get(j);
                        if (child.sortOrder == 100) {
                            price = child.price;
                        } else if (child.sortOrder == 999) {
                            rounder = child;
                        }
                    }

                    // the 999 line takes the price of the 100 line:
                    if (rounder != null && price != rounder.price) {
                        // The rounding line gets the absolute of price times weight; for example,
                        // price 4 and weight 2.5 give 10. Because that changes a child amount, a
                        // primary parent is summed again.
                        rounder.price = price;
                        rounder.ratio = Math.abs(price * rounder.weight);

                        if (summary.contains(line.id)) {    // recompute again when price is known...
                            computeLineAmount(line, children, computation, enabled);
                        }
                    }
                }
            }
        }

        // Active lines that list tax codes count toward header.tax, and all other active lines
        // count toward header.subtotal. header.tax therefore holds taxable amounts, not tax.
        header.subtotal = 0;
        header.tax = 0;
        for (i=0; i<lines.size(); i++) {
            Product line = lines.get(i);
            if (line.isActive()) {
                if (line.summary != null && !line.summary.isEmpty()) {    // comma-separated tax codes applied to the line
                    String[] taxes = line.summary.split(",");
                    for (j=0; j<taxes.length; j++) {
                        // Codes must be integers or parseInt throws. Codes without a rate are
                        // ignored. A code listed twice on one line adds that line twice to the
                        // code.
                        int cTax = Integer.parseInt(taxes[j]);
                        if (rates.containsKey(cTax)) {
                            if (taxedAmounts.containsKey(cTax))
                                taxedAmounts.put(cTax, taxedAmounts.get(cTax) + line.ratio);
                            else
                                taxedAmounts.put(cTax, line.ratio);
                        }
                    }
                    // Added once per line, however many codes the line lists.
                    header.tax += line.ratio;
                }
                else
                    header.subtotal += line.ratio;
            }
        }

        // header.discount becomes the grand total: the taxable amounts plus the untaxed amounts,
        // and below, each computed tax value.
        header.discount = header.tax + header.subtotal;

        // compute taxes and lines:
        for (i=0; i<taxes.size(); i++) {
            Line tax = taxes.get(i);
            int key = tax.code;

            if (taxedAmounts.containsKey(key)) {
                // For example, a taxable amount of 100 under a rate of 0.05 gives a tax of 5.00.
                // With 20 untaxed, the grand total is 100 + 20 + 5 = 125. A tax with nothing to
                // tax is set to 0.0.
                tax.value = ValueMath.roundToCents(tax.weight * taxedAmounts.get(key));
                header.discount += tax.value;
            }
            else
                tax.value = 0.0;
        }
    }

    public void addLine(Product line) {
        lines.add(line);
    }

    public void addTax(Line tax) {
        taxes.add(tax);
    }

    // Returns the list of validation error messages:
    public ArrayList<String> validate(Context context) {
        String message;
        int i, j;
        ArrayList<String> errors = new ArrayList<String>();

        // With no lines, this is the only error reported.
        if (lines == null || lines.size() == 0) { // bill with no line
            message = context.getString(ResourceIds.errorNoLines);
            errors.add(message);
            return errors;
        }

        // Stops at the first negative tax, and that single error is returned without any line
        // checks.
        for (i=0; i<taxes.size(); i++) {    // a negative tax amount is an error
            Line tax = taxes.get(i);
            if (tax.value < 0) {
                message = context.getString(ResourceIds.errorNegativeTax, tax.name);
                errors.add(message);
                break;
            }
        }

        if (errors.size() > 0)
            return errors;

        // Relation rules are loaded for the header's payload, which therefore must be non-null.
        ArrayList<Option> mappings = TemplateRelationDao.getRelationsByAgency(header.payload, context);
        OptionList relations = new OptionList(mappings);

        boolean isPrimaryAvailable = false;

        for (i=0; i<lines.size(); i++) {
            Product line = lines.get(i);

            boolean isAlert = false;    // check flags
            // Every line is checked against its template filter, and a template with flagC 1
            // requires children. Lines without a template skip both checks.
            ReceiptLine info = InvoiceDetailTemplateDao.findTemplate(header.paymentStatus, line.sortOrder, context);   // get top-level info
            if (info != null) {
                if (!line.matchesFilter(info)) {
                    message = context.getResources().getString(ResourceIds.errorLineNotAllowed, line.title);
                    errors.add(message);
                }

                if (info.flagC == 1)   // sub-lines expected
                    isAlert = true;
            }

            // The relation, primary-line, sub-line and mandatory-parameter checks run only for
            // depleted lines.
            if (line.isDepleted()) {
                ArrayList<Integer> expectedOptions = relations.getEnabledIdsByGroup(line.sortOrder);
                if (expectedOptions != null && expectedOptions.size() > 0) {
                    for (int k=0; k<expectedOptions.size(); k++) {
                        int validId = expectedOptions.get(k);
                        boolean exists = false;
                        // Each enabled id in this line's group must match the sortOrder of another
                        // depleted line. The line itself does not count. A missing match is
                        // reported only when its template exists.
                        for (j=0; j<lines.size(); j++) {
                            Product cLine = lines.get(j);
                            if (cLine.isDepleted() && cLine.id != line.id &&
                                    cLine.sortOrder == validId) {
                                exists = true;
                                break;
                            }
                        }

                        if (!exists) {  // required line not present
                            ReceiptLine related = InvoiceDetailTemplateDao.findTemplate(header.paymentStatus, validId, context);
                            if (related != null) {
                                message = context.getString(ResourceIds.errorMissingRelatedLine, related.label);
                                errors.add(message);
                            }
                        }
                    }
                }

                // at least ONE parent line required
                ArrayList<Option> expectedLibraryOptions = relations.filterById(line.sortOrder);
                // This check passes when any of the matching options has a depleted line whose
                // sortOrder equals the option's parentId. Here the line itself may count.
                if (expectedLibraryOptions != null && expectedLibraryOptions.size() > 0) {
                    boolean exists = false;
                    int idx;
                    Option option = null;
                    for (idx=0; idx<expectedLibraryOptions.size(); idx++) {
                        option = expectedLibraryOptions.get(idx);
                        for (j=0; j<lines.size(); j++) {
                            Product cLine = lines.get(j);
                            if (cLine.isDepleted() && cLine.sortOrder == option.parentId) {
                                exists = true;
                                break;
                            }
                        }

                        if (exists)
                            break;
                    }

                    // If nothing matched, option is still the last option scanned, so the error
                    // names that option's template.
                    if (!exists) {  // required parent line not present
                        ReceiptLine related = InvoiceDetailTemplateDao.findTemplate(header.paymentStatus, option.id, context);
                        if (related != null) {
                            message = context.getResources().getString(ResourceIds.errorMissingParentLine, related.label);
                            errors.add(message);
                        }
                    }
                }

                // A depleted line whose template has flagA 1 satisfies the primary-line
                // requirement for the whole invoice.
                if (!isPrimaryAvailable && info != null && info.flagA == 1) // groups expectation satisfied if option A line is present
                    isPrimaryAvailable = true;

                if (isAlert) {  // expect sub-lines
                    ArrayList<Product> children = getLinesByParent(line.id);
                    if (children == null || children.size() == 0) {
                        message = context.getString(ResourceIds.errorMissingSubLines, line.title);
                        errors.add(message);
                    }
                }

                // mandatory parameters must be present as sub-lines:
                ArrayList<ReceiptLine> parameters = InvoiceDetailTemplateDao.getMandatoryParameters(header.paymentStatus, line.sortOrder, context);
                if (parameters != null && parameters.size() > 0) {
                    ArrayList<Product> children = getLinesByParent(line.id);
                    // With no children at all, every mandatory parameter is reported. Otherwise
                    // each parameter id must match a child's sortOrder.
                    boolean singleEntry = children == null || children.size() == 0;
                    for (j=0; j<parameters.size(); j++) {
                        ReceiptLine param = parameters.get(j);
                        if (singleEntry || !hasLineWithCode(children, param.id))
                            errors.add(context.getString(ResourceIds.errorMissingParameter, param.displayText, line.name));
                    }
                }
            }
        }

        // Reported after all line errors, so an invoice can collect many errors in one call.
        if (!isPrimaryAvailable) { // groups expectation satisfied if option A line is present
            message = context.getString(ResourceIds.errorNoPrimaryLine);
            errors.add(message);
        }

        return errors;
    }

    /**
     * Uses header.discount, so computeTotals must run first. The maximum-amount check runs only
     * when nothing else failed.
     */
    public ArrayList<String> validateAmounts(double accuracy, Double maxValue, double discount, Context context) {
        ArrayList<String> errors = new ArrayList<>();

        boolean isDetailed = false;
        boolean isValid = false;

        // AMOUNT CONTROLS:
        for (int i=0; i<lines.size(); i++) {
            Product line = lines.get(i);

            // Only the first sign error is reported. Active lines with sortOrder 8 or 250 must not
            // have a negative weight, and every other active line must not have a positive one.
            if (!isDetailed && line.isActive()) {   // when item active, check weight for invalid sign
                switch (line.sortOrder) {
                    case 8:
                    case 250:
                        if (line.weight < 0) {
                            errors.add(context.getString(ResourceIds.errorNegativeAmount));
                            isDetailed = true;
                        }
                        break;
                    default:
                        if (line.weight > 0) {
                            errors.add(context.getString(ResourceIds.errorPositiveAmount));
                            isDetailed = true;
                        }
                        break;
                }
            }

            // A line with sortOrder 999 or 99, active or not, turns on the minimum-total check.
            if (!isValid) {
                switch (line.sortOrder) {
                    case 999: case 99:
                        isValid = true;
                        break;
                }
            }
        }

        // For example, with accuracy 0.01, a grand total of 0.004 is reported as below the
        // minimum.
        if (isValid && Math.abs(header.discount) < accuracy) {
            errors.add(context.getString(ResourceIds.errorTotalBelowMinimum));
        }

        if (errors.size() == 0) {    // check maximum amount
            // A null maxValue counts as zero.
            if (maxValue == null)
                maxValue = 0.;

            // For example, accuracy 500, maxValue 450 and discount -60 give 60 + 450 = 510, which
            // is more than 500, so the error is added.
            if (Math.abs(discount) + maxValue > accuracy) {
                errors.add(context.getString(ResourceIds.errorAmountExceeded));
            }
        }

        return errors;
    }

    public InvoiceRecord getHeader() {
        return header;
    }

    // Exportable interface methods:
    @Override
    public Object onExportableValue(String field, Context context) {
        Object value = null;

        try {
            // Field names are matched in lower case, so the keys are case-insensitive. Unknown
            // fields return null.
            switch (field.toLowerCase()) {
                case "payment": return getPaymentLabel(context);

                case "header1": value = header.customerAddress; break;
                case "header2": value = header.customerPhone; break;
                case "header3": value = header.customerEmail; break;
                case "header4": value = header.customerTaxId; break;
                case "header5": value = header.customerCity; break;

                case "mention1": return getTypeLabel(header.payload, context);
                case "mention2": return getForeignNote(header.payload, context);
                case "mention3": return getTitle(header.payload, context, false);

                case "idm": {
                    // The SEV info is loaded once and kept in the template field, which the "ad"
                    // case also reuses. A failed load is retried on the next call.
                    if (template == null)
                        template = SevInfoDao.loadSevInfo(header.payload, context);

                    String companyId = null;
                    if (template != null)
                        companyId = template.getProductCode();

                    return companyId;
                }

                case "device-id": {
                    // This case reloads the SEV info on every call and does not use the cache. A
                    // null result throws, which the catch block turns into null.
                    ProductInfo info = SevInfoDao.loadSevInfo(header.payload, context);
                    value = info.getProductCode();
                    break;
                }

                case "ad": {
                    // Explicit ad text wins. Otherwise the category text is used, with each
                    // literal backslash-n pair turned into a line break.
                    if (TextUtils.isEmpty(adText)) {
                        if (template == null)
                            template = SevInfoDao.loadSevInfo(header.payload, context);
                        if (template != null && !TextUtils.isEmpty(template.getCategory())) {
                            value = template.getCategory().replace("\\n", "\n");
                        }
                    }
                    else
                        value = adText;
                    break;
                }

                case "billdate": value = header.getStartDate(); break;
                case "psi-date": value = header.getDeliveryDate(); break;
                case "number": value = header.number; break;

                case "mandataire": value = header.customerCode; break;

                case "details": value = buildDetails(context); break;

                case "qr": value = header.terms; break;

                case "sub-total": value = header.getTotal(); break;

                case "tax1-ref": value = getTax1Ref(); break;   // tax 1 label
                case "tax1-val": value = getTax1Value(); break; // tax 1 value
                case "tax2-ref": value = getTax2Ref(); break;   // tax 2 label
                case "tax2-val": value = getTax2Value(); break; // tax 2 value

                case "total": value = header.discount; break;
                // A null or zero exchangeRate exports null. The arrond-argent field adds it to the
                // grand total.
                case "arrond": value = header.exchangeRate == null || header.exchangeRate == 0? null: header.exchangeRate; break;
                case "arrond-argent": value = header.exchangeRate == null || header.exchangeRate == 0? null: header.exchangeRate + header.discount; break;
                case "vers_act": value = header.amountDue; break;
                case "vers_ant": value = header.paidAmount; break;
                case "solde": value = header.shipping; break;

                case "invoice-template":
                    value = null;

                    // Only a positive paymentStatus has a template symbol.
                    if (header.paymentStatus > 0) {
                        Category category = InvoiceTemplateDao.getTemplate(header.paymentStatus, context);
                        if (category != null)
                            value = category.symbol;
                    }

                    break;
            }
        }
        catch (Exception e) {
            // Each case evaluates its expression before assigning value, so any exception is
            // logged and the method returns null.
            Log.e("BillingApp", null, e);
        }

        return value;
    }

    @Override
    public void onSetProperties(Hashtable<String, String> properties) {
        this.properties = properties;
    }

    /**
     * Filled lazily by onExportableValue. setHeader does not clear it, so a new payload keeps the
     * old cached info.
     */
    ProductInfo template = null;    // cached SEV info

    /**
     * Returns the first line with the given id, or null when none matches.
     */
    public Product findLine(int id) {
        Product found = null;
        for (int i=0; i<lines.size(); i++) {
            Product line = lines.get(i);
            if (line.id == id) {
                found = line;
                break;
            }
        }

        return found;
    }

    // get functions
    public ArrayList<Product> getLines() {
        return lines;
    }
    public ArrayList<Line> getTaxes() {
        return taxes;
    }

    /**
     * Returns null only when lines is null; no match gives an empty list. A parentId of 0 returns
     * every line whose remaining is exactly 0.
     */
    public ArrayList<Product> getLinesByParent(int parentId) {
        if (lines == null)
            return null;

        int i;
        ArrayList<Product> children = new ArrayList<Product>();
        for (i=0; i<lines.size(); i++) {
            Product line = lines.get(i);
            if (line.remaining == parentId)
                children.add(line);
        }

        return children;
    }

    /**
     * Builds the same code-to-rate map that computeTotals uses, and returns null when there are no
     * taxes.
     */
    public Hashtable<Integer, Double> getTaxMap() {
        if (taxes == null || taxes.size() == 0)
            return null;

        Hashtable<Integer, Double> taxMap = new Hashtable<>();
        for (int i=0; i<taxes.size(); i++) {
            Line tax = taxes.get(i);
            taxMap.put(tax.code, tax.weight);
        }
        return taxMap;
    }

    // STORAGE
    public void setHeader(InvoiceRecord header) {
        this.header = header;
    }

    /**
     * Takes the next invoice id and the next detail id from the database, gives each line a new id
     * in list order, and rewrites parent links to the new ids.
     */
    public void assignNumbers(SQLiteDatabase dB) {
        int i;
        int id = InvoiceDao.nextInvoiceId(dB);
        int detailId = InvoiceDao.nextInvoiceDetailId(dB);

        header.type = id;

        for (i=0; i<taxes.size(); i++)
            taxes.get(i).id = id;

        Product line;
        Hashtable<Integer, Integer> lineIds = new Hashtable<>();    // old line id -> new line id (resolve parent)
        for (i=0; i<lines.size(); i++) {
            line = lines.get(i);
            line.level = id;
            // Records old id to new id before the line's id changes, so that later children can be
            // resolved.
            lineIds.put(line.id, detailId);
            line.id = detailId++;
            // A depleted line becomes top-level, and any other line's parent is translated. A
            // parent must come earlier in the list, or unboxing null throws. For example, with old
            // ids 5 and 7 (child of 5) and first detail id 100, the lines become 100 and 101, and
            // the child's remaining becomes 100.
            if (line.isDepleted())
                line.remaining = 0;
            else
                line.remaining = lineIds.get(line.remaining);   // resolve parent allocation
        }
    }
}
