/*
 * Holds a coded date range as raw from and to strings, their display text, and the parsed from
 * date. The two constructors keep the text and parsed forms of the from date consistent by
 * deriving one from the other.
 */
package com.pelterix.common.sev.types;

import app.core.DateUtils;

import java.util.Date;

public class DateRange {

    private String code;
    private String fromDate;
    private String toDate;
    private String fromDateText;
    private String toDateText;
    private Date fromDateParsed;
    
    public DateRange(String code, String fromDate, String toDate, String fromDateText, String toDateText){
        this.code = code;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.fromDateText = fromDateText;
        this.toDateText = toDateText;

        // Parses the from text in the compact minute format, so the text must already be in that
        // form.
        fromDateParsed = DateUtils.parseCompactMinute(this.fromDateText);
    }

    public DateRange(String code, String fromDate, String toDate, Date parsedFromDate, String toDateText){
        this.code = code;
        this.fromDate = fromDate;
        this.toDate = toDate;
        // This constructor works the other way round: it formats the given date into text instead
        // of parsing text.
        this.fromDateText = DateUtils.formatCompactMinute(parsedFromDate);
        this.toDateText = toDateText;

        this.fromDateParsed = parsedFromDate;
    }

    public String getToDateText(){
        return this.toDateText;
    }

    public String getFromDateText(){
        return this.fromDateText;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public String getCode() {
        return code;
    }
}
