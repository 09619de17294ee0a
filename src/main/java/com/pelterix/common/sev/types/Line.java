package com.pelterix.common.sev.types;

import json.JsonKey;

public class Line
{
	/**
	 * line must not be null. Its lineNumber, description and productCode become code, name and
	 * unit.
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


	@JsonKey("a")
	public int id;

	@JsonKey("b")
	public int code;

	@JsonKey("c")
	public double weight;

	@JsonKey("d")
	public double value;

	@JsonKey("e")
	public String name;

	@JsonKey("f")
	public String unit;

}
