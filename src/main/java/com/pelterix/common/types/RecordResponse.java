package com.pelterix.common.types;

import json.JsonKey;

import java.util.ArrayList;

/**
 * Response describing one leg along with its passenger drafts.
 */
public class RecordResponse extends BaseResponse {

    @JsonKey("a")
    public String reservationUid;

    @JsonKey("b")
    public String name;

    @JsonKey("c")
    public String date;

    @JsonKey("d")
    public String code;

    @JsonKey("e")
    public String reference;

    @JsonKey("f")
    public String status5;

    @JsonKey("g")
    public String type;

    @JsonKey("h")
    public String description;

    @JsonKey("i")
    public String location;

    @JsonKey("j")
    public short priority;

    @JsonKey("k")
    public short state;

    @JsonKey("l")
    public short level;

    @JsonKey("m")
    public short count;

    @JsonKey("n")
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
