/*
 * Wraps a list of Option and answers two lookups by scanning it in order.
 */
package com.pelterix.common.sev.types;

import java.util.ArrayList;

public class OptionList
{
	public OptionList(ArrayList<Option> options)
	{
		this.options = options;
	}

	private ArrayList<Option> options;

	/**
	 * Returns null for a null or empty list but an empty list when nothing matches, so callers
	 * must handle both.
	 */
	public ArrayList<Option> filterById(int id)
	{
		if (this.options == null || this.options.size() == 0)
		{
			return null;
		}

		Option option;
		ArrayList<Option> items = new ArrayList<Option>();

		for (int i = 0; i < this.options.size(); i++)
		{
			option = this.options.get(i);

			if (option.id
					== id)
			{
				items.add(option);
			}
		}

		return items;
	}

	/**
	 * Follows the same null-versus-empty rule; options {id 4, parent 2, enabled 1} and {id 5,
	 * parent 2, enabled 0} with groupId 2 give [4].
	 */
	public ArrayList<Integer> getEnabledIdsByGroup(int groupId)
	{
		if (this.options == null || this.options.size() == 0)
		{
			return null;
		}

		Option option;
		ArrayList<Integer> ids = new ArrayList<>();

		for (int i = 0; i < this.options.size(); i++)
		{
			option = this.options.get(i);

			if (option.isEnabled() && option.parentId == groupId)
			{
				ids.add(option.id);
			}
		}

		return ids;
	}
}
