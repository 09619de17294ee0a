/*
 * A response with a list under JSON key a. Each entry in the list holds an integer id, a label and
 * an integer count.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EntryListResponse extends BaseResponse {
    @SerializedName("a")
    public ArrayList<Entry> entries;

    public class Entry {
        @SerializedName("a")
        public int id;
        @SerializedName("b")
        public String label;
        @SerializedName("c")
        public int count;
    }
}
