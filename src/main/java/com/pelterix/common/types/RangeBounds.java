package com.pelterix.common.types;

/**
 * Four independent ints. Nothing here enforces min <= max or start <= end.
 */
public class RangeBounds {
    @j7.c_2("a")
    public int minValue;
    @j7.c_2("b")
    public int maxValue;
    @j7.c_2("c")
    public int startValue;
    @j7.c_2("d")
    public int endValue;
}
