package com.pelterix.common.sev.types;

import j7.c_2;

/**
 * Holds one int. SyncPayload passes it whole to saveSevSet.
 */
public class StatusCode {

    @c_2("a")
    public int value;

}
