/*
 * One page of a paged report, holding the page position and size, totals across all pages, a title
 * and the LocalizedName items on this page.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReportPage extends BaseResponse
{
	@SerializedName("a")
	public int pageNumber;

	@SerializedName("b")
	public int pageSize;

	@SerializedName("c")
	public int totalPages;

	@SerializedName("d")
	public int totalItems;
	
	@SerializedName("e")
	public String title;
	
	@SerializedName("f")
	public ArrayList<LocalizedName> items;
}
