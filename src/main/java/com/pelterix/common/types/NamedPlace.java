package com.pelterix.common.types;

public class NamedPlace {
    @j7.c_2("a")
    public String id;
    @j7.c_2("b")
    public String name;
    @j7.c_2("c")
    public String kind;
    @j7.c_2("d")
    public String status;
    @j7.c_2("e")
    public double latitude;
    @j7.c_2("f")
    public double longitude;

    @Override
    public String toString() {
        // Renders as "name (id)", for example "Depot (42)", and null fields print as "null".
        return String.format("%s (%s)", name, id);
    }
}
