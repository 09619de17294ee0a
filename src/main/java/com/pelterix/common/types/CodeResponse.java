/*
 * Reply adding a code and a detail string to the inherited status fields.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class CodeResponse extends BaseResponse {

    @SerializedName("a")
    public String code;

    @SerializedName("b")
    public String detail;

}
