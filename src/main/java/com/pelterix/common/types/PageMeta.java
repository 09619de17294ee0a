package com.pelterix.common.types;

/**
 * Paging numbers as given; nothing checks offset or page against total.
 */
public class PageMeta extends BaseResponse {

    @j7.c_2("a")
    public int total;

    @j7.c_2("b")
    public int offset;

    @j7.c_2("c")
    public int limit;

    @j7.c_2("d")
    public int page;
}
