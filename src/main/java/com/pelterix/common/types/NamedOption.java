package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class NamedOption
{
	/**
	 * An ArrayAdapter displays toString(), so name is the text the spinner shows.
	 */
	@Override
	public String toString()
	{
		return (name);
	}


	// Fields

	@SerializedName("a")
	public String id;

	@SerializedName("b")
	public String name;

	@SerializedName("c")
	public String code;

	@SerializedName("d")
	public String description;

	@SerializedName("e")
	public String url;

	@SerializedName("f")
	public String icon;

	@SerializedName("g")
	public String color;

	@SerializedName("h")
	public String group;

	@SerializedName("i")
	public String tag;

	/**
	 * The short fields read as 0 when their keys are absent.
	 */
	@SerializedName("j")
	public short sortOrder;

	@SerializedName("k")
	public short level;

	@SerializedName("l")
	public short rank;

	@SerializedName("m")
	public String extra;
}
