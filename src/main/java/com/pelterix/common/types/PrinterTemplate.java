package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

/**
 * A print template as GetPrnTmp sends it and the PrinterTemplate table keeps it: template is the
 * layout's JSON.
 */
public class PrinterTemplate {
    @SerializedName("a")
    public String id;

    @SerializedName("b")
    public String category;

    @SerializedName("c")
    public String template;
}
