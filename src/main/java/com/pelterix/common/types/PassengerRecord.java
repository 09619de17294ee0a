/*
 * Passenger field definition from Gson: a type, a display order, a validation pattern with its
 * message, an incident pattern, a default value, an extra string, a status, a category id and a
 * remark.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class PassengerRecord {

    @SerializedName("a")
    public int id;

    @SerializedName("b")
    public String type;

    @SerializedName("c")
    public int order;

    @SerializedName("d")
    public String regularExpression;

    @SerializedName("e")
    public String label;

    @SerializedName("f")
    public String extra;

    @SerializedName("g")
    public String defaultValue;

    @SerializedName("h")
    public String validationMessage;

    /**
     * Held as a 16-bit short, not an int.
     */
    @SerializedName("i")
    public short status;

    @SerializedName("j")
    public String incidentRegEx;

    @SerializedName("k")
    public int categoryId;

    /**
     * Bound to the key xxx rather than a single letter, so the JSON must use exactly that key to
     * fill remark.
     */
    @SerializedName("xxx")
    public String remark;
}
