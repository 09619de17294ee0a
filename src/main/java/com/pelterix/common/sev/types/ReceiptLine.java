package com.pelterix.common.sev.types;

import android.text.TextUtils;

import com.pelterix.common.types.RadiusItem;

import java.util.ArrayList;
import java.util.Locale;

import json.JsonKey;

public class ReceiptLine
{
	public String tag;

	@JsonKey("a")
	public int id;

	@JsonKey("x")
	public short orderType;

	@JsonKey("b")
	public int rank;

	@JsonKey("c")
	public int count;

	@JsonKey("d")
	public String label;

	@JsonKey("q")
	public String text;

	@JsonKey("e")
	public String description;

	@JsonKey("e2")
	public String altDescription;

	@JsonKey("y")
	public String printName;

	@JsonKey("p")
	public String note;

	@JsonKey("z")
	public String template;

	@JsonKey("z1")
	public String lineTemplate;

	@JsonKey("z2")
	public String altName;

	@JsonKey("z6")
	public String pattern;

	@JsonKey("v")
	public Double weight;

	@JsonKey("h")
	public int kind;

	@JsonKey("i")
	public short flagA;

	@JsonKey("j")
	public short flagB;

	@JsonKey("j2")
	public short flagC;

	@JsonKey("k")
	public short flagD;

	@JsonKey("z7")
	public short level;

	@JsonKey("z3")
	public String subItemsSpec;

	@JsonKey("z4")
	public short minCount;

	@JsonKey("z5")
	public short maxCount;

	@JsonKey("m")
	public short flagE;

	@JsonKey("n")
	public short flagF;

	@JsonKey("o")
	public short flagG;

	@JsonKey("r")
	public Double amount;

	@JsonKey("p2")
	public short precision;

	@JsonKey("t")
	public short status;

	@JsonKey("l")
	public int total;

	@JsonKey("f")
	public double price;

	@JsonKey("g")
	public double quantity;

	@JsonKey("t1")
	public Short groupId;

	@JsonKey("w")
	public Double totalAmount;

	@JsonKey("u")
	public String title;

	@JsonKey("s")
	public Double discount;

	public boolean active;

	public String displayText;

	public boolean isActive()
	{
		return status == 1;
	}

	/**
	 * groupId is nullable, and null counts as not primary.
	 */
	public boolean isPrimaryGroup()
	{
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
			return this.label;
		}

		// label and status must not be null once a template is set. [A] uses the absolute amount
		// with a decimal comma, e.g. -3.5 becomes "3,50".
		String compiled = this.template.replace("[C]", this.label)
				.replace("[A]", String.format(Locale.CANADA_FRENCH, "%.2f", Math.abs(amount))).replace("[T]", status);

		// [Q] uses a decimal point: qty 2.456 gives "2" at precision 0, "2.5" at 1, and "2.46" for
		// any other value.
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

		// Quantity text is produced when there is no line template, or when it contains [Q].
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
		if (TextUtils.isEmpty(subItemsSpec))
		{
			return null;
		}

		String[] tokens = TextUtils.split(subItemsSpec, ";");

		ArrayList<RadiusItem> items = new ArrayList<>();
		String[] entry;

		for (int i = 0; i < tokens.length; i++)
		{
			entry = TextUtils.split(tokens[i], "#");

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
