/*
 * Editable ticket record mapped by Gson, built from a quantity with every other field starting as
 * null, false or an empty string.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class TicketDraft
{
	public TicketDraft(int quantity)
	{
		super();

		this.quantity = quantity;
		this.title = null;
		this.notes = null;
		this.venue = null;
		this.seat = null;
		this.paid = false;
		this.holder = null;
		this.email = null;
		this.phone = null;
		this.extra = "";

		return;
	}


	@SerializedName("a")
	public String title;

	@SerializedName("b")
	public int quantity;

	@SerializedName("c")
	public String notes;

	@SerializedName("d")
	public String venue;

	@SerializedName("e")
	public String seat;

	@SerializedName("f")
	public boolean paid;

	@SerializedName("g")
	public String holder;

	@SerializedName("h")
	public String email;

	@SerializedName("i")
	public String phone;

	/**
	 * This field has no annotation, so Gson maps it by its own name, and it starts as an empty
	 * string while the other texts start as null.
	 */
	public String extra;
}
