package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

/**
 * Plain holder; seat and price are ints, so price has no fraction.
 */
public class TicketRef {

    @SerializedName("a")
    public int seat;

    @SerializedName("b")
    public String label;

    @SerializedName("c")
    public int price;
}
