/*
 * Result type that carries a single item code under JSON key a.
 */
package com.pelterix.common.sev.types;

import com.pelterix.common.types.ResultWrapper;

import com.google.gson.annotations.SerializedName;

public class ItemRef extends ResultWrapper {
    @SerializedName("a")
    public String itemCode;
}
