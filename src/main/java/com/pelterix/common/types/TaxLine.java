package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class TaxLine {

    @SerializedName("a")
    public String code;
    @SerializedName("b")
    public String label;
    @SerializedName("c")
    public boolean active;
    @SerializedName("d")
    public String description;
    @SerializedName("e")
    public boolean selected;

    /**
     * Returns label, which is null when label is null.
     */
    @Override
    public String toString() {
        return label;
    }
}
