package com.pelterix.common.sev.types;

import json.JsonKey;

/**
 * Plain serialized record, each field mapped to its one-letter JSON key.
 */
public class Customer
{

	@JsonKey("a")
	public int id;

	@JsonKey("b")
	public String firstName;

	@JsonKey("c")
	public String lastName;

	@JsonKey("d")
	public short status;

	@JsonKey("e")
	public String email;

	@JsonKey("f")
	public String phone;

}
