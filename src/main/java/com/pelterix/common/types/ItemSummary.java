package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class ItemSummary {

    @SerializedName("a")
    public int id;
    @SerializedName("b")
    public String name;
    @SerializedName("c")
    public String code;
    @SerializedName("d")
    public int type;
    /**
     * count and position carry no @SerializedName annotation; count starts at 0.
     */
    public int count = 0;
    @SerializedName("h")
    public String description;
    public int position;
}
