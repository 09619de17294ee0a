/*
 * Wraps an ML Kit barcode and, once, at construction, maps its bounding box and corner points
 * through an optional matrix into display coordinates; the text, format and value type are read
 * from the wrapped result on every call.
 */
package barcode;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;

import vision.input.GeometryUtils;

import com.google.android.gms.common.internal.Preconditions;

public class BarcodeResult {

    private final BarcodeSource rawResult;

    private final Rect boundingBox;
    private final Point[] points;

    public BarcodeResult(BarcodeSource rawResult, Matrix mapMatrix) {
        // A null result is rejected at once by Preconditions.checkNotNull.
        this.rawResult = Preconditions.checkNotNull(rawResult);
        Rect rect = rawResult.getBoundingBox();
        // When there is no matrix or no box, the raw coordinates are stored unchanged.
        if (null != rect && null != mapMatrix) {
            GeometryUtils.mapRect(rect, mapMatrix);
        }

        this.boundingBox = rect;
        Point[] points = rawResult.getCornerPoints();
        if (null != points && null != mapMatrix) {
            GeometryUtils.mapPoints(points, mapMatrix);
        }

        this.points = points;
    }


    // gets the displayed rect of the barcode
    public Rect getBoundingBox() {
        return this.boundingBox;
    }

    // gets the decoded string the barcode represents
    public String getText() {
        return this.rawResult.getRawValue();
    }

    // formats of 0 or above 4096 are reported as -1
    public int getFormat() {
        int format = rawResult.getFormat();
        // Example: 4096 is kept, 8192 and 0 become -1, and negative values pass through unchanged.
        if (format <= 4096) {
            if (format == 0) {
                return -1;
            }
        } else {
            format = -1;
        }
        return format;
    }

    public int getOrientation() {
        return rawResult.getValueType();
    }
}
