/*
 * A Drawable that paints an inner h_2, built from an m_2, only while its state is marked stateful.
 * Bounds, state, alpha, color filter, tint and shape changes are passed through to the inner h_2.
 * The inner drawable and the flag live in ShapeConstantState, so newDrawable and mutate each build
 * a fresh state around a new inner drawable taken from the existing one's constant state.
 */
package material.shape;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.TintAwareDrawable;

import d5.h_2;
import d5.m_2;
import d5.p_2;

public class ShapeDrawable extends Drawable implements p_2, TintAwareDrawable {
    private ShapeConstantState state;

    static final class ShapeConstantState extends Drawable.ConstantState {
        h_2 drawable;
        /**
         * Set by onStateChange from ShapeStateUtils.isStateful. It starts false, and draw paints
         * nothing while it is false.
         */
        boolean stateful;

        public int getChangingConfigurations() {
            return 0;
        }

        /**
         * Used by newDrawable and mutate. It takes a new inner drawable from the current one's
         * constant state and keeps the stateful flag.
         */
        public ShapeConstantState(ShapeConstantState shapeState) {
            drawable = (h_2) shapeState.drawable.getConstantState().newDrawable();
            stateful = shapeState.stateful;
        }

        public ShapeConstantState(h_2 drawable) {
            this.drawable = drawable;
            stateful = false;
        }

        public ShapeDrawable newDrawable() {
            return new ShapeDrawable(new ShapeConstantState(this));
        }
    }

    public ShapeDrawable(m_2 model) {
        this(new ShapeConstantState(new h_2(model)));
    }

    private ShapeDrawable(ShapeConstantState state) {
        this.state = state;
    }

    /**
     * Replaces the shared state with a new one, so later changes reach only this drawable; each
     * further call builds a new state again.
     */
    public ShapeDrawable mutate() {
        state = new ShapeConstantState(state);
        return this;
    }

    public void draw(Canvas canvas) {
        if(state.stateful) {
            state.drawable.draw(canvas);
        }
    }

    public Drawable.ConstantState getConstantState() {
        return state;
    }

    public int getOpacity() {
        return state.drawable.getOpacity();
    }

    /**
     * Always true so the framework keeps passing state changes to onStateChange, the only place
     * that can turn drawing on.
     */
    public boolean isStateful() {
        return true;
    }

    protected void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        state.drawable.setBounds(rect);
    }

    /**
     * Returns true when the base class, the inner drawable or the stateful flag changed, which
     * tells the framework to redraw.
     */
    protected boolean onStateChange(int[] ai) {
        boolean flag = super.onStateChange(ai);
        if(state.drawable.setState(ai))
            flag = true;
        boolean flag1 = ShapeStateUtils.isStateful(ai);
        if(state.stateful != flag1) {
            state.stateful = flag1;
            flag = true;
        }
        return flag;
    }

    public void setAlpha(int alpha) {
        state.drawable.setAlpha(alpha);
    }

    public void setColorFilter(ColorFilter filter) {
        state.drawable.setColorFilter(filter);
    }

    public void setShapeAppearanceModel(m_2 shapeAppearanceModel) {
        state.drawable.setShapeAppearanceModel(shapeAppearanceModel);
    }

    public void setTint(int tint) {
        state.drawable.setTint(tint);
    }

    public void setTintList(ColorStateList tintList) {
        state.drawable.setTintList(tintList);
    }

    public void setTintMode(android.graphics.PorterDuff.Mode mode) {
        state.drawable.setTintMode(mode);
    }
}
