package com.pelterix.common.types;

import json.JsonKey;

/**
 * Per-voyage details. stopText is the '#'/';' list that Voyage.getStops parses.
 */
public class VoyageDetails{

    /**
     * Voyage.isConfirmed treats only the value 1 as confirmed.
     */
    @JsonKey("a")
    public int confirmedFlag;

    @JsonKey("b")
    public int adultCount;

    @JsonKey("c")
    public int childCount;

    @JsonKey("d")
    public int infantCount;

    @JsonKey("e")
    public int classCode;

    @JsonKey("f")
    public int fareCode;

    @JsonKey("g")
    public int baggageCount;

    @JsonKey("h")
    public String stopText;

    @JsonKey("i")
    public int rowNumber;

    @JsonKey("j")
    public int seatNumber;

    @JsonKey("k")
    public int gate;

    @JsonKey("l")
    public int terminal;

    @JsonKey("m")
    public int platform;

    @JsonKey("n")
    public int cabin;

    @JsonKey("o")
    public int meal;

    @JsonKey("p")
    public int loyaltyPoints;

}
