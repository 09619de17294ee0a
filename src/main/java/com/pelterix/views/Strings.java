/*
 * Holds the string resource ids that the address pickers use for their error messages and for
 * their address or landmark choice labels.
 */
package com.pelterix.views;

import com.pelterix.hyprapro.R;

/**
 * The texts of the address pickers.
 */
public final class Strings {
    public static final int invalidAddress = R.string.msg_invalid_address;
    public static final int invalidLandmark = R.string.msg_invalid_landmark;
    public static final int invalidLocalityAddress = R.string.msg_invalid_locality_address;
    public static final int useAddress = R.string.use_address;
    public static final int useLandmark = R.string.use_landmark;

    private Strings() {
    }
}
