package com.pelterix.common.types;

import json.JsonKey;

/**
 * Every subclass inherits the "ss" and "msg" keys.
 */
public class BaseResponse {

    @JsonKey("ss")
    public int status;

    @JsonKey("msg")
    public String message;

    /**
     * False for a null or empty message.
     */
    public boolean hasMessage()
    {
        return this.message != null && !this.message.isEmpty();
    }
}
