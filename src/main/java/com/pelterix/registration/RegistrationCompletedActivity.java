/*
 * Shows the final registration screen: a web view that loads a status page for the saved
 * registration id, plus a close button that only finishes the activity. onCreate binds the views
 * before calling loadWebPage, because loadWebPage writes into the webView field.
 */
package com.pelterix.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import app.core.AppSettings;
import app.core.RegistrationPrefs;

import res.IdResources;
import res.LayoutResources;
import res.StringIds;

import app.config.AppConfig;

import java.net.URL;

public class RegistrationCompletedActivity extends BaseRegistrationActivity {

    WebView webView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, RegistrationCompletedActivity.class));
    }

    protected void loadWebPage() {
        String userName = RegistrationPrefs.getInstance(this).getRegistrationId();
        try {
            String companyUrl = AppSettings.getInstance(this).getServiceUrl();
            // Only the protocol and authority of the configured service URL are kept, and any path
            // on it is replaced by the registration path. If anything in this block throws, such
            // as a malformed URL, the catch shows a local error page instead.
            URL url = new URL(companyUrl);
            String statusUrl = url.getProtocol()
                    + "://" + url.getAuthority()
                    + AppConfig.getRegistrationPath(userName);
            webView.loadUrl(statusUrl);
        }
        catch (Exception ex) {
            String errorMessage = getResources().getString(StringIds.page_load_error);
            webView.loadData(errorMessage, "text/html", "UTF-8");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_registration_completed);
        setupToolbar();
        bindInputView();
        loadWebPage();
    }

    @Override
    protected void bindInputView() {
        webView = findViewById(IdResources.web_view);
        Button exitButton = (Button) findViewById(IdResources.close_button);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
