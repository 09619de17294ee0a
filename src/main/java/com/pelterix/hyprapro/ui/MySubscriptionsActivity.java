/*
 * Opens the partner subscriptions page in the web view, with a URL built from the web base URL,
 * the session host and the device language. It registers PartnerBridge so the page can open a
 * partner screen. Back steps through the web history before leaving the activity, and each resume
 * reloads the current page through JavaScript.
 */
package com.pelterix.hyprapro.ui;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.core.AppSettings;
import app.core.LoginPrefs;

import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.sev.ui.SevWebViewActivity;

import java.util.Locale;

public class MySubscriptionsActivity extends WebViewActivity {
    @Override
    protected void addJsInterface() {
        webView.addJavascriptInterface(new PartnerBridge(), interfaceName);
    }

    @Override
    protected String getStartUrl() {
        // Logs out and returns null when there is no stored login.
        Session resp = LoginPrefs.getInstance(this).getLoginResponse();
        if (resp == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return null;
        }

        return AppSettings.getInstance(this).getWebUrl() +
                String.format("/partners/Subscriptions.aspx?suid=%s&lang=%s", resp.host, Locale.getDefault().getLanguage());
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allowBackNavigation = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (webView != null) {
            // Reloads the current URL with location.replace, which swaps the history entry instead
            // of adding one, so the reload does not lengthen back navigation.
            String currentUrl = webView.getUrl();
            if (currentUrl != null && !currentUrl.isEmpty()) {
                webView.loadUrl("javascript:window.location.replace(" + jsStringLiteral(currentUrl) + ")");
            }
        }
    }

    private static String jsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }

    // JS bridges

    protected class PartnerBridge extends JsBridge {
        /**
         * Called from page script: mode "login" opens the partner screen for login, and any other
         * mode opens it normally; always returns true.
         */
        @JavascriptInterface
        public boolean processPartner(String uid, String mode) {
            if ("login".equals(mode)) {
                SevWebViewActivity.startForLogin(uid, MySubscriptionsActivity.this);
            } else {
                SevWebViewActivity.start(uid, MySubscriptionsActivity.this);
            }

            return true;
        }
    }
}
