/*
 * Response carrying a list of ShapeOption items from the sev types package, under key a.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import com.pelterix.common.sev.types.ShapeOption;

import java.util.ArrayList;

public class WrappedList extends BaseResponse {
    @SerializedName("a")
    public ArrayList<ShapeOption> items;
}
