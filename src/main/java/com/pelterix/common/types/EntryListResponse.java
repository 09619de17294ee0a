package com.pelterix.common.types;

import java.util.ArrayList;

public class EntryListResponse extends BaseResponse {
    @j7.c_2("a")
    public ArrayList<Entry> entries;

    /**
     * Inner, non-static class, so each Entry belongs to an enclosing response instance.
     */
    public class Entry {
        @j7.c_2("a")
        public int id;
        @j7.c_2("b")
        public String label;
        @j7.c_2("c")
        public int count;
    }
}
