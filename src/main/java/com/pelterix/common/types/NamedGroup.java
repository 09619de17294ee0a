/*
 * Named, identified group holding a list of Passenger objects.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NamedGroup {

    @SerializedName("a")
    public String uid;

    @SerializedName("b")
    public String name;

    @SerializedName("c")
    public ArrayList<Passenger> entries;

    /**
     * Keeps the caller's list itself, so later changes to that list show in the group.
     */
    public NamedGroup(String uid, ArrayList<Passenger> entries, String name)
    {
        this.uid = uid;
        this.name = name;
        this.entries = entries;
    }
}
