package com.pelterix.registrationv2.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import app.core.RegistrationPrefs;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import app.config.LocationHelper;

import com.pelterix.hyprapro.R;

import databinding.WebViewFormBinding;

import navigation.Navigation;

/**
 * Registration form shown in a web view
 */
public class WebViewFormFragment extends BaseFragment<WebViewFormBinding> {

  /**
   * May be an absolute http(s) link, or a path that loadUrl joins to baseUrl.
   */
  String url;  // form url passed by the caller
  String baseUrl;
  /**
   * Taken from the "index" argument, default 1. A value of 1 shows the close button; any other
   * value shows the save button.
   */
  int mode;

  /**
   * Determine server base url
   */
  private String getBaseUrl() {
    URL url;
    try {
      String value = RegistrationPrefs.getInstance(requireContext()).getServiceUrl();
      url = new URL(value);
    } catch (MalformedURLException ex) {
      // A malformed service url shows the error page and leaves the base url null.
      Log.e("RegistrationApp", null, ex);
      showErrorPage();
      return null;
    }
    return String.format("%s://%s", url.getProtocol(), url.getAuthority());
  }

  ///////////////////// close current form ////////////////////

  /**
   * Close button click
   */
  private void onCloseClick(View view) {
    Navigation.close(this);
  }

  /**
   * Save button click
   */
  private void onSaveClick(View view) {
    // Runs save() inside the loaded page. The page is expected to report back through
    // JSInterface.gotResult.
    binding.webView.loadUrl("javascript:save();");
  }

  ///////////////// web view and its connection to javascript /////////////////

  /**
   * Initialize web view
   */
  private void setupWebView() {
    // get web view settings
    WebSettings settings = binding.webView.getSettings();
    // enable java script and set user agent
    settings.setJavaScriptEnabled(true);
    settings.setUserAgentString(LocationHelper.getLogTag(requireContext()));
    // attach web view client
    binding.webView.setWebViewClient(new FormWebViewClient());
    // create java script interface
    JsInterface jsInterface = new JsInterface(requireActivity());
    // Page scripts reach gotResult under the name "JSInterface". Renaming it breaks those calls.
    binding.webView.addJavascriptInterface(jsInterface, "JSInterface");
    // load url
    loadUrl();
  }


  /////////////////////// activity fragment implementation ///////////////////

  /**
   * Creates the activity view
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // create and bind fragment template
    binding = WebViewFormBinding.inflate(inflater, container, false);
    return binding.getRoot();
  }

  /**
   * Determine the base url, set up the web view and bind controls
   */
  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Must run before setupWebView, because loadUrl uses baseUrl to build relative links.
    baseUrl = getBaseUrl();
    setupWebView();
    if (mode == 1) {
      binding.closeButton.setVisibility(View.VISIBLE);
      binding.saveButton.setVisibility(View.GONE);
    } else {
      binding.closeButton.setVisibility(View.GONE);
      binding.saveButton.setVisibility(View.VISIBLE);
    }
    // handle clicks
    binding.closeButton.setOnClickListener(this::onCloseClick);
    binding.saveButton.setOnClickListener(this::onSaveClick);

  }

  /**
   * Extract arguments passed by caller
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      url = getArguments().getString("url");
      // Defaults to 1, the close-button mode, when "index" is missing.
      mode = getArguments().getInt("index", 1);
    }
  }

  /**
   * Show error html page
   */
  protected void showErrorPage() {
    String htmlContent = "";
    try {
      // load the content of html error page
      InputStream is = getResources().openRawResource(R.raw.error);
      byte[] buffer = new byte[is.available()];
      is.read(buffer);
      htmlContent = new String(buffer);
      is.close();
    } catch (IOException ex) {
      Log.e("RegistrationApp", null, ex);
    }
    // show error html page
    binding.webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
  }

  /**
   * Load web link
   */
  protected void loadUrl() {

    if (!TextUtils.isEmpty(url)) {
      // if it is not a full http link
      String link = url.toLowerCase();
      if (!(link.startsWith("https://") || link.startsWith("http://"))) {
        if (baseUrl == null) {
          showErrorPage();
          return;
        }
        // attach base server url to this link
        link = String.format("%s/%s", baseUrl, url);
      }
      // navigate to this link
      binding.webView.clearHistory();  // clear navigation history
      // The loading indicator shown next is hidden in onPageFinished.
      binding.webView.loadUrl(link);
      // show loading dialog
      showLoading();

    } else {
      // With no url, the error page is shown and no loading indicator is started.
      showErrorPage();
    }
  }

  /**
   * The web page has been loaded
   */
  protected void onPageLoaded(String pageUrl) {
  }

  ///////////////////////// java script interface //////////////////////////

  public class JsInterface {

    private Activity activity;

    public JsInterface(Activity act) {
      activity = act;
    }

    /**
     * The annotation is what makes this method visible to page scripts.
     */
    @JavascriptInterface
    // allow java script to return back to the application
    public void gotResult(boolean stay, String message) {
      // When stay is true and the message is empty, nothing happens. When stay is false, the
      // fragment is cancelled whatever the message is.
      if (stay) {
        if (message != null && !message.isEmpty()) {
          // stay in this page and show error message
          showError(message);
        }
      } else {
        Navigation.cancel(WebViewFormFragment.this);
      }
    }
  }

  ///////////////// custom web view client ////////////////

  protected class FormWebViewClient extends WebViewClient {

    /**
     * The page has finished loading on the web view
     */
    @Override
    public void onPageFinished(WebView view, String url) {
      // hide loading dialog
      hideLoading();
      // fire client handler
      onPageLoaded(url);
    }

    /**
     * Error on loading a url address
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      // show error html page
      if (failingUrl.toLowerCase().contains(url.toLowerCase())) {
        // Only errors whose failing url contains the form url replace the page; errors from other
        // resources are ignored.
        view.stopLoading();
        showErrorPage();
      }
    }

    /**
     * Error on loading a url address
     */
    @Override
    @TargetApi(android.os.Build.VERSION_CODES.M)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      // Matches against the full request url.
      if (request.getUrl().toString().toLowerCase().contains(url.toLowerCase())) {
        hideLoading();
        view.stopLoading();
        showErrorPage();
      }
    }

    /**
     * An HTTP error status on the form's own path is treated like a load error.
     */
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
      // notify failure
      if (request.getUrl().toString().toLowerCase().contains(url.toLowerCase())) {
        hideLoading();
        view.stopLoading();
        showErrorPage();
      }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest webResourceRequest) {
      // same-domain links load inside the web view
      Uri uri = webResourceRequest.getUrl();
      if (baseUrl != null && uri.getHost() != null
          && baseUrl.toLowerCase().contains("//" + uri.getHost().toLowerCase()))
        return false;
      return super.shouldOverrideUrlLoading(view, webResourceRequest);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
      // links outside the base url's host load inside the web view
      Uri uri = Uri.parse(urlString);
      if (baseUrl != null && uri.getHost() != null
          && !baseUrl.toLowerCase().contains("//" + uri.getHost().toLowerCase()))
        return false;
      return super.shouldOverrideUrlLoading(view, urlString);
    }

  }

}
