/*
 * Immutable wrapper holding one BoundsInfo reference set at construction.
 */
package com.pelterix.common.types;

public class SegmentHolder {

    public final BoundsInfo segment;

    public SegmentHolder(BoundsInfo bounds) {
        segment = bounds;
    }
}
