/*
 * Paging response with total, offset, limit and page number as ints, each 0 when its key is
 * missing.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class PageMeta extends BaseResponse {

    @SerializedName("a")
    public int total;

    @SerializedName("b")
    public int offset;

    @SerializedName("c")
    public int limit;

    @SerializedName("d")
    public int page;
}
