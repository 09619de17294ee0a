/*
 * Gson-mapped line item holding a position index, name, note and amount, all set together by its
 * only constructor.
 */
package com.pelterix.common.sev.types;

import com.google.gson.annotations.SerializedName;

public class LineItem
{
	public LineItem(int index, String name, String note, double amount)
	{
		this.index = index;
		this.name = name;
		this.note = note;
		this.amount = amount;
	}

	@SerializedName("a")
	public int index;

	@SerializedName("b")
	public String name;

	@SerializedName("c")
	public String note;

	@SerializedName("d")
	public double amount;

}
