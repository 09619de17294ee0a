package com.pelterix.common.sev.types;

import com.pelterix.common.types.ResultWrapper;

import j7.c_2;

/**
 * A ResultWrapper that adds four customer string fields, all public.
 */
public class CustomerInfo extends ResultWrapper {

    @c_2("a")
    public String customerName;

    @c_2("b")
    public String customerCode;

    @c_2("c")
    public String address;

    @c_2("d")
    public String phone;

}
