/*
 * Lets a RecyclerView size itself to its items when a dimension is not fixed. It measures each
 * adapter item in turn through the recycler and adds up their sizes along the layout orientation.
 * onMeasure drives the loop, and measureChild fetches one item view, measures it with padding,
 * margins and decoration insets, writes its size into the shared measuredSizes array and recycles
 * it. Decoration insets are forced to be recomputed through a reflective flag, which is switched
 * off for good after the first failure.
 */
package com.pelterix.hyprapro.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

/**
 * LinearLayoutManager that measures its children itself so that the
 * RecyclerView can wrap its content.
 */
public class LinearLayoutManagerForRecyclerView extends LinearLayoutManager {
    /**
     * Width and height of the last measured item, reused across items and calls; both zero means
     * not yet seeded.
     */
    private final int[] measuredSizes = new int[2];
    private int defaultSize = 100;
    private int overScrollMode = View.OVER_SCROLL_ALWAYS;
    /**
     * Static, so one reflection failure turns it off for every instance.
     */
    private static boolean sUseReflection = true;
    private final Rect tempRect = new Rect();
    private final RecyclerView recyclerView = null;
    private boolean skipMeasure;

    public LinearLayoutManagerForRecyclerView(
            Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Seeds the sizes only on the first call or after an orientation change; with horizontal true,
     * the width takes specWidth and the height takes defaultSize (100).
     */
    private void cacheDefaultSizes(int specWidth, int specHeight, boolean horizontal) {
        // cache default sizes if not done yet
        if (measuredSizes[0] == 0 && measuredSizes[1] == 0) {
            if (horizontal) {
                measuredSizes[0] = specWidth;
                measuredSizes[1] = defaultSize;
            } else {
                measuredSizes[0] = defaultSize;
                measuredSizes[1] = specHeight;
            }
        }
    }

    public static int unspecifiedSpec() {
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    /**
     * A position the recycler cannot supply leaves result untouched, so the caller adds the
     * previously measured size again.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int specWidth, int specHeight, int[] result) {
        View child;
        try {
            child = recycler.getViewForPosition(position);
        } catch (IndexOutOfBoundsException ignore) {
            return;
        }
        RecyclerView.LayoutParams childLayoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();

        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();

        int hMargin = childLayoutParams.leftMargin + childLayoutParams.rightMargin;
        int vMargin = childLayoutParams.topMargin + childLayoutParams.bottomMargin;

        // Marking the insets dirty before computing decorations makes RecyclerView recompute them
        // rather than return cached ones; it is marked again after measuring so a later layout
        // recomputes them too.
        markInsetsDirty(childLayoutParams);
        calculateItemDecorationsForChild(child, tempRect);

        int hDecoration = getRightDecorationWidth(child) + getLeftDecorationWidth(child);
        int vDecoration = getBottomDecorationHeight(child) + getTopDecorationHeight(child);

        // Padding, margins and decorations are passed as space already used, so the child spec
        // gets what is left of the parent spec.
        int childWidthSpec = RecyclerView.LayoutManager.getChildMeasureSpec(specWidth,
                hPadding + hMargin + hDecoration, childLayoutParams.width, canScrollHorizontally());
        int childHeightSpec = RecyclerView.LayoutManager.getChildMeasureSpec(specHeight,
                vPadding + vMargin + vDecoration, childLayoutParams.height, canScrollVertically());

        child.measure(childWidthSpec, childHeightSpec);

        // Margins are added to the decorated size so the sum matches the space the item takes in
        // the list.
        result[0] = getDecoratedMeasuredWidth(child) + childLayoutParams.leftMargin + childLayoutParams.rightMargin;
        result[1] = getDecoratedMeasuredHeight(child) + childLayoutParams.bottomMargin + childLayoutParams.topMargin;

        markInsetsDirty(childLayoutParams);
        recycler.recycleView(child);
    }

    private static void markInsetsDirty(RecyclerView.LayoutParams lp) {
        if (!sUseReflection) {
            return;
        }
        try {
            if (sMeasureAllowedField == null) {
                // Looked up once and cached in the static field; a missing field or an access
                // error disables reflection instead of throwing.
                sMeasureAllowedField = RecyclerView.LayoutParams.class.getDeclaredField("mInsetsDirty");
                sMeasureAllowedField.setAccessible(true);
            }
            sMeasureAllowedField.set(lp, true);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            disableReflection();
        }
    }

    private static Field sMeasureAllowedField;

    private static void disableReflection() {
        sUseReflection = false;
    }

    private void onSkippedChild(int position) {
    }

    @Override
    public void setOrientation(int scrollToPosition) {
        // Clearing the cache when the orientation changes makes cacheDefaultSizes reseed it for
        // the new axis.
        if (measuredSizes != null && getOrientation() != scrollToPosition) {
            measuredSizes[0] = 0;
            measuredSizes[1] = 0;
        }
        super.setOrientation(scrollToPosition);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
                            int widthSpec, int heightSpec) {

        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        boolean keepGoingWidth = widthMode != View.MeasureSpec.UNSPECIFIED;
        boolean keepGoingHeight = heightMode != View.MeasureSpec.UNSPECIFIED;
        boolean widthMatchParent = widthMode == View.MeasureSpec.EXACTLY;
        boolean heightMatchParent = heightMode == View.MeasureSpec.EXACTLY;
        int unspecified = unspecifiedSpec();
        // With both sizes fixed there is nothing to wrap, so the stock measuring is used.
        if (widthMatchParent && heightMatchParent) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }

        boolean vertical = getOrientation() == VERTICAL;
        // The vertical flag fills the horizontal parameter, so for a vertical list the seed is
        // widthSize wide and defaultSize tall.
        cacheDefaultSizes(widthSize, heightSize, vertical);

        recycler.clear();
        final int stateItemCount = state.getItemCount();
        final int adapterItemCount = getItemCount();

        for (int i = 0; i < adapterItemCount; i++) {
            if (vertical) {
                if (!skipMeasure) {
                    if (i < stateItemCount) {
                        // Vertical lists measure items at the list width and an unspecified
                        // height, so each item takes its natural height.
                        measureChild(recycler, i, widthSize, unspecified, measuredSizes);
                    } else {
                        onSkippedChild(i);
                    }
                }
                height += measuredSizes[1];
                if (i == 0)
                    width = measuredSizes[0];
                // Measuring stops once the limit is reached: with heightSize 300 and items 120
                // tall, the third item brings the total to 360 and the loop ends.
                if (keepGoingHeight && height >= heightSize)
                    break;
            } else {
                if (!skipMeasure) {
                    if (i < stateItemCount) {
                        measureChild(recycler, i, unspecified, heightSize, measuredSizes);
                    } else {
                        onSkippedChild(i);
                    }
                }
                width += measuredSizes[0];
                if (i == 0)
                    height = measuredSizes[1];
                if (keepGoingWidth && width >= widthSize)
                    break;
            }
        }

        // Padding is added unless the size is exact, and the result is then clipped to the spec
        // limit; in the example, 360 plus padding becomes 300.
        width = widthMatchParent ? widthSize : width + getPaddingLeft() + getPaddingRight();
        if (keepGoingWidth)
            width = Math.min(width, widthSize);

        height = heightMatchParent ? heightSize : height + getPaddingTop() + getPaddingBottom();
        if (keepGoingHeight)
            height = Math.min(height, heightSize);

        setMeasuredDimension(width, height);
        if (recyclerView == null || overScrollMode != View.OVER_SCROLL_IF_CONTENT_SCROLLS)
            return;
        // no over-scroll when the content fits into the available space
        boolean contentFits = vertical && (!keepGoingHeight || height < heightSize) ||
                !vertical && (!keepGoingWidth || width < widthSize);
        recyclerView.setOverScrollMode(contentFits ? View.OVER_SCROLL_NEVER : View.OVER_SCROLL_ALWAYS);
    }
}
