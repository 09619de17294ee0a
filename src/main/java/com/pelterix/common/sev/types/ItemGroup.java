package com.pelterix.common.sev.types;

import android.content.Context;

import json.JsonKey;

public class ItemGroup
{
	/**
	 * Loads every invoice's attachments during construction. A null array is allowed, but a null
	 * entry throws.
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

	@JsonKey("a")
	public String id;

	@JsonKey("c")
	public Invoice[] items;

	@JsonKey("b")
	public String title;

}
