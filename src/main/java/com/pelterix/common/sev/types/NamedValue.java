/*
 * Gson-mapped triple of strings: key, name and value.
 */
package com.pelterix.common.sev.types;

import com.google.gson.annotations.SerializedName;

public class NamedValue
{
	public NamedValue(String key, String name, String value)
	{
		this.key = key;
		this.name = name;
		this.value = value;
	}

	@SerializedName("a")
	public String key;

	@SerializedName("b")
	public String name;

	@SerializedName("c")
	public String value;

	@Override
	public String toString()
	{
		// Shows only the name, so the key and value never appear in the text form.
		return this.name;
	}

}
