/*
 * Gson-mapped document header with counts, year, parties, money amounts, a raw status string and a
 * kind, plus a static check for the "ARQ" type code.
 */
package com.pelterix.common.sev.types;

import com.google.gson.annotations.SerializedName;

public class Document
{

	public static boolean isArqType(String type)
	{
		// Ignores case and accepts null, because the literal is the receiver, so a null type gives
		// false.
		return "ARQ".equalsIgnoreCase(type);
	}

	@SerializedName("b")
	public int count;

	@SerializedName("c")
	public int sequence;

	@SerializedName("d")
	public int year;

	@SerializedName("a")
	public String title;

	@SerializedName("e")
	public String owner;

	@SerializedName("f")
	public String recipient;

	@SerializedName("g")
	public double subtotal;

	@SerializedName("h")
	public double tax;

	@SerializedName("i")
	public String reference;

	@SerializedName("j")
	public String notes;

	@SerializedName("k")
	public String status;

	@SerializedName("l")
	public short kind;

}
