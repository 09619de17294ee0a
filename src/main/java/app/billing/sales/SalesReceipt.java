/*
 * Builds a sales summary for one agency code and one year from stored report rows, and hands its
 * values to an exporter by tag. create runs the checks in order, fills the identifiers, tax
 * references and login details, and wraps the result in a Holder. onExportableValue turns each tag
 * into a field, an array or a formatted date, using the date format given through onSetProperties.
 * For the "qr" tag, getQrCode calls buildDigest to sign the joined values and then buildReport to
 * write the same values, the digest and the certificate thumbprint as a semicolon-separated
 * string.
 */
package app.billing.sales;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import app.config.ResourceIds;
import app.core.CertificateKeyStore;
import app.core.DateUtils;
import app.core.LoginPrefs;
import app.db.MandataireDao;
import app.db.RevenuAgencyDao;
import app.db.SevInfoDao;
import app.db.TaxDefinitionStore;
import app.db.UserReportDao;
import app.db.UserReportTaxStore;
import export.Exportable;

import com.pelterix.common.sev.types.Holder;
import com.pelterix.common.sev.types.InvoiceLine;
import com.pelterix.common.sev.types.NamedValue;
import com.pelterix.common.sev.types.Operation;
import com.pelterix.common.sev.types.ProductInfo;
import com.pelterix.common.sev.types.Rate;
import com.pelterix.common.sev.types.Slot;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

public class SalesReceipt implements Exportable {

    /** variables */
    private String trxType;
    /**
     * Revenue slot for the agency and year. A null header means no transaction has been recorded,
     * and several export tags return null in that case.
     */
    Slot trx;
    /**
     * Per-tax summary rows for the same agency and year. The constructor never leaves this null.
     */
    ArrayList<Rate> trxSummaries;
    /**
     * Starts empty, so "date-format" lookups return null until onSetProperties replaces the table.
     */
    Hashtable<String, String> properties = new Hashtable<>();
    public String deviceId;
    public String sevId;
    public String version;
    public String companyId;
    public String userName;
    public Date connDate;
    public Date rappDate;
    public String agent;
    /**
     * Summed tax values taken from the summary rows with index 1 and index 2. They stay 0.0 when
     * no such row exists.
     */
    public double tax1Amount;
    public double tax2Amount;
    public String tax1Ref;
    public String tax2Ref;

    /**
     * Loads the stored slot for agency op and year y. When none exists, a new Slot reset to y is
     * used and no tax rows are read.
     */
    public SalesReceipt(String op, int y, Context ctx) {
        this.trxType = op;
        trx = UserReportDao.getAgencyRevenue(op, y, ctx);

        if (trx != null)
            trxSummaries = UserReportTaxStore.readByAgencyAndYear(op, y, ctx);
        else {
            trx = new Slot(op);
            trx.reset(y);
        }

        // Makes trxSummaries an empty list whenever the read returned nothing, so the loop below
        // and the export code can iterate it.
        if (trxSummaries == null) {
            trxSummaries = new ArrayList<>();
        }
        tax1Amount = 0.0;
        tax2Amount = 0.0;
        if (trxSummaries != null) {
            // Index 1 fills tax1Amount and index 2 fills tax2Amount, and other indexes are
            // ignored. If an index appears twice, the later row overwrites the earlier one.
            for (int i = 0; i < trxSummaries.size(); i++) {
                switch (trxSummaries.get(i).index) {
                    case 1:
                        tax1Amount = trxSummaries.get(i).value;
                        break;
                    case 2:
                        tax2Amount = trxSummaries.get(i).value;
                        break;
                }
            }
        }
    }

