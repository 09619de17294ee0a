package com.pelterix.common.types;

/**
 * Nothing here sets payload, so it stays null until assigned.
 */
public class PayloadResponse extends BaseResponse {
    @j7.c_2("a")
    public AccountInfo payload;
}
