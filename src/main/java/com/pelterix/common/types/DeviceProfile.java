package com.pelterix.common.types;

import android.os.Build;

import java.util.Arrays;

import app.util.ArrayUtils;

public class DeviceProfile {

    @j7.c_2("a")
    public String name;

    @j7.c_2("b")
    public String model;

    @j7.c_2("d")
    public int width;

    @j7.c_2("e")
    public int height;

    @j7.c_2("h")
    public String serial;

    @j7.c_2("i")
    public String vendor;

    @j7.c_2("g")
    public String osVersion;

    @j7.c_2("k")
    public String[] tags;

    @j7.c_2("l")
    public String locale;

    @j7.c_2("m")
    public Contact screen;

    @j7.c_2("n")
    public Rating power;

    /**
     * Case-insensitive match of key against tags; null or empty tags give false. API 24 and up
     * uses streams, older releases use ArrayUtils.
     */
    public boolean hasTag(String key) {
        if (tags != null && tags.length != 0) {
            if (Build.VERSION.SDK_INT >= 24) {
                return Arrays.stream(tags)
                        .anyMatch(key::equalsIgnoreCase);
            }
            return ArrayUtils.containsIgnoreCase(tags, key);
        }
        return false;
    }
}
