/*
 * Bundles a key and a list of ServiceDetail entries with the default locale's language code, taken
 * when the object is constructed.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Locale;

public class LocalizedListing {

    @SerializedName("a")
    public String key;

    @SerializedName("b")
    public String language;

    @SerializedName("c")
    public ArrayList<ServiceDetail> items;

    public LocalizedListing(String key, ArrayList<ServiceDetail> data) {
        this.key = key;
        // Read once here, so a later locale change does not update it.
        this.language = Locale.getDefault().getLanguage();
        this.items = data;
    }
}
