package com.pelterix.common.sev.types;

import android.content.Context;

import j7.c_2;

public class ActionRecord {

    @c_2("a")
    public String code;
    @c_2("b")
    public String description;
    @c_2("c")
    public Invoice invoice;
    @c_2("d")
    public String reason;

    public ActionRecord(String code, Invoice invoice, String reason, String description, Context context){
        this.code = code;
        this.invoice = invoice;
        this.description = description;

        // The reason is kept only without an invoice. With an invoice, the reason is dropped and
        // the invoice loads its attachments.
        if(invoice == null)
            this.reason = reason;
        else
            invoice.loadAttachments(context);
    }
}
