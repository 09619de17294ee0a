/*
 * Declares an empty final class holding no fields or methods.
 */
package com.pelterix.hyprapro;

public final class ReservedConstants {
}
