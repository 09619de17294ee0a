/*
 * Shows the web page for one available reservation, identified by resourceUid, in a dialog and
 * lets the user take that reservation. populateViews checks the stored session, wires both buttons
 * and loads the address that buildUrl assembles. The take button runs onTakeClicked and
 * loadReservation, which call OrderService.takeReservation; its callbacks handleResult and
 * handleError pass the outcome to the listener and then close the dialog. showProgress and
 * showWebView switch between the progress panel and the WebView, and each place that finds no
 * stored session sends the user back to login.
 */
package app.conditions;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import app.config.LocationHelper;
import app.core.OrderService;
import app.core.AppSettings;
import app.core.LoginPrefs;

import com.pelterix.common.types.ContentResponse;
import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.views.RaisedButton;

import views.AvailableReservationsView;

import java.util.Locale;

import com.android.volley.VolleyError;

import ui.dialogs.BaseDialogFragment;

/**
 * Shows an available reservation page in a WebView and lets the user take it; outcomes go to
 * AvailableReservationsView.
 */
public class AvailableReservationFragment extends BaseDialogFragment implements View.OnClickListener {
    WebView webView;
    View progressPanel;
    RaisedButton closeButton;
    RaisedButton takeButton;
    /**
     * Receives the success, warning and error messages; it is set only through the constructor.
     */
    AvailableReservationsView listener;
    String resourceUid;

    /**
     * The resource id and listener are kept only in fields, not in the fragment arguments.
     */
    public AvailableReservationFragment(String resourceUid, AvailableReservationsView listener) {
        this.listener = listener;
        this.resourceUid = resourceUid;
    }

    private void showWebView() {
        webView.setVisibility(View.VISIBLE);
        progressPanel.setVisibility(View.GONE);
    }

    /**
     * Status 0 is an error, 1 a success, 6 a refusal, and -20 logs out. Other statuses are
     * ignored.
     */
    private void handleResult(ContentResponse result) {
        // Every status, including -20 and the unlisted ones, ends in the finally block, so the
        // dialog is dismissed once any response arrives.
        try {
            switch (result.status) {
                case 0:
                    listener.onError(result.message);
                    return;
                case 1:
                    listener.onSuccess(result.message);
                    return;
                case 6:
                    listener.onWarning(result.message);
                    return;
                case -20:
                    // session is no longer valid
                    MyApplication.logoutToLogin(getActivity(), "invalid_session");
                    break;
            }
        } finally {
            dismissDialog();
            showWebView();
        }
    }

    private void handleError(VolleyError result) {
        // The listener is told of the failure only for a non-null error, but the dialog is closed
        // and the web view restored in either case.
        try {
            if (result != null) {
                dismissDialog();
                listener.onError(getContext().getResources().getString(R.string.error_operation_failed));
            }
        } finally {
            dismissDialog();
            showWebView();
        }
    }

    private void dismissDialog() {
        dismiss();
    }

    private void onTakeClicked() {
        // The session host is passed to takeReservation; if no session is stored, nothing is sent.
        Session config = LoginPrefs.getInstance(getContext()).getLoginResponse();
        if (config == null) {
            MyApplication.logoutToLogin(getActivity(), "invalid_session");
            return;
        }
        loadReservation(config.host);
    }

    private void loadReservation(String host) {
        // While the request is in flight, the progress panel replaces the web view, and the result
        // handlers swap them back.
        showProgress();
        // This is the language code of the device locale, such as fr or en.
        String language = Locale.getDefault().getLanguage();
        // takeReservation's base URL is the service URL setting.
        String serviceUrl = AppSettings.getInstance(getContext()).getServiceUrl();
        OrderService.takeReservation(getContext(),  host, resourceUid, language, serviceUrl,
                response -> handleResult(response), error -> handleError(error));
    }

    private void showProgress() {
        progressPanel.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    public static AvailableReservationFragment newInstance(String resourceUID, FragmentActivity fm, AvailableReservationsView listener) {
        androidx.fragment.app.DialogFragment frag = new AvailableReservationFragment(resourceUID, listener);
        // The dialog is not cancelable, so back or an outside tap leaves it open; it closes
        // through the close button or a response.
        frag.setCancelable(false);
        return (AvailableReservationFragment) showFragmentKeepingPrevious(frag, fm);
    }

    /**
     * Builds the page address from the session host, resourceUid and language, and returns null
     * after starting a logout when no session is stored.
     */
    protected String buildUrl() {
        Session config = LoginPrefs.getInstance(getActivity()).getLoginResponse();
        if (config == null) {
            MyApplication.logoutToLogin(getActivity(), "invalid_session");
            dismiss();
            return null;
        }
        String lang = Locale.getDefault().getLanguage();
        // With host h1, resource R7 and language fr, this gives
        // /mobilepages/AvailableReservation.aspx?suid=h1&ruid=R7&lang=fr.
        String result = String.format("/mobilepages/AvailableReservation.aspx?suid=%s&ruid=%s&lang=%s",
                config.host, resourceUid, lang);
        // The whole string is lowercased, including the host and resource values, so R7 becomes
        // r7.
        result = result.toLowerCase();
        // The formatted path begins with /mobilepages, so the web URL setting is put in front of
        // it.
        if (!result.startsWith("http://") && !result.startsWith("https://")) {
            String name = AppSettings.getInstance(getContext()).getWebUrl();
            result = name + result;
        }
        return result;
    }

    @Override
    protected void bindViews(View frag) {
        webView = (WebView) frag.findViewById(R.id.webview);
        progressPanel = frag.findViewById(R.id.pnl_progress);
        closeButton = frag.findViewById(R.id.btn_close);
        takeButton = (RaisedButton)frag.findViewById(R.id.btn_take);
    }

    @Override
    protected void configureWindow() {
        getDialog().getWindow().setWindowAnimations(R.style.DialogAnimationLeftInOut);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                return;
            case R.id.btn_close:
                dismissDialog();
                return;
            case R.id.btn_take:
                onTakeClicked();
                return;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_available_reservation;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.dialog_title_available_reservation);
    }

    @Override
    protected void populateViews() {
        // When no session is stored, the buttons stay unwired and no page is loaded.
        if (LoginPrefs.getInstance(getContext()).getLoginResponse() == null) {
            MyApplication.logoutToLogin(getActivity(), "invalid_session");
            return;
        }
        closeButton.setOnClickListener(this);
        takeButton.setOnClickListener(this);
        // After each page load, including the first, onPageFinished shows the WebView and hides
        // the progress panel.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                showWebView();
            }
        });
        String url = buildUrl();
        WebSettings webSettings = webView.getSettings();
        // The user agent is set before loadUrl, so the first request already carries the value
        // from LocationHelper.getLogTag.
        webSettings.setUserAgentString(LocationHelper.getLogTag(getContext()));
        webView.loadUrl(url);
    }
}
