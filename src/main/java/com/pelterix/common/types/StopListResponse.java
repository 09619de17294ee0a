/*
 * Reply adding a list of AddressRecord stops under key "a".
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StopListResponse extends BaseResponse {

    @SerializedName("a")
    public ArrayList<AddressRecord> stops;

}
