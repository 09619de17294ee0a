package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class LocalizedName {

    @SerializedName("a")
    public int code;

    @SerializedName("b")
    public String labelFr;

    @SerializedName("c")
    public String labelEn;

    public LocalizedName() {
    }

    /**
     * The French label doubles as the English one until labelEn is set.
     */
    public LocalizedName(int code, String labelFr) {
        this.code = code;
        this.labelFr = labelFr;
        this.labelEn = labelFr;
    }

    /**
     * Returns labelFr only when the default locale language is fr, else labelEn.
     */
    public String getLocalized() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
            return labelFr;
        }
        return labelEn;
    }

    @Override
    public String toString() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
            return labelFr;
        }
        return labelEn;
    }
}
