package com.pelterix.common.types;

import java.util.ArrayList;

/**
 * Counts as given; nothing checks that count or pending fit within total.
 */
public class ServiceStatusReport extends BaseResponse {

    @j7.c_2("a")
    public int count;

    @j7.c_2("b")
    public int total;

    @j7.c_2("c")
    public int pending;

    @j7.c_2("d")
    public ArrayList<ServiceInfo> services;

    @j7.c_2("e")
    public int errors;

    @j7.c_2("f")
    public int warnings;
}
