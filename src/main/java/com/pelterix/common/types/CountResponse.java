/*
 * Reply adding one integer total, read from key "a".
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class CountResponse extends BaseResponse {
    @SerializedName("a")
    public int total;
}
