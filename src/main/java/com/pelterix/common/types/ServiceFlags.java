/*
 * Two Gson-mapped flags; sameAs is true only when other is non-null and both flags match.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class ServiceFlags {
    @SerializedName("a")
    public boolean enabled;
    @SerializedName("b")
    public boolean visible;

    public boolean sameAs(ServiceFlags other) {
        if (other == null) return false;
        return (enabled == other.enabled && visible == other.visible);
    }
}
