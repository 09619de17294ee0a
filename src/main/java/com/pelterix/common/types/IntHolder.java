/*
 * Mutable box for one int, so several callers can share and update it.
 */
package com.pelterix.common.types;

public class IntHolder {
    public int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
