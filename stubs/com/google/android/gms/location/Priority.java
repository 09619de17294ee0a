/*
 * Stand-in for Play services' location priorities (fused location needs Google Play services on a
 * device). Only the members that the app uses.
 */
package com.google.android.gms.location;

public final class Priority {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private Priority() {
    }
}
