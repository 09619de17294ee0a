/*
 * Gson-mapped party breakdown with adult, child and infant counts.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class PassengerCounts {

    @SerializedName("a")
    public int id;

    @SerializedName("b")
    public String name;

    @SerializedName("c")
    public String code;

    @SerializedName("d")
    public int adults;

    @SerializedName("e")
    public int children;

    @SerializedName("f")
    public int infants;

    /**
     * E.g. 2 adults, 1 child and 0 infants give 3.
     */
    public int getTotalPassengers()
    {
        return this.adults + this.children + this.infants;
    }
}
