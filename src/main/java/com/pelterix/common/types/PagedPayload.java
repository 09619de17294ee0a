/*
 * Response carrying one TicketDraft plus the offset and limit values for paging.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class PagedPayload extends BaseResponse {

    @SerializedName("a")
    public TicketDraft data;

    @SerializedName("b")
    public int offset;

    @SerializedName("c")
    public int limit;
}
