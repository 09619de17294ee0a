package com.pelterix.common.sev.types;

import json.JsonKey;

public class NamedValue
{
	public NamedValue(String key, String name, String value)
	{
		this.key = key;
		this.name = name;
		this.value = value;
	}

	@JsonKey("a")
	public String key;

	@JsonKey("b")
	public String name;

	@JsonKey("c")
	public String value;

	@Override
	public String toString()
	{
		return this.name;
	}

}
