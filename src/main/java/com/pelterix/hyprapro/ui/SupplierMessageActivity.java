/*
 * Shows pending supplier form commands one at a time in a WebView and can read text aloud from the
 * page. launch either posts a notification, when the app is in the background on API levels above
 * 28, or brings this activity forward with a "speech" flag. getStartUrl takes the first command
 * from FormCommandTable and builds the form page URL for "GET" commands; if there is none, it
 * queues a LOG sync record and leaves the screen. After each page action, keepsOpenAfterAction
 * deletes the handled command and loads the next one while online. The page calls Speak through
 * the JavaScript bridge, which speaks only when the "speech" flag was set on creation.
 */
package com.pelterix.hyprapro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.audio.AudioController;
import app.config.LocationHelper;
import app.core.AppSettings;
import app.core.DateUtils;
import app.core.NotificationHelper;
import app.core.LoginPrefs;
import app.core.TextSpeaker;
import app.database.FormCommandTable;
import app.database.ToSyncDao;

import com.pelterix.common.types.Passenger;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.TicketRequest;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.service.HTService;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Shows pending supplier form commands in a web view, optionally reading them aloud.
 */
public class SupplierMessageActivity extends WebViewActivity {

    public static void launch(Context context, boolean speech) {

        // From API 29 the platform restricts starting activities from the background, so when the
        // app is not in the foreground a notification carrying the speech flag is shown instead.
        if (!MyApplication.inForeground && Build.VERSION.SDK_INT > 28) {

            String title = context.getResources().getString(R.string.app_name);
            String msg = context.getString(R.string.msg_notif_new_message);
            NotificationHelper.showSpeechNotification(speech, title, msg, context, SupplierMessageActivity.class, 60L);
            return;
        }


        Intent intent = new Intent();
        intent.setClass(context, SupplierMessageActivity.class);

        // NEW_TASK is needed because context may be a service or application context. CLEAR_TOP
        // reuses an instance already in the task instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("speech", speech);

        context.startActivity(intent);
    }

    /**
     * formInfo is the command currently on screen. Its title serves as the uid for deletion, its
     * name as the verb, and its reference as the form id in the URL.
     */
    TicketRequest formInfo = null;
    TextSpeaker textToSpeech;
    boolean speechEnabled = false;

    @Override
    protected void cleanUp() {
        AudioController.getInstance().release();
        super.cleanUp();
    }

    @Override
    protected String getStartUrl() {

        // Without a session there is no host for the URL, so the user is sent back to login and
        // null is returned.
        Session session = LoginPrefs.getInstance(this).getLoginResponse();
        if (session == null) {
            // MUST LOGIN, NEED TO OBTAIN NEW SESSION PARAM
            MyApplication.logoutToLogin(this, "invalid_session");
            return null;
        }

        // Read the command to process //

        try {
            this.formInfo = FormCommandTable.getFirstToProcess(this);
            if (formInfo == null) {

                // No command found: queue a log record describing the device and session
                ArrayList<String> show;
                // The record holds a blank first line, the current date to the minute, the session
                // path, the host, options.osVersion when options exist, and the port. Lines are
                // joined with CRLF and queued as a "LOG" entry with id 0.
                show = new ArrayList<String>();
                show.add("");
                show.add("Date : " + DateUtils.formatIsoMinute(
                        new Date()));
                show.add("DUID : " + session.path);
                show.add("SUID : " + session.host);

                if (session.options != null) {
                    show.add("CMP  : " + session.options.osVersion);
                }
                show.add("UUID : " + session.port);
                ToSyncDao.insertToSync(
                        new Passenger(0,
                                "LOG",
                                TextUtils.join("\r\n", show)
                        ), this);

                exitScreen();

                return null;
            }
        }catch(Exception e) {
            // A read failure is only logged; execution goes on with whatever formInfo holds.
            Log.e("FieldClient", null, e);
        }
        // Language code only, e.g. "fr" for a fr-CA device.
        String lng = Locale.getDefault().getLanguage();

        String start = AppSettings.getInstance(this).getWebUrl();

        // Only "GET" commands get a page; any other name returns null. Example: web URL W, host
        // S1, reference M9, language en gives W +
        // "/mobilepages/ProFormTemplate.aspx?suid=S1&muid=M9&lang=en".
        if ("GET".equalsIgnoreCase(this.formInfo.name)) {

            String url=start +
                    String.format("/mobilepages/ProFormTemplate.aspx?suid=%s&muid=%s&lang=%s",
                            session.host, this.formInfo.reference, lng);

            return url;
        }

        return null;
    }



    @Override
    protected boolean keepsOpenAfterAction() {
        if (this.formInfo != null) {

            // The handled command is deleted first, so the next getFirstToProcess call cannot
            // return it again.
            FormCommandTable.deleteCommandByUid(this.formInfo.title, this);

            // While offline the screen closes even if more commands are queued.
            if (HTService.isOffline()) {
                return false;
            }

            // Reload if new command to show....

            this.formInfo = FormCommandTable.getFirstToProcess(this);

            // Another command is waiting, so the page is reloaded and true keeps the activity
            // open.
            if (this.formInfo != null) {
                this.loadStartPage();

                return true;
            }
        }

        return false;
    }

    protected class SpeechBridge extends JsBridge {

        public SpeechBridge() {
            super();
        }


        private void speakInLocale(final String lngTag, final String text) {

            try {
                // Expects a language-country tag: "fr-CA" becomes Locale("fr", "CA"). A tag
                // without a hyphen throws on lang[1], which is caught and logged, and nothing is
                // spoken.
                String[] lang = lngTag.split("-");

                Locale loc = new Locale(lang[0], lang[1]);

                // Speaks only when the engine accepts the locale.
                if (textToSpeech.setLanguage(loc)) {

                    textToSpeech.speak(text);
                }
            }
            catch(Exception ex) {

                Log.e("FieldClient", ex.getMessage());
            }
        }

        /**
         * Exposed to page JavaScript under interfaceName. WebView calls such methods on a
         * background thread, so speech is posted to the UI thread. The speechEnabled check means
         * textToSpeech was created in onCreate.
         */
        @JavascriptInterface
        public void Speak(String text, final String locale) {

            if (!speechEnabled) return;

            final SpeechBridge bridge=this;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bridge.speakInLocale(locale, text);
                }
            });
        }


    }

    @Override
    protected void setupWebView() {

        // Replaces the base setup so SpeechBridge, not a plain JsBridge, is registered under
        // interfaceName before any page loads.
        webView = (WebView) findViewById(R.id.webview);
        webView.addJavascriptInterface(new SpeechBridge(), this.interfaceName);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString(LocationHelper.getLogTag(this));
        webView.
                setWebViewClient(new PageWebViewClient()
                );

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the release in cleanUp.
        AudioController.acquire(this);

        // Read only from the creating intent; onNewIntent below does not update it.
        speechEnabled = this.getIntent().getExtras().getBoolean("speech", false);

        if (speechEnabled) {
            // Init TEXT to SPEECH //

            textToSpeech = new TextSpeaker();
            textToSpeech.init(this.getApplicationContext());
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void onDestroy() {

        // The engine is shut down and the reference cleared before the base teardown runs.
        if (this.textToSpeech != null) {
            this.textToSpeech.shutdown();
            this.textToSpeech = null;
        }

        super.onDestroy();
    }
}
