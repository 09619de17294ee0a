package com.pelterix.views;

import com.pelterix.hyprapro.R;

/**
 * The stripe colours of the invoice detail rows: active or inactive, root row or child row.
 */
public final class StripeColorIds {
    public static final int activeFirst = R.color.stripe_active_first;
    public static final int activeSecond = R.color.stripe_active_second;
    public static final int inactiveFirst = R.color.stripe_inactive_first;
    public static final int inactiveSecond = R.color.stripe_inactive_second;

    private StripeColorIds() {
    }
}
