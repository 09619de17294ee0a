/*
 * Maps the address picker layouts to named constants, so widget code in this package inflates them
 * without naming R directly.
 */
package com.pelterix.views;

import com.pelterix.hyprapro.R;

/**
 * The layouts of the address pickers.
 */
public final class Layouts {
    public static final int addressPicker = R.layout.view_landmark_address_picker;
    public static final int addressPickerWithLocality = R.layout.view_address_picker_locality;
    public static final int addressListItem = R.layout.row_address_suggestion;

    private Layouts() {
    }
}
