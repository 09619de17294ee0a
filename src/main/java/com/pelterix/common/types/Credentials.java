/*
 * Gson-mapped holder for a username, token and attempt count under keys a to c.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class Credentials {

    @SerializedName("a")
    public String username;

    @SerializedName("b")
    public String token;

    @SerializedName("c")
    public int attempts;
}
