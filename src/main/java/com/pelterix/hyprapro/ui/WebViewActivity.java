/*
 * Hosts a web page in a WebView and exposes a JavaScript bridge through which the page drives
 * native features: progress dialogs, messages, sounds, action bar styling, confirmation dialogs
 * and several kinds of printing. onCreate sets the layout, setupWebView registers JsBridge under
 * interfaceName and installs PageWebViewClient, and loadStartPage then loads getStartUrl() with a
 * progress dialog that onPageFinished dismisses. Bridge methods arrive on a WebView background
 * thread, so most hop onto the UI thread before touching views. Subclasses supply the start URL
 * and may override the layout, the JSON action handler, the page hooks and whether actions close
 * the screen.
 */
package com.pelterix.hyprapro.ui;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.conditions.ConfirmDialog;
import app.core.OrderService;
import app.core.AppSettings;
import app.core.AudioPlayer;
import app.core.LoginPrefs;
import app.core.MessageDisplay;
import app.core.PrintHelper;
import app.core.UiUtils;
import app.core.VolleyManager;
import app.config.LocationHelper;
import app.dialog.ChoiceDialogs;
import com.google.gson.Gson;
import com.android.volley.VolleyError;
import printing.StatusTypes;
import ui.dialogs.ServiceDialogs;

import com.pelterix.common.types.Session;
import com.pelterix.common.types.InvoiceSummary2;
import com.pelterix.common.types.ProcessorPaymentInfo;
import com.pelterix.common.types.RecordResponse;
import com.pelterix.hyprapro.ActivityNavigator;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import java.io.IOException;
import java.io.InputStream;

// ─────────────────────────────────────────────────────────────────────────────
//  WebViewActivity
//
//  Base class for WebView-backed screens.
//
//  The root layout may contain:
//      R.id.toolbar       — Toolbar for the action bar (optional)
//      R.id.pnl_content   — FrameLayout content panel
//      R.id.webview       — the WebView
// ─────────────────────────────────────────────────────────────────────────────
public abstract class WebViewActivity extends BaseHyprActivity
{
    // ── Fields ───────────────────────────────────────────────────────────────

    protected WebView      webView;
    protected FrameLayout  contentLayout;

    /** Dialog shown during page load / operations. */
    private ProgressDialog progressDialog2;

    /** Sound player shared across JS-triggered play() calls. */
    protected AudioPlayer soundPlayer = null;

    /** Name passed to addJavascriptInterface — override in subclass if needed. */
    protected String interfaceName = "androidInterface";

    /** When false the user cannot navigate back with the hardware button. */
    protected boolean allowBackNavigation = false;

    protected boolean pageLoaded = false;

    /** The URL that was requested at startup (used to detect page-level errors). */
    protected String startUrl;

    // ─────────────────────────────────────────────────────────────────────────
    //  JavaScript interface  (methods exposed to the web page under interfaceName)
    // ─────────────────────────────────────────────────────────────────────────
    public class JsBridge
    {
        /**
         * Routed to the UI thread because JavaScript interface calls arrive on a WebView
         * background thread; whether the screen actually closes depends on keepsOpenAfterAction.
         */
        @JavascriptInterface
        public void closeActivity()
        {
            runOnUiThread(() -> closeIfNeeded());
        }

