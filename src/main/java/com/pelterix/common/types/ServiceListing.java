package com.pelterix.common.types;

import java.util.ArrayList;

import printer.model.SlotEntry;

/**
 * services defaults to null, not an empty list; check before iterating.
 */
public class ServiceListing extends BaseResponse {
    @j7.c_2("a")
    public ArrayList<SlotEntry> services;
}
