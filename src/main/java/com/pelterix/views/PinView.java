/*
 * Sets up an EditText as a masked numeric field capped at PIN_LENGTH characters and forwards every
 * edit to a single listener through a TextWatcher. After each change the listener gets
 * onTextChanged with the full text, then onComplete when the length equals PIN_LENGTH; nothing in
 * this class calls onPinMatch. setError swaps the text colour between red and the colour captured
 * at construction, and showErrorAnimation shakes the view sideways.
 */
package com.pelterix.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.CycleInterpolator;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A numeric PIN entry of 4 digits, shown as dots. The listener hears every change and, once the
 * 4th digit is in, onComplete.
 */
public class PinView extends AppCompatEditText {
    public static final int PIN_LENGTH = 4;

    public interface OnTextChangeListener {
        void onTextChanged(String text);

        void onComplete();

        void onPinMatch(boolean match);
    }

    private OnTextChangeListener listener;
    private final int normalColor;

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter stops input at four digits; without it the text could grow past
        // PIN_LENGTH and the exact-length check below would never be met again.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
        setGravity(Gravity.CENTER);
        setLetterSpacing(0.5f);
        // Captured in the constructor, before any error colour can be set, so setError(false)
        // restores this colour rather than red.
        normalColor = getCurrentTextColor();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no listener set, edits are dropped; a listener set later does not receive
                // text entered before it.
                if (listener == null) {
                    return;
                }
                listener.onTextChanged(s.toString());
                // Fires on any change that leaves exactly four characters, so a setPassCode with a
                // four-digit string also triggers onComplete.
                if (s.length() == PIN_LENGTH) {
                    listener.onComplete();
                }
            }
        });
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.listener = listener;
    }

    public String getPassCodeText() {
        return getText() != null ? getText().toString() : "";
    }

    public void setPassCode(String passCode) {
        setText(passCode);
    }

    public void setError(boolean error) {
        setTextColor(error ? Color.RED : normalColor);
    }

    public void showErrorAnimation() {
        // CycleInterpolator(3) swings the 24-pixel offset back and forth three times over 400 ms;
        // the end action puts translation back at 0 so the view ends in place.
        animate().translationX(24).setInterpolator(new CycleInterpolator(3)).setDuration(400)
                .withEndAction(() -> setTranslationX(0)).start();
    }
}
