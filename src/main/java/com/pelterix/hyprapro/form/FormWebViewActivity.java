/*
 * Hosts a two-step web form in a WebView. Step 0 loads an explanation page and step 1 the form
 * page, both on the configured web server, with the session host and the form id as query
 * parameters. stepIndex is the shared state: the next button moves it from 0 and reloads, or at
 * step 1 runs the page's save() script. onPageFinished resets it from the page that actually
 * loaded, and it is saved and restored across recreation. Page scripts report back through the
 * ResultBridge interface. A failed load of either form page opens a dialog that either restarts
 * this activity or closes it.
 */
package com.pelterix.hyprapro.form;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import app.core.AppSettings;
import app.core.MessageDisplay;
import app.core.LoginPrefs;
import app.core.UiUtils;

import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import java.util.Locale;

import ui.dialogs.DialogFactory;

public class FormWebViewActivity extends FormBaseActivity {
    WebView webView;
    Button nextButton;
    /**
     * Form id from the launching intent's "fuid" extra. It is appended as-is to every form URL and
     * passed on when the error dialog restarts the activity.
     */
    String fuid;
    /**
     * 0 means the explanation page and 1 the form page. No other value is ever assigned.
     */
    int stepIndex = 0;

    /**
     * The slide animation is applied only when the context is an Activity, because
     * overridePendingTransition is an Activity method.
     */
    public static void start(Context context, String fuid) {
        Intent intent = new Intent(context, FormWebViewActivity.class);
        intent.putExtra("fuid", fuid);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Returns the base URL for the current step with the session host as suid. It returns null
     * after sending the user back to login when there is no session, or when the host is missing
     * or not exactly 36 characters long. Callers must stop on null, because logout has already
     * started.
     */
    private String buildUrl() {
        LoginPrefs sessionManager = LoginPrefs.getInstance(this);
        Session session = sessionManager.getLoginResponse();
        if (session == null || session.host == null || session.host.length() != 36) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return null;
        }

        String serverUrl = AppSettings.getInstance(this).getWebUrl();
        String url;

        // Any step other than 0 selects the form page. For example, server S, host H and step 1
        // give S/hyprapro/form/form.aspx?suid=H.
        if (stepIndex == 0) {
            url = serverUrl + "/hyprapro/form/explanation.aspx";
        } else {
            url = serverUrl + "/hyprapro/form/form.aspx";
        }
        url += "?suid=" + session.host;
        return url;
    }

    /**
     * Progress is shown here and normally dismissed by onPageFinished or an error callback. Both
     * early exits below dismiss it themselves, so neither leaves it showing.
     */
    private void loadForm() {
        showProgress();
        try {
            String lang = Locale.getDefault().getLanguage();

            String baseUrl = buildUrl();
            if (baseUrl == null) {
                dismissProgress();
                return;
            }
            // buildUrl has already opened the query with "?", so the remaining parameters join
            // with "&". Example: S/hyprapro/form/explanation.aspx?suid=H&fuid=F&lang=fr&m=1.
            String formUrl = baseUrl + "&fuid=" + fuid + "&lang=" + lang + "&m=1";
            webView.loadUrl(formUrl);
        } catch (Exception ex) {
            dismissProgress();
            showLoadError();
        }
    }

    private void initViews() {
        nextButton = findViewById(R.id.btn_next);
        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the javascript:save() call and for page scripts to reach the
        // JSInterface bridge.
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgress();

                // The step follows whichever form page finished loading, so navigation inside the
                // WebView keeps the next button in step. Any other URL leaves stepIndex unchanged.
                if (url.toLowerCase().contains("/hyprapro/form/explanation.aspx")) {
                    stepIndex = 0;
                } else if (url.toLowerCase().contains("/hyprapro/form/form.aspx")) {
                    stepIndex = 1;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                failingUrl = failingUrl.toLowerCase();
                if (failingUrl.contains("/hyprapro/form/form.aspx") ||
                        failingUrl.contains("/hyprapro/form/explanation.aspx")) {
                    dismissProgress();
                    showLoadError();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Per-request callback. Unlike the substring test above, the request path must
                // equal one of the two form paths, ignoring case.
                super.onReceivedError(view, request, error);
                String path = request.getUrl().getPath();
                if (!(path.equalsIgnoreCase("/hyprapro/form/form.aspx") ||
                        path.equalsIgnoreCase("/hyprapro/form/explanation.aspx"))) {
                    // Do nothing
                } else {
                    dismissProgress();
                    showLoadError();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                            WebResourceResponse errorResponse) {
                // HTTP errors count only for the form page. An HTTP error on the explanation page
                // does nothing here.
                super.onReceivedHttpError(view, request, errorResponse);
                String path = request.getUrl().getPath();
                if (path.equalsIgnoreCase("/hyprapro/form/form.aspx")) {
                    dismissProgress();
                    showLoadError();
                } else {
                    // Do nothing
                }
            }
        });

        ResultBridge jsObj = new ResultBridge(this);
        // Scripts in the page see this object as JSInterface. gotResult is the only method
        // annotated for script access.
        webView.addJavascriptInterface(jsObj, "JSInterface");

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At step 0 the button moves to the form page. At step 1 it hides the keyboard and
                // calls the page's save() function.
                if (stepIndex == 0) {
                    stepIndex++;
                    loadForm();
                } else {
                    UiUtils.hideKeyboard(v);
                    webView.loadUrl("javascript:save();");
                }
            }
        });
    }

    private void showLoadError() {
        // "Try again" starts a new instance with the same fuid and finishes this one. The new
        // instance has no saved state, so the form restarts at step 0.
        DialogInterface.OnClickListener action1 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                FormWebViewActivity.start(FormWebViewActivity.this, fuid);
                finish();
            }
        };

        DialogInterface.OnClickListener action2 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                finish();
            }
        };

        Dialog yNdialog = DialogFactory.createTwoButtonDialogRes(
                this,
                0,
                R.string.msg_err_internal_error,
                R.string.try_again,
                action1,
                R.string.no,
                action2,
                R.style.DialogAnimationShowFromBottom,
                R.style.AppDialog_Alert
        );

        yNdialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_webview);

        try {
            // If the extras bundle is missing, this throws and the user goes back to the form
            // list. A bundle without "fuid" returns null here without throwing.
            fuid = getIntent().getExtras().getString( "fuid");
        } catch (Exception ex) {
            FormListActivity.start(this);
            finish();
            return;
        }
        // This class does not override setupToolbar, so this runs FormBaseActivity's version,
        // which also enables the up arrow.
        super.setupToolbar();
        initViews();
        loadForm();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate has already started loading with stepIndex 0. When that page
        // finishes, onPageFinished sets the step from the loaded URL again.
        stepIndex = savedInstanceState.getInt( "innerStepIndex", 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt( "innerStepIndex", stepIndex);
    }

    public class ResultBridge {
        private Activity activity;

        public ResultBridge(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void gotResult(boolean success, String message) {
            // With success true, a non-empty message is shown and the activity stays open. With
            // success false, FormUploadActivity opens with the message and this screen closes.
            if (success) {
                if (message != null && !message.isEmpty()) {
                    MessageDisplay.showErrorMessage(FormWebViewActivity.this, message);
                }
            } else {
                FormUploadActivity.start(FormWebViewActivity.this, message);
                finish();
            }
        }
    }
}
