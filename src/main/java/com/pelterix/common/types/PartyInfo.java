package com.pelterix.common.types;

/**
 * Title, owner, address and count carried on a BaseResponse.
 */
public class PartyInfo extends BaseResponse {

    @j7.c_2("a")
    public String title;
    @j7.c_2("b")
    public PartyContact owner;
    @j7.c_2("c")
    public Address2 address;
    @j7.c_2("d")
    public int count;
}
