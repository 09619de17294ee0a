/*
 * Date span built from text: the setters turn day strings into Date bounds through DateUtils, and
 * the getters return those bounds with a free-text label and note.
 */
package com.pelterix.common.types;

import app.core.DateUtils;

import java.util.Date;

public class DateRange
{
	public DateRange()
	{
		super();

		return;
	}


	public Date getEndDate()
	{
		return (endDate);
	}


	public Date getStartDate()
	{
		return (startDate);
	}


	public String getLabel()
	{
		return (label);
	}


	public String getNote()
	{
		return (note);
	}


	public void setEndDate(String value)
	{
		if (!value.isEmpty())
		{
			// Hyphens and whitespace are stripped and 2359 is appended, so the end bound is the
			// day's last minute, while setStartDate appends 0000 instead. The value must be
			// non-null, and an empty string clears the bound.
			value = (value.replaceAll("[-\\s]", "") + "2359"); 

			endDate = DateUtils.parseCompactMinute(value);
		}
		else
		{
			endDate = null;
		}

		return;
	}


	public void setStartDate(String value)
	{
		if (!value.isEmpty())
		{
			value = (value.replaceAll("[-\\s]", "") + "0000"); 

			startDate = DateUtils.parseCompactMinute(value);
		}
		else
		{
			startDate = null;
		}

		return;
	}


	public void setLabel(String value)
	{
		label = value;

		return;
	}


	public void setNote(String value)
	{
		note = value;

		return;
	}


	private Date startDate;
	private Date endDate;
	private String label;
	private String note;
}
