package com.pelterix.common.types;

/**
 * Plain holder; unset booleans default to false and ints to 0, so 0 may mean unset.
 */
public class FeatureFlags {
    @j7.c_2("a")
    public boolean enabled;

    @j7.c_2("b")
    public boolean visible;

    @j7.c_2("c")
    public int timeoutSec;

    @j7.c_2("d")
    public int retryCount;

    @j7.c_2("e")
    public int pageSize;

    @j7.c_2("f")
    public int batchSize;

    @j7.c_2("g")
    public int zoom;

    @j7.c_2("h")
    public int width;

    @j7.c_2("i")
    public int height;

    @j7.c_2("j")
    public int quality;

    @j7.c_2("k")
    public int colorMode;

    @j7.c_2("l")
    public int margin;

    @j7.c_2("m")
    public int copies;

    @j7.c_2("n")
    public int density;

    @j7.c_2("o")
    public int priority;
}
