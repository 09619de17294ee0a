package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

/**
 * Contact fields only; nothing here checks the phone, email or website format.
 */
public class AddressDetails {

    @SerializedName("a")
    public String name;

    @SerializedName("b")
    public String phone;

    @SerializedName("c")
    public String email;

    @SerializedName("d")
    public String fax;

    @SerializedName("e")
    public String website;

    @SerializedName("f")
    public String notes;
}
