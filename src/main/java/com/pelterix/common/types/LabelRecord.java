package com.pelterix.common.types;

/**
 * A single label carried on a BaseResponse.
 */
public class LabelRecord extends BaseResponse {
    @j7.c_2("a")
    public String label;

}
