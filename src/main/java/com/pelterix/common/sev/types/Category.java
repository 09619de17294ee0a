/*
 * Gson-mapped category record read from short JSON keys, with flag, visible and status kept as raw
 * shorts that nothing here interprets.
 */
package com.pelterix.common.sev.types;

import com.google.gson.annotations.SerializedName;

public class Category
{
	@SerializedName("a")
	public int id;

	@SerializedName("f")
	public String description;

	@SerializedName("d")
	public short flag;

	@SerializedName("c")
	public String code;

	@SerializedName("b")
	public String name;

	@SerializedName("e")
	public int sortOrder;

	@SerializedName("g")
	public String symbol;

	@SerializedName("h")
	public short visible;

	@SerializedName("i")
	public short status;

	@Override
	public String toString()
	{
		// Returns null when the JSON had no name, because no other field is used in its place.
		return name;
	}

}
