package com.pelterix.common.types;

import json.JsonKey;

/**
 * The fields are private with no setters, so a passenger cannot change after construction.
 */
public class Passenger {

    @JsonKey("a")
    private int id;

    @JsonKey("b")
    private String name;

    @JsonKey("c")
    private String code;

    public Passenger(int id, String name, String code) {
            this.id = id;
            this.name = name;
            this.code = code;
    }

    public String getName()
    {
            return this.name;
    }

    public String getCode()
    {
            return this.code;
    }

    public int getId()
    {
            return this.id;
    }

}
