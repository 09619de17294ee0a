/*
 * Printer status entry from Gson with a date, text, a code and origin fields. getErrorMessage maps
 * the code to a fixed English message, and formatDate reformats the compact date string.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import app.core.DateUtils;

public class PrinterStatus {

    @SerializedName("a")
    public String date;

    @SerializedName("b")
    public String text;

    @SerializedName("c")
    public int code;

    @SerializedName("d")
    public String source;

    @SerializedName("e")
    public String owner;

    @SerializedName("f")
    public String reason;

    /**
     * Has no SerializedName, so Gson uses the field name attempts as its key.
     */
    public int attempts;

    public String getErrorMessage() {
        // Codes 1 to 3 each have their own message; 0, negative codes and anything above 3 fall
        // through to the default.
        switch (code) {
            case 1: //No Paper
                return "No Paper!!!";
            case 2: //No Power
                return "No Power!!!";
            case 3: //No Printer
                return "No Printer!!!";
            default: //Undefined error
                return "Undefined...";
        }
    }

    public String formatDate() {
        // date is parsed by DateUtils.parseCompactSecond and rewritten as yyyy-MM-dd HH:mm:ss.
        return DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", DateUtils.parseCompactSecond(date));
    }
}
