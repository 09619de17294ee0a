package com.pelterix.common.types;

/**
 * Plain holder; seat and price are ints, so price has no fraction.
 */
public class TicketRef {

    @j7.c_2("a")
    public int seat;

    @j7.c_2("b")
    public String label;

    @j7.c_2("c")
    public int price;
}
