package com.pelterix.common.types;

import java.util.ArrayList;
import java.util.Locale;

public class LocalizedListing {

    @j7.c_2("a")
    public String key;

    @j7.c_2("b")
    public String language;

    @j7.c_2("c")
    public ArrayList<ServiceDetail> items;

    /**
     * Language is read once here; items holds the passed list itself, not a copy.
     */
    public LocalizedListing(String key, ArrayList<ServiceDetail> data) {
        this.key = key;
        this.language = Locale.getDefault().getLanguage();
        this.items = data;
    }
}
