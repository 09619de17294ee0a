package com.pelterix.common.types;

import json.JsonKey;

/**
 * Code and detail text under keys a and b.
 */
public class CodeResponse extends BaseResponse {

    @JsonKey("a")
    public String code;

    @JsonKey("b")
    public String detail;

}
