package com.pelterix.common.types;

/**
 * Title and subtitle on top of BaseResponse; either may be null.
 */
public class LabelPayload extends BaseResponse {

    @j7.c_2("a")
    public String title;

    @j7.c_2("b")
    public String subtitle;
}
