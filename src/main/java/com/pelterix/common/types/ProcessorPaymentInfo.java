/*
 * Holds one card payment returned by a payment processor: amounts, currency, status, references
 * and the embedded card details. Gson fills it from one-letter keys, and it crosses component
 * boundaries as a Parcelable. As an Exportable, it answers receipt-template keys through
 * onExportableValue. The transient flags set by setDuplicate and setReprint only change the
 * exported copy labels, so they must be set on the instance that is exported.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Hashtable;

import app.config.ResourceIds;
import app.core.LoginPrefs;
import export.Exportable;

public class ProcessorPaymentInfo implements Parcelable, Exportable {
    
    public static final Creator CREATOR = new Creator() {
        @Override
        public ProcessorPaymentInfo createFromParcel(Parcel in) {
            return new ProcessorPaymentInfo(in);
        }
        
        @Override
        public ProcessorPaymentInfo[] newArray(int size) {
            return new ProcessorPaymentInfo[size];
        }
    };
    @SerializedName("a")
    public String date;
    @SerializedName("b")
    public String status;
    @SerializedName("c")
    public String reference;
    @SerializedName("d")
    public String approvalCode;
    @SerializedName("e")
    public String terminalId;
    @SerializedName("f")
    public double amount;
    @SerializedName("g")
    public String processor;
    @SerializedName("h")
    public double totalAmount;
    @SerializedName("i")
    public String currency;
    /**
     * tipAmount is boxed so that a missing tip stays null. The parcel code and the "tip" export
     * both keep that null apart from a zero tip.
     */
    @SerializedName("j")
    public Double tipAmount;
    @SerializedName("y")
    public String paymentId;
    @SerializedName("z")
    public ProcessorPaymentCardInfo cardInfo;
    /**
     * duplicate and reprint are transient, so Gson skips them and writeToParcel does not write
     * them. A copy rebuilt from a Parcel starts with both set to false.
     */
    private transient boolean duplicate;
    private transient boolean reprint;
    
    public ProcessorPaymentInfo() {
        
    }
    
    /**
     * Reads the fields in the order writeToParcel writes them, which differs from the declaration
     * order; paymentId comes first.
     */
    public ProcessorPaymentInfo(Parcel in) {
        paymentId = in.readString();
        date = in.readString();
        // The card class loader lets readParcelable find the class name that writeParcelable
        // stored. A null cardInfo round-trips as null.
        cardInfo = in.readParcelable(ProcessorPaymentCardInfo.class.getClassLoader());
        amount = in.readDouble();
        // readSerializable pairs with writeSerializable, so a null tip comes back as null rather
        // than 0.
        tipAmount = (Double) in.readSerializable();
        totalAmount = in.readDouble();
        currency = in.readString();
        status = in.readString();
        processor = in.readString();
        reference = in.readString();
        approvalCode = in.readString();
        terminalId = in.readString();
    }
    
    /**
     * Only SQUARE payments are inspected. A CREDIT card gives CRE; otherwise the INTERAC network
     * gives DEB and any other network gives CRE. For example, SQUARE/DEBIT/INTERAC gives DEB, and
     * SQUARE/DEBIT/MASTERCARD or any other processor gives CRE. processor must be non-null, and
     * for SQUARE so must cardInfo and cardType.
     */
    public String getProcessorCode() {
        switch (processor) {
            case "SQUARE":
                return cardInfo.cardType.equalsIgnoreCase("CREDIT") ? "CRE" : cardInfo.network.equalsIgnoreCase("INTERAC") ? "DEB" : "CRE";
            default:
                return "CRE";
        }
    }
    
    /**
     * Either status word counts as approved, matched case-insensitively, so "completed" also
     * passes. status must be non-null.
     */
    public boolean isApproved() {
        return status.equalsIgnoreCase("COMPLETED") || status.equalsIgnoreCase("APPROVED");
    }
    
    public void setReprint(boolean reprint) {
        this.reprint = reprint;
    }
    
    public void setDuplicate(boolean duplicate) {
        this.duplicate = duplicate;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paymentId);
        dest.writeString(date);
        dest.writeParcelable(cardInfo, 0);
        dest.writeDouble(amount);
        dest.writeSerializable(tipAmount);
        dest.writeDouble(totalAmount);
        dest.writeString(currency);
        dest.writeString(status);
        dest.writeString(processor);
        dest.writeString(reference);
        dest.writeString(approvalCode);
        dest.writeString(terminalId);
    }
    
    /**
     * Ignores the supplied fields; no export settings affect this object.
     */
    @Override
    public void onSetProperties(Hashtable<String, String> fields) {
    
    }
    
    /**
     * Maps each template key to a value and returns null for any unknown key. Money keys return a
     * {value, currency} array, for example {12.5, "CAD"}. "tip" and the card keys return null when
     * there is no tip or no cardInfo.
     */
    @Override
    public Object onExportableValue(String key, Context context) {
        switch (key) {
            case "date":
                return date;
            case "status":
                return status;
            case "appr":
                return approvalCode;
            case "ref":
                return reference;
            case "amount":
                return new Object[] { amount, currency };
            case "tip":
                return tipAmount != null ? new Object[] { tipAmount, currency } : null;
            case "total":
                return new Object[] { totalAmount, currency };
            case "tid":
                return terminalId;
            case "brand":
                return cardInfo != null ? new Object[] { cardInfo.network, cardInfo.issuer } : null;
            case "aid":
                return cardInfo != null ? cardInfo.aid : null;
            case "entry":
                return cardInfo != null ? cardInfo.entryMode : null;
            case "title":
                return cardInfo != null ? cardInfo.describeCardType(context) : null;
            case "pocket":
                // Reads the model from the stored login response without null checks, so this key
                // needs a logged-in session that has options.
                return LoginPrefs.getInstance(context).getLoginResponse().options.model;
            case "copy-type":
                // copy-type always yields a label, duplicate or original; is-copy yields the
                // reprint label only when reprint is set, and null otherwise.
                return context.getString(duplicate ? ResourceIds.copyTypeDuplicate : ResourceIds.copyTypeOriginal);
            case "is-copy":
                return reprint ? context.getString(ResourceIds.reprintLabel) : null;
        }
        return null;
    }
}
