/*
 * Entry pairing an id, label and code with a date held as a compact string and, on demand, a
 * parsed Date; apart from the constructors, only getters are exposed.
 */
package com.pelterix.common.types;

import app.core.DateUtils;

public class DatedEntry {

    private java.util.Date date;

    private String dateString;

    private String code;

    private String id;

    private String label;

    /**
     * The Date stays null here and is parsed from dateString on the first getDate call.
     */
    public DatedEntry(String reservationUID, String displayName, String code, String dateString) {
            this.id = reservationUID;
            this.code = code;
            this.dateString = dateString;
            this.label = displayName;
    }

    /**
     * Stores both forms up front, so getDateString returns the formatted value and getDate needs
     * no parsing.
     */
    public DatedEntry(String reservationUID, String displayName, String code, java.util.Date date) {
        this.id = reservationUID;
        this.code = code;
        this.dateString = DateUtils.formatCompactSecond(date);
        this.date = date;
        this.label = displayName;
    }

    public java.util.Date getDate() {
        if (date == null ) {
            date = DateUtils.parseCompactSecond(dateString);
        }
        return date;
    }

    public String getDateString() {
        return this.dateString;
    }

    public String getCode() {
        return code;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

}