    /**
     * Returns a Holder with either an error label (payload left unset) or a filled SalesReceipt as
     * payload. The checks run in order: a mandataire exists, the code is accepted, and product
     * info is stored. The first check that fails sets the label and returns.
     */
    public static Holder create(Context context, String trxType, int iYear) {
        Holder holder = new Holder();
        Operation mandataire = MandataireDao.getMandataire(context);
        if (mandataire == null) {
            // When no agency record matches, the raw trxType is used as the name in the message.
            NamedValue ra = RevenuAgencyDao.findRevenuAgency(trxType, context);
            String name = ra != null ? ra.name : trxType;
            holder.label = context.getResources().getString(ResourceIds.mandataireMissingForAgency, name);
            return holder;
        }
        // Only "ARQ" and "HYP" go on. Any other code gets the agencyUnavailable label before any
        // product info is read.
        switch (trxType) {
            case "ARQ":
            case "HYP":
                break;
            default:
                holder.label = context.getResources().getString(ResourceIds.agencyUnavailable, trxType);
                return holder;
        }
        /** get sev info */
        ProductInfo info = SevInfoDao.loadSevInfo(trxType, context);
        /** check */
        if (info == null) {
            holder.label = context.getResources().getString(ResourceIds.agencyUnavailable, trxType);
            return holder;
        }
        SalesReceipt sales = new SalesReceipt(trxType, iYear, context);
        sales.version = info.getNotes();
        sales.deviceId = info.getProductCode();
        sales.sevId = info.getBarcode();
        // companyId is the key name that onExportableValue later passes to getQrCode for signing
        // and for the certificate lookup.
        sales.companyId = mandataire.id;
        sales.agent = mandataire.name;
        /** get Tax refs */
        ArrayList<InvoiceLine> tDefs = TaxDefinitionStore.readAll(context);
        if (tDefs != null)
            for (int i = 0; i < tDefs.size(); i++)
                switch (tDefs.get(i).lineNumber) {
                    case 1:
                        sales.tax1Ref = tDefs.get(i).description;
                        break;
                    case 2:
                        sales.tax2Ref = tDefs.get(i).description;
                        break;
                }
        /** get user login */
        sales.userName = LoginPrefs.getInstance(context).getLoginResponse().options.name;
        // rappDate is the time the receipt is built and connDate is the stored login time. Both
        // are signed in buildDigest, so they must not change between signing and building the QR
        // string.
        sales.rappDate = new Date();
        sales.connDate = LoginPrefs.getInstance(context).getLoginDate();
        holder.payload = sales;
        return holder;
    }

    /**
     * build the qr code string
     *
     * @param digest the signed digest
     * @param certificate the certificate used for the digest
     */
    private String buildReport(String digest, X509Certificate certificate) {
        // Writes KEY=value pairs joined by ";". The first eighteen values are in the same order
        // and format as the text signed in buildDigest, then come SI with the digest, EM with the
        // thumbprint, and a final empty "AD=", so the string always ends with ";AD=".
        ArrayList<String> qr = new ArrayList<>();
        qr.add(String.format("RT=%s", tax1Ref));
        qr.add(String.format("TQ=%s", tax2Ref));
        qr.add(String.format("UT=%s", userName));
        qr.add(String.format("NO=%s", trx.header.label));
        qr.add(String.format("MT=%s", formatAmount(trx.header.amount)));
        qr.add(String.format("DF=%s", trx.header.endDate));
        // Locale.US keeps the %d digits plain ASCII whatever the device locale is, so they match
        // the trx.mode + "" text that buildDigest signs.
        qr.add(String.format(Locale.US, "AN=%d", trx.mode));
        qr.add(String.format(Locale.US, "SN=%d", trx.rows));
        qr.add(String.format(Locale.US, "SV=%d", trx.cols));
        qr.add(String.format("SS=%s", formatAmount(trx.weight)));
        qr.add(String.format("SF=%s", formatAmount(tax1Amount)));
        qr.add(String.format("SP=%s", formatAmount(tax2Amount)));
        qr.add(String.format("ST=%s", formatAmount(trx.ratio)));
        qr.add(String.format("IA=%s", deviceId));
        qr.add(String.format("IS=%s", sevId));
        qr.add(String.format("VR=%s", version));
        qr.add(String.format("DC=%s", DateUtils.formatCompactSecond(connDate)));
        qr.add(String.format("DR=%s", DateUtils.formatCompactSecond(rappDate)));
        qr.add(String.format("SI=%s", digest));
        qr.add(String.format("EM=%s", CertificateKeyStore.getThumbprint(certificate)));
        qr.add("AD=");
        return TextUtils.join(";", qr);
    }

