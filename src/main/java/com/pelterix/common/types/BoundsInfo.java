package com.pelterix.common.types;

public class BoundsInfo {
    @j7.c_2("a")
    public int left;
    @j7.c_2("b")
    public int top;
    @j7.c_2("c")
    public int right;
    @j7.c_2("d")
    public int bottom;
    @j7.c_2("e")
    public String label;
}
