package com.pelterix.common.types;

/**
 * Id, name and rank; ints default to 0 when unset.
 */
public class OptionItem {
    @j7.c_2("a")
    public int id;

    @j7.c_2("b")
    public String name;

    @j7.c_2("c")
    public int rank;
}