    /**
     * get digest
     *
     * @param keyName
     * @return digest signature
     */
    private String buildDigest(String keyName) {
        // Collects the same eighteen values as the first QR fields and signs them with the trxType
        // and keyName. Any change to the order or formatting here has to be made in buildReport
        // too, or the QR values will no longer match the signed text.
        ArrayList<String> digestValues = new ArrayList<>();
        digestValues.add(tax1Ref);
        digestValues.add(tax2Ref);
        digestValues.add(userName);
        digestValues.add(trx.header.label);
        digestValues.add(formatAmount(trx.header.amount));
        digestValues.add(trx.header.endDate);
        digestValues.add(trx.mode + "");
        digestValues.add(trx.rows + "");
        digestValues.add(trx.cols + "");
        digestValues.add(formatAmount(trx.weight));
        digestValues.add(formatAmount(tax1Amount));
        digestValues.add(formatAmount(tax2Amount));
        digestValues.add(formatAmount(trx.ratio));
        digestValues.add(deviceId);
        digestValues.add(sevId);
        digestValues.add(version);
        digestValues.add(DateUtils.formatCompactSecond(connDate));
        digestValues.add(DateUtils.formatCompactSecond(rappDate));
        // The values are joined with no separator, so the signed text is plain concatenation. For
        // example, refs "A" and "B" followed by user "u" give "ABu…".
        String text = TextUtils.join("", digestValues);
        // getQrCode treats a null result from signData as failure and produces no QR string.
        return CertificateKeyStore.signData(trxType, keyName, text);
    }

    /** get form name */
    private String getFormName(String code, Context ctx) {
        /** get resources */
        Resources r = ctx.getResources();
        /** backup locale */
        Configuration c = r.getConfiguration();
        // Saves the current locale and switches the Resources configuration to French, so the form
        // name is always read in French whatever the device language.
        Locale current = c.locale;
        /** French only */
        c.locale = Locale.FRENCH;
        try {
            r.updateConfiguration(c, null);
            // Only the codes ELE, PEL, PAP, NON and SOB have names. Any other code, including one
            // that differs only in case, returns null.
            switch (code) {
                case "ELE":
                    return ctx.getResources().getString(ResourceIds.formNameEle);
                case "PEL":
                    return ctx.getResources().getString(ResourceIds.formNamePel);
                case "PAP":
                    return ctx.getResources().getString(ResourceIds.formNamePap);
                case "NON":
                    return ctx.getResources().getString(ResourceIds.formNameNon);
                case "SOB":
                    return ctx.getResources().getString(ResourceIds.formNameSob);
                default:
                    return null;
            }
        } finally {
            /** restore locale */
            c.locale = current;
            // The finally block runs after each return value is read, so the saved locale is
            // restored on every path, including default.
            r.updateConfiguration(c, null);
        }
    }

    /**
     * format fixed width amount
     *
     * @param amount
     * @return amount string
     */
    private String formatAmount(double amount) {
        // The sign is always written and the absolute value is zero-padded to 12 characters with
        // two decimals. For example, 1234.5 gives "+000001234.50" and -3.456 gives
        // "-000000003.46". Locale.US keeps "." as the decimal separator.
        String sign = amount >= 0 ? "+" : "-";
        return String.format(Locale.US, "%s%012.2f", sign, Math.abs(amount));
    }

    /**
     * Returns null when the slot has no header or signing returns null. Otherwise the certificate
     * is looked up with the same trxType and companyId that were used for the digest.
     */
    public String getQrCode(String companyId) {
        if (trx.header == null)
            return null;
        String dg = null;
        dg = buildDigest(companyId);
        if (dg == null)
            return null;
        /** qr code */
        return buildReport(dg, CertificateKeyStore.getCertificate(trxType, companyId));
    }

