package com.pelterix.common.types;

/**
 * Id and label pair; id defaults to 0 when unset.
 */
public class OptionRef {

    @j7.c_2("a")
    public int id;

    @j7.c_2("b")
    public String label;
}
