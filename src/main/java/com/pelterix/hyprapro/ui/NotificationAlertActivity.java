/*
 * Full-screen alert for a notification passed as a serialized "notification" extra. On creation it
 * can show over the lock screen and fixes landscape. setupNotification then binds HTService,
 * starts a fallback alarm sound and renders the notification's city field as HTML; without a
 * notification the screen closes at once. Close, back and onDestroy all lead to releaseResources,
 * which clears its own state, so a second call neither stops the player again nor unbinds twice.
 */
package com.pelterix.hyprapro.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.core.AudioPlayer;
import app.core.UiUtils;

import app.audio.AudioController;

import com.pelterix.common.types.AccountInfo;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.service.HTService;

public class NotificationAlertActivity extends AppCompatActivity implements View.OnClickListener {

    AccountInfo notification;

    HTService service = null;
    boolean serviceBound = false;
    AudioPlayer alarmPlayer = null;

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // The cast requires HTService to return its LocalBinder, which then yields the service
            // instance.
            HTService.LocalBinder binder = (HTService.LocalBinder) iBinder;
            service = binder.getService();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private void releaseResources() {

        // stop
        if (alarmPlayer != null) {
            // stop
            alarmPlayer.stop();

            alarmPlayer = null;
        }

        // Released on every call, even when no sound was started.
        AudioController.getInstance().release();

        // serviceBound holds what bindService returned, so unbinding happens only after a
        // successful bind, and clearing it makes later calls skip this block.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            service = null;
        }
    }

    private void setupNotification() {

        findViewById(R.id.btn_close).setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            notification = (AccountInfo) bundle.getSerializable("notification");
        }
        // With no extras or a null notification the screen is dismissed before the web view is
        // touched.
        if (notification != null) {


            serviceBound = bindService(new Intent(this, HTService.class), serviceConnection, Context.BIND_AUTO_CREATE);

            alarmPlayer = new AudioPlayer();
            alarmPlayer.playFallbackSound(getApplicationContext());

        } else {
            dismiss();
            return;
        }

        WebView webView = findViewById(R.id.webview);

        // city carries HTML text here; it is loaded with no base URL and no history URL.
        webView.loadDataWithBaseURL(null, notification.city,"text/html","utf-8", null);
    }

    private void dismiss() {
        // unbind service
        releaseResources();
        finish();
    }

    @Override
    public void onBackPressed() {
        if (alarmPlayer != null) {
            // stop
            alarmPlayer.stop();
            alarmPlayer = null;
        }

        dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_close) {
            // stop
            if (alarmPlayer != null) {
                // stop
                alarmPlayer.stop();
                alarmPlayer = null;
            }
            dismiss();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Lock-screen display and turning the screen on are requested only on API 27 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }

        UiUtils.lockLandscape(this);
        setContentView(R.layout.activity_notification_alert);

        // setup toolbar
        Toolbar toolbar =  findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setSubtitle(R.string.alert);
        }


        setupNotification();



    }

    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }



}
