/*
 * Gson-mapped trip record with route, seat, pricing, vehicle and driver fields, plus helpers that
 * format its compact date strings. getDateText parses dateTime through DateUtils, while the two
 * time helpers slice the strings by position.
 */
package com.pelterix.common.types;

import app.core.DateUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DailyTrip {

    @SerializedName("a")
    public String code;

    @SerializedName("b")
    public String name;

    @SerializedName("c")
    public String destination;

    @SerializedName("d")
    public String dateTime;

    @SerializedName("e")
    public String time;

    @SerializedName("f")
    public String origin;

    @SerializedName("g")
    public String note;

    @SerializedName("h")
    public int seats;

    @SerializedName("i")
    public Double price;

    @SerializedName("j")
    public Double fare;

    @SerializedName("k")
    public Double tax;

    @SerializedName("l")
    public String vehicle;

    @SerializedName("m")
    public String driver;

    public String getDateText()
    {
        Date date = DateUtils.parseCompactMinute(this.dateTime);
        return DateUtils.formatDate("yyyy-MM-dd", date);
    }

    public String getTimeText()
    {
        // Takes characters 8-9 before the colon and the rest after it, e.g. "202401150930" gives
        // "09:30"; a null time gives "??:??", and one shorter than 10 characters throws.
        if (this.time != null) {
            return String.format("%s:%s", this.time.substring(8, 10), this.time.substring(10));
        } else {
            return "??:??";
        }
    }

    public String getTimeOfDay()
    {
        // Same slicing as getTimeText but on dateTime, with no null check.
        return String.format("%s:%s", this.dateTime.substring(8, 10), this.dateTime.substring(10));
    }
}
