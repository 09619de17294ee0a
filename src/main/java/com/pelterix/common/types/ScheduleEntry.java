package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import app.core.DateUtils;

public class ScheduleEntry extends BaseEntry
{
	public ScheduleEntry()
	{
		super();

		return;
	}


	/**
	 * startDate must be in the compact minute form that DateUtils parses. The output follows the
	 * pattern "yyyy-MM-dd HH:mm".
	 */
	public String getFormattedDate()
	{
		return (DateUtils.formatDate("yyyy-MM-dd HH:mm", DateUtils.parseCompactMinute(startDate)));
	}


	@SerializedName("a")
	public String id;

	@SerializedName("b")
	public String startDate;

	@SerializedName("c")
	public String endDate;

	/**
	 * Prices are boxed, so a missing key leaves null. Weight is primitive and reads as 0 instead.
	 */
	@SerializedName("d")
	public Double minPrice;

	@SerializedName("e")
	public Double maxPrice;

	@SerializedName("f")
	public Double avgPrice;

	@SerializedName("g")
	public boolean active;

	@SerializedName("h")
	public double weight;

	@SerializedName("i")
	public String comment;

}
