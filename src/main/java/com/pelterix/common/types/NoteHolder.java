/*
 * Response type that adds one note string to BaseResponse.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class NoteHolder extends BaseResponse {
    @SerializedName("a")
    public String note;
}
