/*
 * Gson-mapped group with a code, a name and two lists.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RouteGroup {
    @SerializedName("a")
    public String code;
    @SerializedName("b")
    public String name;
    @SerializedName("c")
    public ArrayList<HistoryEntry> stops;
    @SerializedName("d")
    public ArrayList<PrinterStatus> legs;

    /**
     * Parameters arrive as code, stops, legs, name, an order different from the fields; both lists
     * are stored by reference, not copied.
     */
    public RouteGroup(String code, ArrayList<HistoryEntry> stops, ArrayList<PrinterStatus> legs, String name) {
        this.code = code;
        this.name = name;
        this.stops = stops;
        this.legs = legs;
    }
}
