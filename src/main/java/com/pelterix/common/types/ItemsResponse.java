/*
 * Reply with a total under "a" and a list of name-and-quantity items under "b"; Item's own keys
 * are scoped to each item.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ItemsResponse extends BaseResponse {

    public class Item {
        @SerializedName("a")
        public String name;
        @SerializedName("b")
        public int quantity;
    }

    @SerializedName("a")
    public int total;

    @SerializedName("b")
    public ArrayList<Item> items;

}
