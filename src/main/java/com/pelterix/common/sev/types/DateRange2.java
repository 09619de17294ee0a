package com.pelterix.common.sev.types;

import json.JsonKey;
import app.core.DateUtils;

public class DateRange2
{
	@JsonKey("a")
	public String label = "";

	@JsonKey("c")
	public String notes = "";

	@JsonKey("d")
	public String reference = "";

	@JsonKey("e")
	public String endDate = "";

	@JsonKey("f")
	public String comment = "";

	@JsonKey("g")
	public String startDate = "";

	@JsonKey("b")
	public double amount = 0;

	/**
	 * Stored dates are in the form read by parseCompactSecond and are shown as yyyy-MM-dd
	 * HH:mm:ss. A null or empty date gives an empty string.
	 */
	public String getStartDateText()
	{
		return startDate == null || startDate.isEmpty() ? "" : DateUtils.formatDate("yyyy-MM-dd HH:mm:ss",
				DateUtils.parseCompactSecond(this.startDate));
	}

	public String getEndDateText()
	{
		return endDate == null || endDate.isEmpty() ? "" : DateUtils.formatDate("yyyy-MM-dd HH:mm:ss",
				DateUtils.parseCompactSecond(this.endDate));
	}

}
