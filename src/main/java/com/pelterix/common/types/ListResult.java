/*
 * Response holding a list of TicketRef entries and their count.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListResult extends BaseResponse {
    @SerializedName("a")
    public ArrayList<TicketRef> entries;
    @SerializedName("b")
    public int count;

    /**
     * A new instance reads as status 0, no entries and count 0.
     */
    public ListResult() {
        this.status = 0;
        entries = null;
        count = 0;
    }
}
