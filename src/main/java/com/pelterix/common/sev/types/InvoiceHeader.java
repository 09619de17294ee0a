package com.pelterix.common.sev.types;

import app.core.DateUtils;

import j7.c_2;

public class InvoiceHeader {
	
	@c_2("a")
	public String id;
	
	@c_2("b")
	public String name;
	
	@c_2("c")
	public String customerCode;
	
	@c_2("d")
	public String customerName;
	
	@c_2("e")
	public String date;
	
	public String getFormattedDate(){
		// date must be in the compact-second form. It is re-rendered as yyyy-MM-dd HH:mm:ss.
		return DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", DateUtils.parseCompactSecond(this.date));
	}
	
}
