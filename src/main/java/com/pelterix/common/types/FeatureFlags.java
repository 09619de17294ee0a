/*
 * Settings block from Gson with two booleans and thirteen int values under keys a through o in
 * order. Any key absent from the JSON leaves its field false or 0.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class FeatureFlags {
    /**
     * enabled and visible both stay false when keys a and b are missing from a partial payload.
     */
    @SerializedName("a")
    public boolean enabled;

    @SerializedName("b")
    public boolean visible;

    @SerializedName("c")
    public int timeoutSec;

    @SerializedName("d")
    public int retryCount;

    @SerializedName("e")
    public int pageSize;

    @SerializedName("f")
    public int batchSize;

    @SerializedName("g")
    public int zoom;

    @SerializedName("h")
    public int width;

    @SerializedName("i")
    public int height;

    @SerializedName("j")
    public int quality;

    @SerializedName("k")
    public int colorMode;

    @SerializedName("l")
    public int margin;

    @SerializedName("m")
    public int copies;

    @SerializedName("n")
    public int density;

    @SerializedName("o")
    public int priority;
}
