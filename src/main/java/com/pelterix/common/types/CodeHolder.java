/*
 * Response type that adds one code string to BaseResponse.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class CodeHolder extends BaseResponse {
    @SerializedName("a")
    public String code;
}
