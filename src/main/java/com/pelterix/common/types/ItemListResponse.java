/*
 * A response holding a NamedItem list under key a. The list stays null until Gson fills it.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ItemListResponse extends BaseResponse {
    @SerializedName("a")
    public ArrayList<NamedItem> items;

    public ItemListResponse() {
        super();
        this.items = null;
    }
}
