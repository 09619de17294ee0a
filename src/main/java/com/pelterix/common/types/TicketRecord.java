package com.pelterix.common.types;

public class TicketRecord {

    @j7.c_2("a")
    public String code;

    @j7.c_2("b")
    public int number;

    @j7.c_2("c")
    public String title;

    @j7.c_2("d")
    public TicketAddress address;

    @j7.c_2("e")
    public String from;

    @j7.c_2("f")
    public String to;

    @j7.c_2("g")
    public PlaceAddress outbound;

    @j7.c_2("h")
    public PlaceAddress inbound;

    @j7.c_2("i")
    public String note;

    /**
     * Static nested, so created without a TicketRecord; outbound and inbound use PlaceAddress, not
     * this type.
     */
    public static class TicketAddress {

        @j7.c_2("a")
        public String street;

        @j7.c_2("b")
        public String city;
    }
}
