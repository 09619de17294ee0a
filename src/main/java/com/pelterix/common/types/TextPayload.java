/*
 * Response carrying a primary and a secondary string under keys a and b.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class TextPayload extends BaseResponse {
    @SerializedName("a")
    public String primary;

    @SerializedName("b")
    public String secondary;
}
