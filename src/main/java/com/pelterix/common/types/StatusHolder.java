/*
 * Wraps a server status as four numbers and converts them to and from StatusDao flags; a value
 * counts as set only when it equals 1.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;
import app.database.StatusDao;

public class StatusHolder extends BaseResponse {
    @SerializedName("a")
    public RangeBounds status4;

    public StatusDao toAvailability() {
        // Arguments go in order maxValue, minValue, startValue, endValue; for example, values 1,
        // 0, 2, 1 give true, false, false, true.
        return new StatusDao(status4.maxValue == 1, status4.minValue == 1, status4.startValue == 1, status4.endValue == 1);
    }

    /**
     * Uses the same pairing as toString: minValue is accept calls, maxValue available, startValue
     * pickup, endValue on break.
     */
    public boolean matches(StatusDao availabilityDto) {
        if (availabilityDto.acceptCalls != (status4.minValue == 1)) return false;
        if (availabilityDto.available != (status4.maxValue == 1)) return false;
        if (availabilityDto.pickup != (status4.startValue == 1)) return false;
        if (availabilityDto.onBreak != (status4.endValue == 1)) return false;
        return true;
    }

    @Override
    public String toString() {
        if (status4 == null) return "null";
        return String.format("Accept Call: %s \nAvailable: %s\nPickup: %s\nOnBreak: %s", status4.minValue, status4.maxValue, status4.startValue, status4.endValue);
    }
}
