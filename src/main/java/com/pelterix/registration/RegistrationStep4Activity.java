/*
 * Shows two server web pages in a WebView as one two-part step: an explanation page
 * (innerStepIndex 0) and a registration form (index 1). buildPageUrl joins the scheme and
 * authority of the stored service URL with the path that AppConfig gives for the stored
 * registration id, and loadPage loads the result. The continue button moves from the explanation
 * page to the form, and on the form it runs the page's save() script; the page answers through
 * JsBridge.gotResult, which opens step 5 when passed false. innerStepIndex is saved when the
 * activity is recreated and is also updated from the path of each page that finishes loading.
 */
package com.pelterix.registration;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.config.AppConfig;
import app.core.MessageDisplay;
import app.core.RegistrationPrefs;

import res.DialogStyles;
import res.IdResources;
import res.LayoutResources;
import res.StringIds;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import ui.dialogs.DialogFactory;

public class RegistrationStep4Activity extends BaseRegistrationActivity {
    WebView webView;
    /**
     * Holds the registration id, not a URL; it is the token passed to AppConfig's path builders.
     */
    String baseUrl;
    /**
     * 0 selects the explanation page and 1 the registration form; buildPageUrl and the continue
     * button both read it.
     */
    int innerStepIndex=0;
    private String buildPageUrl() throws MalformedURLException {
        RegistrationPrefs preferences= RegistrationPrefs.getInstance(this);
        String serviceUrl=preferences.getServiceUrl();
        URL url=new URL(serviceUrl);
        String hostAddress=url.getProtocol() + "://" + url.getAuthority();
        String userToken=baseUrl;
        String path;
        // Any value other than 0 selects the registration form.
        if (innerStepIndex==0)
        path= AppConfig.getExplanationPath(userToken);
        else
            path= AppConfig.getRegistrationPath(userToken);
        return hostAddress+path;
    }
    /**
     * Retry starts a fresh instance of this activity and finishes this one; no state is passed
     * along, so the new instance starts on the explanation page with index 0. Cancel only finishes
     * the screen.
     */
    private void showErrorDialog(){
        int iconResId=0;
        DialogInterface.OnClickListener listener1=new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                RegistrationStep4Activity.start(RegistrationStep4Activity.this);
                RegistrationStep4Activity.this.finish();
            }
        };
        DialogInterface.OnClickListener listener2=new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        };
        DialogFactory.createTwoButtonDialogRes(this,
                iconResId, StringIds.pageLoadError, StringIds.retry, listener1,
                StringIds.cancel, listener2,
                DialogStyles.dialogTheme, DialogStyles.buttonTheme).show();
    }
    public static void start(Context context) {
        Intent intent = new Intent(context, RegistrationStep4Activity.class);
        context.startActivity(intent);
    }
    protected void loadPage() {
        showProgress();
        // A malformed service URL makes buildPageUrl throw; progress is dismissed here because no
        // page callback will follow.
        try {
            String locale= Locale.getDefault().getLanguage();
            String url = buildPageUrl();
            webView.loadUrl(url);
        } catch (Exception e) {
            dismissProgress();
            showErrorDialog();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.registrationStep4);
        RegistrationPrefs preferences= RegistrationPrefs.getInstance(this);
        baseUrl= preferences.getRegistrationId();
        setupToolbar();
        bindInputView();
        // Read before loadPage, so a recreated screen reopens the page it was showing.
        if (savedInstanceState!=null)
            innerStepIndex=savedInstanceState.getInt("innerStepIndex",0);
        loadPage();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate has already read the same key and loaded the page, so this only sets
        // the same value again.
        this.innerStepIndex=savedInstanceState.getInt("innerStepIndex",0);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("innerStepIndex", this.innerStepIndex);
    }
    @Override
    protected void bindInputView(){
        super.bindInputView();
        webView =findViewById(IdResources.webView);
        WebSettings webSettings=webView.getSettings();
        // The continue button's javascript:save() call and the page's calls into JsBridge both
        // need scripts enabled.
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String registrationUrl= AppConfig.getRegistrationPath(baseUrl);
                String explanationUrl= AppConfig.getExplanationPath(baseUrl);
                dismissProgress();
                // Only the path is compared, so the index follows navigation inside the WebView,
                // and a page whose path matches neither leaves it unchanged. The explanation check
                // ignores case; the registration check does not.
                String path=Uri.parse(url).getPath();
                if (explanationUrl.equalsIgnoreCase(path))
                    innerStepIndex=0;
                else
                    if (registrationUrl.equals(path))
                        innerStepIndex=1;
            }
            @Override
            public void onReceivedError(WebView view, int request, String description, String failingUrl) {
                super.onReceivedError(view, request, description, failingUrl);
                // Older callback: it matches by substring on the lowercased full URL, so errors
                // for other resources on the page do not bring up the dialog.
                String url=failingUrl.toLowerCase();
                String registrationUrl= AppConfig.getRegistrationPath(baseUrl).toLowerCase();
                String explanationUrl= AppConfig.getExplanationPath(baseUrl).toLowerCase();
                if (url.contains(registrationUrl) || url.contains(explanationUrl)) {
                    dismissProgress();
                    showErrorDialog();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Newer callback: exact path comparison ignoring case, so failures of subresources
                // such as images are ignored.
                String url = request.getUrl().getPath();
                String registrationUrl= AppConfig.getRegistrationPath(baseUrl);
                String explanationUrl= AppConfig.getExplanationPath(baseUrl);
                if (url.equalsIgnoreCase(registrationUrl) || url.equalsIgnoreCase(explanationUrl)) {
                    dismissProgress();
                    showErrorDialog();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                String url=request.getUrl().getPath();
                String registrationUrl=AppConfig.getRegistrationPath(baseUrl);
                // HTTP error statuses bring up the dialog only for the registration form path, not
                // for the explanation page.
                if (url.equalsIgnoreCase(registrationUrl)){
                    dismissProgress();
                    showErrorDialog();
                }
            }
        });
        JsBridge jsBridge = new JsBridge(this);
        // Page scripts reach the bridge as JSInterface.gotResult.
        webView.addJavascriptInterface(jsBridge, "JSInterface");
        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the explanation page the button moves to the form; on the form it asks the
                // page to save, and the outcome comes back through JsBridge.
                if (innerStepIndex==0){
                    innerStepIndex++;
                    loadPage();
                }else {
                    webView.loadUrl("javascript:save();");
                }
            }
        });

    }
    public class JsBridge {
        private Activity activity;
        public JsBridge(Activity activity) {
            this.activity = activity;
        }
        @JavascriptInterface
        public void gotResult(boolean result, String message) {
            if (result){
                if (message!=null && !message.isEmpty()) {
                    MessageDisplay.showErrorMessage(RegistrationStep4Activity.this, message);
                }
            }else {
                RegistrationStep5Activity.start(RegistrationStep4Activity.this);
                RegistrationStep4Activity.this.finish();
            }
        }
    }
}
