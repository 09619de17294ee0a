package com.pelterix.common.types;

import json.JsonKey;

/**
 * A single total on top of the inherited status and message.
 */
public class CountResponse extends BaseResponse {
    @JsonKey("a")
    public int total;
}
