/*
 * Response carrying a name and an on/off flag, mapped by Gson.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class FlagRecord extends BaseResponse {
    @SerializedName("a")
    public String name;
    @SerializedName("b")
    public boolean enabled;

}
