package com.pelterix.common.sev.types;

import json.JsonKey;

public class Category
{
	@JsonKey("a")
	public int id;

	@JsonKey("f")
	public String description;

	@JsonKey("d")
	public short flag;

	@JsonKey("c")
	public String code;

	@JsonKey("b")
	public String name;

	@JsonKey("e")
	public int sortOrder;

	@JsonKey("g")
	public String symbol;

	@JsonKey("h")
	public short visible;

	@JsonKey("i")
	public short status;

	/**
	 * Shows name as-is, which may be null.
	 */
	@Override
	public String toString()
	{
		return name;
	}

}
