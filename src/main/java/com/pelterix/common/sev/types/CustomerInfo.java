/*
 * Result type carrying a customer's name, code, address and phone, mapped from JSON keys a to d.
 */
package com.pelterix.common.sev.types;

import com.pelterix.common.types.ResultWrapper;

import com.google.gson.annotations.SerializedName;

public class CustomerInfo extends ResultWrapper {

    @SerializedName("a")
    public String customerName;

    @SerializedName("b")
    public String customerCode;

    @SerializedName("c")
    public String address;

    @SerializedName("d")
    public String phone;

}
