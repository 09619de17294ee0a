/*
 * Hosts a web page at the configured web base URL plus the "url" extra, reusing the pickup layout
 * with its close and submit buttons. Close and back both finish the activity; submit calls the
 * page's submit() script, and the page enables or disables that button through
 * PostOrderJsBridge.enableButton.
 */
package com.pelterix.hyprapro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;

import com.pelterix.hyprapro.R;

import app.core.AppSettings;

public class PostOrderActivity extends WebViewActivity implements View.OnClickListener {
    Button submitButton;
    private String pageUrl;

    /**
     * Call this method to open PostOrderActivity
     */
    public static void start(String pageUrl, Context context) {
        Intent intent = new Intent(context, PostOrderActivity.class);
        intent.putExtra("url", pageUrl);
        context.startActivity(intent);
    }

    @Override
    protected void addJsInterface() {
        webView.addJavascriptInterface(new PostOrderJsBridge(), interfaceName);
    }

    @Override
    protected int getLayoutId() {
        // Shares R.layout.activity_pickup with PickupActivity, so that layout must keep both
        // btn_close and btn_submit.
        return R.layout.activity_pickup;
    }

    @Override
    protected String getStartUrl() {
        return AppSettings.getInstance(this).getWebUrl() + pageUrl;
    }

    @Override
    protected void onPageReady(String url) {
        super.onPageReady(url);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_submit:
                webView.loadUrl("javascript:submit()");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();

        // The extra is read before super.onCreate so pageUrl is already set for any overridden
        // method the base class calls while creating.
        if (intent != null) {
            pageUrl = intent.getStringExtra("url");
        }

        super.onCreate(savedInstanceState);

        showProgress();

        findViewById(R.id.btn_close).setOnClickListener(this);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected class PostOrderJsBridge extends JsBridge {
        @JavascriptInterface
        public void enableButton(boolean enabled) {
            // Bridge calls arrive off the UI thread, so the button is changed inside
            // runOnUiThread.
            runOnUiThread(() -> setButtonEnabled(enabled));
        }

        private void setButtonEnabled(boolean enabled) {
            submitButton.setEnabled(enabled);
        }
    }
}
