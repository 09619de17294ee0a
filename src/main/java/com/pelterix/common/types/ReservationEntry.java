/*
 * Gson-mapped reservation whose dateTime and time fields are compact timestamp strings, which the
 * getters cut into a day and an hour:minute text for display.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import app.core.DateUtils;

public class ReservationEntry extends BaseEntry
{
	public String getDate()
	{
		// The day comes from dateTime.
		return (DateUtils.formatDate("yyyy-MM-dd", DateUtils.parseCompactMinute(dateTime)));
	}


	public String getDstTime()
	{
		String value;

		if (time == null)
		{
			value = "??:??";
		}
		else
		{
			// Hours come from characters 8 and 9 and minutes from the rest, while a null time
			// shows ??:?? instead of throwing.
			value = String.format("%s:%s", time.substring(8, 10), time.substring(10));
		}

		return (value);
	}


	public String getSrcTime()
	{
		// Unlike getDstTime there is no null guard here, so dateTime must be non-null and at least
		// 10 characters long.
		return (String.format("%s:%s", dateTime.substring(8, 10), dateTime.substring(10)));
	}


	@SerializedName("a")
	public String id;

	@SerializedName("b")
	public String reference;

	@SerializedName("c")
	public String service;

	@SerializedName("d")
	public String src;

	@SerializedName("e")
	public String dateTime;

	@SerializedName("f")
	public String time;

	@SerializedName("g")
	public String dst;

	/**
	 * Distance and fees are boxed and may be null. driverPrice and status read as 0 when absent.
	 */
	@SerializedName("h")
	public Double estimatedDistance;

	@SerializedName("i")
	public Double driverCancelFees;

	@SerializedName("j")
	public Double customerCancelFees;

	@SerializedName("k")
	public String clientMessage;

	@SerializedName("l")
	public Double serviceFees;

	@SerializedName("m")
	public double driverPrice;

	@SerializedName("n")
	public int status;
}
