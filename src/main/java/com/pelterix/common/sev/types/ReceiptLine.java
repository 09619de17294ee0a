/*
 * Gson-mapped receipt line whose helpers turn its templates into printable text: formatTemplate
 * fills the label template, formatQuantity prints a quantity at the line's precision, and
 * parseSubItems splits the sub-item spec into RadiusItem pairs. The boxed Double and Short fields
 * stay null when the JSON leaves them out, while missing primitives read as zero.
 */
package com.pelterix.common.sev.types;

import android.text.TextUtils;

import com.pelterix.common.types.RadiusItem;

import java.util.ArrayList;
import java.util.Locale;

import com.google.gson.annotations.SerializedName;

public class ReceiptLine
{
	public String tag;

	@SerializedName("a")
	public int id;

	@SerializedName("x")
	public short orderType;

	@SerializedName("b")
	public int rank;

	@SerializedName("c")
	public int count;

	@SerializedName("d")
	public String label;

	@SerializedName("q")
	public String text;

	@SerializedName("e")
	public String description;

	@SerializedName("e2")
	public String altDescription;

	@SerializedName("y")
	public String printName;

	@SerializedName("p")
	public String note;

	@SerializedName("z")
	public String template;

	@SerializedName("z1")
	public String lineTemplate;

	@SerializedName("z2")
	public String altName;

	@SerializedName("z6")
	public String pattern;

	@SerializedName("v")
	public Double weight;

	@SerializedName("h")
	public int kind;

	@SerializedName("i")
	public short flagA;

	@SerializedName("j")
	public short flagB;

	@SerializedName("j2")
	public short flagC;

	@SerializedName("k")
	public short flagD;

	@SerializedName("z7")
	public short level;

	@SerializedName("z3")
	public String subItemsSpec;

	@SerializedName("z4")
	public short minCount;

	@SerializedName("z5")
	public short maxCount;

	@SerializedName("m")
	public short flagE;

	@SerializedName("n")
	public short flagF;

	@SerializedName("o")
	public short flagG;

	@SerializedName("r")
	public Double amount;

	@SerializedName("p2")
	public short precision;

	@SerializedName("t")
	public short status;

	@SerializedName("l")
	public int total;

	@SerializedName("f")
	public double price;

	@SerializedName("g")
	public double quantity;

	@SerializedName("t1")
	public Short groupId;

	@SerializedName("w")
	public Double totalAmount;

	@SerializedName("u")
	public String title;

	@SerializedName("s")
	public Double discount;

	public boolean active;

	public String displayText;

	public boolean isActive()
	{
		// Only status 1 counts as active; other nonzero values are neither active nor tax exempt.
		return status == 1;
	}

	/**
	 * A line whose tax does not apply (status 0, the opposite of isActive) taxes none of its
	 * sub-lines either.
	 */
	public boolean isTaxExempt()
	{
		return status == 0;
	}

	public boolean isPrimaryGroup()
	{
		// The null check must come first, because comparing the boxed groupId with 1 unboxes it.
		if (this.groupId != null && this.groupId == 1)
		{
			return true;
		}

		return false;
	}

	// Fills the [C], [A], [T] and [Q] placeholders; [Q] follows the configured decimal precision
	public String formatTemplate(double amount, double qty, String status)
	{
		if (this.template == null || this.template.isEmpty())
		{
			// With no template, the bare label is returned, possibly null.
			return this.label;
		}

		// label must be non-null here, since String.replace rejects a null replacement; amount
		// prints without its sign, with two decimals in the Canadian French locale, so -3.5
		// becomes "3,50".
		String compiled = this.template.replace("[C]", this.label)
				.replace("[A]", String.format(Locale.CANADA_FRENCH, "%.2f", Math.abs(amount))).replace("[T]", status);

		// Precision 0 or 1 prints that many decimals and any other value prints two; template "[Q]
		// x [C] [A]" with label "Fries", amount -3.5, qty 2 and precision 0 gives "2 x Fries
		// 3,50".
		switch (this.precision)
		{
			case 0:
				compiled = compiled.replace("[Q]", String.format(Locale.US, "%.0f", qty));
				break;
			case 1:
				compiled = compiled.replace("[Q]", String.format(Locale.US, "%.1f", qty));
				break;
			default:
				compiled = compiled.replace("[Q]", String.format(Locale.US, "%.2f", qty));
				break;
		}

		return compiled;
	}

	// Returns null when a line template is set but has no [Q] placeholder
	public String formatQuantity(double qty)
	{

		// Returns text when there is no line template or the template uses [Q], with the same
		// precision rule; qty 3 at precision 1 gives "3.0".
		if ((this.lineTemplate == null || this.lineTemplate.isEmpty()) || this.lineTemplate.contains("[Q]"))
		{
			switch (this.precision)
			{
				case 0:
					return String.format(Locale.US, "%.0f", qty);
				case 1:
					return String.format(Locale.US, "%.1f", qty);
				default:
					return String.format(Locale.US, "%.2f", qty);
			}
		}

		return null;
	}

	// Entries are ';'-separated, each either "first#second" or a single value used for both
	public RadiusItem[] parseSubItems()
	{
		// A null or empty spec gives null, while a spec of separators only, such as ";", gives an
		// empty array.
		if (TextUtils.isEmpty(subItemsSpec))
		{
			return null;
		}

		String[] tokens = TextUtils.split(subItemsSpec, ";");

		ArrayList<RadiusItem> items = new ArrayList<>();
		String[] entry;

		for (int i = 0; i < tokens.length; i++)
		{
			// TextUtils.split keeps empty parts and returns none for an empty string, so the empty
			// middle token of "a;;b" is skipped by the length check.
			entry = TextUtils.split(tokens[i], "#");
			if (entry.length == 0) continue;

			// Parts after the second are ignored: "a#b#c" gives (a, b), and "c" gives (c, c).
			items.add(entry.length > 1 ? new RadiusItem(entry[0], entry[1]) : new RadiusItem(entry[0], entry[0]));
		}

		return items.toArray(new RadiusItem[items.size()]);
	}

	@Override
	public String toString()
	{
		return displayText;
	}

}
