package com.pelterix.common.types;

/**
 * Plain holder; nothing checks that startHour, endHour and duration agree, or that capacity is
 * positive.
 */
public class Reservation {

    @j7.c_2("a")
    public int uid;

    @j7.c_2("b")
    public String title;

    @j7.c_2("c")
    public String subtitle;

    @j7.c_2("d")
    public int startHour;

    @j7.c_2("e")
    public int endHour;

    @j7.c_2("f")
    public int capacity;

    @j7.c_2("g")
    public int sortOrder;

    @j7.c_2("h")
    public String location;

    @j7.c_2("i")
    public String notes;

    @j7.c_2("j")
    public int duration;

    @j7.c_2("k")
    public String status;

    @j7.c_2("l")
    public String reference;
}
