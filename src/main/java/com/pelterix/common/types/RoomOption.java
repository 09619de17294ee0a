package com.pelterix.common.types;

/**
 * Id, code and label; id defaults to 0 when unset.
 */
public class RoomOption {

    @j7.c_2("a")
    public int id;

    @j7.c_2("b")
    public String code;

    @j7.c_2("c")
    public String label;
}
