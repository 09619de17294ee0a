package com.pelterix.common.types;

/**
 * One row of the availability list, read from the Availability table joined with its type and
 * poste. start and end are compact minute stamps (yyyyMMddHHmm).
 */
public class AvailabilityItem {
    public String id;
    public String start;
    public String end;
    public String note;
    public String type;
    public String vignette;
    public boolean showDetails;
    public String color;
    public String zone;
    public boolean selectable;
}
