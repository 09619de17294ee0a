/*
 * Loads a web page after a barcode scan and lets its script open a reservation in the app. launch
 * starts the screen with the page URL and back navigation allowed; onCreate closes it when the
 * intent or URL is missing, otherwise stores the URL and shows progress. addJsInterface registers
 * the nested JsBridge under interfaceName, so the page can call getReservation or getRoadmap. Both
 * check the session, look up the order, then open the reservation in a fresh task and close this
 * screen.
 */
package com.pelterix.hyprapro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import app.core.LoginPrefs;

import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.ActivityNavigator;
import com.pelterix.hyprapro.MyApplication;

import app.callbacks.EntryListener;

public class BarcodeScannerResultActivity extends UrlWebViewActivity {

  public static void launch(String url, Context context){

    Intent intent = new Intent(context, BarcodeScannerResultActivity.class);
    intent.putExtra("url", url);
    intent.putExtra("allowback", true);
    context.startActivity(intent);

  }

  @Override
  protected void addJsInterface() {
    // Page scripts reach the bridge's @JavascriptInterface methods under interfaceName.
    webView.addJavascriptInterface (new BarcodeScannerResultActivity.JsBridge(), interfaceName);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent ();
    if (intent == null) {
      exitScreen ();
      return;
    }

    // Stored in the inherited url field; an empty value closes the screen before any progress is
    // shown.
    url = intent.getStringExtra("url");
    if (TextUtils.isEmpty (url)) {
      exitScreen ();
      return;
    }

    showProgress();
  }

  protected class JsBridge  extends WebViewActivity.JsBridge {
    public JsBridge(){
      super();
    }

    /**
     * NEW_TASK with CLEAR_TASK makes the reservation screen the root of a new task, so earlier
     * screens, this one included, are removed from back navigation.
     */
    private void openAndFinish(String orderId){

      ActivityNavigator.openReservationWithFlags( BarcodeScannerResultActivity.this,
              orderId, false, true, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      BarcodeScannerResultActivity.this.exitScreen ();
    }
    @JavascriptInterface
    public void getReservation(String orderId){

      final Session config = LoginPrefs.getInstance(BarcodeScannerResultActivity.this).getLoginResponse();
      if( config== null){ //  session timeout
        MyApplication.logoutToLogin(BarcodeScannerResultActivity.this, "invalid_session");
        return;
      }

      // The order is looked up by id for the session host; the reservation opens only when the
      // lookup's callback delivers an id.
      BarcodeScannerResultActivity.this.lookupOrderById(config.host, orderId, id -> openAndFinish(id) );
    }

    @JavascriptInterface
    public void getRoadmap(String dateTitle, String deliveryId){
      final Session config = LoginPrefs.getInstance(BarcodeScannerResultActivity.this).getLoginResponse();

      if( config== null){ //  session timeout
        MyApplication.logoutToLogin(BarcodeScannerResultActivity.this, "invalid_session");
        return;
      }

      // Looks up the order from the date title and delivery id; the callback opens the matching
      // reservation with the same task-clearing flags as openAndFinish.
      BarcodeScannerResultActivity.this.lookupOrderByUid(config.host, dateTitle, deliveryId,
              new EntryListener() {
                @Override
                public void onEntry(String title, String orderId) {
                  ActivityNavigator.openReservationWithFlags( BarcodeScannerResultActivity.this, orderId,
                          true, true, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                  BarcodeScannerResultActivity.this.exitScreen ();
                }
              });
    }
  }
}
