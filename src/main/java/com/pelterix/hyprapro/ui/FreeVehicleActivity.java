/*
 * Presents a timed accept-or-reject prompt over the lock screen, sends the user's decision for the
 * given uid to the server and closes on success. start5 acquires audio and launches the screen
 * with uid, message and wait seconds as extras. onCreate reads them, setUpViews binds HTService
 * and starts a looping sound, and onStart runs the countdown. A button press or the end of the
 * countdown stops the sound and calls sendResponse, which may first open the vehicle change screen
 * and then posts the decision through OrderService.freeVehicle. releaseResources stops the sound,
 * releases the audio controller and unbinds the service; both a successful reply and onDestroy
 * reach it.
 */
package com.pelterix.hyprapro.ui;

import com.android.volley.VolleyError;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.audio.AudioController;
import app.core.AppSettings;
import app.core.OrderService;
import app.core.AudioPlayer;
import app.core.LoginPrefs;
import app.core.MessageDisplay;
import app.core.SettingsHolder;
import app.core.UiUtils;

import com.pelterix.common.types.Session;
import com.pelterix.common.types.NoticeRecord;
import com.pelterix.common.types.ReplyDecision;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.service.HTService;

import com.android.volley.Response;

public class FreeVehicleActivity extends BaseHyprActivity implements View.OnClickListener {
    /**
     * Recreated on every onStart. It is cancelled before a new one starts, on a button press and
     * in onDestroy.
     */
    CountDownTimer countDownTimer = null;
    HTService htService = null;
    /**
     * Holds the result of bindService and gates unbindService, so unbinding runs only for a held
     * binding.
     */
    boolean serviceBound = false;
    String message = "";
    ProgressBar progressBar;
    String uid = null;
    /**
     * The looping sound player. It is set to null once stopped so later stop paths skip it.
     */
    AudioPlayer pendingRequest = null;
    TextView messageLabel;
    /**
     * Countdown length taken from the wait extra; start5 substitutes 40 for zero or negative
     * values.
     */
    int waitSeconds = 0;

    /**
     * The checks make a second call skip the stop and the unbind. Unbinding happens only while a
     * binding is held.
     */
    private void releaseResources() {
        if (this.pendingRequest != null) {
            this.pendingRequest.stop();
            this.pendingRequest = null;
        }

        // Pairs with the acquire in start5. Unlike the guarded steps around it, it runs on every
        // call.
        AudioController.getInstance().release();
        if (serviceBound) {
            unbindService(this.serviceConnection2);
            serviceBound = false;
            htService = null;
        }
    }

    private void setUpViews() {
        findViewById(R.id.btn_accept).setOnClickListener(this);
        findViewById(R.id.btn_reject).setOnClickListener(this);
        this.progressBar = (ProgressBar) findViewById(R.id.view_progress);
        this.messageLabel = (TextView) findViewById(R.id.lbl_message);
        // The message is rendered as HTML. The Html.fromHtml form with a flags argument exists
        // from API 24; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= 24)
            this.messageLabel.setText(Html.fromHtml(this.message, 0));
        else
            this.messageLabel.setText(Html.fromHtml(this.message));
        Intent intent = new Intent(this, HTService.class);
        // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if it is not running. The
        // returned result decides whether releaseResources later unbinds.
        serviceBound = bindService(intent, this.serviceConnection2, 1);
        // The sound starts as soon as the views are set up. It runs until a button press, the end
        // of the countdown or releaseResources stops it.
        pendingRequest = new AudioPlayer();
        pendingRequest.playSingleLoop(getApplicationContext());
    }

    private void cancelAndFinish() {
        releaseResources();
        finish();
    }

    private void sendResponse(final ReplyDecision decision) {
        // Unless rejected, request a vehicle change if the setting is enabled
        if (decision != ReplyDecision.Reject) {
            if (SettingsHolder.getInstance(this).getSettings().acceptCalls) {
                openVehicleChange(null);
            }
        }

        Session config = LoginPrefs.getInstance(this).getLoginResponse();
        if (config == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }
        clearErrorLabel();
        Resources resources = getResources();
        showProgressTitled("", resources.getString(R.string.processing));
        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();

        // The progress stays up until one of the two callbacks dismisses it; onPause also
        // dismisses it.
        OrderService.freeVehicle(getApplicationContext(), config.host, uid, decision,
                serviceUrl, new Response.Listener<NoticeRecord>() {
                    @Override
                    public void onResponse(NoticeRecord response) {
                        // A null reply only removes the progress. The screen stays open with the
                        // countdown already stopped.
                        if (response == null) {
                            dismissProgress();
                            return;
                        }
                        try {
                            switch (response.status) {
                                case 1:
                                    // Operation succeeded
                                    cancelAndFinish();
                                    break;
                                // Error statuses show a message and leave the screen open.
                                // Unlisted statuses only dismiss the progress.
                                case 0:
                                case -400:
                                case -450:
                                    // Error
                                    Resources resources = getResources();
                                    String operationFailed = resources
                                            .getString(R.string.error_operation_failed);
                                    MessageDisplay.showErrorMessage(FreeVehicleActivity.this, operationFailed);
                                    break;
                                case -20:
                                    // Session expired
                                    MyApplication.logoutToLogin(FreeVehicleActivity.this, "invalid_session");
                                    // After logout the resources are still released and the screen
                                    // is finished, so the sound and the binding do not outlast it.
                                    cancelAndFinish();
                                    break;
                            }
                        } finally {
                            dismissProgress();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            MessageDisplay.showErrorDetails(FreeVehicleActivity.this, error);
                        } finally {
                            dismissProgress();
                        }
                    }
                });
    }

