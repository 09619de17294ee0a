/*
 * Mutable holder for three lists, receipts, partners and invoices, set and read through plain
 * accessors. The empty constructor creates none of them, so each getter returns null until its
 * setter is called.
 */
package com.pelterix.common.sev.types;

import java.util.ArrayList;

public class SyncCollections {

    private ArrayList<Product> receipts;
    private ArrayList<Line> partners;
    private ArrayList<InvoiceRecord> invoices;

    public SyncCollections(){

    }

    public ArrayList<Product> getReceipts(){
        return this.receipts;
    }

    public ArrayList<Line> getPartners(){
        return this.partners;
    }

    public ArrayList<InvoiceRecord> getInvoices(){
        return this.invoices;
    }

    public void setReceipts(ArrayList<Product> receipts){
        this.receipts = receipts;
    }

    public void setPartners(ArrayList<Line> partners){
        this.partners = partners;
    }

    public void setInvoices(ArrayList<InvoiceRecord> invoices){
        this.invoices = invoices;
    }

}
