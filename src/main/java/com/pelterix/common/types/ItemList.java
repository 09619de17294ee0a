/*
 * Response carrying a list of Attendee entries under key a.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ItemList extends BaseResponse
{
	@SerializedName("a")
	public ArrayList<Attendee> items;
}
