/*
 * Shows an incoming order offer on a full-screen, landscape-locked page with a countdown and sends
 * the driver's accept, reject or timeout decision to the order service. launch either starts the
 * activity or, when the app is in the background on newer Android, posts a notification instead.
 * onCreate loads the session, which supplies the currency and userId, and then bindCallInfo fills
 * the views from the ReceiptInfo extra, starts the countdown and the looping sound. The button
 * clicks and the timer's end all go through sendCallResponse. Its reply either closes the page,
 * opens a follow-up activity or leaves a close button on screen; audio and the progress dialog are
 * released on every close path.
 */
package com.pelterix.hyprapro.ui;

import com.android.volley.VolleyError;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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
import app.core.OrderService;
import app.core.AudioPlayer;
import app.core.LoginPrefs;
import app.core.MessageDisplay;
import app.core.NotificationHelper;
import app.core.SettingsHolder;
import app.core.UiUtils;
import app.core.VolleyManager;

import app.database.StatusDao;

import com.pelterix.common.types.CheckinDecision;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.PartyInfo;
import com.pelterix.common.types.ReceiptInfo;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.views.CallInfoView;
import com.pelterix.hyprapro.views.RaisedButton;

import com.android.volley.Response;

public class CallActivity extends BaseHyprActivity implements View.OnClickListener {

    /**
     * Stays null until startCountdown runs, so every cancel call checks it first.
     */
    CountDownTimer countdownTimer = null;
    CallInfoView callInfoView;
    /**
     * Taken from the session host in onCreate and passed as the id to every sendCallResponse call.
     */
    String userId;

