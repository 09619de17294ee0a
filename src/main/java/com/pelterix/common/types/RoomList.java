package com.pelterix.common.types;

import java.util.ArrayList;

/**
 * start and end are plain strings; nothing parses or orders them.
 */
public class RoomList extends BaseResponse {

    @j7.c_2("a")
    public ArrayList<RoomOption> rooms;

    @j7.c_2("b")
    public String start;

    @j7.c_2("c")
    public String end;
}
