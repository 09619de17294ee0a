/*
 * Response type that adds one name string to BaseResponse.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class NameHolder extends BaseResponse {
    @SerializedName("a")
    public String name;

}
