package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Response describing one VAD (GetVad): its header fields, under VehicleInfo's names, and its
 * field values.
 */
public class RecordResponse extends BaseResponse {

    @SerializedName("a")
    public String firstName;

    @SerializedName("b")
    public String lastName;

    @SerializedName("c")
    public String email;

    @SerializedName("d")
    public String phone;

    @SerializedName("e")
    public String reference;

    @SerializedName("f")
    public String city;

    @SerializedName("g")
    public String region;

    @SerializedName("h")
    public String postalCode;

    @SerializedName("i")
    public String country;

    @SerializedName("j")
    public short gender;

    @SerializedName("k")
    public short flagA;

    @SerializedName("l")
    public short flagB;

    @SerializedName("m")
    public short flagC;

    @SerializedName("n")
    public ArrayList<PassengerDraft> entries;

    /**
     * Copies the fields into a VehicleInfo under the same names. Requires entries to be non-null
     * and keeps their order. reference goes to ReportFormatter separately.
     */
    public ReportFormatter toDomainObject() {
        VehicleInfo leg = new VehicleInfo();

        leg.firstName = firstName;
        leg.lastName = lastName;

        leg.email = email;
        leg.phone = phone;

        leg.city = city;
        leg.region = region;

        leg.postalCode = postalCode;
        leg.country = country;

        leg.gender = gender;
        leg.flagA = flagA;

        leg.flagB = flagB;
        leg.flagC = flagC;

        ArrayList<PassengerRecord> legPassengers = new ArrayList<>();
        for(int j = 0; j < entries.size(); j++) {
            legPassengers.add(entries.get(j).toPassengerRecord());
        }

        return new ReportFormatter(leg, legPassengers, reference);
    }
}
