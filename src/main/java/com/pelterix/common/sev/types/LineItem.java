package com.pelterix.common.sev.types;

import json.JsonKey;

public class LineItem
{
	public LineItem(int index, String name, String note, double amount)
	{
		this.index = index;
		this.name = name;
		this.note = note;
		this.amount = amount;
	}

	@JsonKey("a")
	public int index;

	@JsonKey("b")
	public String name;

	@JsonKey("c")
	public String note;

	@JsonKey("d")
	public double amount;

}
