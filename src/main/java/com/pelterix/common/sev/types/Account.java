package com.pelterix.common.sev.types;

import json.JsonKey;

public class Account
{
	@JsonKey("a")
	public int id;

	@JsonKey("b")
	public String subtitle;

	@JsonKey("c")
	public String code;

	@JsonKey("f")
	public String reference;

	@JsonKey("e")
	public String notes;

	@JsonKey("d")
	public String title;

	/**
	 * Title alone when subtitle is null or empty, else e.g. "Main (Sales)".
	 */
	@Override
	public String toString()
	{
		return this.subtitle == null || this.subtitle.isEmpty() ? this.title
				: String.format("%s (%s)", this.title, this.subtitle);
	}

}
