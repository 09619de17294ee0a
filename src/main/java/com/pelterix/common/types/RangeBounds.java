/*
 * Four integer bounds, a minimum, a maximum, a start and an end, mapped from JSON keys a to d.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class RangeBounds {
    @SerializedName("a")
    public int minValue;
    @SerializedName("b")
    public int maxValue;
    @SerializedName("c")
    public int startValue;
    @SerializedName("d")
    public int endValue;
}
