/*
 * An empty final class with no members or state.
 */
package com.pelterix.hyprapro;

public final class AppMarker {
}
