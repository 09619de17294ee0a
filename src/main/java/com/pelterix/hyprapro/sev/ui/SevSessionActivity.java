/*
 * Locks an activity behind a PIN after three minutes without user interaction. A countdown starts
 * in onCreate, restarts on every interaction and is cancelled in onStop. When it expires, the
 * session window is reset and the PIN screen is opened for a result. onResume also asks for the
 * PIN whenever the session is no longer active. A successful PIN refreshes the session and
 * restarts the countdown; any other result sends the user home with a cleared task and closes this
 * screen.
 */
package com.pelterix.hyprapro.sev.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import app.billing.sales.SessionWindow;

import com.pelterix.hyprapro.ActivityNavigator;
import com.pelterix.hyprapro.ui.BaseHyprActivity;

class SevSessionActivity extends BaseHyprActivity{
    CountDownTimer inactivityTimer = null;

    /**
     * Used to match the PIN screen's result in onActivityResult.
     */
    int timeoutRequestCode = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == timeoutRequestCode) {
            if (resultCode == RESULT_OK) {
                SessionWindow.touch();
                // Cancelling before start makes the countdown restart from the full three minutes.
                inactivityTimer.cancel();
                inactivityTimer.start();
            } else {
                //User abandoned sev into home page
                ActivityNavigator.openHomeWithFlags(this,
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 180000 ms is three minutes. onTick is empty, so only onFinish has any effect.
        inactivityTimer = new CountDownTimer(180000L, 180000L) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                SessionWindow.reset();
                SevPinActivity.openPinForResult(SevSessionActivity.this,
                        timeoutRequestCode);
            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This covers a session that expired while the screen was stopped and its timer was
        // cancelled.
        if(!SessionWindow.isActive()) {
            SevPinActivity.openPinForResult(this,
                    timeoutRequestCode);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (inactivityTimer != null) {
            inactivityTimer.cancel();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (inactivityTimer != null) {
            // Every touch or key restarts the full three-minute countdown.
            inactivityTimer.cancel();
        }
        inactivityTimer.start();
    }
}
