/*
 * Declares read-only getters for a barcode's box, corner points, format, raw value and value type.
 */
package app.scan;

import android.graphics.Point;
import android.graphics.Rect;

public interface BarcodeResult {
    Rect getBoundingBox();
    Point[] getCornerPoints();
    int getFormat();
    String getRawValue();
    int getValueType();
}
