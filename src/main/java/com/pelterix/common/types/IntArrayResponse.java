package com.pelterix.common.types;

import json.JsonKey;

/**
 * Integer values under key a, with inherited status and message.
 */
public class IntArrayResponse extends BaseResponse{
    @JsonKey("a")
    public int[] values;
}
