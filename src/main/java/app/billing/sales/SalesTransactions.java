/*
 * Turns an operation's pending drafts into numbered, signed cancelled copies, builds and stores
 * invoice detail lines with their template-driven sub-lines, and provides helpers for cash
 * rounding, UTC offset text, display fields and tax rates. submitDrafts prunes the draft list and
 * then calls createCancelledCopy once per surviving draft. It threads a running transaction number
 * through those calls and finally writes the last number to the database and to the operation.
 * createLineItem, copyLineItem, buildChildLines and saveLineWithSubLines share one field mapping
 * on Product and take the rate table that loadRateTable builds. buildDisplayFields supplies the
 * name and reference of each template sub-line. Methods that open a SevDatabaseHelper close it in
 * a finally block.
 */
package app.billing.sales;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import app.core.DateUtils;

import com.pelterix.common.sev.types.Account;
import com.pelterix.common.sev.types.Category;
import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.common.sev.types.Document;
import com.pelterix.common.sev.types.Line;
import com.pelterix.common.sev.types.LineItem;
import com.pelterix.common.sev.types.Operation;
import com.pelterix.common.sev.types.Product;
import com.pelterix.common.sev.types.ProductInfo;
import com.pelterix.common.sev.types.ReceiptLine;
import com.pelterix.common.sev.types.ShapeOption;
import com.pelterix.common.types.RadiusItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import app.db.InvoiceDao;
import app.db.InvoiceDetailAuditDao;
import app.db.InvoiceDetailTemplateDao;
import app.db.ListDao;
import app.db.MandataireDao;
import app.db.MandataireLastTrxInfoDao;
import app.db.PaymentTypeDao;
import app.db.SevDatabaseHelper;
import app.db.SevInfoDao;
import app.db.TaxRateStore;
import app.math.ValueMath;

import app.signature.SignatureGenerator;
import app.signature.SignatureResult;

/**
 * Sales operations: submission of pending drafts as cancelled copies, creation
 * and copy of line items with their sub-lines, display fields and rate table.
 */
public class SalesTransactions {

