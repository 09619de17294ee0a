/*
 * One invoice line mapped to JSON keys a, b, c and e. The constructor stores its last argument,
 * productDes, as the description.
 */
package com.pelterix.common.sev.types;

import com.google.gson.annotations.SerializedName;

public class InvoiceLine{

    @SerializedName("a")
    public int lineNumber;

    @SerializedName("b")
    public String productCode;

    @SerializedName("c")
    public int quantity;

    @SerializedName("e")
    public String description;
    
	public InvoiceLine(int lineNumber, String productCode, int quantity, String productDes){
        this.lineNumber = lineNumber;
        this.productCode = productCode;
        this.quantity = quantity;
        this.description = productDes;
    }

}
