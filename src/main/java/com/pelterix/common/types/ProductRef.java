/*
 * Product reference with a code, a name and a short rank, under keys a to c.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class ProductRef {
    @SerializedName("a")
    public String code;

    @SerializedName("b")
    public String name;

    @SerializedName("c")
    public short rank;
}
