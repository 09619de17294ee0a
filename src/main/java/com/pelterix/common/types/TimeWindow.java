package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeWindow {

    @SerializedName("a")
    public int code;

    @SerializedName("b")
    public String labelFr;

    @SerializedName("c")
    public String labelEn;

    @SerializedName("d")
    public int leadMinutes;// minutes avant

    @SerializedName("e")
    public int trailMinutes;// minutes après

    @SerializedName("f")
    public int mode;

    @SerializedName("i")
    public int flags;

    /**
     * Mode 0 admits only non-specific checks, mode 1 only specific ones, any other mode both.
     * Example: event at 10:00, lead 30, trail 15 gives true strictly between 09:30 and 10:15.
     */
    public boolean isWithin(Date eventDate, boolean specific) {

        if (mode == 0) {
            if (specific)
                return false;
        } else if (mode == 1) {
            if (!specific)
                return false;
        }
        Calendar cal0 = Calendar.getInstance();
        cal0.setTime(eventDate);

        Date now0 = new Date();
        cal0.add(Calendar.MINUTE, leadMinutes * -1);

        // A negative lead or trail drops that bound.
        boolean after0 = (leadMinutes < 0) || now0.after(cal0.getTime());
        boolean before0 = false;
        if (after0) {
            cal0.add(Calendar.MINUTE, leadMinutes + trailMinutes);
            before0 = (trailMinutes < 0) || now0.before(cal0.getTime());
        }
        return after0 && before0;
    }

    public String getLabel() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
            return labelFr;
        }
        return labelEn;
    }
}
