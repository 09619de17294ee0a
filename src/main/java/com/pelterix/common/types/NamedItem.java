package com.pelterix.common.types;

public class NamedItem {
    @j7.c_2("a")
    public String code;
    @j7.c_2("b")
    public String label;
    @j7.c_2("c")
    public int position;

    /**
     * The label is the display text, so a null label gives null.
     */
    @Override
    public String toString() {
        return this.label;
    }
}
