package com.pelterix.common.types;

import json.JsonKey;

import java.util.ArrayList;

/**
 * Item is an inner (non-static) class, so each instance holds a reference to its enclosing
 * response.
 */
public class ItemsResponse extends BaseResponse {

    public class Item {
        @JsonKey("a")
        public String name;
        @JsonKey("b")
        public int quantity;
    }

    @JsonKey("a")
    public int total;

    @JsonKey("b")
    public ArrayList<Item> items;

}