    /**
     * Returns the ids (the type field) of the drafts turned into cancelled copies, or null when
     * there is nothing to submit or any step fails. Drafts it discards are deleted together with
     * their audits. On success activeOperation.timestamp advances to the last number issued, so
     * callers must keep using the same Operation object afterwards.
     */
    public static ArrayList<Integer> submitDrafts(Operation activeOperation, String accountId, Context parent) {

        ArrayList<InvoiceRecord> aDrafts;
        InvoiceRecord invoiceDraft = null;
        ProductInfo productInfo = null;

        // Only the head of the list decides whether there is anything to do: when it is not a
        // draft, nothing is deleted and null is returned.
        if ((aDrafts = InvoiceDao.getLastInvoices(accountId, activeOperation.id, parent)) == null || aDrafts.size() == 0)
            return null;

        invoiceDraft = aDrafts.get(0);

        if (!"Draft".equalsIgnoreCase(invoiceDraft.status))
            return null;

        // A level-0 head draft is deleted from storage and removed from the list before trimming,
        // so it is never copied.
        if (invoiceDraft.level == 0) // elimination des sous lignes accidentelles du premier draft
        {
            InvoiceDao.deleteInvoice(invoiceDraft.type, parent);

            InvoiceDetailAuditDao.deleteAuditsByInvoiceId(invoiceDraft.type, parent);

            aDrafts.remove(0);
        }

        // Trims from the tail until one entry is left or the tail is a draft of non-zero level.
        // Non-drafts are only dropped from the list, while level-0 drafts are also deleted with
        // their audits.
        while (aDrafts.size() > 1) {
            invoiceDraft = aDrafts.get(aDrafts.size() - 1);
            if (!"Draft".equalsIgnoreCase(invoiceDraft.status))
                aDrafts.remove(aDrafts.size() - 1);
            else if (invoiceDraft.level == 0) // elimination des sous lignes accidentelles du premier draft
            {
                InvoiceDao.deleteInvoice(invoiceDraft.type, parent);
                InvoiceDetailAuditDao.deleteAuditsByInvoiceId(invoiceDraft.type, parent);
                aDrafts.remove(aDrafts.size() - 1);
            } else break;
        }

        if (aDrafts.size() == 0)
            return null;

        Long maxTrxNumber = null;

        // True only when exactly two entries survive trimming; it selects which of the two RFER
        // checks below applies.
        boolean hasMultiDraft = aDrafts.size() == 2;
        ArrayList<Integer> aTaxesIdSaved = new ArrayList<>();
        String previousSignature = "";
        int detailOrder = 0;
        try {

            int nb = aDrafts.size();
            // Walks from the last entry to the first, so the entry at index 0 is handled last and
            // is the one left in invoiceDraft when the loop ends.
            for (int i = nb - 1; i >= 0; i--) {
                invoiceDraft = aDrafts.get(i);

                // Maps the type code to 0–4; any other code leaves -1 and reaches the default
                // branch, which deletes the draft.
                int _typeTrx = -1;
                String tt = invoiceDraft.transactionType;
                switch (tt) {
                    case "ADDI": {
                        _typeTrx = 0;
                        break;
                    }
                    case "ESTM": {
                        _typeTrx = 1;
                        break;
                    }
                    case "SOUM": {
                        _typeTrx = 2;
                        break;
                    }
                    case "TIER": {
                        _typeTrx = 3;
                        break;
                    }
                    case "RFER": {
                        _typeTrx = 4;
                        break;
                    }
                }

                // drafts without audit (and unknown types) are dropped
                switch (_typeTrx) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        // ADDI, ESTM, SOUM and TIER drafts are kept only when an audit exists for
                        // them.
                        if (!InvoiceDao.hasInvoiceAudit(invoiceDraft.type, parent)) {
                            InvoiceDao.deleteInvoice(invoiceDraft.type, parent);
                            InvoiceDetailAuditDao.deleteAuditsByInvoiceId(invoiceDraft.type, parent);
                            continue;
                        }
                        break;

                    case 4:
                        // RFER drafts need print mode FAC. A lone RFER draft with a negative
                        // discount also needs an audit. With two drafts, a draft at index 0 that
                        // lacks an audit aborts the whole batch and deletes every listed draft.
                        if (!"FAC".equals(invoiceDraft.printMode)) {
                            InvoiceDao.deleteInvoice(invoiceDraft.type, parent);
                            InvoiceDetailAuditDao.deleteAuditsByInvoiceId(invoiceDraft.type, parent);
                            continue;
                        }
                        if (!hasMultiDraft && (invoiceDraft.discount < 0)) {
                            if (!InvoiceDao.hasInvoiceAudit(invoiceDraft.type, parent)) {
                                InvoiceDao.deleteInvoice(invoiceDraft.type, parent);
                                InvoiceDetailAuditDao.deleteAuditsByInvoiceId(invoiceDraft.type, parent);
                                continue;
                            }
                        } else if ((i == 0) && hasMultiDraft) {
                            if (!InvoiceDao.hasInvoiceAudit(invoiceDraft.type, parent)) {
                                InvoiceDao.deleteInvoices(aDrafts, parent);
                                return null;
                            }
                        }
                        break;

                    default:
                        InvoiceDao.deleteInvoice(invoiceDraft.type, parent);
                        InvoiceDetailAuditDao.deleteAuditsByInvoiceId(invoiceDraft.type, parent);
                        continue;
                }

                // The first draft that passes the checks seeds the batch state: product info, the
                // last stored signature, and the starting number taken from the operation's
                // timestamp.
                if (productInfo == null) {
                    productInfo = SevInfoDao.loadSevInfo(invoiceDraft.payload, parent);
                    previousSignature = MandataireLastTrxInfoDao.getLastSignature(invoiceDraft.payload, parent);
                    maxTrxNumber = activeOperation.timestamp;
                }

                // Each copy gets the previous number plus one, e.g. a timestamp of 500 gives 501
                // for the first copy and 502 for the second. detailOrder (0, 1, …) is passed as a
                // seconds offset, so copies in one batch get distinct billing times.
                // previousSignature goes in as the argument named personalizedPayment.
                maxTrxNumber = createCancelledCopy(maxTrxNumber, invoiceDraft, detailOrder,
                        productInfo.getProductName(),
                        previousSignature, parent);

                // A failed copy ends the batch: every draft still in the list is deleted and null
                // is returned.
                if (maxTrxNumber == null) {
                    InvoiceDao.deleteInvoices(aDrafts, parent);
                    return null;
                }

                detailOrder++;

                aTaxesIdSaved.add(invoiceDraft.type);
            }

            // maxTrxNumber stays null when every draft was skipped, so the list is deleted and
            // null returned without touching the stored numbers.
            if (maxTrxNumber == null || maxTrxNumber.longValue() == activeOperation.timestamp) {
                InvoiceDao.deleteInvoices(aDrafts, parent);
                return null;
            }

        } catch (Exception e) {
            Log.e("BillingApp", null, e);
            return null;
        }

