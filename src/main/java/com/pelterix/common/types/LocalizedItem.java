/*
 * Gson-mapped item with an id, code, French and English names, a sort order and flags.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class LocalizedItem {

    @SerializedName("a")
    public int id;

    @SerializedName("b")
    public String code;

    @SerializedName("c")
    public String  nameFr;

    @SerializedName("d")
    public String  nameEn;

    @SerializedName("e")
    public int order;

    @SerializedName("f")
    public int flags;

    public String getLocalizedName()
    {
        // Any default locale whose language is "fr", in any case, gets nameFr; every other
        // language gets nameEn.
        if ( java.util.Locale.getDefault().getLanguage().equalsIgnoreCase("fr") ) {
            return nameFr;
        }

        return nameEn;
    }

}
