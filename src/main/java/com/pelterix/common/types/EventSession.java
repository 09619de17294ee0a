/*
 * Gson-mapped session entry whose date, time and expiry fields are compact timestamp strings. The
 * getters format them for display, and getExpiresIn turns the time left before expiresAt into a
 * countdown.
 */
package com.pelterix.common.types;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import app.core.DateUtils;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class EventSession extends BaseEntry
{
	public String getDate()
	{
		return (DateUtils.formatDate("yyyy-MM-dd", DateUtils.parseCompactMinute(date)));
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
			// Characters 8 and 9 become the hours and the rest become the minutes, so a timestamp
			// with 1430 starting at index 8 gives 14:30. A non-null time shorter than 10
			// characters throws.
			value = String.format("%s:%s", time.substring(8, 10), time.substring(10));
		}

		return (value);
	}


	public String getExpiresIn()
	{
		// Validate deadline
		if (TextUtils.isEmpty(expiresAt))
		{
			return null;
		}

		// Parse deadline
		Date deadlineDate = DateUtils.parseCompactMinute(expiresAt);
		if (deadlineDate == null)
		{
			return null;
		}

		// Current time
		Date now = new Date();
		long diffMillis = deadlineDate.getTime() - now.getTime();

		// Expired
		if (diffMillis <= 0)
		{
			return null;
		}

		// Each unit removes the larger units already counted: a difference of 26 h 5 min gives
		// days 1, hours 26 − 24 = 2 and minutes 1565 − 120 − 1440 = 5, printed as 1j 02h 05m.
		long days = TimeUnit.MILLISECONDS.toDays(diffMillis);
		long hours = TimeUnit.MILLISECONDS.toHours(diffMillis) - (days * 24);
		long minutes = TimeUnit.MILLISECONDS.toMinutes(diffMillis)
				- (hours * 60) - (days * 24 * 60);

		// Format
		if (days > 0)
		{
			return String.format(Locale.US, "%dj %02dh %02dm", days, hours, minutes);
		}
		else if (hours > 0)
		{
			return String.format(Locale.US, "%02dh %02dm", hours, minutes);
		}
		else
		{
			// Under one hour only minutes are shown, so less than a minute left prints 0m.
			return String.format(Locale.US, "%dm", minutes);
		}
	}

	public String getSrcTime()
	{
		// Same slicing as getDstTime but on date, which must be non-null with at least 10 characters.
		return (String.format("%s:%s", date.substring(8, 10), date.substring(10)));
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
	public String date;

	@SerializedName("f")
	public String time;

	@SerializedName("g")
	public String expiresAt;

	@SerializedName("h")
	public String dst;

	@SerializedName("i")
	public Double estimatedDistance;

	@SerializedName("j")
	public Double estimatedPrice;

	@SerializedName("k")
	public Double driverCancelFees;

	@SerializedName("l")
	public Double customerCancelFees;

	@SerializedName("m")
	public Double customerPrice;

	@SerializedName("n")
	public String clientMessage;
}
