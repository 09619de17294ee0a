/*
 * Names the colour resource ids of banners and tints as constants, in a class the private
 * constructor keeps from being instantiated.
 */
package app.config;

import com.pelterix.hyprapro.R;

/**
 * Colours of the message banners and icon tints.
 */
public final class ColorRes {
    public static final int defaultTint = R.color.default_tint;
    public static final int error = R.color.alert_error;
    public static final int info = R.color.alert_info;
    public static final int success = R.color.alert_success;
    public static final int warning = R.color.alert_warning;

    private ColorRes() {
    }
}
