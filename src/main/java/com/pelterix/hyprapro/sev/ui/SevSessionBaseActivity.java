/*
 * Locks a drawer-based activity behind a PIN after three minutes of inactivity. onCreate starts a
 * countdown, each user interaction restarts it and onStop cancels it. On expiry, the session
 * window is reset and the PIN screen is opened for a result. Resuming while the session is
 * inactive also opens the PIN screen. An OK result refreshes the session and restarts the
 * countdown; any other result opens home with the task cleared and finishes this screen.
 */
package com.pelterix.hyprapro.sev.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import app.base.BaseDrawerActivity;
import app.billing.sales.SessionWindow;

import com.pelterix.hyprapro.ActivityNavigator;

class SevSessionBaseActivity extends BaseDrawerActivity {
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

        // 180000 ms is three minutes. onTick does nothing, so only onFinish matters.
        inactivityTimer = new CountDownTimer(180000L, 180000L) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                SessionWindow.reset();
                SevPinActivity.openPinForResult(SevSessionBaseActivity.this,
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
        // Catches a session that ran out while this screen was stopped and its countdown was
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
            // Each interaction restarts the full three-minute countdown.
            inactivityTimer.cancel();
        }
        inactivityTimer.start();
    }
}
