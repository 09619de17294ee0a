/*
 * A coded item with a label and a position. toString returns only the label, so string rendering
 * shows the label rather than the code.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class NamedItem {
    @SerializedName("a")
    public String code;
    @SerializedName("b")
    public String label;
    @SerializedName("c")
    public int position;

    @Override
    public String toString() {
        return this.label;
    }
}
