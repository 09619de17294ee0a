/*
 * Gson-mapped customer record holding identity, contact details and a raw short status, each read
 * from a short JSON key.
 */
package com.pelterix.common.sev.types;

import com.google.gson.annotations.SerializedName;

public class Customer
{

	@SerializedName("a")
	public int id;

	@SerializedName("b")
	public String firstName;

	@SerializedName("c")
	public String lastName;

	@SerializedName("d")
	public short status;

	@SerializedName("e")
	public String email;

	@SerializedName("f")
	public String phone;

}
