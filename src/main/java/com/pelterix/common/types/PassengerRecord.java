package com.pelterix.common.types;

/**
 * Fields not filled default to null or 0; remark's annotation value is xxx, unlike the letter
 * sequence.
 */
public class PassengerRecord {

    @j7.c_2("a")
    public int id;

    @j7.c_2("b")
    public String surname;

    @j7.c_2("c")
    public int age;

    @j7.c_2("d")
    public String firstName;

    @j7.c_2("e")
    public String nationality;

    @j7.c_2("f")
    public String passport;

    @j7.c_2("g")
    public String email;

    @j7.c_2("h")
    public String phone;

    @j7.c_2("i")
    public short category;

    @j7.c_2("j")
    public String seat;

    @j7.c_2("k")
    public int kind;

    @j7.c_2("xxx")
    public String remark;
}
