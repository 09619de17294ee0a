/*
 * Seven Gson-mapped int counters; a key absent from the JSON leaves its counter at 0, the same
 * value Leg's build methods assign.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class CountBlock {
    @SerializedName("a")
    public int pending;
    @SerializedName("b")
    public int done;
    @SerializedName("c")
    public int failed;
    @SerializedName("d")
    public int skipped;
    @SerializedName("e")
    public int total;
    @SerializedName("f")
    public int retries;
    @SerializedName("i")
    public int state;
}
