/*
 * Reply carrying an untyped list of raw items under "a" and GeoTrack.GeoPoint entries under "b".
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ContentResponse extends BaseResponse{

    @SerializedName("a")
    public ArrayList<java.lang.Object> rawItems;

    @SerializedName("b")
    public ArrayList<GeoTrack.GeoPoint> entries;

}
