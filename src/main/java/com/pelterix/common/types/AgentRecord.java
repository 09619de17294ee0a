/*
 * Gson-mapped agent description in which every field is a string: id, name, command, device,
 * location, token and version.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class AgentRecord {

    @SerializedName("a")
    public String id;
    @SerializedName("b")
    public String name;
    @SerializedName("c")
    public String command;
    @SerializedName("d")
    public String device;
    @SerializedName("e")
    public String location;
    @SerializedName("f")
    public String token;
    @SerializedName("i")
    public String version;

}
