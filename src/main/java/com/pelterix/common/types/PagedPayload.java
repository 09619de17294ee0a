package com.pelterix.common.types;

/**
 * offset and limit default to 0; nothing checks them against data.
 */
public class PagedPayload extends BaseResponse {

    @j7.c_2("a")
    public TicketDraft data;

    @j7.c_2("b")
    public int offset;

    @j7.c_2("c")
    public int limit;
}
