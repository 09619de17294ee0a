/*
 * Gson-mapped measurements. count is a primitive and reads 0 when its key is absent, while the
 * boxed values and both arrays stay null.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class MeasureRecord {

    @SerializedName("a")
    public int count;
    @SerializedName("b")
    public Integer rank;
    @SerializedName("c")
    public Double startValue;
    @SerializedName("d")
    public Integer endRank;
    @SerializedName("e")
    public Double endValue;
    @SerializedName("f")
    public double[] startSeries;
    @SerializedName("g")
    public double[] endSeries;

}
