/*
 * Named time window around an event, with French and English labels, minute offsets before and
 * after, a booked mode and a position. isWithin tests the current clock against the window, and
 * getLabel picks the label for the device language.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeWindow {

    @SerializedName("a")
    public int code;

    @SerializedName("b")
    public String nameFr;

    @SerializedName("c")
    public String nameEn;

    @SerializedName("d")
    public int before;// minutes avant

    @SerializedName("e")
    public int after;// minutes après

    @SerializedName("f")
    public int booked;

    @SerializedName("i")
    public int position;

    /**
     * Booked 0 admits only non-specific checks, booked 1 only specific ones, any other value both.
     * Example: event at 10:00, lead 30, trail 15 gives true strictly between 09:30 and 10:15.
     */
    public boolean isWithin(Date eventDate, boolean specific) {

        if (booked == 0) {
            if (specific)
                return false;
        } else if (booked == 1) {
            if (!specific)
                return false;
        }
        Calendar cal0 = Calendar.getInstance();
        cal0.setTime(eventDate);

        Date now0 = new Date();
        // Shifts the event time back by the lead minutes to get the window start.
        cal0.add(Calendar.MINUTE, before * -1);

        // A negative lead removes the start bound, so any earlier time passes; otherwise the
        // current time must fall strictly after the start.
        boolean after0 = (before < 0) || now0.after(cal0.getTime());
        boolean before0 = false;
        // The end bound is checked only when the start test has passed.
        if (after0) {
            // Adding lead plus trail moves from the start to event time plus trail. With lead -5
            // and trail 15, it goes from event+5 to event+15. A negative trail removes the end
            // bound.
            cal0.add(Calendar.MINUTE, before + after);
            before0 = (after < 0) || now0.before(cal0.getTime());
        }
        return after0 && before0;
    }

    /**
     * Only a locale language of fr picks nameFr; every other language gets nameEn.
     */
    public String getLabel() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
            return nameFr;
        }
        return nameEn;
    }
}
