/*
 * Summary fields of an invoice mapped from JSON. getFormattedDate parses the stored compact
 * second-precision date and reformats it as yyyy-MM-dd HH:mm:ss.
 */
package com.pelterix.common.sev.types;

import app.core.DateUtils;

import com.google.gson.annotations.SerializedName;

public class InvoiceHeader {
	
	@SerializedName("a")
	public String id;
	
	@SerializedName("b")
	public String name;
	
	@SerializedName("c")
	public String customerCode;
	
	@SerializedName("d")
	public String customerName;
	
	@SerializedName("e")
	public String date;
	
	public String getFormattedDate(){
		return DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", DateUtils.parseCompactSecond(this.date));
	}
	
}
