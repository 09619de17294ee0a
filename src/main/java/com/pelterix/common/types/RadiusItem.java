package com.pelterix.common.types;

/**
 * A choice shown in a drop-down list: the label it shows and the value it stands for.
 */
public class RadiusItem {
    private final String label;
    private final String value;

    public RadiusItem(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }
}
