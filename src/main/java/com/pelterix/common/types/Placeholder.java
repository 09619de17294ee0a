/*
 * An empty final class with no members, so it holds no state.
 */
package com.pelterix.common.types;

public final class Placeholder {
}
