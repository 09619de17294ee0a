package app.dialog;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import app.core.AppSettings;

import com.pelterix.hyprapro.R;

/**
 * A dialog that shows one page of the web server (WebUrl, from the login reply) in a web view,
 * with a close button. The page address is WebUrl followed by the relative url, e.g.
 * "/HypraPro/PrivacyPolicyEn.aspx".
 */
public class WebNoteDialog {

    private WebNoteDialog() {
    }

    /**
     * Shows a note page. onDone (may be null) runs once the dialog is gone, however it was closed.
     */
    public static AlertDialog show(String title, String relUrl, Activity activity, Runnable onDone) {
        return showUrl(title, relUrl, activity, onDone);
    }

    /**
     * Shows any page of the web server (a profile page, ...), the same way as show: links followed
     * in the page open in the same web view.
     */
    public static AlertDialog showUrl(String title, String relUrl, Activity activity, Runnable onDone) {
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(AppSettings.getInstance(activity).getWebUrl() + relUrl);

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AppDialog_Alert)
                .setTitle(title)
                .setView(webView)
                .setPositiveButton(R.string.close, null)
                .create();
        if (onDone != null) {
            dialog.setOnDismissListener(d -> onDone.run());
        }
        dialog.show();
        return dialog;
    }
}
