package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class BoundsInfo {
    @SerializedName("a")
    public int left;
    @SerializedName("b")
    public int top;
    @SerializedName("c")
    public int right;
    @SerializedName("d")
    public int bottom;
    @SerializedName("e")
    public String label;
}
