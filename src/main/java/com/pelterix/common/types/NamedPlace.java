package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class NamedPlace {
    @SerializedName("a")
    public String id;
    @SerializedName("b")
    public String name;
    @SerializedName("c")
    public String kind;
    @SerializedName("d")
    public String status;
    @SerializedName("e")
    public double latitude;
    @SerializedName("f")
    public double longitude;

    @Override
    public String toString() {
        // Renders as "name (id)", for example "Depot (42)", and null fields print as "null".
        return String.format("%s (%s)", name, id);
    }
}
