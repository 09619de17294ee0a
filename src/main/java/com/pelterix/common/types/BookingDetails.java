/*
 * Holds a booking as Gson maps it, with each public field bound to a one-letter JSON key. Party
 * counts, nights, rooms and a flags integer are plain ints that stay 0 when their key is absent,
 * and payment sits under key z.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BookingDetails {

    @SerializedName("a")
    public String uid;

    @SerializedName("b")
    public ArrayList<EventDetail> lines;

    @SerializedName("c")
    public String comment;

    @SerializedName("d")
    public int adults;

    @SerializedName("e")
    public int children;

    @SerializedName("f")
    public int infants;

    @SerializedName("g")
    public int nights;

    @SerializedName("h")
    public int rooms;

    @SerializedName("i")
    public int flags;

    @SerializedName("z")
    public TimeWindow2 payment;
}
