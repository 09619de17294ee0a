/*
 * Presents a zzpr through the b8.a_2 interface. Each method forwards to one zzpr accessor, except
 * a(), which turns the points from g0() into their bounding Rect.
 */
package app.scan2;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.internal.mlkit_vision_barcode.zzpr;

public final class BarcodeAdapter implements b8.a_2
{
    private final zzpr barcode;

    public BarcodeAdapter(zzpr barcode)
    {
        this.barcode = barcode;
    }

    @Override
    public final Rect a()
    {
        // A null array gives null; otherwise the box spans the extreme coordinates, so points
        // (10,20) and (30,5) give Rect(10, 5, 30, 20). An empty array leaves the starting extremes
        // in place.
        Point[] points = barcode.g0();
        if (points == null)
        {
            return null;
        }
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (Point p : points)
        {
            minX = Math.min(minX, p.x);
            maxX = Math.max(maxX, p.x);
            minY = Math.min(minY, p.y);
            maxY = Math.max(maxY, p.y);
        }
        return new Rect(minX, minY, maxX, maxY);
    }

    @Override
    public final int b()
    {
        return barcode.e0();
    }

    @Override
    public final String c()
    {
        return barcode.f0();
    }

    @Override
    public final Point[] d()
    {
        return barcode.g0();
    }

    @Override
    public final int getFormat()
    {
        return barcode.d0();
    }
}
