/*
 * Gson-mapped detail block nested in Voyage, holding passenger counts, class and fare codes,
 * seating and gate numbers, meal and loyalty points, plus the stop text.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class VoyageDetails{

    /**
     * Voyage.isConfirmed treats only the value 1 as confirmed.
     */
    @SerializedName("a")
    public int confirmedFlag;

    @SerializedName("b")
    public int adultCount;

    @SerializedName("c")
    public int childCount;

    @SerializedName("d")
    public int infantCount;

    @SerializedName("e")
    public int classCode;

    @SerializedName("f")
    public int fareCode;

    @SerializedName("g")
    public int baggageCount;

    /**
     * Read by Voyage.getStops as "#"-separated "id;name;flag" entries.
     */
    @SerializedName("h")
    public String stopText;

    @SerializedName("i")
    public int rowNumber;

    @SerializedName("j")
    public int seatNumber;

    @SerializedName("k")
    public int gate;

    @SerializedName("l")
    public int terminal;

    @SerializedName("m")
    public int platform;

    @SerializedName("n")
    public int cabin;

    @SerializedName("o")
    public int meal;

    @SerializedName("p")
    public int loyaltyPoints;

}
