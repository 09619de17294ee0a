/*
 * Wraps one integer value under JSON key a; SyncPayload saves it to login preferences.
 */
package com.pelterix.common.sev.types;

import com.google.gson.annotations.SerializedName;

public class StatusCode {

    @SerializedName("a")
    public int value;

}
