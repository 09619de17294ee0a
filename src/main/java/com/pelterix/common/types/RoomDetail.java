package com.pelterix.common.types;

/**
 * Source for OrderSummary.Totals; rates, size and stay limits are ints, while coordinates and
 * rating are doubles.
 */
public class RoomDetail {

    @j7.c_2("a")
    public String code;

    @j7.c_2("b")
    public int capacity;

    @j7.c_2("c")
    public double latitude;

    @j7.c_2("d")
    public double longitude;

    @j7.c_2("e")
    public int floor;

    @j7.c_2("f")
    public String name;

    @j7.c_2("g")
    public String type;

    @j7.c_2("h")
    public int beds;

    @j7.c_2("i")
    public int baths;

    @j7.c_2("j")
    public int maxGuests;

    @j7.c_2("k")
    public int sizeM2;

    @j7.c_2("l")
    public int minStay;

    @j7.c_2("m")
    public int maxStay;

    @j7.c_2("n")
    public int weekdayRate;

    @j7.c_2("o")
    public int weekendRate;

    @j7.c_2("p")
    public double rating;
}
