package com.pelterix.views;

import com.pelterix.hyprapro.R;

/**
 * The marks of the zone picker.
 */
public final class DrawableIds {
    public static final int clearIcon = R.drawable.ic_clear;
    public static final int errorIcon = R.drawable.ic_error;

    private DrawableIds() {
    }
}
