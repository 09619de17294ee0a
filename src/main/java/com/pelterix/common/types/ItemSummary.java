package com.pelterix.common.types;

public class ItemSummary {

    @j7.c_2("a")
    public int id;
    @j7.c_2("b")
    public String name;
    @j7.c_2("c")
    public String code;
    @j7.c_2("d")
    public int type;
    /**
     * count and position carry no c_2 annotation; count starts at 0.
     */
    public int count = 0;
    @j7.c_2("h")
    public String description;
    public int position;
}
