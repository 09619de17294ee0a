/*
 * Pairs two lists, lines and discounts, which SyncPayload stores as tax definitions and tax rates.
 */
package com.pelterix.common.sev.types;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class LineBundle {

    @SerializedName("a")
    public ArrayList<InvoiceLine> lines;

    @SerializedName("b")
    public ArrayList<LineItem> discounts;
    
}
