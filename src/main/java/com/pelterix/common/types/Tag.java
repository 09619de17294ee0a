/*
 * Tag with a name, an int rank and a value string, under keys a to c.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class Tag {

    @SerializedName("a")
    public String name;

    @SerializedName("b")
    public int rank;

    @SerializedName("c")
    public String value;
}