        /**
         * A UID counts as valid only when it is exactly 36 characters long; otherwise exitScreen
         * is queued on the UI thread, and in either case the reservation screen is then opened
         * with the given value.
         */
        @JavascriptInterface
        public void openOrder(String p_vad_uid)
        {
            // If no valid VAD UID is provided, close the current screen first
            if (p_vad_uid == null || p_vad_uid.length() != 36)
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        exitScreen();
                    }
                });

            // Open the order/reservation screen
            ActivityNavigator.openReservation(WebViewActivity.this, p_vad_uid);
        }

        /**
         * Uses the activity's showProgress, which first dismisses any dialog already open, so
         * repeated calls from the page never stack dialogs.
         */
        @JavascriptInterface
        public void showProgress()
        {
            runOnUiThread(() -> showProgressOnUi());
        }

        @JavascriptInterface
        public void hideProgress()
        {
            runOnUiThread(() -> dismissLoading());
        }

        @JavascriptInterface
        public void showError(String message)
        {
            // Null or empty messages are ignored, so the page can call this and the two methods
            // below unconditionally.
            if (message != null && !message.isEmpty())
                MessageDisplay.showErrorMessage(WebViewActivity.this, message);
        }

        @JavascriptInterface
        public void showSuccess(String message)
        {
            if (message != null && !message.isEmpty())
                MessageDisplay.showSuccessMessage(WebViewActivity.this, message);
        }

        @JavascriptInterface
        public void showWarning(String message)
        {
            if (message != null && !message.isEmpty())
                MessageDisplay.showWarningMessage(WebViewActivity.this, message);
        }

        @JavascriptInterface
        public void invalidSession(String message)
        {
            // The page's message is passed straight to the logout routine, which returns the user
            // to the login screen.
            MyApplication.logoutToLogin(WebViewActivity.this, message);
        }
        @JavascriptInterface
        public String getAssetsContents(String path)
        {
            // Runs synchronously on the bridge thread; the asset text becomes the return value of
            // the JavaScript call.
            return LocationHelper.readAssetText(path, WebViewActivity.this);
        }

        @JavascriptInterface
        public void actionWithJsonData(String actionType, String data)
        {
            // An empty or null action type is logged and dropped; anything else goes to
            // handleGenericJsonData, which subclasses override.
            if (TextUtils.isEmpty(actionType))
            {
                Log.e("MobileApp", "action Empty!!!");
                return;
            }

            handleGenericJsonData(actionType, data);
        }

        @JavascriptInterface
        public void getOrder(String action, String posUid)
        {
            // An empty action shows the order message for posUid; any non-empty action shows the
            // roadmap message combining action and posUid, both on the UI thread.
            if (TextUtils.isEmpty(action))
                runOrderLogOnUi(posUid);
            else
                runRoadmapLogOnUi(action, posUid);
        }

        /**
         * Dispatches on printMode: "vad" asks for confirmation and then fetches and prints that
         * record, "sales_summary" parses data as JSON, and every other mode prints data as a
         * template with an undefined printer status and then closes the screen unless the subclass
         * keeps it open.
         */
        @JavascriptInterface
        public void print(String printMode, String data)
        {

            // Nothing is printed when data is null or empty, whatever the mode.
            if (TextUtils.isEmpty(data)) return;

            switch (printMode)
            {
                case "vad":
                    runOnUiThread(() -> askVadPrint(data));
                    break;

                case "sales_summary":
                    printSalesSummary(data);
                    break;

                default:
                {
                    printWithType(data, StatusTypes.PrinterStatus.UNDEFINED);

                    runOnUiThread(() -> closeIfNeeded());
                }
            }
        }

        @JavascriptInterface
        public void receipt(String name)
        {
            // Asks the user for a reprint mode before printing the receipt for this transaction
            // reference.
            runOnUiThread(() ->showReceipt(name));
        }

        @JavascriptInterface
        public void showConfirmation(String message, String onAccept)
        {
            // onAccept names a page function, or a full call expression, that runs only if the
            // user confirms; see runJavascript for how it is invoked.
            runOnUiThread(() -> showConfirmDialog(message, onAccept));
        }

        @JavascriptInterface
        public void setExtraData(String title,String subtitle,String color,String statusBarColor)
        {
            AppCompatActivity activity = WebViewActivity.this;
            if(activity != null)
            {
                ActionBar actionBar = WebViewActivity.this.getSupportActionBar();
                // The action bar is read here but every change is applied on the UI thread;
                // applyExtraData checks it for null before setting the title and subtitle.
                runOnUiThread(() -> applyExtraData(color, actionBar, title, subtitle,statusBarColor));
            }
        }

        @JavascriptInterface
        public void playSound(String one, boolean loop)
        {
            // One player is shared by all calls: it is created on first use and, if a sound is
            // still playing, stopped before the next starts. An unrecognised name stops the
            // current sound and plays nothing.
            AudioPlayer soundPlayer = WebViewActivity.this.soundPlayer;
            if (soundPlayer == null)
            {
                soundPlayer = new AudioPlayer();
                WebViewActivity.this.soundPlayer = soundPlayer;
            }
            else if (soundPlayer.isPlaying())
            {
                soundPlayer.stop();
            }

            // Each recognised name maps to one AudioPlayer method, and loop is passed through
            // unchanged.
            switch (one)
            {
                case "lost_object":
                    soundPlayer.playSwipeSound(getApplicationContext(), loop);
                    break;
                case "amber":
                    soundPlayer.playHint(getApplicationContext(), loop);
                    break;
                case "pub":
                    soundPlayer.playLongTone(getApplicationContext(), loop);
                    break;
                case "alert"  :
                    soundPlayer.playGenericSound(getApplicationContext(), loop);
                    break;
                case "info"   :
                    soundPlayer.playTapSound(getApplicationContext(), loop);
                    break;

            }
        }

        private void showConfirmDialog(String message, String action)
        {
            // The dialog's boolean result is forwarded to runJavascript, which acts only when the
            // user accepted.
            ConfirmDialog.createWithMessage(
                    WebViewActivity.this,
                    message,
                    null,
                    result -> runJavascript(action,result)
            ).show();
        }

        private void showReceipt(String refTrans)
        {
            // The choice dialog reports the selected reprint mode as an Object, which
            // printWithPaymentInfo casts to int.
            ChoiceDialogs.buildSecondChoiceDialog(WebViewActivity.this, reprint_mode -> printWithPaymentInfo(refTrans, reprint_mode));
        }

        private void dismissLoading()
        {
            dismissProgress();
        }

        private void closeIfNeeded()
        {
            if (!keepsOpenAfterAction())
                exitScreen();
        }

        private void showProgressOnUi()
        {
            WebViewActivity.this.showProgress();
        }

        private void askVadPrint(String p_vad_object)
        {
            // Only the positive answer triggers printing; a negative answer leaves the screen as
            // it is.
            ServiceDialogs.showConfirmDialogRes(WebViewActivity.this, R.string.question, R.string.msg_confirm_vad_print, new ServiceDialogs.ChoiceCallback()
            {
                @Override public void onPositive() { printOrderReceipt(p_vad_object); }
                @Override public void onNegative() {}
            });
        }

        private void printWithPaymentInfo(String p_ref_trans,Object p_duplicate_flag)
        {
            // The cast requires the dialog to deliver an Integer; only modes 0 and 1 proceed and
            // other values are ignored. loadStatus is given a callback that prints the payment
            // info it supplies.
            int duplicate_flag = (int)p_duplicate_flag;
            if(duplicate_flag == 0 || duplicate_flag == 1)
                WebViewActivity.this.loadStatus(p_ref_trans, p_ok_object -> printPayment(duplicate_flag,p_ok_object));
        }

        private void printPayment(int p_print_mode,ProcessorPaymentInfo p_payment)
        {
            // Always marked as a reprint; mode 0 clears the duplicate flag and mode 1 sets it.
            p_payment.setReprint(true);

            if(p_print_mode == 0)
                p_payment.setDuplicate(false);
            else
                p_payment.setDuplicate(true);

            PrintHelper.printReceipt(p_payment, StatusTypes.PrintMode.Display, WebViewActivity.this);
        }

        private void applyExtraData(String p_color_config, ActionBar actionBar, String p_title, String p_subtitle, String p_statusBarColor)
        {
            // Color.parseColor throws IllegalArgumentException for an unrecognised color string;
            // the empty catch leaves the action bar background unchanged in that case.
            try
            {

                if(p_color_config != null)
                    if(!p_color_config.isEmpty())
                        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(p_color_config)));
            }
            catch (Exception e)
            {
            }

            if (actionBar != null)
            {
            if(p_title!=null)
                if(!p_title.isEmpty())
                    actionBar.setTitle(p_title);

            // An absent subtitle is reset to an empty string so a subtitle set by an earlier call
            // does not linger.
            if(p_subtitle != null && !p_subtitle.isEmpty())
                actionBar.setSubtitle(p_subtitle);
            else
                actionBar.setSubtitle("");
            }


            if(p_statusBarColor != null)
                if(!p_statusBarColor.isEmpty())
                    try {

                        Window window = WebViewActivity.this.getWindow();
                        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to
                        // take effect; a parse failure is swallowed and leaves the status bar
                        // color unchanged.
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(Color.parseColor(p_statusBarColor));
                    } catch (Exception e) {

                    }

        }

        /**
         * Builds a javascript: URL: an action without "(" is treated as a bare function name and
         * gets "()" appended, so "refresh" becomes "javascript:refresh()", while "go(1)" becomes
         * "javascript:go(1)" as given. Nothing runs when the user declined or the action is null
         * or empty.
         */
        private void runJavascript(String p_action, boolean p_confirmation )
        {
            if(!p_confirmation)
                return;

            if(p_action != null)
                if(!p_action.isEmpty())
                {
                    String invoke = "javascript:";

                    if(p_action.contains("("))
                        invoke += "";
                    else
                    {
                        invoke+= p_action ;
                        p_action="()";
                    }

                    invoke += p_action;
                    // Loading a javascript: URL executes the expression in the page currently
                    // shown instead of navigating away.
                    webView.loadUrl(invoke);

                }
        }

    }

    // ─────────────────────────────────────────────────────────────────────────
    //  WebViewClient
    // ─────────────────────────────────────────────────────────────────────────
    protected class PageWebViewClient extends WebViewClient
    {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request)
        {

            Uri url = request.getUrl();
            Session m_config = LoginPrefs.getInstance(WebViewActivity.this).getLoginResponse();

            String host = url.getHost();
            if(m_config == null || m_config.webUrl == null || host == null
                    || !m_config.webUrl.toLowerCase().contains("//"+host.toLowerCase()))
                return true;

            return super.shouldOverrideUrlLoading(webView, request);
        }


        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Ends the progress dialog started by loadStartPage before handing the URL to the
            // subclass hook.
            dismissProgress();
            onPageReady(url);
        }

        /**
         * Only a failure of startUrl itself replaces the page with the bundled error page;
         * failures of images, scripts and other sub-requests are ignored.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl)
        {
            if (failingUrl.equalsIgnoreCase(startUrl))
            {
                view.stopLoading();
                loadErrorPage();
            }
        }

        /**
         * Variant used from API 23, where the failing URL comes from the WebResourceRequest; same
         * start-URL rule as above.
         */
        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error)
        {
            if (request.getUrl().toString().equalsIgnoreCase(startUrl))
            {
                view.stopLoading();
                loadErrorPage();
            }
        }

        /**
         * HTTP error statuses on the start URL are handled the same way as network errors.
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse)
        {
            if (request.getUrl().toString().equalsIgnoreCase(startUrl))
            {
                view.stopLoading();
                loadErrorPage();
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Lifecycle
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UiUtils.lockLandscape(this);
        // The layout must be set before the findViewById calls below, and setupWebView must run
        // before loadStartPage because loading uses webView.
        setContentView(getLayoutId());

        Toolbar toolbar = findViewById(R.id.toolbar);

        // The toolbar is optional; without it no support action bar is set here.
        if(toolbar!=null)
            setSupportActionBar(toolbar);

        contentLayout = findViewById(R.id.pnl_content);

        setupWebView();
        loadStartPage();
    }

    @Override
    protected void onDestroy()
    {
        // Releases sound, dialog and bridge before super.onDestroy() runs.
        cleanUp();
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // The sound is stopped on every back press, even when back navigation is disabled and the
        // screen stays open.
        if (soundPlayer != null)
        {
            soundPlayer.stop();
            soundPlayer = null;
        }
        if (allowBackNavigation)
            super.onBackPressed();
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Progress dialogs
    // ─────────────────────────────────────────────────────────────────────────
    /** Subclasses call this to show the operation progress dialog. */
    @Override
    public void showProgress()
    {
        // Dismissing first keeps at most one dialog referenced; no dialog is shown once the
        // activity is finishing, since its window is going away.
        dismissProgress();
        if (!isFinishing())
            progressDialog2 = ProgressDialog.show(
                    this, "", getResources().getString(R.string.msg_one_moment));
    }

    @Override
    public void showProgressTitled(String p_title,String p_message)
    {
        dismissProgress();
        if(!isFinishing())
            progressDialog2 = ProgressDialog.show(this, p_title, p_message);
    }

    /** Subclasses call this to hide the operation progress dialog. */
    @Override
    public void dismissProgress()
    {
        // Only a showing dialog is dismissed and cleared, so repeated calls are harmless.
        if (progressDialog2 != null && progressDialog2.isShowing())
        {
            progressDialog2.dismiss();
            progressDialog2 = null;
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  JavaScript bridge helpers
    // ─────────────────────────────────────────────────────────────────────────

    protected void addJsInterface()
    {
        // The bridge is reachable from page JavaScript as a global named by interfaceName;
        // subclasses must change interfaceName before setupWebView runs, because cleanUp removes
        // the interface by the same name.
        webView.addJavascriptInterface(new JsBridge(), interfaceName);
    }

    private void runOrderLogOnUi(String string)
    {
        runOnUiThread(() -> { logOrder(string); });
    }

    private void runRoadmapLogOnUi(String first,String last)
    {
        runOnUiThread(() -> { logRoadmap(first,last); });
    }

    private void requestOrder(String order_id)
    {
        clearErrorLabel();

        // Validate session before making a network request
        Session m_config = LoginPrefs.getInstance(this).getLoginResponse();
        // Without a stored session the user is sent back to login and no request is made.
        if (m_config == null) { MyApplication.logoutToLogin(this, "invalid_session"); return; }

        showProgressTitled("",getResources().getString(R.string.processing));

        String m_soft_id = AppSettings.getInstance(this).getServiceUrl();
        // Both callbacks dismiss the progress dialog opened above.
        OrderService.fetchVad(getApplicationContext(), m_config.host, order_id, m_soft_id,
                p_vad_object -> handleOrderResponse(p_vad_object),
                p_error      -> handleOrderError(p_error));
    }

    protected void handleGenericJsonData(String p_name, String p_data_json)
    {
        // Default only logs; subclasses override it to handle actions sent through
        // actionWithJsonData.
        Log.e("MobileApp","genericJsonData not implemented by caller .... p_name=["+p_name+"]  p_data_json=["+p_data_json+"]");
    }

    private void logOrder(String first)
    {
        MessageDisplay.showSuccessMessage(this,"Order : " + first);
    }

    private void logRoadmap(String first,  String last)
    {
        MessageDisplay.showSuccessMessage(this,"Roadmap : " + first + " -- "+ last);
    }

    private void printOrderReceipt(String p_vad_object)
    {
        // Reuse requestOrder logic: fetch VAD and print
        requestOrder(p_vad_object);
    }


    private void handleOrderResponse(RecordResponse response)
    {
        dismissProgress();
        // Status 1 prints the record, 0 shows a failure message and -20 logs out; any other status
        // only closes the progress dialog.
        switch (response.status)
        {
            case  1: PrintHelper.printVad(response.toDomainObject(), StatusTypes.PrintMode.Display, WebViewActivity.this); break;
            case  0: MessageDisplay.showErrorResource(WebViewActivity.this, R.string.error_operation_failed); break;
            case -20: MyApplication.logoutToLogin(this, "invalid_session"); break;
        }

    }

    private void printWithType(String p_type,StatusTypes.PrinterStatus p_status)
    {
        PrintHelper.printTemplate(p_type, StatusTypes.PrintMode.Display,p_status, this);

    }

    private void printSalesSummary(String p_object)
    {
        try
        {
            // Malformed JSON makes Gson throw, which is logged rather than escaping to the bridge
            // thread; a null result prints nothing.
            InvoiceSummary2 object = new Gson().fromJson(p_object, InvoiceSummary2.class);
            if(object != null)
                PrintHelper.printSalesSummary(object, StatusTypes.PrintMode.Display, this);
        }
        catch (Exception e)
        {
            Log.e("MobileApp", null, e);
        }
    }

    private void handleOrderError(VolleyError error)
    {
        // finally closes the progress dialog even if building or showing the message throws.
        try {
            MessageDisplay.showErrorMessage(WebViewActivity.this, VolleyManager.errorMessage(error,getApplicationContext()));
        } finally {
            dismissProgress();
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Template methods — implemented by each concrete subclass
    // ─────────────────────────────────────────────────────────────────────────

    /** Return the layout resource for this screen. */
    protected int getLayoutId()
    {
        return R.layout.activity_webview;
    }

    /** Return the URL to load at startup. */
    protected abstract String getStartUrl();

    /**
     * Finds the WebView, registers the JavaScript interface, enables JavaScript,
     * sets the user agent and installs the WebViewClient.
     */
    protected void setupWebView()
    {
        // The layout must contain R.id.webview, and the interface is added before the first load
        // so the page's scripts can reach it.
        webView = findViewById(R.id.webview);

        addJsInterface();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The user agent is replaced entirely by the string from LocationHelper.getLogTag.
        webSettings.setUserAgentString(LocationHelper.getLogTag(this));

        webView.setWebViewClient(new PageWebViewClient());
    }

    /**
     * Called when a page has finished loading.
     *
     * @param url the URL that just finished loading
     */
    protected void onPageReady(String url) { /* optional hook */ }

    /**
     * Called after the start URL has been requested.
     */
    protected void onLoadStarted() { /* optional hook */ }

    /**
     * Return {@code false} (default) when the screen should close after a
     * user action (print, close, …).  Return {@code true} to keep the
     * screen open.
     */
    protected boolean keepsOpenAfterAction()
    {
        // Consulted by closeActivity and the default print path after their action.
        return false;
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Shared helpers
    // ─────────────────────────────────────────────────────────────────────────

    /** Load the bundled error page into the WebView. */
    protected void loadErrorPage()
    {
        // If reading fails, html stays empty and a blank page is loaded instead.
        String html = "";
        try
        {
            InputStream input = getResources().openRawResource(R.raw.error);
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            html = new String(buffer);
            input.close();
        }
        catch (IOException e)
        {
            Log.e("MobileApp", null, e);
        }
        // With a null base URL the HTML is loaded as about:blank.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /** Read {@link #getStartUrl()} and, if non-empty, load it into the WebView. */
    protected void loadStartPage()
    {
        // startUrl is stored for the error callbacks to compare against; a null or empty URL
        // leaves the WebView empty, with no progress dialog and no onLoadStarted call.
        startUrl = getStartUrl();
        if (startUrl != null && !startUrl.isEmpty())
        {
            webView.loadUrl(startUrl);
            // Shown after loadUrl and closed again by onPageFinished.
            showProgress();
            onLoadStarted();
        }
    }

    /** Release sound, dismiss progress, and remove the JavaScript interface. */
    protected void cleanUp()
    {
        // Called from both onDestroy and exitScreen; the player is nulled, dismissProgress checks
        // its dialog, and the interface removal is guarded by a null check on webView.
        if (soundPlayer != null)
        {
            if (soundPlayer.isPlaying())
                soundPlayer.stop();
            soundPlayer = null;
        }
        dismissProgress();
        if (webView != null)
            webView.removeJavascriptInterface(interfaceName);
    }

    /** Finish the activity, performing cleanup first. */
    public void exitScreen()
    {
        // Cleanup runs before finish so sound and dialog end as the screen closes.
        cleanUp();
        finish();
    }

}
