package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

/**
 * Response that holds a label and a quantity under JSON keys a and b.
 */
public class ServiceItem extends BaseResponse {
    @SerializedName("a")
    public String label;
    @SerializedName("b")
    public int quantity;
}
