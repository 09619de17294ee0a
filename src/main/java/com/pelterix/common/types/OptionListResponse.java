/*
 * Reply adding a list of Attendee options under key "a".
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OptionListResponse extends BaseResponse {
    @SerializedName("a")
    public ArrayList<Attendee> options;
}
