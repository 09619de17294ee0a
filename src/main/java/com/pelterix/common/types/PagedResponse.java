package com.pelterix.common.types;

import json.JsonKey;

import java.util.ArrayList;

/**
 * Page of contacts with a cursor and a last-updated value.
 */
public class PagedResponse extends BaseResponse {

    @JsonKey("a")
    public ArrayList<ContactInfo> items;

    @JsonKey("b")
    public String cursor;

    @JsonKey("c")
    public String lastUpdated;
}
