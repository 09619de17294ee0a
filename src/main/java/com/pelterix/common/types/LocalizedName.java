package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class LocalizedName {

    @SerializedName("a")
    public int code;

    @SerializedName("b")
    public String nameFr;

    @SerializedName("c")
    public String nameEn;

    public LocalizedName() {
    }

    /**
     * The French label doubles as the English one until nameEn is set.
     */
    public LocalizedName(int code, String nameFr) {
        this.code = code;
        this.nameFr = nameFr;
        this.nameEn = nameFr;
    }

    /**
     * Returns nameFr only when the default locale language is fr, else nameEn.
     */
    public String getLocalized() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
            return nameFr;
        }
        return nameEn;
    }

    @Override
    public String toString() {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
            return nameFr;
        }
        return nameEn;
    }
}
