package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class PassengerDraft {

    @SerializedName("a")
    public int id;

    @SerializedName("b")
    public String surname;

    @SerializedName("c")
    public String firstName;

    @SerializedName("d")
    public String remark;

    @SerializedName("e")
    public int kind;

    /**
     * Copies id, remark, kind and the two name fields; all other record fields keep their default
     * null or 0.
     */
    public PassengerRecord toPassengerRecord() {
        final PassengerRecord passenger = new PassengerRecord();
        passenger.id = this.id;
        passenger.surname = this.firstName;
        passenger.nationality = this.surname;
        passenger.remark = this.remark;
        passenger.kind = this.kind;
        return passenger;
    }
}
