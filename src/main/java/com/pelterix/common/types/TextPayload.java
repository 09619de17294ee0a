package com.pelterix.common.types;

/**
 * Two strings on top of BaseResponse; either may be null.
 */
public class TextPayload extends BaseResponse {
    @j7.c_2("a")
    public String primary;

    @j7.c_2("b")
    public String secondary;
}
