/*
 * Gson maps the one-letter JSON keys a to e onto a label's uid, name, two flags and background
 * colour.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class LabelRecord2 {

    @SerializedName("a")
    public String uid;
    @SerializedName("b")
    public String name;
    /**
     * Absent keys c and e read as false.
     */
    @SerializedName("c")
    public boolean vehicleNeeded;
    @SerializedName("d")
    public String bgColor;
    @SerializedName("e")
    public boolean mobile;

    /**
     * Returns name, which is null when name is null.
     */
    @Override
    public String toString() {
        return name;
    }
}
