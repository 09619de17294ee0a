package com.pelterix.common.types;

import com.pelterix.common.sev.types.ShapeOption;

import java.util.ArrayList;

/**
 * items stays null until set, so check it before iterating over it.
 */
public class WrappedList extends BaseResponse {
    @j7.c_2("a")
    public ArrayList<ShapeOption> items;
}
