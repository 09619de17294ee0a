/*
 * A string key and a string value, read from JSON keys a and b.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class KeyValuePair {
    @SerializedName("a")
    public String key;
    @SerializedName("b")
    public String value;
}
