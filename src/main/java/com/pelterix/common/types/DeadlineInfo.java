/*
 * Deadline kept as a compact text timestamp and parsed lazily into a cached Date, which isExpired
 * and remainingMillis compare against the current time.
 */
package com.pelterix.common.types;

import app.core.DateUtils;

import java.util.Date;

public class DeadlineInfo 
{
	public Date getDeadline()
	{
		// Only a non-null parse result is cached, so a deadline that parses to null is parsed
		// again on every call, and remainingMillis then returns Long.MAX_VALUE.
		if (parsedDeadline == null)
		{
			parsedDeadline = DateUtils.parseCompactSecond(deadline);
		}
		
		return (parsedDeadline);
	}


	public boolean isExpired()
	{
		Date now = new Date();
		Date tocDeadline = getDeadline();
		boolean status = tocDeadline != null && !now.before(tocDeadline);
		
		return (status);
	}


	public long remainingMillis()
	{
		Date now = new Date();
		Date tocDeadline = getDeadline();
		long result = (tocDeadline == null) ? Long.MAX_VALUE : tocDeadline.getTime() - now.getTime();
		
		return (result);
	}


	public String startTime;
	public String deadline;
	public String deadlineText;
	
	private Date parsedDeadline = null;
}
