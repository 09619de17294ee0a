/*
 * Resolves theme attributes into color ints or ColorStateLists and does alpha and compositing math
 * on them. Each lookup goes through ThemeAttributes. resolveColorValue or
 * resolveColorStateListValue then turns the TypedValue into a color, loading a color resource when
 * resourceId is set and otherwise using the inline data.
 */
package app.ui.colors;

import themes.ThemeAttributes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

/**
 * Facade for resolving color attributes at runtime. Backed by ThemeAttributes.
 */
public class ColorResolver {

    public static int scaleAlpha(int color, int factor) {
        // factor works on a 0–255 scale with integer division: alpha 200 and factor 100 give
        // 20000/255 = 78.
        int alpha = Color.alpha(color);
        return ColorUtils.setAlphaComponent(color, alpha * factor / 255);
    }

    public static int resolveColorAttr(Context context, int attrId, int fallback) {
        TypedValue value = ThemeAttributes.resolve(context, attrId);
        return value != null ? resolveColorValue(context, value) : fallback;
    }

    public static int resolveColorNamed(Context context, int styleId, String styleName) {
        return resolveColorValue(context, ThemeAttributes.resolveRequired(context, styleId, styleName));
    }

    public static int getViewColor(View view, int attrId) {
        return resolveColorValue(view.getContext(), ThemeAttributes.resolveRequiredForView(view, attrId));
    }

    public static int getViewColorOr(View view, int attrId, int fallback) {
        return resolveColorAttr(view.getContext(), attrId, fallback);
    }

    public static ColorStateList resolveColorStateList(Context context, int attrId, ColorStateList fallback) {
        TypedValue value = ThemeAttributes.resolve(context, attrId);
        ColorStateList stateList = null;
        if (value != null) {
            stateList = resolveColorStateListValue(context, value);
        }
        // Falls back both when the attribute does not resolve and when the resource lookup returns
        // null.
        return stateList != null ? stateList : fallback;
    }

    public static ColorStateList resolveColorStateListAttr(Context context, int attrId) {
        TypedValue value = ThemeAttributes.resolve(context, attrId);
        if (value == null) return null;
        // Unlike resolveColorStateList, this treats an inline data value of 0 as unset and returns
        // null, so a transparent black value never comes back from here.
        if (value.resourceId != 0) return ContextCompat.getColorStateList(context, value.resourceId);
        if (value.data != 0) return ColorStateList.valueOf(value.data);
        return null;
    }

    /** @return true if the color is "light" (perceived luminance above 0.5) */
    public static boolean isLightColor(int color) {
        // Color 0 is reported as not light before any luminance is computed.
        return color != 0 && ColorUtils.calculateLuminance(color) > 0.5;
    }

    public static int compositeColors(int base, int overlay) {
        // ColorUtils takes the foreground first, so overlay is drawn over base.
        return ColorUtils.compositeColors(overlay, base);
    }

    public static int overlayColor(int base, int overlay, float alpha) {
        // alpha scales the overlay's own alpha: an opaque overlay at 0.5 gets Math.round(127.5) =
        // 128.
        int alphaValue = Math.round(Color.alpha(overlay) * alpha);
        return compositeColors(base, ColorUtils.setAlphaComponent(overlay, alphaValue));
    }

    public static int blendViewColors(View view, int baseAttrId, int overlayAttrId, float alpha) {
        int base = getViewColor(view, baseAttrId);
        int overlay = getViewColor(view, overlayAttrId);
        return overlayColor(base, overlay, alpha);
    }

    // --- Helpers ---

    private static int resolveColorValue(Context context, TypedValue value) {
        return value.resourceId != 0
            ? ContextCompat.getColor(context, value.resourceId)
            : value.data;
    }

    private static ColorStateList resolveColorStateListValue(Context context, TypedValue value) {
        return value.resourceId != 0
            ? ContextCompat.getColorStateList(context, value.resourceId)
            : ColorStateList.valueOf(value.data);
    }
}
