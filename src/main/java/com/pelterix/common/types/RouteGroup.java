package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RouteGroup {
    @SerializedName("a")
    public String code;
    @SerializedName("b")
    public String name;
    @SerializedName("c")
    public ArrayList<OfflineRecord> stops;
    @SerializedName("d")
    public ArrayList<PrinterRecord> legs;

    /**
     * Argument order (code, stops, legs, name) differs from field order. The lists are stored as
     * given.
     */
    public RouteGroup(String code, ArrayList<OfflineRecord> stops, ArrayList<PrinterRecord> legs, String name) {
        this.code = code;
        this.name = name;
        this.stops = stops;
        this.legs = legs;
    }
}
