/*
 * Re-exports the attribute arrays and index constants of four custom widgets, so widget
 * constructors in this package can read their XML attributes. Each int[] is passed to
 * obtainStyledAttributes, and the matching int constants are indexes into the TypedArray it
 * returns, not attribute ids.
 */
package com.pelterix.views;

import com.pelterix.hyprapro.R;

/**
 * Attribute sets of the widgets in this package, under the names their users give them.
 */
final class Styleables {
    /**
     * AddressPicker and AddressPickerWithLocality each have their own autoThreshold and listLimit
     * indexes; an index taken from one array must not be used with a TypedArray built from the
     * other.
     */
    static final int[] AddressPicker = R.styleable.AddressPicker;
    static final int AddressPicker_autoThreshold = R.styleable.AddressPicker_autoThreshold;
    static final int AddressPicker_listLimit = R.styleable.AddressPicker_listLimit;
    static final int AddressPicker_showLocationButton = R.styleable.AddressPicker_showLocationButton;
    static final int AddressPicker_mode = R.styleable.AddressPicker_mode;
    static final int AddressPicker_visibilityMode = R.styleable.AddressPicker_visibilityMode;
    static final int AddressPicker_addressHint = R.styleable.AddressPicker_addressHint;
    static final int AddressPicker_landmarkHint = R.styleable.AddressPicker_landmarkHint;
    static final int[] AddressPickerWithLocality = R.styleable.AddressPickerWithLocality;
    static final int AddressPickerWithLocality_autoThreshold = R.styleable.AddressPickerWithLocality_autoThreshold;
    static final int AddressPickerWithLocality_showLocality = R.styleable.AddressPickerWithLocality_showLocality;
    static final int AddressPickerWithLocality_listLimit = R.styleable.AddressPickerWithLocality_listLimit;
    /**
     * These indexes are valid only against a TypedArray obtained with the CurrencyEditText array.
     */
    static final int[] CurrencyEditText = R.styleable.CurrencyEditText;
    static final int CurrencyEditText_defaultHintEnabled = R.styleable.CurrencyEditText_defaultHintEnabled;
    static final int CurrencyEditText_allowNegativeValues = R.styleable.CurrencyEditText_allowNegativeValues;
    static final int[] DestinationZonePicker = R.styleable.DestinationZonePicker;
    static final int DestinationZonePicker_autoThreshold = R.styleable.DestinationZonePicker_autoThreshold;

    private Styleables() {
    }
}
