/*
 * Full invoice record exchanged as JSON under short keys, with its dates kept as compact
 * second-precision strings. The date getters turn those strings back into Date values and treat
 * null or empty text as no date, and setIssueDate writes the reverse form. assignNextNumber and
 * setNumber keep number and formattedNumber in step. copy builds a duplicate that keeps most
 * fields but resets several optional ones.
 */
package com.pelterix.common.sev.types;

import app.core.DateUtils;

import java.util.Date;
import java.util.Locale;

import com.google.gson.annotations.SerializedName;

public class InvoiceRecord {

    @SerializedName("a")
    public int type;

    @SerializedName("b")
    public String code;

    @SerializedName("c")
    public String owner; //agency id

    @SerializedName("d")
    public String name;

    @SerializedName("e")
    public String description;

    @SerializedName("f")
    public String issueDate;

    @SerializedName("g")
    public String endDate;

    @SerializedName("h")
    public String startDate;

    @SerializedName("i")
    public double subtotal;

    @SerializedName("j")
    public double tax;

    @SerializedName("k")
    public double discount;

    /**
     * setNumber and assignNextNumber update this value together with formattedNumber, its
     * zero-padded text.
     */
    @SerializedName("l")
    public long number;

    @SerializedName("m")
    public String formattedNumber;

    @SerializedName("n")
    public String customerCode;

    @SerializedName("n0")
    public String customerName;

    @SerializedName("n1")
    public String customerAddress;

    @SerializedName("n2")
    public String customerPhone;

    @SerializedName("n3")
    public String customerEmail;

    @SerializedName("n4")
    public String customerTaxId;

    @SerializedName("n5")
    public String customerCity;

    @SerializedName("o")
    public String transactionId;

    @SerializedName("p")
    public String transactionType;

    @SerializedName("q")
    public String transactionMode;

    @SerializedName("r")
    public String printMode;

    @SerializedName("s")
    public String shippingMethod;

    @SerializedName("t")
    public String shippingAddress;

    @SerializedName("u")
    public String unitCode;

    @SerializedName("v")
    public String deliveryDate;

    @SerializedName("w")
    public String signature;

    @SerializedName("x")
    public int paymentStatus;

    @SerializedName("y")
    public String paymentMethod;

    @SerializedName("z")
    public String reference;

    @SerializedName("z1")
    public String secondaryReference;

    @SerializedName("z2")
    public String note;

    @SerializedName("z3")
    public String terms;

    @SerializedName("z4")
    public String comment;

    @SerializedName("z99")
    public int flag;

    @SerializedName("z5")
    public String payload;

    @SerializedName("x1")
    public int sequence;

    @SerializedName("x2")
    public String currency;

    /**
     * Boxed numeric fields from here on can hold null, unlike the primitive amounts above, which
     * default to zero.
     */
    @SerializedName("x3")
    public Double paidAmount;

    @SerializedName("x4")
    public Double amountDue;

    @SerializedName("x5")
    public Double shipping;

    @SerializedName("x6")
    public Double rounding;

    @SerializedName("z6")
    public Integer priority;

    @SerializedName("z7")
    public Double exchangeRate;

    @SerializedName("t1")
    public Short rank;

    @SerializedName("t2")
    public short level;

    @SerializedName("t3")
    public String remarks;

    @SerializedName("t4")
    public String source;

    @SerializedName("t5")
    public String channel;

    /**
     * Transient, so Gson neither writes nor reads it. It carries only local state, such as the
     * Submitted or Zombie markers the submitters set.
     */
    public transient String status;

    /**
     * Sets only the payload; every other field keeps its Java default until it is assigned.
     */
    public InvoiceRecord(String payload) {
        this.payload = payload;
    }

