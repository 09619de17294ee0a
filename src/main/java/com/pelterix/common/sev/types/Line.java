/*
 * Gson-mapped line holding an id, numeric code, weight, value, name and unit, filled either
 * directly or from an InvoiceLine.
 */
package com.pelterix.common.sev.types;

import com.google.gson.annotations.SerializedName;

public class Line
{
	/**
	 * Value comes before weight here, the reverse of the other constructor, and line must be
	 * non-null; lineNumber becomes code, description becomes name and productCode becomes unit.
	 */
	public Line(int id, double value, InvoiceLine line, double weight)
	{
		this.id = id;
		this.code = line.lineNumber;
		this.weight = weight;
		this.value = value;
		this.name = line.description;
		this.unit = line.productCode;
	}


	public Line(int id, int code, double weight, double value, String name, String unit)
	{
		this.id = id;
		this.code = code;
		this.weight = weight;
		this.value = value;
		this.name = name;
		this.unit = unit;
	}


	@SerializedName("a")
	public int id;

	@SerializedName("b")
	public int code;

	@SerializedName("c")
	public double weight;

	@SerializedName("d")
	public double value;

	@SerializedName("e")
	public String name;

	@SerializedName("f")
	public String unit;

}
