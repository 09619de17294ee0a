/*
 * Gson-mapped record with contact and address fields and a timestamp, plus a type code that
 * isForward checks against "FOR".
 */
package com.pelterix.common.sev.types;

import com.google.gson.annotations.SerializedName;

public class Operation
{
	public boolean isForward()
	{
		return "FOR".equalsIgnoreCase(this.type);
	}

	@SerializedName("a")
	public String id;

	@SerializedName("b")
	public String name;

	@SerializedName("c")
	public String address;

	@SerializedName("f")
	public String email;

	@SerializedName("d")
	public String phone;

	@SerializedName("g")
	public String city;

	@SerializedName("h")
	public String zip;

	@SerializedName("e")
	public long timestamp;

	/**
	 * This field has no annotation, so Gson uses the key "type", and the "OPE" default stays when
	 * the JSON leaves it out.
	 */
	public String type = "OPE";

}