    /**
     * Chooses between a notification and a direct start. The notification path is taken only when
     * the app is not in the foreground and the SDK is above P, that is Android 10 or later.
     */
    public static void launch(Context context, ReceiptInfo receiptInfo) {
        if (!MyApplication.inForeground && Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            String title = context.getResources().getString(R.string.app_name);
            String message = "You received an order, please tape to get more details about the order.";

            // receiptInfo.location is also passed here; bindCallInfo uses the same field as the
            // countdown length in seconds.
            NotificationHelper.showCallNotification(receiptInfo, title, message, context, CallActivity.class, receiptInfo.location);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, CallActivity.class);
            // NEW_TASK is needed because the context may not be an activity. CLEAR_TOP and
            // REORDER_TO_FRONT bring an existing CallActivity forward instead of stacking another
            // one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // ACTION_MAIN is one of the actions bindCallInfo accepts for starting the looping
            // sound.
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("CallInfo", receiptInfo);
            context.startActivity(intent);
        }
    }

    /**
     * Shared teardown for closeCall and onDestroy. It stops the sound, hides progress and releases
     * the controller acquired in onCreate.
     */
    private void releaseCallResources() {
        AudioPlayer.getInstance().stop();
        dismissProgress();
        AudioController.getInstance().release();
    }

    private void onCloseClicked(View v) {
        closeCall();
    }

    /**
     * Any missing input closes the page at once: no extras, or a null "CallInfo" extra. Otherwise,
     * each optional view is shown only when its field holds a usable value.
     */
    private void bindCallInfo() {
        findViewById(R.id.btn_accept).setOnClickListener(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ReceiptInfo receiptInfo = (ReceiptInfo) extras.getSerializable("CallInfo");
            if (receiptInfo == null) {
                closeCall();
                return;
            }
            // The reject button is made visible and wired only when height equals 1; otherwise it
            // keeps whatever visibility the layout gives it.
            if (receiptInfo.height == 1) {
                RaisedButton rejectButton = findViewById(R.id.btn_reject);
                rejectButton.setVisibility(View.VISIBLE);
                rejectButton.setOnClickListener(this);
            }

            // The countdown starts before the rest of the binding, so the timer runs even if a
            // later step returns early.
            int timer = receiptInfo.location;
            startCountdown(timer);
            Resources resources = getResources();
            callInfoView.setCallSupplierInfo(receiptInfo);

            ImageView sourceIcon = findViewById(R.id.img_call_source);
            // -1 marks "no icon". Any footer other than "d", "m" or "w" hides the source image.
            // This variable is reused below for the billing-type string id.
            int iconRes = -1;
            if (!TextUtils.isEmpty(receiptInfo.footer)) {
                switch (receiptInfo.footer) {
                    case "d":
                        iconRes = R.drawable.dispatch;
                        break;
                    case "m":
                        iconRes = R.drawable.mobile;
                        break;
                    case "w":
                        iconRes = R.drawable.www;
                        break;
                }
            }
            if (iconRes == -1) {
                sourceIcon.setVisibility(View.GONE);
            } else {
                sourceIcon.setImageDrawable(ContextCompat.getDrawable(this, iconRes));
            }
            TextView distanceLabel = findViewById(R.id.lbl_distance_pickup);
            int zoom = -1;
            // A negative timestamp hides the label. Values of 1000 or more are divided and shown
            // with the km string, so 2500 becomes 2.5. Smaller values keep the meter string, so
            // 800 is passed as 800.0.
            if (receiptInfo.timestamp >= 0) {
                double distance = receiptInfo.timestamp;
                if (distance >= 1000) {
                    distance /= 1000;
                    zoom = R.string.distance_pickup_km;
                } else {
                    zoom = R.string.distance_pickup_meter;
                }
                distanceLabel.setText(String.format(resources.getString(zoom), distance));
                distanceLabel.setVisibility(View.VISIBLE);
            } else {
                distanceLabel.setVisibility(View.GONE);
            }
            View addressPanel = findViewById(R.id.pnl_address);
            // The whole address panel depends on copies being exactly 1. Inside it, the
            // destination label, its time and the arrow are shown together only when label is
            // non-empty.
            if (receiptInfo.copies == 1) {
                addressPanel.setVisibility(View.VISIBLE);
                TextView fromTimeLabel = findViewById(R.id.lbl_from_time);
                if (!TextUtils.isEmpty(receiptInfo.footerNote)) {
                    fromTimeLabel.setVisibility(View.VISIBLE);
                    fromTimeLabel.setText(receiptInfo.footerNote);
                } else {
                    fromTimeLabel.setVisibility(View.GONE);
                }
                TextView fromLabel = findViewById(R.id.lbl_from);
                fromLabel.setText(receiptInfo.code);
                TextView toTimeLabel = findViewById(R.id.lbl_to_time);
                TextView toLabel = findViewById(R.id.lbl_to);
                View arrowImage = findViewById(R.id.img_arrow);
                if (!TextUtils.isEmpty(receiptInfo.label)) {
                    if (!TextUtils.isEmpty(receiptInfo.qrData)) {
                        toTimeLabel.setVisibility(View.VISIBLE);
                        toTimeLabel.setText(receiptInfo.qrData);
                    } else {
                        toTimeLabel.setVisibility(View.GONE);
                    }
                    toLabel.setText(receiptInfo.label);
                    toLabel.setVisibility(View.VISIBLE);
                    arrowImage.setVisibility(View.VISIBLE);
                } else {
                    toLabel.setVisibility(View.GONE);
                    toTimeLabel.setVisibility(View.GONE);
                    arrowImage.setVisibility(View.GONE);
                }
            } else {
                addressPanel.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(receiptInfo.header)) {
                TextView noteLabel = findViewById(R.id.lbl_note);
                // Newlines are turned into <br/> so line breaks survive HTML parsing. Android N
                // and later use the flagged overload of fromHtml.
                noteLabel.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                        Html.fromHtml("Note: " + receiptInfo.header.replace("\n", "<br/>"), Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM | Html.FROM_HTML_MODE_COMPACT) :
                        Html.fromHtml("Note: " + receiptInfo.header.replace("\n", "<br/>")));
                noteLabel.setVisibility(View.VISIBLE);
            }
            // Both null and non-positive latitudes leave the estimated distance hidden.
            if (receiptInfo.latitude != null && receiptInfo.latitude > 0.0) {
                TextView lblEstimatedDistance = findViewById(R.id.lbl_estimated_distance);
                lblEstimatedDistance.setText(getString(R.string.estimated_distance, receiptInfo.latitude));
                lblEstimatedDistance.setVisibility(View.VISIBLE);
            }
            TextView lblPayment = findViewById(R.id.lbl_payment);
            lblPayment.setVisibility(View.VISIBLE);
            // A rotation of 1 selects the office-charge text. Null or any other value selects the
            // driver text.
            lblPayment.setText(getString(receiptInfo.rotation != null && receiptInfo.rotation == 1 ? R.string.payment_holder_office_charge : R.string.payment_holder_driver));
            // This switch reuses iconRes and zoom as the billing-type and invoice-amount string
            // ids. Any pageCount other than 1 to 3 sets both to -1, so neither label appears.
            if (receiptInfo.pageCount != null) {
                switch (receiptInfo.pageCount) {
                    case 1:
                        iconRes = R.string.billing_type_fixed;
                        zoom = R.string.invoice_amount_fixed;
                        break;
                    case 2:
                        iconRes = R.string.billing_type_meter;
                        zoom = R.string.invoice_amount_meter;
                        break;
                    case 3:
                        iconRes = R.string.billing_type_hourly_rate;
                        zoom = R.string.invoice_amount_hourly_rate;
                        break;
                    default:
                        iconRes = -1;
                        zoom = -1;
                        break;
                }
                TextView billingTypeLabel = findViewById(R.id.lbl_billing_type);
                if (iconRes != -1) {
                    billingTypeLabel.setText(iconRes);
                    billingTypeLabel.setVisibility(View.VISIBLE);
                }
                // The estimated price needs both a positive longitude and a known billing type.
                // The amount is formatted together with the session currency, for example
                // pageCount 2 with longitude 12.5 uses the meter invoice string.
                if (receiptInfo.longitude != null && receiptInfo.longitude > 0.0) {
                    if (zoom != -1) {
                        TextView estimatedPriceLabel = findViewById(R.id.lbl_estimated_price);
                        estimatedPriceLabel.setVisibility(View.VISIBLE);
                        estimatedPriceLabel.setText(getString(zoom, receiptInfo.longitude.doubleValue(), currency));
                    }
                }
            }
            // The action decides whether the looping sound plays. "notification" cancels
            // notification 45 and returns without sound. "fullscreen" cancels it and still plays.
            // ACTION_MAIN plays. Any other action returns silently.
            String action = getIntent().getAction();
            switch (action) {
                case "notification": {
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    manager.cancel(45);
                    return;
                }
                case "fullscreen": {
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    manager.cancel(45);
                    break;
                }
                case Intent.ACTION_MAIN:
                    break;
                default:
                    return;
            }
            AudioPlayer.getInstance().playLoopSound(getApplicationContext());
        } else {
            closeCall();
        }
    }

    /**
     * Used whenever the call ends. It releases resources before finish so the sound does not
     * outlive the page.
     */
    private void closeCall() {
        releaseCallResources();
        finish();
    }

    /**
     * The error label is cleared and progress shown first. Both listeners dismiss progress in a
     * finally block, so the dialog goes away even if handling throws.
     */
    private void sendCallResponse(final String receiptId, CheckinDecision responseType) {
        clearErrorLabel();
        showProgressTitled("", getResources().getString(R.string.processing));
        String baseUrl = AppSettings.getInstance(this).getServiceUrl();
        OrderService.sendCallResponse(getApplicationContext(), receiptId, responseType, baseUrl,
                new Response.Listener<PartyInfo>() {
                    public void onResponse(PartyInfo response) {
                        try {
                            if (response != null) {
                                // Statuses -450, -400 and 0 show a failure and then fall through
                                // to closeCall. Statuses 4 and 5 return early, so the page stays
                                // open with its close button. Unknown statuses and a null response
                                // close the page.
                                int zoom = response.status;

                                switch (zoom) {
                                    case -450:
                                    case -400:
                                    case 0:
                                        showResultState(false);
                                        String errMsg = getResources().getString(R.string.error_operation_failed);
                                        MessageDisplay.showErrorMessage(CallActivity.this, errMsg);
                                        showError(errMsg);
                                        break;
                                    case 1: {
                                        Log.d("DriverApp", "sendCallResponse : returned CallResponse_Response_Ok");
                                        // A count of 0 leaves the driver status alone. For 1, 2 or
                                        // 3, a copy of the stored settings gets its three flags
                                        // set: 1 means available, 2 means pickup, 3 means on
                                        // break. Any other non-zero count sends the copy
                                        // unchanged.
                                        if (response.count != 0) {
                                            SettingsHolder holder = SettingsHolder.getInstance(CallActivity.this);
                                            StatusDao dao = holder.getSettings().copy();
                                            switch (response.count) {
                                                case 2:
                                                    dao.available = false;
                                                    dao.onBreak = false;
                                                    dao.pickup = true;
                                                    break;
                                                case 1:
                                                    dao.available = true;
                                                    dao.onBreak = false;
                                                    dao.pickup = false;
                                                    break;
                                                case 3:
                                                    dao.available = false;
                                                    dao.onBreak = true;
                                                    dao.pickup = false;
                                                    break;
                                            }
                                            sendStatusToService(receiptId, dao);
                                        }
                                        break;
                                    }
                                    case 2:
                                        // The follow-up activity is opened before closeCall at the
                                        // end finishes this page.
                                        openPickupActivity(response.pickupDetails, response.callDetails, false);
                                        break;
                                    case 3:
                                        openOrderActivity(response.orderDetails, response.callDetails, false);
                                        break;
                                    case 4:
                                        showResultState(true);
                                        errMsg = getResources().getString(R.string.msg_order_canceled);
                                        MessageDisplay.showErrorMessage(CallActivity.this, errMsg);
                                        showError(errMsg);
                                        return;
                                    case 5:
                                        showResultState(true);
                                        errMsg = getResources().getString(R.string.msg_order_taken);
                                        MessageDisplay.showErrorMessage(CallActivity.this, errMsg);
                                        showError(errMsg);
                                        return;

                                }

                            }
                            closeCall();
                        } finally {
                            dismissProgress();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // A network error hides the buttons and shows the close button but does not
                    // finish the page, so the driver can read the message.
                    public void onErrorResponse(VolleyError error) {
                        try {
                            showResultState(false);
                            MessageDisplay.showErrorDetails(CallActivity.this, error);
                            showError(VolleyManager.errorMessage(error, CallActivity.this));
                        } finally {
                            dismissProgress();
                        }
                    }
                });
    }

    /**
     * Counts down timerTick seconds in one-second steps. Integer division truncates, so 29500 ms
     * remaining shows "29 s". When it finishes, the sound stops and a Timeout decision is sent.
     */
    private void startCountdown(int timerTick) {
        TextView timerLabel = findViewById(R.id.lbl_timer);
        timerLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/GlametrixBold.otf"));
        countdownTimer = new CountDownTimer(timerTick * 1000, 1000) {
            public void onTick(long tick) {
                timerLabel.setText((tick / 1000) + " s");
            }

            public void onFinish() {
                AudioPlayer.getInstance().stop();
                timerLabel.setText("0 s");
                sendCallResponse(userId, CheckinDecision.Timeout);
            }
        }.start();
    }

    /**
     * Switches to the result layout: the decision buttons and timer are hidden and only the close
     * button remains. When the flag is true, the loop sound is stopped first so the ringtone does
     * not overlap it.
     */
    private void showResultState(boolean needToPlayResultSound) {
        ((LinearLayout) findViewById(R.id.pnl_buttons)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.lbl_timer)).setVisibility(View.GONE);
        View closeButton = findViewById(R.id.btn_close);
        closeButton.setVisibility(View.VISIBLE);
        final CallActivity callActivity = this;
        closeButton.setOnClickListener(v -> callActivity.onCloseClicked(v));
        if (needToPlayResultSound) {
            AudioPlayer player = AudioPlayer.getInstance();
            player.stop();
            player.playRingtone(this);
        }
    }

    @Override
    protected void clearErrorLabel() {
        // The label may be absent from the layout, so both error helpers check for null before
        // writing.
        TextView errorLabel = findViewById(R.id.lbl_error);
        if (errorLabel != null) {
            errorLabel.setText("");
            errorLabel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled while a call is shown.
    }

    @Override
    public void onClick(View v) {
        // Both buttons cancel the timer before sending, so onFinish cannot send a Timeout after
        // the driver has already decided.
        switch (v.getId()) {
            case R.id.btn_accept:
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
                AudioPlayer.getInstance().stop();
                sendCallResponse(userId, CheckinDecision.Accept);
                break;
            case R.id.btn_reject:
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
                AudioPlayer.getInstance().stop();
                sendCallResponse(userId, CheckinDecision.Reject);
                break;
        }
    }

    /**
     * Filled from the session options in onCreate and used only to format the estimated price.
     */
    private String currency = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller is acquired before anything else; releaseCallResources releases it on
        // every close path.
        AudioController.acquire(this);

        UiUtils.lockLandscape(this);
        setContentView(R.layout.activity_call);
        callInfoView = findViewById(R.id.callinfo);
        Session cfg = LoginPrefs.getInstance(this).getLoginResponse();
        //Checks if there's available device config.
        if (cfg == null) {
            // Without a stored session the user is sent to login, and bindCallInfo never runs.
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }
        currency = cfg.options.vendor;
        userId = cfg.host;
        bindCallInfo();
    }

    @Override
    protected void onDestroy() {
        // A timer still running after destroy would call onFinish and send a Timeout from a dead
        // page.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        releaseCallResources();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the progress dialog is dismissed here; the timer and sound keep running while
        // paused.
        dismissProgress();
    }

    @Override
    protected void showError(String message) {
        TextView errorLabel = findViewById(R.id.lbl_error);
        if (errorLabel != null) {
            errorLabel.setText(message);
            errorLabel.setVisibility(View.VISIBLE);
        }
    }
}
