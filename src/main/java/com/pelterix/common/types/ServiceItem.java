package com.pelterix.common.types;

/**
 * A label paired with an integer quantity on top of BaseResponse.
 */
public class ServiceItem extends BaseResponse {
    @j7.c_2("a")
    public String label;
    @j7.c_2("b")
    public int quantity;
}
