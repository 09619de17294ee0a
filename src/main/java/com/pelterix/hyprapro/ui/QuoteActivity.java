/*
 * Shows an incoming call offer that was passed in the launch intent, plays its sound, counts down
 * the time left to answer and sends the user's decision to the server. onCreate takes the audio
 * controller and reads the session, and then setupCallInfo fills the screen, starts the timer and,
 * depending on the intent action, starts the looping sound. Accept, reject or the timer running
 * out all lead to sendResponse, whose reply handler either updates the saved status, opens a
 * follow-up screen, or switches the page to a closed state with an error. cleanUpCall stops the
 * sound and releases the audio controller on every exit path.
 */
package com.pelterix.hyprapro.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.audio.AudioController;
import app.core.AppSettings;
import app.core.AudioPlayer;
import app.core.LoginPrefs;
import app.core.MessageDisplay;
import app.core.OrderService;
import app.core.SettingsHolder;
import app.core.UiUtils;
import app.core.VolleyManager;
import app.database.StatusDao;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelterix.common.types.CheckinDecision;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.PartyInfo;
import com.pelterix.common.types.ReceiptInfo;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.views.CallInfoView;
import com.pelterix.hyprapro.views.RaisedButton;

/**
 * Activity showing an incoming call offer and sending the user's response.
 * It also handles the call sound.
 */
public class QuoteActivity extends BaseHyprActivity implements View.OnClickListener {
    /**
     * Assigned in onCreate before setupCallInfo, which is the method that fills it.
     */
    CallInfoView callInfoView;
    /**
     * Set in onCreate from the session's host field and sent with every response, including the
     * timeout response.
     */
    String callId;
    /**
     * Stays null until startResponseTimer runs, so every cancel call checks for null first.
     */
    CountDownTimer countDownTimer = null;

    private void cleanUpCall() {
        // Stopping the sound, the progress dialog and the audio controller together keeps any exit
        // path from leaving audio playing or held.
        AudioPlayer.getInstance().stop();
        dismissProgress();
        AudioController.getInstance().release();
    }

    //region dispaly infos
    private void onCloseClicked(View view) {
        finishCall();
    }

