package com.pelterix.common.sev.types;

import json.JsonKey;

public class Operation
{
	/**
	 * type has no JSON key and starts as "OPE", so this stays false until type is set to FOR in
	 * any case.
	 */
	public boolean isForward()
	{
		return "FOR".equalsIgnoreCase(this.type);
	}

	@JsonKey("a")
	public String id;

	@JsonKey("b")
	public String name;

	@JsonKey("c")
	public String address;

	@JsonKey("f")
	public String email;

	@JsonKey("d")
	public String phone;

	@JsonKey("g")
	public String city;

	@JsonKey("h")
	public String zip;

	@JsonKey("e")
	public long timestamp;

	public String type = "OPE";

}
