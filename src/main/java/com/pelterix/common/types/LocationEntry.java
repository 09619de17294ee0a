package com.pelterix.common.types;

public class LocationEntry {
    @j7.c_2("a")
    public String code;

    @j7.c_2("b")
    public String name;

    @j7.c_2("c")
    public double latitude;

    @j7.c_2("d")
    public double longitude;

    @j7.c_2("e")
    public String region;

    /**
     * toString returns name as is, so it can return null.
     */
    @Override
    public String toString() {
        return name;
    }
}
