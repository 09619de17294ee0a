/*
 * Read-only name and code pair filled from JSON. toString returns the name, so anything that
 * prints the object shows just the name.
 */
package com.pelterix.common.sev.types;

import com.google.gson.annotations.SerializedName;

public class NameCodePair {

    @SerializedName("a")
    private String name;

    @SerializedName("b")
    private String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;
    }
}
