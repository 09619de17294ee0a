/*
 * Gson-mapped account record read from short JSON keys; toString builds a display label from the
 * title and an optional subtitle.
 */
package com.pelterix.common.sev.types;

import com.google.gson.annotations.SerializedName;

public class Account
{
	@SerializedName("a")
	public int id;

	@SerializedName("b")
	public String subtitle;

	@SerializedName("c")
	public String code;

	@SerializedName("f")
	public String reference;

	@SerializedName("e")
	public String notes;

	@SerializedName("d")
	public String title;

	@Override
	public String toString()
	{
		// A null or empty subtitle gives the title alone; title "Cash" with subtitle "Main" gives
		// "Cash (Main)".
		return this.subtitle == null || this.subtitle.isEmpty() ? this.title
				: String.format("%s (%s)", this.title, this.subtitle);
	}

}
