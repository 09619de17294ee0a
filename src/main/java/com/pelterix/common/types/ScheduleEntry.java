/*
 * Gson-mapped schedule entry whose startDate is a compact timestamp string. getDate renders it
 * with both day and time, while the other entry types show only the day.
 */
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


	public String getDate()
	{
		return (DateUtils.formatDate("yyyy-MM-dd HH:mm", DateUtils.parseCompactMinute(startDate)));
	}


	@SerializedName("a")
	public String reference;

	@SerializedName("b")
	public String startDate;

	@SerializedName("c")
	public String service;

	/**
	 * Distance and prices are boxed, so a missing key leaves null. driverPrice reads as 0 instead.
	 */
	@SerializedName("d")
	public Double estimatedDistance;

	@SerializedName("e")
	public Double estimatedPrice;

	@SerializedName("f")
	public Double customerPrice;

	@SerializedName("g")
	public boolean expired;

	@SerializedName("h")
	public double driverPrice;

	/**
	 * offerDate is kept as raw text, and no method here parses it.
	 */
	@SerializedName("i")
	public String offerDate;

}
