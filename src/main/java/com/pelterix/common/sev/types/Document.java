package com.pelterix.common.sev.types;

import json.JsonKey;

public class Document
{

	public static boolean isArqType(String type)
	{
		// Case-insensitive. A null type returns false rather than throwing.
		return "ARQ".equalsIgnoreCase(type);
	}

	@JsonKey("b")
	public int count;

	@JsonKey("c")
	public int sequence;

	@JsonKey("d")
	public int year;

	@JsonKey("a")
	public String title;

	@JsonKey("e")
	public String owner;

	@JsonKey("f")
	public String recipient;

	@JsonKey("g")
	public double subtotal;

	@JsonKey("h")
	public double tax;

	@JsonKey("i")
	public String reference;

	@JsonKey("j")
	public String notes;

	@JsonKey("k")
	public String status;

	@JsonKey("l")
	public short kind;

}
