/*
 * Gson-mapped holder for a name, phone and email under keys a, b and c.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class Contact {


    @SerializedName("a")
    public String name;

    @SerializedName("b")
    public String phone;

    @SerializedName("c")
    public String email;
}
