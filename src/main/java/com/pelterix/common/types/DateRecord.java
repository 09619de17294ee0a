/*
 * Gson-mapped dated record whose dateCode is offered both as a lazily parsed Date and as
 * dash-separated text.
 */
package com.pelterix.common.types;

import app.core.DateUtils;
import com.google.gson.annotations.SerializedName;

public class DateRecord {

    @SerializedName("a")
    public String uid;

    @SerializedName("b")
    public String dateCode;

    @SerializedName("c")
    public int confirmed;

    @SerializedName("d")
    public String label;

    private transient java.util.Date date;

    public java.util.Date getDate() {
        try {
            // A null dateCode throws into the catch, so this returns null; an empty one skips
            // parsing and returns the cached value.
            if ( this.dateCode.length() != 0 &&  date == null ) {
                date = DateUtils.parseCompactDay(this.dateCode);
            }
            return date;
        }
        catch (Exception e) {
        }
        return null;
    }

    public String getFormattedDate()
    {
        // E.g. "20240115" becomes "2024-01-15"; null or any other length gives the placeholder.
        if (dateCode != null && dateCode.length() == 8) {
            return dateCode.substring(0, 4) + "-" + dateCode.substring(4, 6) + "-" + dateCode.substring(6);
        }
        return "####-##-##";
    }

}
