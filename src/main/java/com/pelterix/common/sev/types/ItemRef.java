package com.pelterix.common.sev.types;

import com.pelterix.common.types.ResultWrapper;

import j7.c_2;

/**
 * A ResultWrapper that adds only a single item code field.
 */
public class ItemRef extends ResultWrapper {
    @c_2("a")
    public String itemCode;
}
