package com.pelterix.common.types;

import java.util.ArrayList;

/**
 * totalCount is stored separately and need not equal items.size().
 */
public class ListResponse extends BaseResponse {

    @j7.c_2("a")
    public ArrayList<OptionItem> items;

    @j7.c_2("b")
    public int totalCount;

    @j7.c_2("d")
    public MeasureRecord pageInfo;
}
