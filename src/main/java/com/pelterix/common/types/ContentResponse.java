package com.pelterix.common.types;

import json.JsonKey;

import java.util.ArrayList;

/**
 * Untyped raw items plus geo points, under keys a and b.
 */
public class ContentResponse extends BaseResponse{

    @JsonKey("a")
    public ArrayList<java.lang.Object> rawItems;

    @JsonKey("b")
    public ArrayList<GeoTrack.GeoPoint> entries;

}
