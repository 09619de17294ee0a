package com.pelterix.common.sev.types;

import java.util.ArrayList;

import j7.c_2;

/**
 * SyncPayload sends lines to TaxDefinitionStore and discounts to TaxRateStore.
 */
public class LineBundle {

    @c_2("a")
    public ArrayList<InvoiceLine> lines;

    @c_2("b")
    public ArrayList<LineItem> discounts;
    
}
