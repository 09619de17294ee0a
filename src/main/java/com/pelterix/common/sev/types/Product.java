/*
 * Gson-mapped product with pricing, stock counters and names. Its helpers parse a comma-separated
 * id list and keep the matching Hashtable entries, compare two products, test a ReceiptLine regex
 * against a name, and copy fields one by one.
 */
package com.pelterix.common.sev.types;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.annotations.SerializedName;

public class Product
{

	// Keeps only the entries whose keys appear in the comma-separated id list
	public static Hashtable<Integer, Double> filterByIds(String itemIds, Hashtable<Integer, Double> items)
	{
		// A null, empty or all-comma string comes back as null and becomes an empty table; "3,7"
		// with items {3=1.5, 5=2.0} yields {3=1.5}.
		ArrayList<Integer> ids = parseIds(itemIds);

		return pickEntries(ids, items);
	}

	/**
	 * Compares weight, ratio and price by exact double equality, then code, name and altName
	 * ignoring case, where null equals only null; every other field is ignored, and a null item
	 * throws NullPointerException.
	 */
	public boolean sameAs(Product item)
	{
		if (weight != item.weight)
		{
			return false;
		}

		if (ratio != item.ratio)
		{
			return false;
		}

		if (price != item.price)
		{
			return false;
		}

		if (this.code != null)
		{
			if (!this.code.equalsIgnoreCase(item.code))
			{
				return false;
			}
		}
		else
		{
			if (item.code != null)
			{
				return false;
			}
		}

		if (this.name != null)
		{
			if (!this.name.equalsIgnoreCase(item.name))
			{
				return false;
			}
		}
		else
		{
			if (item.name != null)
			{
				return false;
			}
		}

		if (this.altName != null)
		{
			if (!this.altName.equalsIgnoreCase(item.altName))
			{
				return false;
			}
		}
		else
		{
			if (item.altName != null)
			{
				return false;
			}
		}

		return true;
	}

	public boolean matchesFilter(ReceiptLine filter)
	{
		if (filter == null)
		{
			return true;
		}

		// An absent or empty pattern matches everything; otherwise the test uses altName when the
		// filter sets one, else name, and a missing field is tested as "".
		if (filter.pattern != null && filter.pattern.length() > 0)
		{
			String input = "";

			if (filter.altName != null && filter.altName.length() > 0)
			{
				if (this.altName != null)
				{
					input = this.altName;
				}
			}
			else if (this.name != null)
			{
				input = this.name;
			}

			// find() matches anywhere in the text, so "fri" matches "French Fries"; a malformed
			// pattern throws PatternSyntaxException.
			Pattern pattern = Pattern.compile(filter.pattern, Pattern.CASE_INSENSITIVE);

			Matcher matcher = pattern.matcher(input);

			if (!matcher.find())
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public Product clone()
	{
		Product cloned = new Product();
		cloned.id = this.id;
		cloned.level = this.level;
		cloned.remaining = this.remaining;
		cloned.used = this.used;
		cloned.price = this.price;
		cloned.code = this.code;
		cloned.summary = this.summary;
		cloned.weight = this.weight;
		cloned.ratio = this.ratio;
		cloned.sortOrder = this.sortOrder;
		cloned.title = this.title;
		cloned.name = this.name;
		cloned.altName = this.altName;
		cloned.total = this.total;

		cloned.flag = this.flag;

		return cloned;
	}

	@SerializedName("a")
	public int id;

	@SerializedName("j")
	public double ratio;

	public static ArrayList<Integer> parseIds(String itemIds)
	{
		ArrayList<Integer> ids = null;

		// split drops trailing empty parts, so "," gives a zero-length array and null; " 2" or the
		// empty middle of "1,,2" makes parseInt throw NumberFormatException.
		if (itemIds != null && !itemIds.isEmpty())
		{
			String[] arr = itemIds.split(",");
			if (arr.length == 0)
			{
				return null;
			}

			ids = new ArrayList<>(arr.length);

			for (int i = 0; i < arr.length; i++)
			{
				ids.add(Integer.parseInt(arr[i]));
			}
		}

		return ids;
	}

	@SerializedName("l")
	public String title;

	@SerializedName("h")
	public String summary;

	@SerializedName("m")
	public String name;

	@SerializedName("g")
	public String code;

	@SerializedName("n")
	public String altName;

	@SerializedName("f")
	public double price;

	@SerializedName("k")
	public int sortOrder;

	@SerializedName("d")
	public int total;

	@SerializedName("c")
	public int remaining;

	@SerializedName("e")
	public int used;

	@SerializedName("i")
	public double weight;

	@SerializedName("o")
	public short flag;

	@SerializedName("b")
	public int level;

	public String getDisplayText()
	{
		// Uses title when name is null or empty; title may itself be null.
		return name == null || name.isEmpty() ? title : name;
	}

	public static Hashtable<Integer, Double> pickEntries(ArrayList<Integer> ids, Hashtable<Integer, Double> items)
	{
		Hashtable<Integer, Double> entries = new Hashtable<Integer, Double>();

		// Always returns a new table; ids not found in items are skipped, and a repeated id just
		// writes the same key again.
		if (items == null || items.size() == 0 || ids == null || ids.size() == 0)
		{
			return entries;
		}

		int key;
		for (int i = 0; i < ids.size(); i++)
		{
			key = ids.get(i);
			if (items.containsKey(key))
			{
				entries.put(key, items.get(key));
			}
		}
		return entries;
	}

	public boolean isActive()
	{
		return flag == 1;
	}

	public boolean isDepleted()
	{
		// Treats zero and negative stock as depleted.
		return this.remaining <= 0;
	}

}
