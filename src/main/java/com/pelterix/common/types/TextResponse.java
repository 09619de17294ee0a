/*
 * A response with one string value. It starts at status 0 with an empty string rather than null.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class TextResponse extends BaseResponse {
    @SerializedName("a")
    public String value;

    public TextResponse () {
        super();
        this.status = 0;
        this.value = "";
    }
}
