package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import app.core.DateUtils;

public class ReservationEntry extends BaseEntry
{
	public String getDate()
	{
		// The day comes from dateTime, not from the date field.
		return (DateUtils.formatDate("yyyy-MM-dd", DateUtils.parseCompactMinute(dateTime)));
	}


	public String getTime()
	{
		String value;

		if (time == null)
		{
			value = "??:??";
		}
		else
		{
			// time needs at least 10 characters. Characters 8-9 are the hour and the rest the
			// minutes.
			value = String.format("%s:%s", time.substring(8, 10), time.substring(10));
		}

		return (value);
	}


	public String getDisplayTime()
	{
		// dateTime must be non-null with at least 10 characters.
		return (String.format("%s:%s", dateTime.substring(8, 10), dateTime.substring(10)));
	}


	@SerializedName("a")
	public String id;

	@SerializedName("b")
	public String title;

	@SerializedName("c")
	public String room;

	@SerializedName("d")
	public String date;

	@SerializedName("e")
	public String dateTime;

	@SerializedName("f")
	public String time;

	@SerializedName("g")
	public String label;

	/**
	 * lat, lng, price and fee are boxed and may be null. amount and seats read as 0 when absent.
	 */
	@SerializedName("h")
	public Double lat;

	@SerializedName("i")
	public Double lng;

	@SerializedName("j")
	public Double price;

	@SerializedName("k")
	public String code;

	@SerializedName("l")
	public Double fee;

	@SerializedName("m")
	public double amount;

	@SerializedName("n")
	public int seats;
}
