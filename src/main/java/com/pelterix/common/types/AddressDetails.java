package com.pelterix.common.types;

/**
 * Contact fields only; nothing here checks the phone, email or website format.
 */
public class AddressDetails {

    @j7.c_2("a")
    public String name;

    @j7.c_2("b")
    public String phone;

    @j7.c_2("c")
    public String email;

    @j7.c_2("d")
    public String fax;

    @j7.c_2("e")
    public String website;

    @j7.c_2("f")
    public String notes;
}
