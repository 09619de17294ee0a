/*
 * History record that can be built directly or by Gson, whose getFormattedDate reformats its
 * compact date string for display.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import app.core.DateUtils;

public class HistoryEntry 
{
	public HistoryEntry(String name, String code, String date, int count, int index)
	{
		super();

		this.name = name;
		this.code = code;
		this.date = date;
		this.count = count;
		this.index = index;
		
		return;
	}
	
	
	public String getFormattedDate()
	{
		return (DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", DateUtils.parseCompactSecond(date)));
	}


	@SerializedName("a")
	public String date;
	
	@SerializedName("b")
	public String code;
	
	@SerializedName("c")
	public int count;
	
	@SerializedName("d")
	public String name;
	
	/**
	 * This field has no annotation, so Gson matches it by its own name, index.
	 */
	public int index;
}
