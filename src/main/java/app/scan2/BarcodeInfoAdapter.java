/*
 * Presents a zzq through the b8.a_2 interface by reading its public fields. getFormat(), b(), c()
 * and d() return l, o, n and p, and a() computes the bounding Rect of p.
 */
package app.scan2;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.internal.mlkit_vision_barcode.zzq;

public final class BarcodeInfoAdapter implements b8.a_2
{
    private final zzq barcode;

    public BarcodeInfoAdapter(zzq barcode)
    {
        this.barcode = barcode;
    }

    @Override
    public final Rect a()
    {
        // Same bounds calculation as BarcodeAdapter: a null p gives null, and points (0,0) and
        // (8,4) give Rect(0, 0, 8, 4).
        if (barcode.p == null)
        {
            return null;
        }

        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (int i = 0; i < barcode.p.length; i++)
        {
            Point p = barcode.p[i];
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
        return barcode.o;
    }

    @Override
    public final String c()
    {
        return barcode.n;
    }

    @Override
    public final Point[] d()
    {
        // Returns the field itself, so changes to the array are seen by the wrapped zzq.
        return barcode.p;
    }

    @Override
    public final int getFormat()
    {
        return barcode.l;
    }
}
