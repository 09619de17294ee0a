/*
 * Response carrying a list of GroupEntry objects from the printer model, under JSON key a.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import printer.model.GroupEntry;

public class GroupedResponse extends BaseResponse {

    @SerializedName("a")
    public ArrayList<GroupEntry> groups;
}
