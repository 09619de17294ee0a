/*
 * Describes the card behind a processor payment: its type, network, issuer, entry mode and aid.
 * Gson maps these from keys a to e, and the object can be parcelled between components.
 * ProcessorPaymentInfo embeds it and calls describeCardType to get a localized receipt title.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.config.ResourceIds;

public class ProcessorPaymentCardInfo implements Parcelable {
    
    public static final Creator CREATOR = new Creator() {
        @Override
        public ProcessorPaymentCardInfo createFromParcel(Parcel in) {
            return new ProcessorPaymentCardInfo(in);
        }

        @Override
        public ProcessorPaymentCardInfo[] newArray(int size) {
            return new ProcessorPaymentCardInfo[size];
        }
    };
    @SerializedName("a")
    public String cardType;
    @SerializedName("b")
    public String network;
    @SerializedName("c")
    public String issuer;
    @SerializedName("d")
    public String entryMode;
    @SerializedName("e")
    public String aid;
    
    public ProcessorPaymentCardInfo(){
        
    }
    
    /**
     * Reads the fields in the same order writeToParcel writes them.
     */
    public ProcessorPaymentCardInfo(Parcel in) {
        cardType = in.readString();
        network = in.readString();
        issuer = in.readString();
        entryMode = in.readString();
        aid = in.readString();
    }
    
    /**
     * Only a DEBIT card on the INTERAC network (compared case-insensitively) gets the Interac
     * title. For example, DEBIT with network VISA, and any CREDIT card, both get cardTitle.
     * cardType must be non-null, and for DEBIT network must be too, since both are dereferenced.
     */
    public String describeCardType(Context context) {
        switch (cardType){
            case "DEBIT":
                return context.getString(network.equalsIgnoreCase("INTERAC") ? ResourceIds.interacCardTitle : ResourceIds.cardTitle);
            // default sits above CREDIT and falls into the same return, so an unknown card type is
            // also titled as a plain card.
            default:
            case "CREDIT":
                return context.getString(ResourceIds.cardTitle);
        }
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardType);
        dest.writeString(network);
        dest.writeString(issuer);
        dest.writeString(entryMode);
        dest.writeString(aid);
    }
}
