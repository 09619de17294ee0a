/*
 * Option with an int id, a name and an int rank, under keys a to c.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class OptionItem {
    @SerializedName("a")
    public int id;

    @SerializedName("b")
    public String name;

    @SerializedName("c")
    public int rank;
}
