package com.pelterix.common.sev.types;

import json.JsonKey;

public class ShapeOption
{
	@JsonKey("a")
	public String code;

	@JsonKey("b")
	public int order;

	@JsonKey("c")
	public String name;

	/**
	 * Starts as "Square" until set.
	 */
	@JsonKey("d")
	public String shape = "Square";

	@Override
	public String toString()
	{
		return this.name;
	}

}
