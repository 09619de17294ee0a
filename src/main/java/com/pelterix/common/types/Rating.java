package com.pelterix.common.types;

import json.JsonKey;

/**
 * Rating count and average, sent under keys a and b.
 */
public class Rating {

    @JsonKey("a")
    public int count;

    @JsonKey("b")
    public float average;

}
