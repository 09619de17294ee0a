/*
 * Gson-mapped rating summary: a count and a float average.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class Rating {

    @SerializedName("a")
    public int count;

    @SerializedName("b")
    public float average;

}
