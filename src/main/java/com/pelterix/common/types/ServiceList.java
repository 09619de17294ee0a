package com.pelterix.common.types;

import java.util.ArrayList;

/**
 * Response that holds the item options; items stays null unless assigned.
 */
public class ServiceList extends BaseResponse {

    @j7.c_2("a")
    public ArrayList<ItemOption> items;
}
