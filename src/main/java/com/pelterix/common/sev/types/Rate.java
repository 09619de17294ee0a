/*
 * Gson-mapped rate holding a name, count, index and value, all set together by its only
 * constructor.
 */
package com.pelterix.common.sev.types;

import com.google.gson.annotations.SerializedName;

public class Rate
{
	public Rate(String name, int count, int index, double value)
	{
		this.name = name;
		this.count = count;
		this.index = index;
		this.value = value;
	}

	@SerializedName("a")
	public String name;

	@SerializedName("b")
	public int count;

	@SerializedName("c")
	public int index;

	@SerializedName("d")
	public double value;

}
