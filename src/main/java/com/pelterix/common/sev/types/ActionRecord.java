/*
 * Holds one action with a code, a description, an optional invoice and a reason, serialized under
 * single-letter keys. The constructor stores the reason only when no invoice is given; with an
 * invoice it asks the invoice to load its attachments instead.
 */
package com.pelterix.common.sev.types;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class ActionRecord {

    @SerializedName("a")
    public String code;
    @SerializedName("b")
    public String description;
    @SerializedName("c")
    public Invoice invoice;
    @SerializedName("d")
    public String reason;

    public ActionRecord(String code, Invoice invoice, String reason, String description, Context context){
        this.code = code;
        this.invoice = invoice;
        this.description = description;

        if(invoice == null)
            this.reason = reason;
        else
            invoice.loadAttachments(context);
    }
}
