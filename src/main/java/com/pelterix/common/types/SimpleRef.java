/*
 * Reference with an int id, a label and an int amount, under keys a to c.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class SimpleRef {

    @SerializedName("a")
    public int id;

    @SerializedName("b")
    public String label;

    @SerializedName("c")
    public int amount;
}
