/*
 * Gson-mapped slot named at construction, holding grid counts, weight, ratio, mode and a
 * DateRange2 header.
 */
package com.pelterix.common.sev.types;

import com.google.gson.annotations.SerializedName;

public class Slot
{
	public Slot(String name)
	{
		this.name = name;
	}

	@SerializedName("a")
	public String name;

	@SerializedName("b")
	public int rows;

	@SerializedName("c")
	public int cols;

	@SerializedName("d")
	public double weight;

	@SerializedName("e")
	public double ratio;

	@SerializedName("f")
	public int mode;

	@SerializedName("g")
	public DateRange2 header;

	/**
	 * Zeroes the counts, weight and ratio, drops the header and stores the given mode, keeping
	 * only the name.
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
