/*
 * Holds filter criteria: a start date, an end date, a code and notes. Date text arrives as day
 * strings and is widened to whole days, with the start set to the first minute of the day and the
 * end set to the last.
 */
package com.pelterix.common.sev.types;

import app.core.DateUtils;

import java.util.Date;

public class DateFilter {

    private Date startDate;
    private Date endDate;
    private String code;
    private String notes;

    public Date getEndDate() {
        return endDate;
    }

    public String getCode() {
        return code;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getNotes(){
        return this.notes;
    }

    public void setEndDateText(String endDateText) {
        if (!endDateText.isEmpty()) {
            // Dashes and whitespace are stripped and 2359 is appended, so text shaped like
            // yyyy-MM-dd becomes yyyyMMdd2359 before it is parsed. An empty string clears the end
            // date.
            endDateText = endDateText.replaceAll("[-\\s]", "") + "2359";
            this.endDate = DateUtils.parseCompactMinute(endDateText);
        } else {
            this.endDate = null;
        }
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setStartDateText(String startDateText) {
        if (!startDateText.isEmpty()) {
            // Same normalization as the end date, but 0000 is appended, the first minute of the
            // day.
            startDateText = (startDateText.replaceAll("[-\\s]", "")) + "0000";
            this.startDate = DateUtils.parseCompactMinute(startDateText);
        } else {
            this.startDate = null;
        }
    }
    
    public void setNotes(String notes) {
        this.notes = notes;
    }
}
