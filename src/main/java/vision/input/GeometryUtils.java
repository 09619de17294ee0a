/*
 * Converts a rotation in degrees to quarter turns, and applies a Matrix to points or rectangles in
 * place, cutting mapped float coordinates to ints.
 */
package vision.input;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

public class GeometryUtils {
    /**
     * Accepts only exact multiples of 90 from 0 to 270, so 270 gives 3. Values such as -90 or 360
     * throw IllegalArgumentException.
     */
    public static int toQuarterTurns(final int degrees) {
        switch (degrees) {
            case 0:
                return 0;
            case 90:
                return 1;
            case 180:
                return 2;
            case 270:
                return 3;
            default:
                throw new IllegalArgumentException("Invalid rotation: " + degrees);
        }
    }

    public static void mapPoints(Point[] points,  Matrix matrix) {
        // Packs the coordinates as interleaved x,y pairs, the layout Matrix.mapPoints expects.
        float[] mapperSrc = new float[points.length * 2];
        int i = 0;
        for (Point p : points) {
            mapperSrc[i++] = p.x;
            mapperSrc[i++] = p.y;
        }
        matrix.mapPoints(mapperSrc);

        i = 0;
        for (final Point p : points) {
            // The int cast truncates toward zero, so 10.9 becomes 10 and -0.5 becomes 0.
            p.set((int)mapperSrc[i++], (int)mapperSrc[i++]);
        }
    }

    public static void mapRect(Rect bounds, Matrix matrix) {
        RectF rf = new RectF(bounds);
        matrix.mapRect(rf);
        // Under rotation, the rectangle becomes the axis-aligned bounding box of the transformed
        // corners.
        bounds.set((int)rf.left, (int)rf.top, (int)rf.right, (int)rf.bottom);
    }
}
