/*
 * Asks for the stored PIN before opening the SEV options screen, or on behalf of a caller that
 * started it for a result. onCreate resets SessionWindow and reads the expected PIN from
 * options.serial of the saved login response. It finishes at once if the session, its options or
 * the PIN is missing, reporting RESULT_CANCELED when a result was requested. A correct entry
 * either touches SessionWindow and opens SevOptionsActivity, or returns RESULT_OK; a wrong one
 * resets SessionWindow and clears the pad.
 */
package com.pelterix.hyprapro.sev.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.core.LoginPrefs;
import app.core.MessageDisplay;

import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.ui.BaseHyprActivity;
import com.pelterix.views.PinView;

import app.billing.sales.SessionWindow;

public class SevPinActivity extends BaseHyprActivity {
    private PinView pinView;
    private String expectedPin;
    /**
     * Set from the for-result extra; chooses between returning a result and opening the options
     * screen.
     */
    boolean forResult;

    public static void openPinForResult(Activity activity, int code) {
        Intent intent = new Intent(activity, SevPinActivity.class);
        intent.putExtra("for-result", true);
        activity.startActivityForResult(intent, code);
    }

    public static void openPinScreen(Activity activity) {
        Intent intent = new Intent(activity, SevPinActivity.class);
        intent.putExtra("for-result", false);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is reset on every open, so only a correct PIN in screen mode touches it
        // again.
        SessionWindow.reset();
        setContentView(R.layout.activity_sev_pin);

        forResult = getIntent().getBooleanExtra("for-result", false);

        // Load current profile so we have the pin
        var session = LoginPrefs.getInstance(this).getLoginResponse();
        if (session == null) {
            if (forResult) {
                setResult(Activity.RESULT_CANCELED);
            }
            finish();
            return;
        }

        var options = session.options;
        if (options == null) {
            if (forResult) {
                setResult(Activity.RESULT_CANCELED);
            }
            finish();
            return;
        }
        expectedPin = options.serial;

        if (expectedPin == null) {
            if (forResult) {
                setResult(Activity.RESULT_CANCELED);
            }
            finish();
            return;
        }

        // Get to the pin view
        pinView = findViewById(R.id.pin);
        pinView.setOnTextChangeListener(new PinView.OnTextChangeListener() {
            @Override
            public void onTextChanged(String s) {

            }

            @Override
            public void onComplete() {
                // The entry is compared with the stored PIN ignoring case.
                if (pinView.getPassCodeText().equalsIgnoreCase(expectedPin)) {
                    if (!forResult) {
                        SessionWindow.touch();
                        SevOptionsActivity.open(SevPinActivity.this);
                    } else {
                        setResult(Activity.RESULT_OK);
                    }
                    finish();
                } else {
                    // A wrong PIN resets the window again, and emptying the pad makes the next
                    // attempt start from scratch.
                    SessionWindow.reset();
                    pinView.setError(true);
                    pinView.showErrorAnimation();
                    pinView.setPassCode("");
                }
            }

            @Override
            public void onPinMatch(boolean b) {
                MessageDisplay.showErrorMessage(SevPinActivity.this, "Pin match : " +
                        b);
            }
        });
    }


}
