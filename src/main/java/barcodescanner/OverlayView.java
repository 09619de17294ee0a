/*
 * Custom view that strokes a single rounded rectangle, blue and 5 px wide, wherever setRect last
 * placed it; it starts with an empty rectangle at the origin.
 */
package barcodescanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class OverlayView extends View {
    private Paint paint;
    private RectF rect;
    private final float cornerRadius = 10f;

    public OverlayView(Context context){
        super(context);
        rect = new RectF();
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(canvas != null){
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
    }

    public void setRect(RectF rect){
        // Keeps the caller's RectF object itself, so later changes to that object show on the next
        // redraw.
        this.rect = rect;
        invalidate();//required
        requestLayout();//sometimes required
    }
}
