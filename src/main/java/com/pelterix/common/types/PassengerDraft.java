package com.pelterix.common.types;

public class PassengerDraft {

    @j7.c_2("a")
    public int id;

    @j7.c_2("b")
    public String surname;

    @j7.c_2("c")
    public String firstName;

    @j7.c_2("d")
    public String remark;

    @j7.c_2("e")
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
