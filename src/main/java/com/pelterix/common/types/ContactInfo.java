/*
 * Gson-mapped contact record of three strings, each of which is null when its key is absent.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class ContactInfo 
{
	public ContactInfo() 
	{
		super();
	
		return;
	}

	
	@SerializedName("a")
	public String name;
	
	@SerializedName("b")
	public String email;
	
	@SerializedName("c")
	public String phone;
}
