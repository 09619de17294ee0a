package com.pelterix.hyprapro.ui.maybe;

import android.content.Context;
import android.content.Intent;

import app.core.AppSettings;
import app.core.VolleyManager;
import app.core.MessageDisplay;
import app.core.OrderService;
import app.core.LoginPrefs;

import com.pelterix.common.types.DetailResponse;
import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.ui.UrlWebViewActivity;

import com.android.volley.VolleyError;

/**
 * Web page screen for the Zoompay terms. When the page posts the "zoompay_accept_terms" message,
 * it sends the acceptance with the session id. It then saves the Zoompay account the server returns
 * into the stored session.
 */
public class ZoompayTermsActivity extends UrlWebViewActivity {

    public static void launch(String urlWebPage, boolean showTitleBar, Context context) {
        Intent intent = new Intent(context, ZoompayTermsActivity.class);

        UrlWebViewActivity.putUrlExtras(intent, urlWebPage, showTitleBar);
        context.startActivity(intent);
    }

    private void onTermsInfoLoaded(Session session) {
        requestAcceptTerms(session.host);
    }

    /**
     * Progress is dismissed before handling any code. 1 saves detail as the Zoompay account and closes the
     * screen, 0 shows a failure message, and -20 logs out. Any other code just leaves the screen
     * open.
     */
    private void onAcceptTermsResult(DetailResponse detailResponse) {
        dismissProgress();
        switch (detailResponse.status) {
            case 1: {
                Session session = LoginPrefs.getInstance(this).getLoginResponse();
                session.options.zoompay = detailResponse.detail;
                LoginPrefs.getInstance(this).saveLoginResponse(session);
                finish();
                break;
            }
            case 0: {
                MessageDisplay.showErrorResource(this, R.string.error_operation_failed);
                break;
            }
            case -20: {
                MyApplication.logoutToLogin(this, "invalid_session");
                break;
            }
        }
    }

    /**
     * The finally block dismisses progress even if building or showing the error message throws.
     */
    private void onAcceptTermsError(VolleyError errorResult) {
        try {
            MessageDisplay.showErrorMessage(this, VolleyManager.errorMessage(errorResult, this.getApplicationContext()));
        }
        finally {
            dismissProgress();
        }
    }

    private void requestAcceptTerms(String zoomID) {
        clearErrorLabel();
        showProgressTitled("" , getResources().getString(R.string.processing));

        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();
        OrderService.registerZonePro(
                getApplicationContext(),
                zoomID,
                serviceUrl,
                this::onAcceptTermsResult,
                this::onAcceptTermsError);
    }

    @Override
    protected void handleGenericJsonData(String id, String data) {
        // The id is compared ignoring case, and data is not read. The session is read here, but
        // the request and progress dialog are started on the UI thread.
        if("zoompay_accept_terms".equalsIgnoreCase(id)) {
            Session session = LoginPrefs.getInstance(ZoompayTermsActivity.this).getLoginResponse();
            runOnUiThread(() -> onTermsInfoLoaded(session));
        }
    }
}
