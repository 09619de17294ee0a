/*
 * Shows one page whose address comes from the "url" extra. launch stores the address and the
 * back-navigation flag through putUrlExtras and sets NO_HISTORY, so the screen leaves the back
 * stack once the user moves on. onCreate reads both extras before the base setup runs. getStartUrl
 * uses the address as it is when it starts with "http" in any case; otherwise it prefixes the
 * configured web URL.
 */
package com.pelterix.hyprapro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.core.AppSettings;

public class UrlWebViewActivity extends WebViewActivity {
    public static void launch(String url, boolean allowBack, Context context) {

        Intent intent=new Intent(context,UrlWebViewActivity.class);

        putUrlExtras(intent, url, allowBack);

        context.startActivity(intent);

    }
    /**
     * Shared with launch and kept protected static so other launchers can fill an intent the same
     * way.
     */
    protected static void  putUrlExtras(Intent intent, String url, boolean allowBack) {

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("url",url);
        intent.putExtra("allowback",allowBack);

    }

    @Override
    protected void addJsInterface() {
        webView.addJavascriptInterface(new JsBridge(), this.interfaceName);
    }


    String url = null;
    @Override
    protected String getStartUrl() {
        // The check also matches "https". A relative "/page" becomes the configured web URL W +
        // "/page".
        if (this.url.toLowerCase().startsWith("http")) {

            return url;
        }
        String start = AppSettings.getInstance(this).getWebUrl();
        return start + this.url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate so url and allowBackNavigation are set before the base class
        // setup runs; a missing "allowback" keeps the field's current value.
        Intent intent=this.getIntent();
        if (intent != null) {
            url=intent.getStringExtra("url");
            allowBackNavigation=intent.getBooleanExtra("allowback", allowBackNavigation);
        }
        super.onCreate(savedInstanceState);

        showProgress();
    }

}