        SQLiteOpenHelper dbHelper = null;
        SQLiteDatabase dbWritable = null;
        try {
            dbHelper = new SevDatabaseHelper(parent);
            dbWritable = dbHelper.getWritableDatabase();
            MandataireDao.updateLastTransactionNumber(maxTrxNumber, dbWritable);
            // Stores the final number under the payload of the draft at index 0, together with its
            // shippingAddress. createCancelledCopy sets that field to the new signature when that
            // draft was copied.
            MandataireLastTrxInfoDao.updateLastTrxInfo(invoiceDraft.payload, maxTrxNumber, invoiceDraft.shippingAddress, dbWritable);
            // Reached only after both writes succeed, so any failure leaves the operation's
            // timestamp at its old value.
            activeOperation.timestamp = maxTrxNumber;

        } catch (Exception e) {
            Log.e("BillingApp", null, e);
            return null;
        } finally {
            if (dbWritable != null)
                dbWritable.close();
            if (dbHelper != null)
                dbHelper.close();
        }

        return aTaxesIdSaved;
    }


    /**
     * Builds an unsaved Product from raw fields. It reaches the database only when id is 0, to
     * allocate an id and an order, and returns null when no positive id can be obtained.
     */
    public static Product createLineItem(Context mContext, int level, int id, int parentId, int order, int lineNumber, Double rate, String account, String taxId, double amount, boolean withTax, boolean hasQtyGroup, boolean zeroRated, Hashtable<Integer, Double> rates, int modelId, String modelName, String articleName, String articleRef, short qteValidation) {

        Product detailTransaction = new Product();

        // A missing or zero rate becomes 1, so the price never forces the total to zero.
        if (rate == null || rate.doubleValue() == 0)
            rate = Double.valueOf(1);

        detailTransaction.price = rate;

        // A top-level line inside a quantity group starts at quantity 0, while sub-lines and
        // ungrouped lines take amount as their quantity.
        double qty = 0;
        if (parentId > 0 || !hasQtyGroup)
            qty = amount;
        // Picks the rates of the tax ids parsed from taxId; the zero-rated path normalizes the
        // quantity against only those rates.
        Hashtable<Integer, Double> taxHashLevel = Product.pickEntries(Product.parseIds(taxId), rates);
        if (zeroRated) {
            qty = ValueMath.normalize(qty, taxHashLevel);

        }

        // With qteValidation 0, total is |price| × qty rounded to cents, e.g. price -2.5 and qty 3
        // give 7.5. Any other value keeps total equal to qty.
        double total = qty;
        if (qteValidation == 0) {
            total = ValueMath.roundToCents(Double.valueOf(Math.abs(detailTransaction.price) * qty)).doubleValue();
        }

        if (id == 0) {
            id = InvoiceDao.getNextInvoiceId(mContext);
            if (id <= 0)
                return null;
            // Top-level lines take their order from the invoice-wide maximum at this level, while
            // sub-lines take the next order under their parent.
            if (parentId <= 0) {
                order = InvoiceDao.getMaxOrderOfInvoice(level, mContext);
            } else {
                order = InvoiceDao.getNextOrder(parentId, level, mContext);
            }
        }

        // Field mapping shared with the sub-line builders: remaining holds the parent id, total
        // the line number, used the order, weight the quantity, ratio the computed total, summary
        // the tax ids, and flag is 1 when taxed.
        detailTransaction.id = id;
        detailTransaction.level = level;
        detailTransaction.remaining = parentId;

        detailTransaction.code = account;
        detailTransaction.summary = taxId;

        detailTransaction.total = lineNumber;
        detailTransaction.used = order;

        detailTransaction.weight = qty;
        detailTransaction.ratio = total;

        detailTransaction.sortOrder = modelId;
        detailTransaction.title = modelName;
        detailTransaction.name = articleName;
        detailTransaction.altName = articleRef;
        detailTransaction.flag = withTax ? (short) 1 : (short) 0;
        return detailTransaction;
    }

    /**
     * Recomputes a line through createLineItem from its own fields, with weight going back in as
     * the amount. Quantity and total are rederived from the given flags and rate table, and a
     * non-zero item.id keeps its id and order unchanged.
     */
    public static Product copyLineItem(Context mContext, boolean zeroRated, Product item, boolean useIngredients, Hashtable<Integer, Double> rateTable, short qteValidation) {
        return createLineItem(mContext, item.level, item.id, item.remaining,
                item.used, item.total, item.price,
                item.code, item.summary, item.weight,
                item.isActive(), zeroRated, useIngredients,
                rateTable, item.sortOrder, item.title,
                item.name, item.altName, qteValidation);

    }

    /**
     * A null or disabled product info blocks every type. SOUM, ADDI and ESTM always pass. RFER
     * passes only when submleve equals FAC ignoring case, and then for every combination of the
     * two customer flags. TIER and any other type return false.
     */
    public static boolean canSendType(ProductInfo sev, String transactionType, String submleve, boolean dspHasCustomer, boolean custHasDsp) {
        if (sev == null || !sev.isEnabled())
            return false;

        switch (transactionType) {
            case "SOUM": // autorisé par defaut
            case "ADDI": // autorisé par defaut

            case "ESTM": // devis autoriser par defaut
                return true;
            case "RFER":
                if ("FAC".equalsIgnoreCase(submleve)) {
                    if (!dspHasCustomer && !custHasDsp) return true;

                    if (dspHasCustomer)
                        return true;

                    if (custHasDsp)
                        return true;
                }
            // An RFER case without FAC falls through to here and returns false.
            default:
                return false;

        }
    }

    /**
     * Inserts the line in its own transaction. For a top-level line it then inserts one sub-line
     * per auto-select template row of the model, each in a separate transaction. Returns false
     * only when the main insert reports no row, and true otherwise.
     */
    public static boolean saveLineWithSubLines(int invoiceId, Product currentTx, ReceiptLine model, String invoiceType, Hashtable<Integer, Double> rateTable, Context mContext) {
        boolean isChild = currentTx.remaining > 0;
        SQLiteOpenHelper dbHelper = null;
        SQLiteDatabase dbWritable = null;

        int lastOrder = currentTx.used;
        ArrayList<ReceiptLine> aRLConf;

        try {
            dbHelper = new SevDatabaseHelper(mContext);
            dbWritable = dbHelper.getWritableDatabase();

            // Returning before setTransactionSuccessful makes endTransaction in the finally block
            // roll the insert back.
            dbWritable.beginTransaction();
            if (InvoiceDao.insertInvoiceDetail(currentTx, dbWritable) > 0) {
                if (Document.isArqType(invoiceType))
                    InvoiceDetailAuditDao.insertAudit(currentTx, "ADD", false, dbWritable);
            } else return false;

            dbWritable.setTransactionSuccessful();

            // Sub-lines stop here; the finally block still ends the committed transaction and
            // closes the connection before the return completes.
            if (isChild)
                return true;

        } finally {
            if (dbWritable != null) {
                dbWritable.endTransaction();
                dbWritable.close();
            }
            if (dbHelper != null)
                dbHelper.close();
        }

        // si un parent
        int transaction_id = currentTx.id;
        // Sub-line ids and orders are counted on from the parent rather than allocated: parent id
        // 40 at order 3 with two template rows gives ids 41 and 42 at orders 4 and 5.
        int detail_order = currentTx.used;


        // ajout contas
        aRLConf = InvoiceDetailTemplateDao.getAutoSelectParameters(invoiceId, model.id, mContext);
         {
            Product d;
            ReceiptLine RLConf;

            if (aRLConf != null && aRLConf.size() > 0) {
                // Loaded once per call and used to resolve each row's tax code from its
                // description.
                ArrayList<Account> aRLControls = ListDao.getLists(mContext);
                for (int j = 0; j < aRLConf.size(); j++) {

                    RLConf = aRLConf.get(j);

                    d = new Product();

                    transaction_id++;
                    d.id = transaction_id;
                    detail_order++;
                    lastOrder = detail_order;
                    d.used = lastOrder;
                    d.remaining = currentTx.id;
                    d.level = currentTx.level;

                    String name = RLConf.label;
                    boolean isQutteable = RLConf.orderType == 1;
                    // Empty ref and rate plus year 0 mean a date row shows only its label with an
                    // empty reference, and a text row shows its label. List rows depend on having
                    // exactly one sub-item, and other rows render their template with the
                    // description as SEV.
                    String[] final_names = buildDisplayFields(RLConf, rateTable, name, "", "", isQutteable, RLConf.quantity, RLConf.price, RLConf.description, 0, 0, 0);

                    d.name = final_names[0];
                    d.altName = final_names[1];

                    d.sortOrder = RLConf.id;
                    d.title = RLConf.label;
                    d.code = RLConf.description;
                    d.price = RLConf.price;
                    d.summary = SevInvoiceFactory.findTaxCode(aRLControls, d.code);
                    // Flag 0 marks the sub-line untaxed when the model is tax exempt or the
                    // template row is inactive.
                    d.flag = (model.isTaxExempt() || !RLConf.isActive()) ? (short) 0 : (short) 1;

                    double quantity = RLConf.quantity;
                    // Rows of order type 1 normalize their quantity against the rates of the tax
                    // codes in summary, as the zero-rated path of createLineItem does.
                    if (RLConf.orderType == 1) {

                        Hashtable<Integer, Double> h = Product.filterByIds(d.summary, rateTable);
                        quantity = ValueMath.normalize(quantity, h);
                    }
                    double amount = RLConf.price;


                    // A zero price counts as 1. Level-0 rows multiply by quantity, so price 4 and
                    // quantity 2.5 give 10, while other levels keep the quantity 2.5 alone.
                    if (amount == 0) amount = 1;
                    if (RLConf.level == 0) amount = amount * quantity;
                    else amount = quantity;

                    d.weight = quantity;
                    d.ratio = amount;
                    d.total = RLConf.flagD;

                    // Reset per row so the finally block closes only this iteration's connection.
                    dbHelper = null;
                    dbWritable = null;

                    try {
                        dbHelper = new SevDatabaseHelper(mContext);
                        dbWritable = dbHelper.getWritableDatabase();

                        dbWritable.beginTransaction();
                        InvoiceDao.insertInvoiceDetail(d, dbWritable);
                        // Sub-line audits pass true, whereas the main line's audit above passes
                        // false.
                        if (Document.isArqType(invoiceType))
                            InvoiceDetailAuditDao.insertAudit(d, "ADD", true, dbWritable);

                        dbWritable.setTransactionSuccessful();
                    } finally {
                        if (dbWritable != null) {
                            dbWritable.endTransaction();
                            dbWritable.close();
                        }
                        if (dbHelper != null)
                            dbHelper.close();
                    }
                }
            }
        }

        return true;
    }


    /**
     * Returns the amount that moves total to the nearest multiple of 0.05, or null when it is
     * already on one. The cents remainder modulo 5 decides the direction: 1 or 2 rounds down, any
     * other remainder rounds up, and the sign follows total.
     */
    public static Double computeRoundingDiff(double total) {
    	Double trunc=ValueMath.roundToCents(Math.abs(total) * 100 % 5);
		if(trunc==0)
				return null;
		
		// 12.43 gives remainder 3, so +0.02 reaches 12.45. 12.41 gives remainder 1, so -0.01
		// reaches 12.40. -12.43 yields -0.02, reaching -12.45.
		if(trunc!=1 && trunc!=2)
		{
			trunc=5-trunc;
        	  trunc/=100;
		}
		else
        	  trunc/=-100;

		return trunc*Math.signum(total);
    }


    /**
     * Formats ±HH:MM followed by A or N. ZONE_OFFSET excludes the daylight shift, so daylight time
     * shows only in the suffix: a zone at -300 minutes gives "-05:00N" outside daylight time and
     * "-05:00A" inside it. The check uses the default time zone, the same zone
     * Calendar.getInstance uses.
     */
    public static  String formatUtcOffset(Date d )
    {

        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        int offset = (cal.get(Calendar.ZONE_OFFSET)) / 60000;
         TimeZone tz=TimeZone.getDefault();
        String utcDayLight = "N";
        if(tz.useDaylightTime())
        {
            if(tz.inDaylightTime(d))
                utcDayLight="A";

        }


        // Splitting the absolute value keeps both parts positive, so -90 minutes becomes "-01:30".
        int hours = Math.abs(offset) / 60;
        int minutes = Math.abs(offset) % 60;

        return String.format("%s%02d:%02d%s", offset >= 0 ? "+" : "-", hours, minutes,utcDayLight);
    }




    /**
     * True when no codes are set, or when at least one of the ";"-separated
     * codes is a known payment type.
     */
    public static boolean matchesAllowedCodes(Category c, Context mContext) {
        // Payment types are loaded only when codes are present. Each code is compared ignoring
        // case, and the first match returns true.
        if (c.description != null && !c.description.isEmpty()) {

            ArrayList<ShapeOption> PTypes=PaymentTypeDao.getAllPaymentTypes(mContext) ;
            String[] StypesArray= TextUtils.split(c.description, ";");
            for (int i=0;i<StypesArray.length;i++)
            {
                String s=StypesArray[i];
                for (int j=0; j<PTypes.size();j++)
                {
                    ShapeOption pt=PTypes.get(j);
                    if (pt.code.equalsIgnoreCase(s))
                        return true;

                }

            }
            return false;

        }
        return true;
    }

    /**
     * Turns one draft into a signed cancelled copy numbered maxTrxNumber + 1 by updating the
     * draft's own row. Returns that number, or null when reading or signing throws or no row is
     * updated. The signature covers the draft's tax rows, the shifted billing time, mode ANN, the
     * payment text and the SEV string.
     */
    private static Long createCancelledCopy(long maxTrxNumber, InvoiceRecord invoiceDraft, int isForceRefECF, String SEV, String personalizedPayment, Context parent) {
        SQLiteOpenHelper dbHelper = null;
        SQLiteDatabase dbReadable = null;
        String strBillingDate;
        HashMap<String, String> columnsToUpdate = new HashMap<>();
        Date issueDate;
        SignatureResult invoiceSignature;

        try {
            dbHelper = new SevDatabaseHelper(parent);
            dbReadable = dbHelper.getReadableDatabase();
            ArrayList<Line> lineInfoFiles = InvoiceDao.queryTaxRowsOfInvoice(invoiceDraft.type, dbReadable);
            // Closed and nulled right after the query, so the finally block does not close it
            // again and signing runs with no connection open.
            if (dbReadable != null) {
                dbReadable.close();
                dbReadable = null;
            }
            dbHelper.close();
            dbHelper = null;

            issueDate = invoiceDraft.getIssueDate();
            Date billingDate = issueDate;
            // A non-zero offset shifts the billing time by that many seconds, e.g. 2 turns an
            // issue time of 10:00:00 into 10:00:02.
            if (isForceRefECF == 0)
                strBillingDate = DateUtils.formatCompactSecond(billingDate);
            else {
                Calendar cal = Calendar.getInstance();
                cal.setTime(billingDate);
                cal.add(Calendar.SECOND, isForceRefECF);
                billingDate = cal.getTime();
                strBillingDate = DateUtils.formatCompactSecond(billingDate);
            }

            invoiceSignature =
                    new SignatureGenerator( invoiceDraft, lineInfoFiles,
                            strBillingDate, "ANN", invoiceDraft.transactionMode, personalizedPayment, SEV);
        } catch (Exception e) {
            Log.e("BillingApp", null, e);
            return null;
        } finally {
            if (dbReadable != null)
                dbReadable.close();
            if (dbHelper != null)
                dbHelper.close();
        }

        columnsToUpdate.put("QrCode", invoiceSignature.getQrCode());
        columnsToUpdate.put("Signature", invoiceSignature.getSignature());
        // shippingAddress receives the signature in memory; submitDrafts later stores it as the
        // last transaction info.
        invoiceDraft.shippingAddress=invoiceSignature.getSignature();
        columnsToUpdate.put("Thumbprint", invoiceSignature.getThumbprint());

        switch (invoiceDraft.transactionType) {
            case "ADDI":
            case "ESTM":
            case "SOUM":
            case "TIER":
            case "RFER": {
                // For these five types, a draft without a signature is switched to SOB both in
                // memory and in the row.
                if (invoiceDraft.signature == null || invoiceDraft.signature.length() == 0) {

                    // seulement si regul ou refdevis
                    invoiceDraft.transactionType = "SOB";
                    columnsToUpdate.put("TransactionType", "SOB");
                }
            }
        }

        // The remaining columns mark the row as a cancelled copy in ANN mode, billed and submitted
        // at the shifted time.
        columnsToUpdate.put("[Status]", "Zombie");
        columnsToUpdate.put("[BillingDate]", strBillingDate);
        columnsToUpdate.put("[PrintMode]", "ANN");
        columnsToUpdate.put("[SubmitDate]", strBillingDate);

        columnsToUpdate.put("[PrintForm]", "SOB");
        columnsToUpdate.put("[Payments]", "SOB");
        // The UTC text comes from the unshifted issue date, not the shifted billing time.
        columnsToUpdate.put("[UTC]", formatUtcOffset(issueDate));
        // setNumber runs before number and formattedNumber are read for the update.
        invoiceDraft.setNumber(maxTrxNumber + 1);
        columnsToUpdate.put("[Number]", "" + invoiceDraft.number);
        columnsToUpdate.put("[DisplayNumber]", invoiceDraft.formattedNumber);
        columnsToUpdate.put("[AutoCancel]", "99");
        columnsToUpdate.put("[Cancelled]", "1");

        // A count of zero or less means no row changed; the null return then makes submitDrafts
        // delete the batch.
        if (InvoiceDao.updateInvoiceFields(invoiceDraft.type, columnsToUpdate, parent) <= 0)
            return null;
        return invoiceDraft.number;
    }

    /**
     * Computes the same sub-lines as saveLineWithSubLines without writing them. Returns an empty
     * list for a parent that is itself a child or whose model has no template rows. Ids and orders
     * are counted on from the parent.
     */
    public static ArrayList<Product> buildChildLines(int invoiceId, Product parent, ReceiptLine model, Hashtable<Integer, Double> rateTable, Context mContext)
    {
        int transaction_id = parent.id;
        int detail_order = parent.used;
        ReceiptLine RLConf;

        boolean isChild = parent.remaining > 0;

        ArrayList<Product> childLines=new ArrayList<>();

        if (isChild)
            return childLines;

        ArrayList<ReceiptLine> aRLConf;


        // ajout contas
        aRLConf = InvoiceDetailTemplateDao.getAutoSelectParameters(invoiceId, model.id, mContext);
        {
            Product d;
            if (aRLConf != null && aRLConf.size() > 0) {
                ArrayList<Account> aRLControls = ListDao.getLists(mContext);
                for (int j = 0; j < aRLConf.size(); j++) {

                    RLConf = aRLConf.get(j);

                    d = new Product();

                    transaction_id++;
                    d.id = transaction_id;
                    detail_order++;
                    d.used = detail_order;
                    d.remaining = parent.id;
                    d.level = parent.level;

                    String[] final_names = buildDisplayFields(RLConf, rateTable, RLConf.label, "", "", RLConf.orderType == 1, RLConf.quantity, RLConf.price, RLConf.description, 0, 0, 0);

                    d.name = final_names[0];
                    d.altName = final_names[1];


                    d.sortOrder = RLConf.id;
                    d.title = RLConf.label;
                    d.code = RLConf.description;
                    d.price = RLConf.price;
                    d.summary = SevInvoiceFactory.findTaxCode(aRLControls, d.code);
                    d.flag = (model.isTaxExempt() || !RLConf.isActive()) ? (short) 0 : (short) 1;

                    double quantity = RLConf.quantity;
                    if (RLConf.orderType == 1) {

                        Hashtable<Integer, Double> h = Product.filterByIds(d.summary, rateTable);
                        quantity = ValueMath.normalize(quantity, h);
                    }
                    double amount = RLConf.price;


                    if (amount == 0) amount = 1;
                    if (RLConf.level == 0) amount = amount * quantity;
                    else amount = quantity;

                    d.weight = quantity;
                    d.ratio = amount;
                    d.total = RLConf.flagD;

                    childLines.add(d);
                }
            }
        }

        return childLines;
    }


    // -------------------------------------------------------------------------
    // Display Field Resolution
    // -------------------------------------------------------------------------

    /**
     * Resolve the two display fields (name, reference) of a ReceiptLine item from its altName:
     *
     *   date   → name=prefix+date,           reference=date
     *   list   → name=prefix+key,            reference=key (key of the single sub-item, else visible ref)
     *   text   → name=prefix+visible ref,    reference=visible ref
     *   autre  → name=visible ref,           reference=visible ref
     *   list2  → name=key, reference=value of the single sub-item, else visible ref and visible rate
     *   other or none → name rendered from the template, reference=null
     *
     * @return String[2] holding name and reference
     */
    public static String[] buildDisplayFields(ReceiptLine selectedItem, Hashtable<Integer, Double> mandataireTaxesMap, String mVisibleName, String mVisibleRef, String mVisibleRate, boolean mCanChangeQuantity, final double mVisibleQuantity, double mVisiblePrice, String SEV, int y, int m, int d) {
        // Name and reference start as the visible values, and each altName branch below overrides
        // only what it needs.
        String name = mVisibleName, reference = mVisibleRef;
        double quantity = mVisibleQuantity;

        // The quantity is normalized only when it is changeable and SEV is neither empty nor SOB.
        // It is used only by the template branches.
        if (mCanChangeQuantity && !TextUtils.isEmpty(SEV) && !SEV.equalsIgnoreCase("SOB"))
            quantity = ValueMath.normalize(quantity, mandataireTaxesMap);

        if (selectedItem.altName == null) {
            name = selectedItem.formatTemplate(quantity, mVisiblePrice, SEV);
            reference = null;
        } else {
            switch (selectedItem.altName) {
                case "date":
                    // y=5, m=3, d=9 gives "5-03-09", formatted with the default locale; year 0
                    // means no date and gives an empty reference.
                    reference = y == 0 ? "" : String.format(Locale.getDefault(), "%d-%02d-%02d", y, m, d);
                    name = mVisibleName + reference;
                    break;
                case "list":
                    // The reference stays mVisibleRef unless the spec yields exactly one sub-item,
                    // whose label then replaces it.
                    if (!TextUtils.isEmpty(selectedItem.subItemsSpec)) {
                        RadiusItem[] items = selectedItem.parseSubItems();
                        if (items.length == 1)
                            reference = (items[0].getLabel());
                    }
                    name = mVisibleName + reference;
                    break;
                case "text":
                    // The reference keeps mVisibleRef.
                    name = mVisibleName + mVisibleRef;
                    break;
                case "autre":
                    name = mVisibleRef;   // autre content lives in visible_ref
                    reference = mVisibleRef;
                    break;
                case "list2":
                    name = mVisibleRef;
                    reference = mVisibleRate;
                    // Exactly one sub-item overrides both fields with its label and value.
                    if (!TextUtils.isEmpty(selectedItem.subItemsSpec)) {
                        RadiusItem[] items = selectedItem.parseSubItems();
                        if (items.length == 1) {
                            name = (items[0].getLabel());
                            reference = (items[0].getValue());
                        }
                    }
                    break;
                default: // unknown altName → render from template
                    name = selectedItem.formatTemplate(quantity, mVisiblePrice, SEV);
                    reference = null;
                    break;
            }
        }

        return new String[]{name, reference};
    }

    /**
     * Load the current tax rates keyed by their index.
     */
    public static Hashtable<Integer, Double> loadRateTable(Context mContext) {
        // A null result from the store gives an empty table; a duplicate index keeps the amount
        // read last.
        Hashtable<Integer, Double> mandataireTaxesMap = new Hashtable<>();

        ArrayList<LineItem> rates = TaxRateStore.readCurrent(mContext);
        if (rates != null)
            for (int i = 0; i < rates.size(); i++)
                mandataireTaxesMap.put(rates.get(i).index, rates.get(i).amount);
        return mandataireTaxesMap;
    }
}
