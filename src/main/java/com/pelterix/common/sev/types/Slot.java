package com.pelterix.common.sev.types;

import json.JsonKey;

public class Slot
{
	public Slot(String name)
	{
		this.name = name;
	}

	@JsonKey("a")
	public String name;

	@JsonKey("b")
	public int rows;

	@JsonKey("c")
	public int cols;

	@JsonKey("d")
	public double weight;

	@JsonKey("e")
	public double ratio;

	@JsonKey("f")
	public int mode;

	@JsonKey("g")
	public DateRange2 header;

	/**
	 * Zeroes every number and drops the header, keeping only the name and the given mode.
	 */
	public void reset(int mode)
	{
		this.rows = 0;
		this.cols = 0;
		this.weight = 0;
		this.ratio = 0;
		this.mode = mode;
		this.header = null;
	}

}
