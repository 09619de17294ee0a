package com.pelterix.common.types;

/**
 * rank is a short, so values past 32767 do not fit.
 */
public class ProductRef {
    @j7.c_2("a")
    public String code;

    @j7.c_2("b")
    public String name;

    @j7.c_2("c")
    public short rank;
}
