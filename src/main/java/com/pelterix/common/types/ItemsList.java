package com.pelterix.common.types;

import java.util.ArrayList;

/**
 * Response holding item option groups; items stays null unless assigned.
 */
public class ItemsList extends BaseResponse {

    @j7.c_2("a")
    public ArrayList<ItemOptionGroup> items;
}
