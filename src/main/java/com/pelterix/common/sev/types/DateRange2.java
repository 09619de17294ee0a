/*
 * Gson-mapped range record whose string fields start out empty, so a missing JSON key reads as ""
 * rather than null; the getters turn the stored compact timestamps into "yyyy-MM-dd HH:mm:ss"
 * text.
 */
package com.pelterix.common.sev.types;

import com.google.gson.annotations.SerializedName;
import app.core.DateUtils;

public class DateRange2
{
	@SerializedName("a")
	public String label = "";

	@SerializedName("c")
	public String notes = "";

	@SerializedName("d")
	public String reference = "";

	@SerializedName("e")
	public String endDate = "";

	@SerializedName("f")
	public String comment = "";

	@SerializedName("g")
	public String startDate = "";

	@SerializedName("b")
	public double amount = 0;

	public String getStartDateText()
	{
		// A null or empty start gives "" without calling DateUtils, so an unset range never
		// reaches the parser.
		return startDate == null || startDate.isEmpty() ? "" : DateUtils.formatDate("yyyy-MM-dd HH:mm:ss",
				DateUtils.parseCompactSecond(this.startDate));
	}

	public String getEndDateText()
	{
		// Follows the same rule as the start date: an empty end gives "".
		return endDate == null || endDate.isEmpty() ? "" : DateUtils.formatDate("yyyy-MM-dd HH:mm:ss",
				DateUtils.parseCompactSecond(this.endDate));
	}

}
