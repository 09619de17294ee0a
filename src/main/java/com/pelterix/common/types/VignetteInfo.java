package com.pelterix.common.types;

/**
 * The vehicle to switch to and the four status flags to send with it (1 sets a flag).
 */
public class VignetteInfo {
    public String vignette;
    public int first;
    public int second;
    public int third;
    public int fourth;
}
