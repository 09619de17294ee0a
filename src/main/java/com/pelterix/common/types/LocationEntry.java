/*
 * Named place with a code, coordinates and an address from Gson. toString returns only the name,
 * so any String conversion shows just that.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class LocationEntry {
    @SerializedName("a")
    public String code;

    @SerializedName("b")
    public String name;

    @SerializedName("c")
    public double latitude;

    @SerializedName("d")
    public double longitude;

    @SerializedName("e")
    public String address;

    @Override
    public String toString() {
        return name;
    }
}
