/*
 * Three constants, ByDate, ByUID and ByReservationUID, with no fields or methods.
 */
package com.pelterix.common.types;

public enum SortMode {
    ByDate,
    ByUID,
    ByReservationUID;
}
