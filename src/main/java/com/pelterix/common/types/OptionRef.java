/*
 * Option reference pairing an int id with a label, under keys a and b.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class OptionRef {

    @SerializedName("a")
    public int id;

    @SerializedName("b")
    public String label;
}
