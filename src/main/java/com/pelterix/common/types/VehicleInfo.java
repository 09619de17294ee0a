/*
 * Profile record that Gson maps from one-letter keys. ReportFormatter reads its fields and its
 * three flag checks to decide which report parts to show.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class VehicleInfo{
    @SerializedName("a")
    public String firstName;
    @SerializedName("b")
    public String lastName;
    @SerializedName("c")
    public short gender;
    @SerializedName("d")
    public String birthDate;
    @SerializedName("e")
    public String email;
    @SerializedName("f")
    public String phone;
    @SerializedName("h")
    public String city;
    @SerializedName("i")
    public String region;
    @SerializedName("j")
    public String postalCode;
    @SerializedName("k")
    public String country;
    /**
     * The three flags are boxed Shorts, so a missing key stays null, and each check then returns
     * false.
     */
    @SerializedName("l")
    public Short flagA;
    @SerializedName("m")
    public Short flagB;
    @SerializedName("n")
    public Short flagC;
    /**
     * code and level are transient, so Gson neither reads nor writes them.
     */
    public transient String code;
    public transient short level;

    /**
     * True only when flagC equals 1; null, 0 or any other value such as 2 gives false. isOwner and
     * isReadonly apply the same rule to flagA and flagB.
     */
    public boolean isFlagged() {
        return flagC != null && flagC == 1;
    }

    public boolean isOwner(){
        return flagA != null && flagA == 1;
    }

    public boolean isReadonly(){
        return flagB != null && flagB == 1;
    }
}
