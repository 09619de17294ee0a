package com.pelterix.common.types;

import java.util.ArrayList;

/**
 * uid is a String here, unlike the int ids elsewhere; payment uses TimeWindow2, not TimeWindow.
 */
public class BookingDetails {

    @j7.c_2("a")
    public String uid;

    @j7.c_2("b")
    public ArrayList<EventDetail> lines;

    @j7.c_2("c")
    public String comment;

    @j7.c_2("d")
    public int adults;

    @j7.c_2("e")
    public int children;

    @j7.c_2("f")
    public int infants;

    @j7.c_2("g")
    public int nights;

    @j7.c_2("h")
    public int rooms;

    @j7.c_2("i")
    public int flags;

    @j7.c_2("z")
    public TimeWindow2 payment;
}
