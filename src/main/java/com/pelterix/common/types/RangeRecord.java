package com.pelterix.common.types;

/**
 * Boxed fields stay null when unset, telling missing apart from 0.
 */
public class RangeRecord extends BaseResponse {
    @j7.c_2("r1")
    public Integer firstRange;
    @j7.c_2("r2")
    public Integer secondRange;
    @j7.c_2("a2")
    public Double firstAmount;
    @j7.c_2("r3")
    public Integer thirdRange;
    @j7.c_2("a3")
    public Double thirdAmount;
}
