package com.pelterix.common.types;

import json.JsonKey;

/**
 * Item with French and English names plus ordering and flags.
 */
public class LocalizedItem {

    @JsonKey("a")
    public int id;

    @JsonKey("b")
    public String code;

    @JsonKey("c")
    public String  nameFr;

    @JsonKey("d")
    public String  nameEn;

    @JsonKey("e")
    public int order;

    @JsonKey("f")
    public int flags;

    /**
     * A French default locale picks nameFr; every other language picks nameEn, which may be null.
     */
    public String getLocalizedName()
    {
        if ( java.util.Locale.getDefault().getLanguage().equalsIgnoreCase("fr") ) {
            return nameFr;
        }

        return nameEn;
    }

}
