/*
 * Adds a PIN gate to the URL WebView screen. A three-minute CountDownTimer is restarted on every
 * user interaction and on resume; when it runs out, it resets SessionWindow and opens
 * SevPinActivity for a result. A RESULT_OK from the PIN screen touches the session and restarts
 * the timer. Any other result sends the user home in a cleared task and closes this screen.
 */
package com.pelterix.hyprapro.sev.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import app.billing.sales.SessionWindow;

import com.pelterix.hyprapro.ActivityNavigator;
import com.pelterix.hyprapro.ui.UrlWebViewActivity;

/*------------------------------------------------------------------
Purpose: WebView activity with SEV idle/session timeout and PIN gate
Implements: UrlWebViewActivity (Android WebView)
------------------------------------------------------------------*/
public class SevUrlWebViewActivity extends UrlWebViewActivity {

    CountDownTimer countdownTimer = null;
    /**
     * Request code used by both PIN launches and checked in onActivityResult.
     */
    int requestCode = 100;

    public static void start4(String url, Context parent) {
        Intent intent = new Intent(parent, SevUrlWebViewActivity.class);
        intent.putExtra("url", url);
        parent.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The parameter shadows the field, so this.requestCode is needed to match the PIN launch.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                SessionWindow.touch();
                this.countdownTimer.cancel();
                this.countdownTimer.start();
            } else {
                ActivityNavigator.openHomeWithFlags(this, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                this.finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for the PIN again after three minutes without user interaction
        this.countdownTimer = new CountDownTimer(180000L, 180000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                SessionWindow.reset();
                SevPinActivity.openPinForResult(SevUrlWebViewActivity.this, requestCode);
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When SessionWindow reports no active session, the PIN screen opens at once without
        // restarting the timer. Otherwise the full three minutes start over.
        if (!SessionWindow.isActive()) {
            SevPinActivity.openPinForResult(this, requestCode);
        } else if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
            this.countdownTimer.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelled so the timer cannot fire while the screen is not visible; onResume restarts
        // it.
        if (this.countdownTimer != null) this.countdownTimer.cancel();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (this.countdownTimer != null) this.countdownTimer.cancel();
        // cancel followed by start restarts the full 180000 ms window on every touch or key event.
        this.countdownTimer.start();
    }
}
