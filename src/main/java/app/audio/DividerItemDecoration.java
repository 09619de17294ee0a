/*
 * Paints a horizontal divider under each visible RecyclerView child except the last. Each divider
 * spans the parent's width minus padding and minus the inset on both sides. The drawable is loaded
 * once in the constructor and reused for every row.
 */
package app.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterix.hyprapro.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private int inset = 0;

    public DividerItemDecoration(Context context, int inset) {
        divider = ContextCompat.getDrawable(context, R.drawable.recycler_line_devider);
        this.inset = inset;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        // no divider below the last child
        int childCount = parent.getChildCount() - 1;
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts at the child's bottom plus its bottom margin, and it is as tall
            // as the drawable's intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            // The inset trims both ends. With no padding, a width of 400 and an inset of 16, the
            // divider covers x from 16 to 384.
            divider.setBounds(left + inset, top, right - inset, bottom);
            divider.draw(canvas);
        }
    }
}
