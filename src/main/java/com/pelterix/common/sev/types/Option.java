package com.pelterix.common.sev.types;

import json.JsonKey;

public class Option
{
	/**
	 * Only the value 1 counts as selected or enabled. Any other value is false.
	 */
	public boolean isSelected()
	{
		return this.selected == 1;
	}

	public boolean isEnabled()
	{
		return this.enabled == 1;
	}

	@JsonKey("a")
	public int id;

	@JsonKey("b")
	public int parentId;

	@JsonKey("c")
	public short selected;

	@JsonKey("d")
	public short enabled;

	@JsonKey("e")
	public String label;

}
