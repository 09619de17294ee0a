/*
 * Postal address record mapped by Gson, where each part stays null when its key is missing from
 * the JSON.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class ContactDetail
{
	public ContactDetail()
	{
		super();

		return;
	}


	@SerializedName("a")
	public String street;

	@SerializedName("b")
	public String city;

	@SerializedName("c")
	public String zip;

	@SerializedName("d")
	public String country;
}
