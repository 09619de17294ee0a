/*
 * Describes a device for Gson, with each field bound to a one-letter key; osVersion uses g
 * although it is declared after j, since key order does not matter. hasTag looks a key up in the
 * tags array, ignoring case.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import android.os.Build;

import java.util.Arrays;

import app.util.ArrayUtils;

public class DeviceProfile {

    @SerializedName("a")
    public String name;

    @SerializedName("b")
    public String model;

    @SerializedName("c")
    public String sevLicense;

    @SerializedName("d")
    public int width;

    @SerializedName("e")
    public int height;

    @SerializedName("f")
    public String userCode;

    @SerializedName("h")
    public String serial;

    @SerializedName("i")
    public String vendor;

    @SerializedName("j")
    public String branch;

    @SerializedName("g")
    public String osVersion;

    @SerializedName("k")
    public String[] tags;

    @SerializedName("l")
    public String locale;

    @SerializedName("m")
    public Contact zoompay;

    @SerializedName("n")
    public Rating power;

    public boolean hasTag(String key) {
        // A null or empty tags array yields false straight away.
        if (tags != null && tags.length != 0) {
            // From API level 24, Arrays.stream is available; older levels use
            // ArrayUtils.containsIgnoreCase on the same array, so both paths give the same
            // case-insensitive answer.
            if (Build.VERSION.SDK_INT >= 24) {
                return Arrays.stream(tags)
                        .anyMatch(key::equalsIgnoreCase);
            }
            return ArrayUtils.containsIgnoreCase(tags, key);
        }
        return false;
    }
}
