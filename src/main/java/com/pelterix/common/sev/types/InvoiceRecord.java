package com.pelterix.common.sev.types;

import app.core.DateUtils;

import java.util.Date;
import java.util.Locale;

import j7.c_2;

public class InvoiceRecord {

    @c_2("a")
    public int type;

    @c_2("b")
    public String code;

    @c_2("c")
    public String owner; //agency id

    @c_2("d")
    public String name;

    @c_2("e")
    public String description;

    @c_2("f")
    public String issueDate;

    @c_2("g")
    public String endDate;

    @c_2("h")
    public String startDate;

    @c_2("i")
    public double subtotal;

    @c_2("j")
    public double tax;

    @c_2("k")
    public double discount;

    @c_2("l")
    public long number;

    @c_2("m")
    public String formattedNumber;

    @c_2("n")
    public String customerCode;

    @c_2("n0")
    public String customerName;

    @c_2("n1")
    public String customerAddress;

    @c_2("n2")
    public String customerPhone;

    @c_2("n3")
    public String customerEmail;

    @c_2("n4")
    public String customerTaxId;

    @c_2("n5")
    public String customerCity;

    @c_2("o")
    public String taxCode;

    @c_2("p")
    public String taxName;

    @c_2("q")
    public String taxRate;

    @c_2("r")
    public String taxAmount;

    @c_2("s")
    public String shippingMethod;

    @c_2("t")
    public String shippingAddress;

    @c_2("u")
    public String unitCode;

    @c_2("v")
    public String deliveryDate;

    @c_2("w")
    public String signature;

    @c_2("x")
    public int paymentStatus;

    @c_2("y")
    public String paymentMethod;

    @c_2("z")
    public String reference;

    @c_2("z1")
    public String secondaryReference;

    @c_2("z2")
    public String note;

    @c_2("z3")
    public String terms;

    @c_2("z4")
    public String comment;

    @c_2("z99")
    public int flag;

    @c_2("z5")
    public String payload;

    @c_2("x1")
    public int sequence;

    @c_2("x2")
    public String currency;

    @c_2("x3")
    public Double paidAmount;

    @c_2("x4")
    public Double amountDue;

    @c_2("x5")
    public Double shipping;

    @c_2("x6")
    public Double rounding;

    @c_2("z6")
    public Integer priority;

    @c_2("z7")
    public Double exchangeRate;

    @c_2("t1")
    public Short rank;

    @c_2("t2")
    public short level;

    @c_2("t3")
    public String remarks;

    @c_2("t4")
    public String source;

    @c_2("t5")
    public String channel;

    /**
     * transient, so Java serialization skips it. The submitters set it locally to "Submitted" or
     * "Zombie".
     */
    public transient String status;

    /**
     * Only payload is set. Every other field keeps its default: 0, null or false.
     */
    public InvoiceRecord(String payload) {
        this.payload = payload;
    }

    /**
     * Copies fields one by one. priority, rounding, remarks and channel reset to null, and level
     * and rank reset to 0. The transient status is still copied.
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
        duplicate.taxCode = this.taxCode;
        duplicate.taxName = this.taxName;
        duplicate.taxRate = this.taxRate;
        duplicate.taxAmount = this.taxAmount;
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
        // rank is a Short, so this boxes to 0 rather than null, unlike priority.
        duplicate.rank = 0;
        duplicate.remarks = null;
        duplicate.source = this.source;
        duplicate.channel = null;
        return duplicate;
    }

    /**
     * Null or empty text gives null. Anything else is parsed as compact-second text.
     */
    public Date getStartDate() {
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

    /**
     * Only subtotal plus tax. Discount, shipping and rounding are not included: subtotal 100 and
     * tax 15 give 115.
     */
    public double getTotal() {
        return this.subtotal + this.tax;
    }

    public Date getEndDate() {
        if (this.endDate != null && !this.endDate.isEmpty())
            return DateUtils.parseCompactSecond(this.endDate);
        else
            return null;
    }

    public void assignNextNumber(Operation agency){
        // The next number is the agency's timestamp plus 1. owner is set to the agency id in the
        // same call.
        this.number = agency.timestamp + 1;
        // Zero-padded to at least five digits: 42 becomes "00042" and 123456 stays "123456".
        // Locale.US keeps the digits ASCII on every device.
        this.formattedNumber = String.format(Locale.US, "%05d", this.number);
        this.owner = agency.id;
    }

    public void setIssueDate(Date date){
    	// A null date stores an empty string, which getIssueDate reads back as null.
    	this.issueDate = date != null ? DateUtils.formatCompactSecond(date) : "";
    }
    
    /**
     * Keeps formattedNumber in step with number. Assigning number directly would leave the old
     * text behind.
     */
    public void setNumber(long number){
        this.number = number;
        this.formattedNumber = String.format(Locale.US, "%05d", this.number);
    }
}
