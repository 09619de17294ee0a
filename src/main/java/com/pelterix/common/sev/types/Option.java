/*
 * Gson-mapped option with its own id, a parent id, a label and two short flags read as booleans.
 */
package com.pelterix.common.sev.types;

import com.google.gson.annotations.SerializedName;

public class Option
{
	public boolean isSelected()
	{
		// Only exactly 1 counts as true, so 0, 2 or -1 all read as false; isEnabled follows the
		// same rule.
		return this.selected == 1;
	}

	public boolean isEnabled()
	{
		return this.enabled == 1;
	}

	@SerializedName("a")
	public int id;

	@SerializedName("b")
	public int parentId;

	@SerializedName("c")
	public short selected;

	@SerializedName("d")
	public short enabled;

	@SerializedName("e")
	public String label;

}
