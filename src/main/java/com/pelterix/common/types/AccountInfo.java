package com.pelterix.common.types;

import java.io.Serializable;

/**
 * extra carries no c_2 annotation, unlike every other field here.
 */
public class AccountInfo implements Serializable {

    @j7.c_2("a")
    public String street;
    @j7.c_2("b")
    public String city;
    @j7.c_2("c")
    public int zone;
    @j7.c_2("d")
    public String country;
    @j7.c_2("e")
    public String province;
    @j7.c_2("f")
    public String region;
    public String extra;
}
