package com.pelterix.common.types;

import java.util.ArrayList;

public class ServiceDetail {
    @j7.c_2("a")
    public String code;

    @j7.c_2("b")
    public String name;

    @j7.c_2("c")
    public String description;

    @j7.c_2("d")
    public short level;

    @j7.c_2("e")
    public ArrayList<OptionRef> options;

    @j7.c_2("f")
    public String address;

    @j7.c_2("g")
    public String city;

    @j7.c_2("h")
    public String region;

    @j7.c_2("i")
    public String country;

    @j7.c_2("j")
    public String phone;

    @j7.c_2("k")
    public String email;

    @j7.c_2("l")
    public String website;

    /**
     * A boxed Short may be null, so unboxing minRank, maxRank or rankWeight unchecked throws
     * NullPointerException; level defaults to 0.
     */
    @j7.c_2("m")
    public Short minRank;

    @j7.c_2("n")
    public Short maxRank;

    @j7.c_2("o")
    public Short rankWeight;
}
