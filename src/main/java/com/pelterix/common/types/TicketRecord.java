/*
 * Ticket record from Gson with a code, number, title, a nested street and city address, from and
 * to strings, outbound and inbound PlaceAddress values and a note.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class TicketRecord {

    @SerializedName("a")
    public String code;

    @SerializedName("b")
    public int number;

    @SerializedName("c")
    public String title;

    @SerializedName("d")
    public TicketAddress address;

    @SerializedName("e")
    public String from;

    @SerializedName("f")
    public String to;

    @SerializedName("g")
    public PlaceAddress outbound;

    @SerializedName("h")
    public PlaceAddress inbound;

    @SerializedName("i")
    public String note;

    /**
     * Static nested, so it can be built without a TicketRecord; it holds only street and city.
     */
    public static class TicketAddress {

        @SerializedName("a")
        public String street;

        @SerializedName("b")
        public String city;
    }
}
