package com.pelterix.common.sev.types;

import j7.c_2;

public class NameCodePair {

    @c_2("a")
    private String name;

    @c_2("b")
    private String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the name alone, or null when no name was set.
     */
    @Override
    public String toString() {
        return name;
    }
}
