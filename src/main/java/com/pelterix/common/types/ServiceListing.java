/*
 * Response carrying a list of SlotEntry services from the printer model, under key a.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import printer.model.SlotEntry;

public class ServiceListing extends BaseResponse {
    @SerializedName("a")
    public ArrayList<SlotEntry> services;
}
