/*
 * A vertical linear layout that inflates its icon, message and two-button layout into itself when
 * it is built. It keeps references to those child views in package-visible fields for code in the
 * same package to fill.
 */
package com.pelterix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IconAndMessageView extends LinearLayout {

    View contentView;
    ImageView iconView;
    TextView messageView;
    Button primaryButton;
    Button secondaryButton;

    public IconAndMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context, attrs);
    }

    private void inflateLayout(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the returned view is this layout itself, so the later
        // lookups search the newly added children.
        contentView = inflater.inflate(LayoutIds.iconAndMessage, this, true);
        setOrientation(VERTICAL);

        iconView = contentView.findViewById(ViewIds.icon);
        messageView = contentView.findViewById(ViewIds.message);
        primaryButton = contentView.findViewById(ViewIds.primaryButton);
        secondaryButton = contentView.findViewById(ViewIds.secondaryButton);
    }
}
