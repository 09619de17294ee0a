package com.pelterix.common.types;

import java.util.ArrayList;

public class ItemListResponse extends BaseResponse {
    @j7.c_2("a")
    public ArrayList<NamedItem> items;

    public ItemListResponse() {
        super();
        // Items stays null until filled, so readers must check for null and not only for an empty
        // list.
        this.items = null;
    }
}
