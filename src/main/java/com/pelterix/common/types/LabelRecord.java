package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

/**
 * Response that adds one label string, read from JSON key a.
 */
public class LabelRecord extends BaseResponse {
    @SerializedName("a")
    public String label;

}
