package com.pelterix.common.types;

/**
 * Nothing here sets detail, so it stays null until assigned.
 */
public class DetailResponse extends BaseResponse {
    @j7.c_2("a")
    public Contact detail;
}
