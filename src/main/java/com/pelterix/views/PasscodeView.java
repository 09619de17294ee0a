/*
 * Wraps PinView's three-callback listener in a single PIN callback. It also clears the red error
 * colour on each edit, and offers showError and clear to callers that check the PIN themselves.
 */
package com.pelterix.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A PinView that hands the whole PIN to its listener once it is complete.
 */
public class PasscodeView extends PinView {

    public interface OnPinEnteredListener {
        void onPinEntered(String pin);
    }

    public PasscodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPinEnteredListener(OnPinEnteredListener listener) {
        // PinView keeps only one listener, so this replaces any listener set earlier through
        // setOnTextChangeListener.
        setOnTextChangeListener(new OnTextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                setError(false);
            }

            @Override
            public void onComplete() {
                listener.onPinEntered(getPassCodeText());
            }

            @Override
            public void onPinMatch(boolean match) {
            }
        });
    }

    public void showError() {
        setError(true);
        showErrorAnimation();
    }

    public void clear() {
        // Clearing goes through setText, so the text watcher fires and the listener gets an empty
        // string, which also resets the error colour.
        setPassCode("");
    }
}
