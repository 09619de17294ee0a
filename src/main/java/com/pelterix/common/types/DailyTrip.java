package com.pelterix.common.types;

import app.core.DateUtils;
import json.JsonKey;

import java.util.Date;

/**
 * Trip row. dateTime and time are compact timestamps with the hour at chars 8-9.
 */
public class DailyTrip {

    @JsonKey("a")
    public String code;

    @JsonKey("b")
    public String name;

    @JsonKey("c")
    public String destination;

    @JsonKey("d")
    public String dateTime;

    @JsonKey("e")
    public String time;

    @JsonKey("f")
    public String origin;

    @JsonKey("g")
    public String note;

    @JsonKey("h")
    public int seats;

    @JsonKey("i")
    public Double price;

    @JsonKey("j")
    public Double fare;

    @JsonKey("k")
    public Double tax;

    @JsonKey("l")
    public String vehicle;

    @JsonKey("m")
    public String driver;

    /**
     * Reparses the compact-minute dateTime and renders it as yyyy-MM-dd.
     */
    public String getDateText()
    {
        Date date = DateUtils.parseCompactMinute(this.dateTime);
        return DateUtils.formatDate("yyyy-MM-dd", date);
    }

    /**
     * A null time gives "??:??". Otherwise a value ending "0915" gives "09:15".
     */
    public String getTimeText()
    {
        if (this.time != null) {
            return String.format("%s:%s", this.time.substring(8, 10), this.time.substring(10));
        } else {
            return "??:??";
        }
    }

    /**
     * Requires a non-null dateTime of at least 10 characters.
     */
    public String getTimeOfDay()
    {
        return String.format("%s:%s", this.dateTime.substring(8, 10), this.dateTime.substring(10));
    }
}
