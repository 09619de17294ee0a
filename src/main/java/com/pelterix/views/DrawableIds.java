package com.pelterix.views;

import com.pelterix.hyprapro.R;

/**
 * The marks of the zone picker and the divider of the invoice detail list.
 */
public final class DrawableIds {
    public static final int clearIcon = R.drawable.ic_clear;
    public static final int errorIcon = R.drawable.ic_error;
    public static final int divider = R.drawable.divider;

    private DrawableIds() {
    }
}
