package com.pelterix.common.types;

import java.util.Locale;

public class LocalizedName {

    @j7.c_2("a")
    public int code;

    @j7.c_2("b")
    public String labelFr;

    @j7.c_2("c")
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
