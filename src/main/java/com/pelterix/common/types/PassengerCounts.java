package com.pelterix.common.types;

import json.JsonKey;

public class PassengerCounts {

    @JsonKey("a")
    public int id;

    @JsonKey("b")
    public String name;

    @JsonKey("c")
    public String code;

    @JsonKey("d")
    public int adults;

    @JsonKey("e")
    public int children;

    @JsonKey("f")
    public int infants;

    /**
     * Adults, children and infants all count toward the total.
     */
    public int getTotalPassengers()
    {
        return this.adults + this.children + this.infants;
    }
}
