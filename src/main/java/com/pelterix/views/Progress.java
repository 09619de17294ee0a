/*
 * Builds, in code, a vertical centred stack of a default ProgressBar above a TextView; setText
 * changes only the message under the wheel.
 */
package com.pelterix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Spinning wheel with a message under it, shown while a request runs.
 */
public class Progress extends LinearLayout {

    /**
     * Package-private, so other classes in this package can also reach the message view.
     */
    TextView messageView;

    public Progress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView);
    }

    /**
     * Writes to the message view the constructor creates.
     */
    public void setText(CharSequence text) {
        messageView.setText(text);
    }
}
