/*
 * Holds four integers and a label, which Gson maps from the short JSON keys a through e.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class BoundsInfo {
    @SerializedName("a")
    public int first;
    @SerializedName("b")
    public int second;
    @SerializedName("c")
    public int third;
    @SerializedName("d")
    public int fourth;
    @SerializedName("e")
    public String label;
}
