package com.pelterix.views;

import com.pelterix.hyprapro.R;

/**
 * The texts of the zone picker.
 */
public final class StringIds {
    public static final int invalidZone = R.string.msg_invalid_zone;

    private StringIds() {
    }
}
