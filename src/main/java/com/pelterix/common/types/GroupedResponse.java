package com.pelterix.common.types;

import java.util.ArrayList;

import printer.model.GroupEntry;

/**
 * groups stays null until set, so check it before iterating over it.
 */
public class GroupedResponse extends BaseResponse {

    @j7.c_2("a")
    public ArrayList<GroupEntry> groups;
}