    private void setupCallInfo() {

        findViewById(R.id.btn_accept).setOnClickListener(this);
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // A missing extras bundle or a null CallInfo skips all setup and falls through to
            // finishCall at the end of the method.
            ReceiptInfo call = (ReceiptInfo) extras.getSerializable("CallInfo");
            if (call != null) {

                //region display body infos

                if (call.height == 1) {
                    // The reject button is shown and wired only when height is 1; otherwise only
                    // accept is available.
                    RaisedButton btnReject = (RaisedButton) this.findViewById(R.id.btn_reject);
                    btnReject.setVisibility(View.VISIBLE);
                    btnReject.setOnClickListener(this);
                }

                // record how long the user have
                startResponseTimer(call.location);

                final Resources r = this.getResources();

                //region fill in details
                callInfoView.setCallSupplierInfo(call);
                //endregion

                // get the source
                ImageView callSourceImage = findViewById(R.id.img_call_source);
                int imageResId;
                String sourceCode = call.footer;
                switch (sourceCode) {
                    case "w":
                        imageResId = R.drawable.www;
                        break;
                    case "m":
                        imageResId = R.drawable.mobile;
                        break;
                    case "d":
                        imageResId = R.drawable.dispatch;
                        break;
                    default:
                        // -1 marks an unknown source code, and the image is hidden rather than
                        // left blank.
                        imageResId = -1;
                        break;
                }

                if (imageResId == -1) {
                    callSourceImage.setVisibility(View.GONE);
                } else {
                    callSourceImage.setImageDrawable(ContextCompat.getDrawable(this, imageResId));
                }
                //endregion

                // Show the distance between DevicePosition and PickupLocation
                TextView pickuplocInfoView = (TextView) findViewById(R.id.lbl_distance_pickup);
                double distance = call.timestamp;
                // A negative value hides the label. From 1000 up, the value is divided by 1000 and
                // the km string is used, so 1500 is formatted as 1.5 and 800 stays 800.0 with the
                // meter string.
                if (distance >= 0) {
                    int res_id = R.string.distance_pickup_meter;
                    if (distance >= 1000) {
                        res_id = R.string.distance_pickup_km;
                        distance = distance / 1000;
                    }
                    pickuplocInfoView.setText(String.format(r.getString(res_id), distance));
                    pickuplocInfoView.setVisibility(View.VISIBLE);
                } else pickuplocInfoView.setVisibility(View.GONE);

                // get the destionation
                View pnlAddress = findViewById(R.id.pnl_address);
                // The address panel appears only when copies is 1. The arrow and destination are
                // hidden together when label is empty, so no dangling arrow is shown.
                if (call.copies == 1) {
                    pnlAddress.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.lbl_from)).setText(call.code);

                    TextView toAddressView = (TextView) findViewById(R.id.lbl_to);
                    View arrowToView = findViewById(R.id.img_arrow);
                    String destination = call.label;
                    if (destination != null && destination.length() != 0) {
                        toAddressView.setText(call.label);
                        toAddressView.setVisibility(View.VISIBLE);
                        arrowToView.setVisibility(View.VISIBLE);
                    } else {
                        toAddressView.setVisibility(View.GONE);
                        arrowToView.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(call.header)) {
                        TextView notesView = (TextView) findViewById(R.id.lbl_note);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // HTML rendering ignores raw newlines, so each one is turned into
                            // <br/> to keep the note's line breaks. The flag overload is only
                            // available from API 24, hence the version check.
                            notesView.setText(Html.fromHtml(call.header.replace("\n", "<br/>"), Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            notesView.setText(Html.fromHtml(call.header.replace("\n", "<br/>")));
                        }
                        notesView.setVisibility(View.VISIBLE);
                    }
                } else {
                    pnlAddress.setVisibility(View.GONE);
                }
                //endregion

                // Check how this activity has been launched
                String action = getIntent().getAction();
                switch (action) {

                    // start by clicking on the notification
                    case "notification":
                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // The offer's notification (id 45) is cancelled, and the method returns
                        // before the loop sound starts, so a launch from the notification stays
                        // silent.
                        manager.cancel(45);
                        return;

                    case "fullscreen":
                        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // A full-screen launch also cancels notification 45, but it breaks out of
                        // the switch and goes on to play the sound.
                        mgr.cancel(45);
                        break;

                    // Start by being launched
                    case "android.intent.action.MAIN":
                        break;

                    default:
                        // Any other action returns early, with no sound and the call left open.
                        return;
                }
                // play the sound of the call
                AudioPlayer.getInstance().playLoopSound(getApplicationContext());
                return;
            }
        }
        finishCall();
    }
    //endregion

    //********************************
    //*            UX
    //********************************

    private void finishCall() {
        this.cleanUpCall();
        // Cleanup runs before finish, so the sound and audio focus are released even if onDestroy
        // comes late.
        finish();
    }

    //region connections
    private void sendResponse(String callId, final CheckinDecision response) {
        // The previous error is cleared and a progress dialog is shown before the request; both
        // the reply and error handlers dismiss the dialog in their finally blocks.
        clearErrorLabel();
        showProgressTitled("", getResources().getString(R.string.processing));

        AppSettings settings = AppSettings.getInstance(this);
        // getServiceUrl supplies the value passed as the accountName argument.
        String accountName = settings.getServiceUrl();
        OrderService.sendCallResponse(
                this.getApplicationContext(), callId, response, accountName,
                new Response.Listener<PartyInfo>() {
                    @Override
                    public void onResponse(final PartyInfo action) {

                        try {
                            // A null reply skips the switch and goes straight to finishCall.
                            if (action != null) {
                                int actionStatus = action.status;
                                switch (actionStatus) {
                                    case 1:
                                        Log.d("HypraPro", "sendCallResponse : returned CallResponse_Response_Ok");

                                        int status = action.count;
                                        // A count of 0 sends nothing. The values 1, 2 and 3 set
                                        // the pickup, on-break and available flags on a copy of
                                        // the settings. Any other nonzero value sends the copy
                                        // unchanged.
                                        if (status != 0) {
                                            // The change is made on a copy, so the held settings
                                            // are untouched until sendStatusToService deals with
                                            // it.
                                            StatusDao taxiStatus = SettingsHolder.getInstance(QuoteActivity.this).getSettings().copy();
                                            switch (status) {
                                                case 1:
                                                    taxiStatus.pickup = true;
                                                    taxiStatus.available = false;
                                                    taxiStatus.onBreak = false;
                                                    break;
                                                case 2:
                                                    taxiStatus.pickup = false;
                                                    taxiStatus.available = false;
                                                    taxiStatus.onBreak = true;
                                                    break;
                                                case 3:
                                                    taxiStatus.pickup = false;
                                                    taxiStatus.available = true;
                                                    taxiStatus.onBreak = false;
                                                    break;
                                            }
                                            sendStatusToService(callId, taxiStatus);
                                        }

                                        break;

                                    case 3:
                                        // Each follow-up screen is opened and the switch breaks,
                                        // so this screen still finishes afterwards.
                                        openPickupActivity(action.pickupDetails, action.callDetails, false);
                                        break;

                                    case 2:
                                        openOrderActivity(action.orderDetails, action.callDetails, false);
                                        break;

                                    case 4:
                                        // For cancelled (4) and taken (5) offers, the page
                                        // switches to its closed state with a ringtone. The return
                                        // skips finishCall, so the user reads the message and
                                        // leaves with the close button, while the finally block
                                        // still hides the progress dialog.
                                        showClosedState(true);
                                        String msg = getResources().getString(R.string.msg_order_canceled);
                                        MessageDisplay.showErrorMessage(QuoteActivity.this, msg);
                                        QuoteActivity.this.showError(msg);
                                        return;

                                    //  taken by another driver
                                    case 5:
                                        showClosedState(true);
                                        String msg1 = getResources().getString(R.string.msg_order_taken);
                                        MessageDisplay.showErrorMessage(QuoteActivity.this, msg1);
                                        QuoteActivity.this.showError(msg1);
                                        return;

                                    case -450:
                                    case -400:
                                    case 0:
                                        // For these failure codes the page switches to its closed
                                        // state without sound and shows the error. It then breaks,
                                        // so finishCall still closes the screen.
                                        showClosedState(false);
                                        String msg2 = getResources().getString(R.string.error_operation_failed);
                                        MessageDisplay.showErrorMessage(QuoteActivity.this, msg2);
                                        QuoteActivity.this.showError(msg2);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            finishCall();
                        } finally {
                            dismissProgress();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        try {
                            // A network error closes the offer without sound and shows details. It
                            // does not call finishCall, so the user leaves with the close button.
                            showClosedState(false);
                            MessageDisplay.showErrorDetails(QuoteActivity.this, error);
                            QuoteActivity.this.showError(VolleyManager.errorMessage(error, QuoteActivity.this));
                        } finally {
                            dismissProgress();
                        }
                    }
                }
        );
    }

    /**
     * Start the count down
     */
    private void startResponseTimer(int timeout) {


        TextView timerView = (TextView) this.findViewById(R.id.lbl_timer);
        Typeface countdownFont = Typeface.createFromAsset(this.getAssets(), "fonts/GlametrixBold.otf");
        timerView.setTypeface(countdownFont);
        // The timeout is in seconds and is converted to milliseconds, with one tick each second;
        // 30 gives a 30000 ms timer.
        countDownTimer = new CountDownTimer(timeout * 1000, 1000) {
            public void onFinish() {
                AudioPlayer.getInstance().stop();
                // When time runs out, the sound stops and the label reads "0 s" before the timeout
                // response is sent, without waiting for user input.
                timerView.setText("0 s");

                sendResponse(callId, CheckinDecision.Timeout);
            }

            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 29500 ms remaining shows as "29 s".
                timerView.setText(millisUntilFinished / 1000 + " s");
            }
        }.start();
    }
    //endregion

    //region change the view to consumed state
    private void showClosedState(boolean setupClose) {
        LinearLayout buttonPanel = (LinearLayout) findViewById(R.id.pnl_buttons);
        // Hiding the buttons and the timer stops the user from answering an offer that has already
        // been resolved.
        buttonPanel.setVisibility(View.GONE);

        TextView labelView = (TextView) findViewById(R.id.lbl_timer);
        labelView.setVisibility(View.GONE);

        View closeBtn = this.findViewById(R.id.btn_close);
        closeBtn.setVisibility(View.VISIBLE);
        // The close button is the only way out in this state, because onBackPressed does nothing.
        closeBtn.setOnClickListener(v -> QuoteActivity.this.onCloseClicked(v));

        if (setupClose) {
            AudioPlayer aPlayer = AudioPlayer.getInstance();
            aPlayer.stop();
            // The loop sound is stopped first, so the ringtone does not overlap it.
            aPlayer.playRingtone(this);
        }
    }
    //endregion

    @Override
    protected void clearErrorLabel() {
        TextView errorMsg = (TextView) findViewById(R.id.lbl_error);
        if (errorMsg != null) {
            errorMsg.setText("");
            // INVISIBLE keeps the label's space in the layout, so showing an error later does not
            // shift the other views.
            errorMsg.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void showError(String msg) {
        TextView errorMsg = (TextView) findViewById(R.id.lbl_error);
        if (errorMsg != null) {
            errorMsg.setText(msg);
            errorMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back is ignored, so the offer ends only by accept, reject, timeout or the close button.
     */
    @Override
    public void onBackPressed() {
        // no back action here we want the user to choose
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_accept:
                // The timer is cancelled first, so its onFinish cannot send a second, timeout
                // response after the user's answer.
                if (countDownTimer != null) countDownTimer.cancel();
                AudioPlayer.getInstance().stop();
                sendResponse(callId, CheckinDecision.Accept);
                break;
            case R.id.btn_reject:
                if (countDownTimer != null) countDownTimer.cancel();
                AudioPlayer.getInstance().stop();
                sendResponse(callId, CheckinDecision.Reject);
                break;
            default:
        }
    }

    //region call life cycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Acquired before any view is set up; cleanUpCall releases it on every exit.
        AudioController.acquire(this);
        UiUtils.lockLandscape(this);
        setContentView(R.layout.activity_call);
        callInfoView = findViewById(R.id.callinfo);
        //region check session
        Session loginInfo = (LoginPrefs.getInstance(this)).getLoginResponse();
        if (loginInfo == null) {
            // Without a session, the app logs out and returns before setupCallInfo, so no timer or
            // sound starts.
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }
        this.callId = loginInfo.host;
        //endregion
        setupCallInfo();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops a pending onFinish from sending a timeout response after the
        // activity is gone.
        if (countDownTimer != null) countDownTimer.cancel();
        this.cleanUpCall();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The progress dialog is dismissed on pause, so it is not left attached while the screen
        // is hidden.
        dismissProgress();
    }
    //endregion
}
