package com.pelterix.common.types;

import json.JsonKey;

import java.util.ArrayList;

/**
 * Named group of passengers.
 */
public class NamedGroup {

    @JsonKey("a")
    public String uid;

    @JsonKey("b")
    public String name;

    @JsonKey("c")
    public ArrayList<Passenger> entries;

    /**
     * Stores the given list reference, so later changes to the caller's list show here.
     */
    public NamedGroup(String uid, ArrayList<Passenger> entries, String name)
    {
        this.uid = uid;
        this.name = name;
        this.entries = entries;
    }
}
