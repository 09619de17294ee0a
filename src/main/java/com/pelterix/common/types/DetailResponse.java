/*
 * A response that carries one Contact object, which Gson reads from JSON key a.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class DetailResponse extends BaseResponse {
    @SerializedName("a")
    public Contact detail;
}
