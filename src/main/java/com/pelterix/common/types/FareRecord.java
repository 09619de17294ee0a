/*
 * Fare entry from Gson: a code, a name, a double amount in a currency, a count, from and to date
 * strings and a flags int. The keys skip h.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class FareRecord {

    @SerializedName("a")
    public String code;

    @SerializedName("b")
    public String name;

    @SerializedName("c")
    public double amount;

    @SerializedName("d")
    public String currency;

    @SerializedName("e")
    public int count;

    @SerializedName("f")
    public String fromDate;

    @SerializedName("g")
    public String toDate;

    @SerializedName("i")
    public int flags;
}
