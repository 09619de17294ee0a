/*
 * Gson-mapped shape option with a code, order and name, and a processor that is "Square" unless
 * set otherwise; toString shows the name.
 */
package com.pelterix.common.sev.types;

import com.google.gson.annotations.SerializedName;

public class ShapeOption
{
	@SerializedName("a")
	public String code;

	@SerializedName("b")
	public int order;

	@SerializedName("c")
	public String name;

	@SerializedName("d")
	public String processor = "Square";

	@Override
	public String toString()
	{
		return this.name;
	}

}
