package com.pelterix.common.types;

/**
 * Wraps a single payment, which stays null unless assigned.
 */
public class PaymentRecord extends BaseResponse {
    @j7.c_2("a")
    public ProcessorPaymentInfo payment;
}
