package com.pelterix.common.sev.types;

import json.JsonKey;

public class Rate
{
	public Rate(String name, int count, int index, double value)
	{
		this.name = name;
		this.count = count;
		this.index = index;
		this.value = value;
	}

	@JsonKey("a")
	public String name;

	@JsonKey("b")
	public int count;

	@JsonKey("c")
	public int index;

	@JsonKey("d")
	public double value;

}
