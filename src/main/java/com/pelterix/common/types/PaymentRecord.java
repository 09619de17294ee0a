package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

/**
 * Response that wraps a single ProcessorPaymentInfo mapped from JSON key a.
 */
public class PaymentRecord extends BaseResponse {
    @SerializedName("a")
    public ProcessorPaymentInfo payment;
}
