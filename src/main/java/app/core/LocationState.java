/*
 * Process-wide mutable location state in static fields; LoginPrefs.hasFeatureEnabled reads
 * locationEnabled.
 */
package app.core;

import android.location.Location;

public class LocationState {
    
    public static boolean tracking;
    public static boolean locationEnabled;
    public static Location lastLocation;
    public static int counter;
    public static boolean active;
}
