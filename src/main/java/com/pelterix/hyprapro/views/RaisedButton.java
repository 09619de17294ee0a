/*
 * Builds a clickable card-style button from styled attributes. Text, text size, background colour,
 * corner radius and elevation are read from the RaisedButton attribute set, fall back to defaults,
 * and are applied to the card and to a label inflated from view_raised_button.
 */
package com.pelterix.hyprapro.views;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.StyleableAttrIds;

public class RaisedButton extends CardView {

    TextView label;
    View container;

    public RaisedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(context, attrs);
    }

    private void applyStyle(Context context, final AttributeSet attrs){
        Theme theme = context.getTheme();
        String titleText = "Text";
        int textSize = 0;
        int background = ContextCompat.getColor(context, R.color.accent);
        // The radius and elevation defaults are plain pixel values, used as given when the
        // attribute is absent.
        int radius = 3;
        int elevation = 4;
        if (attrs != null) {
            // Attributes are read by index into StyleableAttrIds.RaisedButton: 0 background, 1
            // radius, 2 elevation, 3 text, 4 text size.
            TypedArray ta = theme.obtainStyledAttributes(attrs, StyleableAttrIds.RaisedButton, 0, 0);
            try {
                if (ta.getString(3) != null) titleText = ta.getString(3);
                textSize = ta.getDimensionPixelSize(4, 0);
                background = ta.getColor(0, background);
                radius = ta.getDimensionPixelSize(1, radius);
                elevation = ta.getDimensionPixelSize(2, elevation);
            } finally {
                // The typed array is recycled even if reading fails.
                ta.recycle();
            }
        }

        TypedValue outValue = new TypedValue();
        // The theme's selectable-item background becomes the foreground, giving touch feedback
        // over the card colour.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        setForeground(ContextCompat.getDrawable(getContext(), outValue.resourceId));
        setClickable(true);
        setCardBackgroundColor(background);
        setRadius(radius);
        setCardElevation(elevation);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        container = inflater.inflate(R.layout.view_raised_button, this, true);
        label = (TextView) container.findViewById(R.id.text);
        label.setText(titleText);
        // A size of 0, the default, keeps the text size from the layout.
        if(textSize > 0)
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
