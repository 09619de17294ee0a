/*
 * Gson-mapped record for one person in an ItemList, read from short JSON keys.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class Attendee
{
	@SerializedName("a")
	public String name;

	@SerializedName("b")
	public String email;

	@SerializedName("c")
	public int rank;
}
