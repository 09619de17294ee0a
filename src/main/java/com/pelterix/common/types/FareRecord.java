package com.pelterix.common.types;

/**
 * fromDate and toDate are plain strings; nothing parses or orders them.
 */
public class FareRecord {

    @j7.c_2("a")
    public String code;

    @j7.c_2("b")
    public String name;

    @j7.c_2("c")
    public double amount;

    @j7.c_2("d")
    public String currency;

    @j7.c_2("e")
    public int count;

    @j7.c_2("f")
    public String fromDate;

    @j7.c_2("g")
    public String toDate;

    @j7.c_2("i")
    public int flags;
}
