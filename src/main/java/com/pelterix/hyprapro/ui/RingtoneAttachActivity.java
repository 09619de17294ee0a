/*
 * Lets the user pick a ringtone for one sound type from a server web page and store it locally.
 * onCreate reads the type from the intent, loads the list page into a WebView and registers a
 * download-complete receiver. The page reports the picked file through JsBridge into selectedPath.
 * Apply enqueues a DownloadManager download of that file into the app's ringtones folder, and the
 * receiver then stores the downloaded file's URI in SoundPrefs for the type and finishes with
 * RESULT_OK. Reset instead clears the stored sound for the type, and a progress dialog covers each
 * server step.
 */
package com.pelterix.hyprapro.ui;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.core.MessageDisplay;
import app.core.LoginPrefs;
import app.core.SoundPrefs;

import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import ui.dialogs.DialogFactory;

public class RingtoneAttachActivity extends BaseHyprActivity implements View.OnClickListener{

    /**
     * Sound type id from the intent extra; it chooses which SoundPrefs entry is written and is
     * sent to the list page.
     */
    private int ringtoneType;
    WebView webView;
    /**
     * Null whenever no receiver is registered; onStart, onStop and onDestroy test this to avoid
     * registering twice or unregistering a receiver that is not registered.
     */
    BroadcastReceiver downloadReceiver = null;
    View actionsPanel;
    private DownloadManager downloadManager;
    /**
     * Id returned by enqueue; the completion receiver queries DownloadManager by this value, so
     * only the most recent download is looked up.
     */
    private long downloadId;
    /**
     * Relative file name reported by the page through JsBridge; it stays null until the page picks
     * a file, and a reset sets it back to null.
     */
    private String selectedPath = null;
    /**
     * Set by the error callbacks for the list page so that onPageFinished keeps the WebView and
     * buttons hidden instead of revealing an error page.
     */
    private boolean loadFailed = false;

    /**
     * Downloads the picked file into the app's external files ringtones folder; the progress
     * dialog stays open until the completion receiver dismisses it.
     */
    private void startDownload() {
        if (selectedPath == null || selectedPath.isEmpty()) {
            MessageDisplay.showErrorResource(this, R.string.error_select_file_first);
            return;
        }

        showProgressResource(R.string.msg_downloading_ringtone);
        try {
            // The same relative path is given to DownloadManager as the destination below, so this
            // File names where the download will land.
            File destinationFile = new File(this.getExternalFilesDir(null) + "//ringtones/"+selectedPath);
            // Rejects a picked name that resolves outside the ringtones folder, such as
            // '../x.mp3'.
            if (!isInRingtonesDir(destinationFile)) {
                dismissProgress();
                MessageDisplay.showErrorResource(this, R.string.error_select_file_first);
                return;
            }

            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            Session session = LoginPrefs.getInstance(this).getLoginResponse();
            // Example: serviceUrl S, host H and selectedPath bell.mp3 give
            // S/GetRingtone/H/bell.mp3.
            String fileURL = String.format("%1$s/GetRingtone/%2$s/%3$s", session.serviceUrl, session.host, selectedPath);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileURL));
            request.setDestinationInExternalFilesDir(this, null, "/ringtones/"+selectedPath);

