package com.pelterix.common.types;

/**
 * Final class with no members; it registers and stores nothing.
 */
public final class EmptyRegistry {
}
