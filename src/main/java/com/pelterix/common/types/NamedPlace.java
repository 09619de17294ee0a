package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class NamedPlace {
    @SerializedName("a")
    public String code;
    @SerializedName("b")
    public String description;
    @SerializedName("c")
    public String address;
    @SerializedName("d")
    public String callSupplierId;
    @SerializedName("e")
    public double latitude;
    @SerializedName("f")
    public double longitude;

    @Override
    public String toString() {
        // Renders as "description (code)", for example "Depot (42)", and null fields print as "null".
        return String.format("%s (%s)", description, code);
    }
}
