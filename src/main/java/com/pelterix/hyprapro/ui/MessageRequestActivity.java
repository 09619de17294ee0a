/*
 * Shows a message held in the static request field as HTML in a WebView, with up to three action
 * buttons, and sends the chosen button's action through OrderService. onCreate finishes at once
 * when no request is set; otherwise it fills the buttons from request.members. Back presses are
 * ignored, so the screen closes only when an action succeeds. A successful reply stops any pending
 * audio and finishes the activity, while errors are shown and the screen stays.
 */
package com.pelterix.hyprapro.ui;

import com.android.volley.VolleyError;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import app.core.AppSettings;
import app.core.OrderService;
import app.core.AudioPlayer;
import app.core.LoginPrefs;
import app.core.MessageDisplay;
import app.core.UiUtils;

import com.pelterix.common.types.EmptySyncBatch;
import com.pelterix.common.types.GroupList;
import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import app.audio.AudioController;

import com.android.volley.Response;

public class MessageRequestActivity extends BaseHyprActivity implements View.OnClickListener {

    /**
     * Read in onCreate, where a null value closes the screen immediately; nothing here resets it
     * after use.
     */
    public static GroupList request = null;

    WebView webView;
    /**
     * Audio for this request; stopped when any button is pressed or the activity is destroyed.
     */
    AudioPlayer pendingCall = null;
    private String requestUid;

    /**
     * Stops and drops the pending audio if there is any, then releases the shared AudioController
     * whether or not audio was pending.
     */
    private void cancelPending() {
        if (pendingCall != null) {
            pendingCall.stop();

            pendingCall = null;
        }

        AudioController.getInstance().release();
    }

    private void cancelAndFinish() {
        cancelPending();
        finish();
    }

    /**
     * Posts the button's action for requestUid under the session host; with no stored login, it
     * logs out instead of sending. Status 1 finishes, 0 shows the server message or a generic
     * error, and -20 logs out. Any other status leaves the screen as it is.
     */
    private void sendAction(String btn) {
        Toast.makeText(MessageRequestActivity.this, "Action : " + btn + " ** " + requestUid, Toast.LENGTH_SHORT).show();

        Session resp = LoginPrefs.getInstance(this).getLoginResponse();
        if (resp == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }

        showProgress();
        String cn = AppSettings.getInstance(this).getServiceUrl();
        OrderService.messageRequestAction(this, resp.host, requestUid, btn, cn, new Response.Listener<EmptySyncBatch>() {
            @Override
            public void onResponse(EmptySyncBatch rep) {
                dismissProgress();

                try {
                    switch (rep.status) {
                        case 1:
                            Toast.makeText(MessageRequestActivity.this, "Success", Toast.LENGTH_SHORT).show();
                            cancelAndFinish();

                            break;
                        case 0:
                            if (rep.message == null || rep.message.isEmpty()) {
                                MessageDisplay.showErrorResource(MessageRequestActivity.this, R.string.generic_error);
                            } else {
                                MessageDisplay.showErrorMessage(MessageRequestActivity.this, rep.message);
                            }

                            break;
                        case -20:
                            MyApplication.logoutToLogin(MessageRequestActivity.this, "invalid_session");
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
                    if (error != null) {
                        MessageDisplay.showErrorDetails(MessageRequestActivity.this, error);
                    }
                } finally {
                    dismissProgress();
                }
            }
        });
    }

    /**
     * Left empty so the back key cannot dismiss the request.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        // All three buttons share this handler; each button's tag holds a member role, and
        // appending "" turns it into the action string that is sent.
        switch (v.getId()) {
            case R.id.btn1:
            case R.id.btn2:
            case R.id.btn3: {
                if (pendingCall != null) {
                    pendingCall.stop();

                    pendingCall = null;
                }

                sendAction(v.getTag() + "");
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (request == null) {
            finish();
            return;
        }

        UiUtils.lockLandscape(this);
        setContentView(R.layout.activity_message_request);

        requestUid = getIntent().getStringExtra("ruid");
        webView = findViewById(R.id.webview);
        if (request.title != null) {
            webView.loadDataWithBaseURL(null, request.title, "text/html", "UTF-8", null);
        }

        // Members fill btn1 to btn3 in order. Members past the third get no button, and buttons
        // without a member keep their layout state.
        if (request.members != null) {
            for (int i = 0; i < request.members.size(); i++) {
                int btnId = 0;
                switch (i) {
                    case 0:
                        btnId = R.id.btn1;
                        break;
                    case 1:
                        btnId = R.id.btn2;
                        break;
                    case 2:
                        btnId = R.id.btn3;
                        break;
                }

                if (btnId != 0) {
                    Button btn = (Button) findViewById(btnId);
                    btn.setVisibility(View.VISIBLE);
                    btn.setText(request.members.get(i).name);
                    btn.setTag(request.members.get(i).role);
                    btn.setOnClickListener(this);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        cancelPending();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissProgress();  // Peut-être en attente
    }
}
