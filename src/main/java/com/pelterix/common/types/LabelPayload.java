/*
 * Response carrying a title and a subtitle string under JSON keys a and b.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class LabelPayload extends BaseResponse {

    @SerializedName("a")
    public String title;

    @SerializedName("b")
    public String subtitle;
}
