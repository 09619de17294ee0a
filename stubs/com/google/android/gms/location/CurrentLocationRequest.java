/*
 * Stand-in for Play services' current-location request (fused location needs Google Play services
 * on a device). Only the members that the app calls; see FusedLocationProviderClient.
 */
package com.google.android.gms.location;

public final class CurrentLocationRequest {
    private final int priority;

    private CurrentLocationRequest(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public static final class Builder {
        private int priority = Priority.PRIORITY_BALANCED_POWER_ACCURACY;

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public CurrentLocationRequest build() {
            return new CurrentLocationRequest(priority);
        }
    }
}