    @Override
    public Object onExportableValue(String tag, Context context) {
        // Each tag gives one value, and any unknown tag gives null. The date tags format with the
        // "date-format" property.
        switch (tag) {
            case "device":
                return deviceId;
            case "no-trx":
                // Gives "1" only when a slot exists but has no recorded header, and null
                // otherwise.
                return trx != null && trx.header == null ? "1" : null;
            case "qr":
                // Any exception thrown while signing or building is logged and becomes null, so
                // the rest of the export goes on.
                try {
                    return getQrCode(companyId);
                } catch (Exception e) {
                    Log.e("HypraPro", null, e);
                }
                return null;
            case "total":
                return trx.ratio;
            case "apresTax":
                return trx.header != null ? trx.header.amount : null;
            case "nbPaiTrans":
                return trx.cols;
            case "rapp":
                return DateUtils.formatDate(properties.get("date-format"), rappDate);
            // Uses the stored transaction id when it is not empty. Otherwise it uses the
            // noTransactionNumber string in upper case.
            case "psiNoTrans":
                if (trx.header == null)
                    return null;
                else
                    return trx.header.comment != null && trx.header.comment.length() > 0 ? trx.header.comment : context.getString(ResourceIds.noTransactionNumber).toUpperCase();
            case "formImpr":
                if (trx.header == null)
                    return null;
                else
                    return getFormName(trx.header.notes, context);
            // Gives a date only when both the transaction id and startDate are non-empty.
            // startDate is parsed as a compact timestamp and then reformatted.
            case "psiDatTrans":
                if (trx.header == null)
                    return null;
                else if (trx.header.comment != null && trx.header.comment.length() > 0 && trx.header.startDate != null && trx.header.startDate.length() > 0)
                    return DateUtils.formatDate(properties.get("date-format"), DateUtils.parseCompactSecond(trx.header.startDate));
                else
                    return null;
            // Only PEL and ELE form codes give the stored reference, which storeTrx keeps as four
            // characters followed by "******".
            case "dest":
                if (trx.header == null)
                    return null;
                switch (trx.header.notes) {
                    case "PEL":
                    case "ELE":
                        return trx.header.reference;
                    default:
                        return null;
                }
            case "mandataire":
                return agent;
            case "versi":
                return version;
            case "idSev":
                return sevId;
            case "tax1":
                return tax1Amount;
            case "tax2":
                return tax2Amount;
            // Gives seven values: mode, rows, cols, weight, tax1, tax2, ratio. With an empty
            // summary list the two tax positions are forced to 0.0.
            case "summary-of-sales":
                if (trx == null)
                    return null;

                else if (trxSummaries == null || trxSummaries.size() <= 0)
                    return new Object[]{trx.mode, trx.rows, trx.cols, trx.weight, 0.0, 0.0, trx.ratio};

                else
                    return new Object[]{trx.mode, trx.rows, trx.cols, trx.weight, tax1Amount, tax2Amount, trx.ratio};
            case "nbTrans":
                return trx.rows;
            case "datTrans":
                return trx.header != null ? DateUtils.formatDate(properties.get("date-format"), DateUtils.parseCompactSecond(trx.header.endDate)) : null;
            case "user":
                return userName;
            case "noTrans":
                return trx.header != null ? trx.header.label : null;
            case "sub-total":
                return trx.weight;
            case "year":
                return trx.mode;
            // With a transaction id the array has seven values: label, amount, form name,
            // reference prefixed by a newline or "", end date text, id and start date text.
            // Without one it has six, with the upper-case noTransactionNumber text in place of the
            // id and no start date.
            case "last-invoice-info":
                if (trx == null || trx.header == null)
                    return null;
                else if (trx.header.comment != null && trx.header.comment.length() != 0)

                    return new Object[]{trx.header.label, trx.header.amount, getFormName(trx.header.notes, context),
                            trx.header.reference != null && trx.header.reference.length() > 0 ?
                                    "\n" + trx.header.reference : "", trx.header.getEndDateText(), trx.header.comment, trx.header.getStartDateText()};
                else
                    return new Object[]{trx.header.label, trx.header.amount, getFormName(trx.header.notes, context),
                            trx.header.reference != null && trx.header.reference.length() > 0 ?
                                    "\n" + trx.header.reference : "", trx.header.getEndDateText(), context.getString(ResourceIds.noTransactionNumber).toUpperCase()};
            case "conn":
                return DateUtils.formatDate(properties.get("date-format"), connDate);
            case "tax1-ref":
                return tax1Ref;
            case "tax2-ref":
                return tax2Ref;
            default:
                return null;
        }
    }

    /**
     * Replaces the whole table rather than merging, so any key the caller leaves out becomes null
     * here.
     */
    @Override
    public void onSetProperties(Hashtable<String, String> properties) {
        this.properties = properties;
    }

}
