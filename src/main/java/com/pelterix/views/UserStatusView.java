package com.pelterix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

/**
 * Two toggles for the driver's own status: pickup (1) and break (2); neither pressed is 0. A tap
 * reports the new status to the listener; setStatus only shows it.
 */
public class UserStatusView extends LinearLayout {

    public interface OnStatusChangeListener {
        void onStatusChange(int status);
    }

    private final ToggleButton pickupButton;
    private final ToggleButton breakButton;
    private int status = 0;
    private OnStatusChangeListener listener;

    public UserStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        pickupButton = addToggle(context, "Pickup", 1);
        breakButton = addToggle(context, "Break", 2);
    }

    private ToggleButton addToggle(Context context, String label, final int value) {
        ToggleButton button = new ToggleButton(context);
        button.setText(label);
        button.setTextOn(label);
        button.setTextOff(label);
        button.setOnClickListener(v -> onToggle(value));
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private void onToggle(int value) {
        // A tap on the pressed toggle goes back to 0.
        setStatus(status == value ? 0 : value);
        if (listener != null) {
            listener.onStatusChange(status);
        }
    }

    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        this.listener = listener;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        pickupButton.setChecked(status == 1);
        breakButton.setChecked(status == 2);
    }
}
