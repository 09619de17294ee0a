package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

/**
 * Fields not filled default to null or 0; remark's annotation value is xxx, unlike the letter
 * sequence.
 */
public class PassengerRecord {

    @SerializedName("a")
    public int id;

    @SerializedName("b")
    public String surname;

    @SerializedName("c")
    public int age;

    @SerializedName("d")
    public String firstName;

    @SerializedName("e")
    public String nationality;

    @SerializedName("f")
    public String passport;

    @SerializedName("g")
    public String email;

    @SerializedName("h")
    public String phone;

    @SerializedName("i")
    public short category;

    @SerializedName("j")
    public String seat;

    @SerializedName("k")
    public int kind;

    @SerializedName("xxx")
    public String remark;
}
