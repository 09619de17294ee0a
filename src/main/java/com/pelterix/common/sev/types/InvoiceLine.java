package com.pelterix.common.sev.types;

import j7.c_2;

public class InvoiceLine{

    @c_2("a")
    public int lineNumber;

    @c_2("b")
    public String productCode;

    @c_2("c")
    public int quantity;

    @c_2("e")
    public String description;
    
	/**
	 * The caller supplies the line number. productDes is stored as description.
	 */
	public InvoiceLine(int lineNumber, String productCode, int quantity, String productDes){
        this.lineNumber = lineNumber;
        this.productCode = productCode;
        this.quantity = quantity;
        this.description = productDes;
    }

}
