/*
 * Edit text holding a duration as "hours:minutes" that converts to and from a count of minutes.
 */
package com.pelterix.hyprapro.views;

import android.content.Context;
import android.util.AttributeSet;

import app.core.DateUtils;

public class DurationView extends androidx.appcompat.widget.AppCompatEditText {

    public DurationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getDisplayedValue() {
        return getText().toString();
    }

    /**
     * Empty text or anything other than exactly two colon-separated parts gives -1. A non-numeric
     * part throws NumberFormatException. Example: "1:75" gives 2 hours 15 minutes, which is 135.
     */
    public int getDurationAsMinutes() {
        String durVal = getText().toString();

        if (durVal.length() == 0) {
            return -1; //no value defined
        }

        String[] parts = durVal.split(":");
        if (parts.length != 2) {
            return -1;
        }

        int hours = Integer.parseInt(parts[0]);
        int minutes = Integer.parseInt(parts[1]);

        if (minutes > 59) {
            hours += (minutes / 60);
            minutes = minutes % 60;
        }

        return hours*60 + minutes;
    }

    public void setDurationValueAsMinutes(int iAsMinutes) {
        setText(DateUtils.formatMinutesOfDay(iAsMinutes));
    }
}
