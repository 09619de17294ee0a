/*
 * Shows the final status screen once a form flow is finished. onCreate builds the layout, toolbar
 * and status info, binds the web view and close button, then loads a status page. The page URL is
 * built from the pay URL, the stored session host and the device language. A missing session logs
 * the user out instead. If building or loading the URL throws, a local completion message is
 * rendered in the web view.
 */
package com.pelterix.hyprapro.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import app.core.AppSettings;
import app.core.LoginPrefs;

import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import java.util.Locale;

public class FormCompletedActivity extends FormBaseActivity {

	WebView webView;

	public static void start(Context context) {
		Intent intent = new Intent(context, FormCompletedActivity.class);
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	private void loadStatusPage() {

		LoginPrefs session = LoginPrefs.getInstance(this);
		Session loginResponse = session.getLoginResponse();

		if (loginResponse == null) {
			MyApplication.logoutToLogin(this, "invalid_session");
			return;
		}

		String lang = Locale.getDefault().getLanguage();
		String url = null;

		try {
			// The language is the bare language code of the default locale, for example "en" for
			// an English locale with any region.
			url = AppSettings.getInstance(this).getPayUrl() + "//hyprapro/form/status.aspx?suid=" + loginResponse.host + "&lang=" + lang;
			webView.loadUrl(url);

		} catch (Exception e) {

			String html = getResources().getString(R.string.msg_form_request_completed);
			webView.loadData(html, "text/html", "UTF-8");
		}

	}

	private void initViews() {

		webView = (WebView) findViewById(R.id.webview);

		Button closeButton = (Button) findViewById(R.id.btn_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_form_completed);

		super.setupToolbar();

		super.refreshStatusInfo();

		initViews();
		// initViews has to run first because loadStatusPage uses the webView field that it binds.
		loadStatusPage();
	}
}
