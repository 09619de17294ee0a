package com.pelterix.common.types;

/**
 * Name, rank and value as given; nothing enforces unique names.
 */
public class Tag {

    @j7.c_2("a")
    public String name;

    @j7.c_2("b")
    public int rank;

    @j7.c_2("c")
    public String value;
}