    /**
     * Copies field by field, including the transient status. It resets priority, rounding, remarks
     * and channel to null and level and rank to zero, so the duplicate starts without those
     * values.
     */
    public InvoiceRecord copy() {
        InvoiceRecord duplicate = new InvoiceRecord(null);
        duplicate.payload = this.payload;
        duplicate.type = this.type;
        duplicate.code = this.code;
        duplicate.owner = this.owner;
        duplicate.name = this.name;
        duplicate.description = this.description;
        duplicate.issueDate = this.issueDate;
        duplicate.subtotal = this.subtotal;
        duplicate.tax = this.tax;
        duplicate.discount = this.discount;
        duplicate.status = this.status;
        duplicate.number = this.number;
        duplicate.formattedNumber = this.formattedNumber;
        duplicate.startDate = this.startDate;
        duplicate.endDate = this.endDate;
        duplicate.customerCode = this.customerCode;
        duplicate.customerName = this.customerName;
        duplicate.customerAddress = this.customerAddress;
        duplicate.customerPhone = this.customerPhone;
        duplicate.customerEmail = this.customerEmail;
        duplicate.customerTaxId = this.customerTaxId;
        duplicate.customerCity = this.customerCity;
        duplicate.transactionId = this.transactionId;
        duplicate.transactionType = this.transactionType;
        duplicate.transactionMode = this.transactionMode;
        duplicate.printMode = this.printMode;
        duplicate.shippingMethod = this.shippingMethod;
        duplicate.shippingAddress = this.shippingAddress;
        duplicate.unitCode = this.unitCode;
        duplicate.deliveryDate = this.deliveryDate;
        duplicate.signature = this.signature;
        duplicate.paymentStatus = this.paymentStatus;
        duplicate.paymentMethod = this.paymentMethod;
        duplicate.reference = this.reference;
        duplicate.secondaryReference = this.secondaryReference;
        duplicate.note = this.note;
        duplicate.terms = this.terms;
        duplicate.comment = this.comment;
        duplicate.flag = this.flag;
        duplicate.payload = this.payload;
        duplicate.sequence = this.sequence;
        duplicate.currency = this.currency;
        duplicate.paidAmount = this.paidAmount;
        duplicate.amountDue = this.amountDue;
        duplicate.shipping = this.shipping;
        duplicate.priority = null;
        duplicate.exchangeRate = this.exchangeRate;
        duplicate.level = 0;
        duplicate.rounding = null;
        duplicate.rank = 0;
        duplicate.remarks = null;
        duplicate.source = this.source;
        duplicate.channel = null;
        return duplicate;
    }

    public Date getStartDate() {
        // Null or empty text yields null; any other text is parsed as a compact second-precision
        // date. The other date getters follow the same rule.
        if (this.startDate != null && !this.startDate.isEmpty())
            return DateUtils.parseCompactSecond(this.startDate);
        else
            return null;
    }

    public Date getIssueDate() {
        if (this.issueDate != null && !this.issueDate.isEmpty())
            return DateUtils.parseCompactSecond(this.issueDate);
        else
            return null;
    }

    public Date getDeliveryDate() {
        if (this.deliveryDate != null && !this.deliveryDate.isEmpty())
            return DateUtils.parseCompactSecond(this.deliveryDate);
        else
            return null;
    }

    public double getTotal() {
        // Sums subtotal and tax only: for example, 100.0 and 19.0 give 119.0. The discount field
        // plays no part in this total.
        return this.subtotal + this.tax;
    }

    public Date getEndDate() {
        if (this.endDate != null && !this.endDate.isEmpty())
            return DateUtils.parseCompactSecond(this.endDate);
        else
            return null;
    }

    public void assignNextNumber(Operation agency){
        // The new number is the agency's timestamp plus one, padded to at least five digits: a
        // timestamp of 41 gives 42 and "00042". The record is also stamped with the agency's id as
        // owner.
        this.number = agency.timestamp + 1;
        this.formattedNumber = String.format(Locale.US, "%05d", this.number);
        this.owner = agency.id;
    }

    public void setIssueDate(Date date){
    	// A null date is stored as an empty string, which getIssueDate turns back into null.
    	this.issueDate = date != null ? DateUtils.formatCompactSecond(date) : "";
    }
    
    public void setNumber(long number){
        this.number = number;
        // The padding sets a minimum width and never truncates: 7 becomes "00007", while 123456
        // stays "123456".
        this.formattedNumber = String.format(Locale.US, "%05d", this.number);
    }
}
