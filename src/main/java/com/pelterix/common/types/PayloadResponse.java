/*
 * A response that carries one AccountInfo payload, read from JSON key a.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class PayloadResponse extends BaseResponse {
    @SerializedName("a")
    public AccountInfo payload;
}
