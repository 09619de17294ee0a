package com.pelterix.common.sev.types;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped group of Invoice items under an id and a title.
 */
public class ItemGroup
{
	/**
	 * Stores the array as given, without copying, and calls loadAttachments(ctx) on each element;
	 * a null array skips the loop, but a null element throws NullPointerException.
	 */
	public ItemGroup(String id, Invoice[] items, String title,
			Context ctx)
	{
		this.id = id;
		this.items = items;
		this.title = title;

		if (items != null)
		{
			for (int i = 0; i < this.items.length; i++)
			{
				this.items[i].loadAttachments(ctx);

			}
		}
	}

	@SerializedName("a")
	public String id;

	@SerializedName("c")
	public Invoice[] items;

	@SerializedName("b")
	public String title;

}
