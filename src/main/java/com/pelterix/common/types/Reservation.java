/*
 * Reservation slot from Gson with an id, title and subtitle, start and end hour ints, capacity,
 * sort order, location, notes, duration, a status string and a reference. Every int reads 0 when
 * its key is absent.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class Reservation {

    @SerializedName("a")
    public int uid;

    @SerializedName("b")
    public String title;

    @SerializedName("c")
    public String subtitle;

    @SerializedName("d")
    public int startHour;

    @SerializedName("e")
    public int endHour;

    @SerializedName("f")
    public int capacity;

    @SerializedName("g")
    public int sortOrder;

    @SerializedName("h")
    public String location;

    @SerializedName("i")
    public String notes;

    @SerializedName("j")
    public int duration;

    @SerializedName("k")
    public String status;

    @SerializedName("l")
    public String reference;
}
