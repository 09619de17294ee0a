package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Response describing one leg along with its passenger drafts.
 */
public class RecordResponse extends BaseResponse {

    @SerializedName("a")
    public String reservationUid;

    @SerializedName("b")
    public String name;

    @SerializedName("c")
    public String date;

    @SerializedName("d")
    public String code;

    @SerializedName("e")
    public String reference;

    @SerializedName("f")
    public String status5;

    @SerializedName("g")
    public String type;

    @SerializedName("h")
    public String description;

    @SerializedName("i")
    public String location;

    @SerializedName("j")
    public short priority;

    @SerializedName("k")
    public short state;

    @SerializedName("l")
    public short level;

    @SerializedName("m")
    public short count;

    @SerializedName("n")
    public ArrayList<PassengerDraft> entries;

    /**
     * Copies the fields into a VehicleInfo: status5 becomes status and level becomes rank.
     * Requires entries to be non-null and keeps their order. reference goes to ReportFormatter
     * separately.
     */
    public ReportFormatter toDomainObject() {
        VehicleInfo leg = new VehicleInfo();

        leg.reservationUid = reservationUid;
        leg.name = name;

        leg.date = date;
        leg.code = code;

        leg.status = status5;
        leg.type = type;

        leg.description = description;
        leg.location = location;

        leg.priority = priority;
        leg.count = count;

        leg.state = state;
        leg.rank = level;

        ArrayList<PassengerRecord> legPassengers = new ArrayList<>();
        for(int j = 0; j < entries.size(); j++) {
            legPassengers.add(entries.get(j).toPassengerRecord());
        }

        return new ReportFormatter(leg, legPassengers, reference);
    }
}
