package com.pelterix.common.types;

/**
 * The flag fields are boxed, so a missing value stays null. code and level are transient and are
 * not serialized.
 */
public class VehicleInfo{
    @j7.c_2("a")
    public String firstName;
    @j7.c_2("b")
    public String lastName;
    @j7.c_2("c")
    public short gender;
    @j7.c_2("d")
    public String birthDate;
    @j7.c_2("e")
    public String email;
    @j7.c_2("f")
    public String phone;
    @j7.c_2("h")
    public String city;
    @j7.c_2("i")
    public String region;
    @j7.c_2("j")
    public String postalCode;
    @j7.c_2("k")
    public String country;
    @j7.c_2("l")
    public Short flagA;
    @j7.c_2("m")
    public Short flagB;
    @j7.c_2("n")
    public Short flagC;
    public transient String code;
    public transient short level;

    /**
     * True only when flagC is exactly 1. A null flag, or one set to 2, reads as false.
     */
    public boolean isFlagged() {
        return flagC != null && flagC == 1;
    }

    /**
     * Reads flagA: it must be exactly 1, and null counts as false.
     */
    public boolean isOwner(){
        return flagA != null && flagA == 1;
    }

    /**
     * Reads flagB under the same rule: it must be exactly 1.
     */
    public boolean isReadonly(){
        return flagB != null && flagB == 1;
    }
}
