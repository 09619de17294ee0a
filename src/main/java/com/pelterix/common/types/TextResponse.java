package com.pelterix.common.types;

/**
 * Starts with status 0 and an empty, non-null value.
 */
public class TextResponse extends BaseResponse {
    @j7.c_2("a")
    public String value;

    public TextResponse () {
        super();
        this.status = 0;
        this.value = "";
    }
}