    private void startCountdown(int seconds) {
        final TextView timerLabel = (TextView) findViewById(R.id.lbl_timer);
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/GlametrixBold.otf");
        timerLabel.setTypeface(face);
        final long startMil = seconds * 1000;

        countDownTimer = new CountDownTimer(startMil, 1000) {

            @Override
            public void onTick(long leftTimeInMilliseconds) {
                int seconds = (int) (leftTimeInMilliseconds / 1000);
                timerLabel.setText(seconds + " sec");

                // Example: with 40 seconds, startMil is 40000. A tick with 30000 ms left shows "30
                // sec" and progress 100 - 3000000/40000 = 25, so the bar fills as time runs out.
                int progress = (int) (100 - ((leftTimeInMilliseconds * 100) / startMil));
                if (Build.VERSION.SDK_INT >= 24) {
                    progressBar.setProgress(progress, true);
                } else {
                    progressBar.setProgress(progress);
                }
            }

            @Override
            public void onFinish() {
                // When time runs out the sound stops, the bar is shown full and Timeout is sent,
                // just as a button press sends its own decision.
                if (pendingRequest != null) {
                    pendingRequest.stop();
                    pendingRequest = null;
                }
                timerLabel.setText("0" + " sec");
                if (Build.VERSION.SDK_INT >= 24)
                    progressBar.setProgress(100, true);
                else
                    progressBar.setProgress(100);

                sendResponse(ReplyDecision.Timeout);
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // Prevent back button from dismissing this critical dialog
    }

    @Override
    public void onClick(View view) {
        ReplyDecision decision = null;
        switch (view.getId()) {
            case R.id.btn_accept:
                // Cancelling the timer first keeps onFinish from sending a second decision,
                // Timeout, after this one.
                if (this.countDownTimer != null)
                    this.countDownTimer.cancel();
                if (this.pendingRequest != null) {
                    this.pendingRequest.stop();
                    this.pendingRequest = null;
                }
                decision = ReplyDecision.Accept;
                break;
            case R.id.btn_reject:
                if (this.countDownTimer != null)
                    this.countDownTimer.cancel();
                if (this.pendingRequest != null) {
                    this.pendingRequest.stop();
                    this.pendingRequest = null;
                }
                decision = ReplyDecision.Reject;
                break;
            default:
                // Clicks from any other view send nothing.
                return;
        }
        sendResponse(decision);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.lockLandscape(this);
        // Configure to show over lock screen
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            keyguardManager.requestDismissKeyguard(this, null);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        setContentView(R.layout.activity_free_vehicle);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.uid = extras.getString("uid");
            this.message = extras.getString("msg");
            this.waitSeconds = extras.getInt("wait");
        }
        // Without a uid there is nothing to answer, so the activity is finished.
        if (this.uid == null)
            finish();

        setUpViews();
    }

    @Override
    protected void onDestroy() {
        if (this.countDownTimer != null)
            this.countDownTimer.cancel();
        releaseResources();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissProgress();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the screen becomes visible again, the countdown restarts from the full
        // waitSeconds. Cancelling first keeps two timers from running at once.
        if (this.countDownTimer != null)
            this.countDownTimer.cancel();
        startCountdown(this.waitSeconds);
    }

    /**
     * Holds the service reference once the service has connected.
     */
    ServiceConnection serviceConnection2 = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            HTService.LocalBinder binder = (HTService.LocalBinder) service;
            htService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // htService is cleared here on disconnect and also when releaseResources unbinds.
            htService = null;
        }
    };

    /**
     * Static entry point. Acquiring the AudioController here pairs with its release in
     * releaseResources. FLAG_ACTIVITY_NEW_TASK lets the screen be started from a context that is
     * not an activity.
     */
    public static void start5(Context context, String uid, int waitSeconds, String message) {
        AudioController.acquire(context);
        Intent intent = new Intent();
        intent.setClass(context, FreeVehicleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("uid", uid);
        intent.putExtra("msg", message);
        // Example: a waitSeconds of 0 or -5 becomes 40, while 15 stays 15.
        intent.putExtra("wait", (waitSeconds <= 0) ? 40 : waitSeconds);
        context.startActivity(intent);
    }

}
