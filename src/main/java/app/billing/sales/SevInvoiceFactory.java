/*
 * Assembles an Invoice in memory from ids read from the database, the mandataire, the template
 * tables and the rate table. The header is filled first, then one tax Line per tax definition is
 * added. The template's rank-0 default lines, plus the requested line if any, are then turned into
 * Products, each followed by its child lines. lineId and order advance as lines are added, so each
 * parent's id and order come after those of the previous children. Totals are computed only once
 * every line is in place.
 */
package app.billing.sales;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import app.core.DeviceUtils;
import app.db.InvoiceDao;
import app.db.InvoiceDetailTemplateDao;
import app.db.ListDao;
import app.db.SevDatabaseHelper;
import app.db.TaxDefinitionStore;

import com.pelterix.common.sev.types.Account;
import com.pelterix.common.sev.types.Invoice;
import com.pelterix.common.sev.types.InvoiceLine;
import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.common.sev.types.Line;
import com.pelterix.common.sev.types.Operation;
import com.pelterix.common.sev.types.Product;
import com.pelterix.common.sev.types.ReceiptLine;

/**
 * Builds a new draft transaction from the template tables: the header of the mandataire, one tax
 * row per tax definition at its current rate, the template's default lines with their
 * auto-selected sub-lines, and the requested detail line when one is given; its totals computed.
 */
public class SevInvoiceFactory {

    /**
     * The applicable tax ids ("1,2") of a tax scope code, from the 'tax' lists; null when the code
     * is not listed.
     */
    public static String findTaxCode(ArrayList<Account> lists, String code) {
        // A null list or code yields null, with no lookup.
        if (lists == null || code == null) {
            return null;
        }
        for (Account account : lists) {
            // The match ignores case and the first hit wins; for example, code "gst" matches
            // subtitle "GST" and returns that entry's reference.
            if (code.equalsIgnoreCase(account.subtitle)) {
                return account.reference;
            }
        }
        return null;
    }

    /**
     * detailId and count ask for one more line of that detail template (detailId <= 0 for none);
     * sendable is stored as the AutoCancel flag, as for copies (InvoiceDao.duplicateInvoice).
     * Returns null when the ids cannot be read.
     */
    public static Invoice create(String agencyId, Operation mandataire, String user, int templateId, String personelUid,
                                 String type, String relatedItem, int detailId, double count, boolean sendable, Context context) {
        int invoiceId;
        int lineId;
        SevDatabaseHelper helper = new SevDatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            // Both ids are read once up front, and the lines then take ids counting up locally
            // from lineId.
            invoiceId = InvoiceDao.nextInvoiceId(db);
            lineId = InvoiceDao.nextInvoiceDetailId(db);
        } finally {
            db.close();
            helper.close();
        }
        // A zero or negative id means it could not be read, so no invoice is built.
        if (invoiceId <= 0 || lineId <= 0) {
            return null;
        }

        InvoiceRecord header = new InvoiceRecord(agencyId);
        header.type = invoiceId;
        header.code = personelUid;
        header.owner = mandataire.id;
        header.name = type;
        header.description = relatedItem;
        header.customerName = user;
        header.customerCode = mandataire.name;
        // The email falls back to the name, and on the next line the city falls back to the
        // address.
        header.customerAddress = mandataire.email != null ? mandataire.email : mandataire.name;
        header.customerPhone = mandataire.city != null ? mandataire.city : mandataire.address;
        header.customerTaxId = mandataire.phone;
        header.paymentStatus = templateId;
        header.status = "Draft";
        header.setIssueDate(new Date());
        header.sequence = DeviceUtils.getAppVersion(context).code;
        // sendable maps to level 1, and otherwise to 0.
        header.level = sendable ? (short) 1 : (short) 0;
        header.rank = (short) 0;

        Hashtable<Integer, Double> rates = SalesTransactions.loadRateTable(context);
        ArrayList<Line> taxes = new ArrayList<>();
        ArrayList<InvoiceLine> definitions = TaxDefinitionStore.readAll(context);
        if (definitions != null) {
            for (InvoiceLine definition : definitions) {
                // A definition with no entry in the rate table gets a rate of 0.
                Double rate = rates.get(definition.lineNumber);
                taxes.add(new Line(invoiceId, 0, definition, rate != null ? rate : 0));
            }
        }

        ArrayList<ReceiptLine> models = new ArrayList<>();
        ArrayList<ReceiptLine> defaults = InvoiceDetailTemplateDao.getDefaultTemplates(templateId, context);
        if (defaults != null) {
            for (ReceiptLine model : defaults) {
                // Only default templates of rank 0 become lines.
                if (model.rank == 0) {
                    models.add(model);
                }
            }
        }
        // The requested detail is looked up only when detailId is positive, and it goes after all
        // defaults.
        ReceiptLine requested = detailId > 0 ? InvoiceDetailTemplateDao.findItem(templateId, detailId, context) : null;
        if (requested != null) {
            models.add(requested);
        }

        ArrayList<Account> lists = ListDao.getLists(context);
        ArrayList<Product> lines = new ArrayList<>();
        int order = 0;
        for (ReceiptLine model : models) {
            // order starts the first line at 1, and the tax code is found by the model's
            // description. Only the requested model takes count in place of its own quantity.
            Product line = SalesTransactions.createLineItem(context, invoiceId, lineId, 0, ++order, model.flagD,
                    model.price, model.description, findTaxCode(lists, model.description),
                    model == requested ? count : model.quantity, model.isActive(), model.isPrimaryGroup(),
                    model.orderType == 1, rates, model.id, model.label, null, null, model.level);
            lines.add(line);
            // For example, a parent takes id 10 and order 1, and lineId becomes 11. If its
            // children have ids 11 and 12 with used 2 and 3, lineId ends at 13 and order at 3, so
            // the next parent gets id 13 and order 4.
            lineId++;
            for (Product child : SalesTransactions.buildChildLines(templateId, line, model, rates, context)) {
                lines.add(child);
                lineId = Math.max(lineId, child.id + 1);
                order = Math.max(order, child.used);
            }
        }
        Invoice invoice = new Invoice(header, taxes, lines);
        // Totals are computed after every tax and product line has been added.
        invoice.computeTotals(context);
        return invoice;
    }
}
