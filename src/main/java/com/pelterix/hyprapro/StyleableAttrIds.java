package com.pelterix.hyprapro;

/**
 * Attribute sets of the app's own widgets, under the names their users give them.
 */
public final class StyleableAttrIds {
    public static final int[] RaisedButton = R.styleable.RaisedButton;
    public static final int[] addressPickerAttrs = R.styleable.HyprAddressPicker;

    private StyleableAttrIds() {
    }
}
