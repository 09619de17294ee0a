/*
 * Reply adding a raw int array, read from key "a".
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class IntArrayResponse extends BaseResponse{
    @SerializedName("a")
    public int[] values;
}
