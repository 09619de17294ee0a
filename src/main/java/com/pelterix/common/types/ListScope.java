/*
 * Two constants, My and Available, with no fields or methods.
 */
package com.pelterix.common.types;

public enum ListScope {
    My,
    Available;
}
