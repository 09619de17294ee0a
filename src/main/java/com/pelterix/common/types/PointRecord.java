/*
 * Labeled point with float latitude and longitude plus a time text, mapped by Gson.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class PointRecord {
    @SerializedName("a")
    public String label;
    @SerializedName("b")
    public float latitude;
    @SerializedName("c")
    public float longitude;
    @SerializedName("d")
    public String timeText;
}
