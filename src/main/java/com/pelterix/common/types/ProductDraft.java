/*
 * Editable product record keyed by an integer id and mapped by Gson, whose constructor sets every
 * other field to null, false or an empty string.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class ProductDraft
{
	public ProductDraft(int id)
	{
		super();

		this.id = id;
		this.title = null;
		this.description = null;
		this.category = null;
		this.brand = null;
		this.available = false;
		this.sku = null;
		this.barcode = null;
		this.image = null;
		this.notes = "";

		return;
	}


	@SerializedName("a")
	public String title;

	@SerializedName("b")
	public int id;

	@SerializedName("c")
	public String description;

	@SerializedName("d")
	public String category;

	@SerializedName("e")
	public String brand;

	@SerializedName("f")
	public boolean available;

	@SerializedName("g")
	public String sku;

	@SerializedName("h")
	public String barcode;

	@SerializedName("i")
	public String image;

	/**
	 * This field has no annotation, so Gson maps it by its own name, and the constructor starts it
	 * as an empty string rather than null.
	 */
	public String notes;
}
