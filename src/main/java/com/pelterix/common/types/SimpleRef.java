package com.pelterix.common.types;

/**
 * Plain holder; amount is an int, so it holds no fractional values.
 */
public class SimpleRef {

    @j7.c_2("a")
    public int id;

    @j7.c_2("b")
    public String label;

    @j7.c_2("c")
    public int amount;
}
