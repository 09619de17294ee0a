package com.pelterix.common.types;

/**
 * Final class that declares no fields, methods or constructors.
 */
public final class ConstantsHolder {
}
