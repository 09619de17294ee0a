package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class PassengerDraft {

    @SerializedName("a")
    public int id;

    @SerializedName("b")
    public String label;

    @SerializedName("c")
    public String type;

    @SerializedName("d")
    public String remark;

    @SerializedName("e")
    public int categoryId;

    /**
     * Copies id, remark, category id, type and label; all other record fields keep their default
     * null or 0.
     */
    public PassengerRecord toPassengerRecord() {
        final PassengerRecord passenger = new PassengerRecord();
        passenger.id = this.id;
        passenger.type = this.type;
        passenger.label = this.label;
        passenger.remark = this.remark;
        passenger.categoryId = this.categoryId;
        return passenger;
    }
}
