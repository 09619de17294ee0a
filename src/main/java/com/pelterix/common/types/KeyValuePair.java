package com.pelterix.common.types;

public class KeyValuePair {
    @j7.c_2("a")
    public String key;
    @j7.c_2("b")
    public String value;
}
