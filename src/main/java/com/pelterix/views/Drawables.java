package com.pelterix.views;

import com.pelterix.hyprapro.R;

/**
 * The validity marks of the locality address picker.
 */
public final class Drawables {
    public static final int addressValid = R.drawable.ic_address_valid;
    public static final int addressInvalid = R.drawable.ic_address_invalid;

    private Drawables() {
    }
}
