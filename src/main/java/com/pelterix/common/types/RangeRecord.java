/*
 * Range tiers kept as boxed Integer and Double, so a missing key stays null instead of 0. The keys
 * are r1, r2, a2, r3 and a3, with no a1.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class RangeRecord extends BaseResponse {
    @SerializedName("r1")
    public Integer firstRange;
    @SerializedName("r2")
    public Integer secondRange;
    @SerializedName("a2")
    public Double firstAmount;
    @SerializedName("r3")
    public Integer thirdRange;
    @SerializedName("a3")
    public Double thirdAmount;
}
