/*
 * Passenger with an id, name and code, set by the constructor or by Gson, which fills private
 * fields by reflection; apart from the constructor, only getters are exposed.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class Passenger {

    @SerializedName("a")
    private int id;

    @SerializedName("b")
    private String name;

    @SerializedName("c")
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
