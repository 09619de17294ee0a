/*
 * Room record from Gson: a code, capacity, coordinates, floor, name and type, bed and bath counts,
 * guest and size limits, stay bounds, weekday and weekend rates as ints, and a double rating.
 * OrderSummary.Totals copies most of these fields into differently named slots.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class RoomDetail {

    @SerializedName("a")
    public String code;

    @SerializedName("b")
    public int capacity;

    @SerializedName("c")
    public double latitude;

    @SerializedName("d")
    public double longitude;

    @SerializedName("e")
    public int floor;

    @SerializedName("f")
    public String name;

    @SerializedName("g")
    public String type;

    @SerializedName("h")
    public int beds;

    @SerializedName("i")
    public int baths;

    @SerializedName("j")
    public int maxGuests;

    @SerializedName("k")
    public int sizeM2;

    @SerializedName("l")
    public int minStay;

    @SerializedName("m")
    public int maxStay;

    @SerializedName("n")
    public int weekdayRate;

    @SerializedName("o")
    public int weekendRate;

    @SerializedName("p")
    public double rating;
}