            if (destinationFile.exists()) destinationFile.delete();
            downloadId = downloadManager.enqueue(request);
        } catch (Exception e) {
            MessageDisplay.showErrorMessage(this, e.getMessage());
            dismissProgress();
        }
    }

    /**
     * Canonical paths resolve '..' and symbolic links, so the test is on the real location.
     * Example: with base /x/ringtones, 'a.mp3' gives /x/ringtones/a.mp3 and passes, while
     * '../a.mp3' gives /x/a.mp3 and fails; the appended separator also rejects the base itself and
     * siblings such as /x/ringtones2.
     */
    private boolean isInRingtonesDir(File file) throws IOException {
        File base = new File(this.getExternalFilesDir(null) + "//ringtones").getCanonicalFile();
        return file.getCanonicalPath().startsWith(base.getPath() + File.separator);
    }

    /**
     * Clears the page's selection through its reset() script, stores null for this type and
     * returns RESULT_OK so the caller rebuilds its list.
     */
    private void resetRingtone() {
        webView.loadUrl("javascript:reset();");
        selectedPath = null;
        saveRingtone(null);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            finish();
        } else if (id == R.id.btn_apply) {
            startDownload();
        } else if (id == R.id.btn_reset) {
            resetRingtone();
        }
    }

    /**
     * Loads the list page for this type with the current sound name and device language, and keeps
     * the WebView and action panel hidden until the page finishes without an error. The
     * WebViewClient installed here stays on the WebView and also serves reloadRingtoneList.
     */
    private void loadRingtoneList(String host) {
        showProgressResource(R.string.msg_loading_data_from_server);
        try {
            // Example: host H, type 2, sound bell.mp3 and language fr give
            // H/MobilePages/RingtoneList.aspx?type=2&name=bell.mp3&lng=fr.
            String url = String.format("%1$s/MobilePages/RingtoneList.aspx?type=%2$s&name=%3$s&lng=%4$s",
                    host,
                    ringtoneType,
                    SoundPrefs.getInstance(this).getSoundName(ringtoneType),
                    Locale.getDefault().getLanguage());
            webView.setVisibility(View.INVISIBLE);
            webView.loadUrl(url);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    dismissProgress();
                    // A failed load still reaches onPageFinished; the flag is consumed here so the
                    // next load starts clear, and the views stay hidden.
                    if (loadFailed) {
                        loadFailed = false;
                    } else {
                        view.setVisibility(View.VISIBLE);
                        actionsPanel.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Every load starts hidden with the flag cleared; onPageFinished reveals the
                    // page only if no error was recorded.
                    loadFailed = false;
                    view.setVisibility(View.INVISIBLE);
                    actionsPanel.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // Older callback: only failures of the list page itself count, matched by
                    // substring of the full URL, and failures of other resources are ignored.
                    if (failingUrl.contains("/MobilePages/RingtoneList.aspx")) {
                        loadFailed = true;
                        dismissProgress();
                        showConnectionError();
                    }
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // Newer callback matches the request path exactly, ignoring case, so query
                    // strings do not affect the match.
                    if (!request.getUrl().getPath().equalsIgnoreCase("/MobilePages/RingtoneList.aspx"))
                        return;
                    loadFailed = true;
                    dismissProgress();
                    showConnectionError();
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    // HTTP error statuses for the list page are handled the same way as network
                    // failures.
                    if (request.getUrl().getPath().equalsIgnoreCase("/MobilePages/RingtoneList.aspx")) {
                        loadFailed = true;
                        dismissProgress();
                        showConnectionError();
                    }
                }
            });
        } catch (Exception e) {
            dismissProgress();
        }
        // Registered under JSInterface, the name the page script calls.
        JsBridge jsBridge = new JsBridge(this);
        webView.addJavascriptInterface(jsBridge, "JSInterface");
    }

    /**
     * Retry path from the connection error dialog; it reuses the WebViewClient installed by
     * loadRingtoneList and closes the screen if the session has gone.
     */
    private void reloadRingtoneList() {
        Session session = LoginPrefs.getInstance(this).getLoginResponse();
        if (session == null) {
            finish();
            return;
        }
        showProgressResource(R.string.msg_loading_data_from_server);
        try {
            webView.setVisibility(View.INVISIBLE);
            String url = String.format("%1$s/MobilePages/RingtoneList.aspx?type=%2$s&name=%3$s&lng=%4$s",
                    session.webUrl,
                    ringtoneType,
                    SoundPrefs.getInstance(this).getSoundName(ringtoneType),
                    Locale.getDefault().getLanguage());
            webView.loadUrl(url);
        } catch (Exception e) {
            dismissProgress();
        }
        JsBridge jsBridge = new JsBridge(this);
        webView.addJavascriptInterface(jsBridge, "JSInterface");
    }

    public class JsBridge {
        private RingtoneAttachActivity activity;

        public JsBridge(RingtoneAttachActivity act) {
            activity = act;
        }

        // Called by the ringtone list page when a file is picked
        @JavascriptInterface
        public void selectedFile(String path) {
            // Runs on a WebView background thread and only records the choice; nothing is
            // downloaded until Apply is pressed.
            selectedPath = path;
        }
    }

    /**
     * Writes the path to the SoundPrefs entry for ringtoneType; null clears it, and a type outside
     * the eight constants writes nothing. Same mapping as applyRingtone in RingtoneTypesActivity.
     */
    private void saveRingtone(String path) {
        SoundPrefs prefs = SoundPrefs.getInstance(this);
        switch (ringtoneType) {
            case RingtoneTypesActivity.RINGTONE_IC_DEMANDE:
                prefs.setNewCallSound(path);
                break;
            case RingtoneTypesActivity.RINGTONE_IC_NOTIF:
                prefs.setNotifSound(path);
                break;
            case RingtoneTypesActivity.RINGTONE_IC_NOTIF_NOTIF:
                prefs.setNotifAlertSound(path);
                break;
            case RingtoneTypesActivity.RINGTONE_IC_CANCEL:
                prefs.setCalledCancelSound(path);
                break;
            case RingtoneTypesActivity.RINGTONE_IC_CALL_AVAILABILE:
                prefs.setCallsAvailableSound(path);
                break;
            case RingtoneTypesActivity.RINGTONE_IC_ACTION_AVAILABILE:
                prefs.setActionsAvailableSound(path);
                break;
            case RingtoneTypesActivity.RINGTONE_IC_NO_GPS:
                prefs.setNoGpsSound(path);
                break;
            case RingtoneTypesActivity.RINGTONE_IC_POSITION_REQUEST:
                prefs.setVehicleAskedSound(path);
                break;
        }
    }

    /**
     * Creates and registers a receiver for the system download-complete broadcast.
     */
    private void registerDownloadReceiver() {
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    DownloadManager.Query query = new DownloadManager.Query();
                    // The lookup uses the id stored by startDownload, not the id carried by the
                    // broadcast.
                    query.setFilterById(RingtoneAttachActivity.this.downloadId);

                    Cursor cursor = downloadManager.query(query);
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int status = cursor.getInt(columnIndex);

                        // Only a successful download updates the stored sound; the value saved is
                        // the local URI string reported by DownloadManager for the file in the
                        // ringtones folder.
                        if (DownloadManager.STATUS_SUCCESSFUL == status) {
                            String path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            saveRingtone(path);
                        }
                    }
                    cursor.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                        }
                    });
                    // The screen closes with RESULT_OK whatever the status, and also when the
                    // cursor has no row.
                    RingtoneAttachActivity.this.setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        };
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * onStop normally unregisters first; the null check stops a second unregisterReceiver call,
     * which would throw.
     */
    @Override
    protected void onDestroy() {
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * The receiver is removed while the screen is stopped, so a download that completes then is
     * not seen here.
     */
    @Override
    protected void onStop() {
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        super.onStop();
    }

    /**
     * Re-registers after a stop when logged in; on the first start onCreate has already
     * registered, so the null check prevents a second receiver.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (downloadReceiver == null && LoginPrefs.getInstance(this).getLoginResponse() != null) {
            registerDownloadReceiver();
        }
    }

    /**
     * Hides the WebView and offers a retry, which reloads the list, or No, which closes the
     * screen.
     */
    private void showConnectionError() {
        webView.setVisibility(View.INVISIBLE);
        DialogFactory.createTwoButtonDialogRes(this,
                0,
                R.string.error_volley_no_connection,
                R.string.try_again,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        reloadRingtoneList();
                    }
                },
                R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        finish();
                    }
                },
                R.style.DialogAnimationShowFromBottom,
                R.style.AppDialog_Alert).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Types start at 1; a missing extra (default -1) or zero calls finish(), which closes the
        // screen once onCreate returns.
        ringtoneType = getIntent().getIntExtra(RingtoneTypesActivity.TYPE_ARG, -1);
        if (ringtoneType <= 0) finish();
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        setContentView(R.layout.activity_ringtone_attach);
        setupToolbar();
        super.refreshStatusInfo();

        webView = (WebView) findViewById(R.id.webview);
        actionsPanel = findViewById(R.id.pnl_actions);
        Button cancelButton = (Button)findViewById(R.id.btn_cancel);
        Button applyButton = (Button)findViewById(R.id.btn_apply);
        Button resetButton = (Button)findViewById(R.id.btn_reset);
        cancelButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        // Without a stored session the user is sent to login, and neither the page nor the
        // receiver is set up.
        Session session = LoginPrefs.getInstance(this).getLoginResponse();
        if (session == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }
        loadRingtoneList(session.webUrl);
        // Registering here means the first onStart finds downloadReceiver set and skips its own
        // registration.
        registerDownloadReceiver();
    }

    @Override
    protected Toolbar setupToolbar() {
        Toolbar toolbar = super.setupToolbar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        return toolbar;
    }

    /**
     * Opens the screen for one type and waits for a result under requestCode;
     * RingtoneTypesActivity passes 10 and rebuilds its list on RESULT_OK.
     */
    public static void start(Activity activity, int requestCode, int ringtoneType) {
        Intent intent = new Intent(activity, RingtoneAttachActivity.class);
        intent.putExtra(RingtoneTypesActivity.TYPE_ARG, ringtoneType);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
}
