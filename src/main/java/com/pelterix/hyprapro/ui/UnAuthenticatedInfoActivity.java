/*
 * A pre-login information screen. It shows the app version with the database schema version, the
 * versions of the "ARQ" and "HYP" product entries when present, and HTML text read from the raw
 * app_info resource. onCreate locks landscape, inflates the layout, sets up the toolbar and fills
 * the labels through showVersionInfo. Any exception there is logged, and the labels not yet filled
 * stay as the layout defines them. Every options item, the up arrow included, goes to
 * LoginActivity and finishes this screen.
 */
package com.pelterix.hyprapro.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.core.DeviceUtils;
import app.core.UiUtils;
import app.database.DatabaseHelper;
import app.db.SevDatabaseHelper;
import app.db.SevInfoDao;

import com.pelterix.common.sev.types.ProductInfo;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.login.LoginActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Activity to show information about the app prior to login
 */

public class UnAuthenticatedInfoActivity extends AppCompatActivity {

    /**
     * Forward user to login screen
     */
    private void goToLogin() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        // CLEAR_TOP removes any activities above an existing LoginActivity in the task instead of
        // adding a second login screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        // Called right after finish so the login screen slides in with the right-side animations.
        overridePendingTransition(
                R.anim.right_in,
                R.anim.right_out
        );
    }

    /**
     * Attempt to display app and service versions
     */
    private void showVersionInfo() {
        try {
            Resources res = getResources();

            // The app_version format receives the app version message and the local schema
            // version.
            String appVersion = res.getString(
                    R.string.app_version,
                    DeviceUtils.getAppVersion(this).message,
                    DatabaseHelper.getSchemaVersion()
            );
            ((TextView) findViewById(R.id.lbl_app_version)).setText(appVersion);

            ArrayList<ProductInfo> infos = SevInfoDao.loadAllSevInfos(this);

            String arqVersion = null;
            String hyprVersion = null;
            // Brands match case-insensitively; for a repeated brand the last entry wins, and other
            // brands are ignored.
            for (int i = 0; i < infos.size(); i++) {
                if (infos.get(i).getBrand().equalsIgnoreCase("ARQ"))
                    arqVersion = infos.get(i).getNotes();
                else if (infos.get(i).getBrand().equalsIgnoreCase("HYP"))
                    hyprVersion = infos.get(i).getNotes();
            }

            // Counts the product labels shown. The panel is made visible only when at least one is
            // shown; otherwise it keeps its layout visibility.
            int visibleCount = 0;
            TextView arqText = findViewById(R.id.lbl_arq_sev_version);
            if (!TextUtils.isEmpty(arqVersion)) {

                arqText.setText(res.getString(R.string.arq_sev_version, arqVersion));
                arqText.setVisibility(View.VISIBLE);
                ++visibleCount;
            } else {

                arqText.setVisibility(View.GONE);
            }

            TextView hyprText = findViewById(R.id.lbl_hypra_sev_version);

            if (!TextUtils.isEmpty(hyprVersion)) {
                // Unlike the ARQ line, the HYP line also carries the SEV database version.
                hyprText.setText(res.getString(R.string.hypra_sev_version, hyprVersion, SevDatabaseHelper.getDbVersion()));
                hyprText.setVisibility(View.VISIBLE);
                ++visibleCount;
            } else {
                hyprText.setVisibility(View.GONE);
            }

            if (visibleCount > 0) {
                findViewById(R.id.pnl_sev_version).setVisibility(View.VISIBLE);
            }

            // Get application info
            TextView appInfoText = findViewById(R.id.lbl_app_info);

            InputStream inputStream = res.openRawResource(R.raw.app_info);
            BufferedReader buffReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            String text = "";
            // readLine drops line breaks, so "a\nb" becomes "ab"; the text relies on its HTML tags
            // for layout.
            while ((line = buffReader.readLine()) != null) {
                text = text.concat(line);
            }

            appInfoText.setText(Html.fromHtml(text));

            inputStream.close();
            buffReader.close();
        } catch (Exception e) {
            Log.e("FieldClient", null, e);
        }
    }

    /**
     * Sets up the ActionBar (Toolbar)
     */
    private void setupToolbar() {
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);

        // A layout without a toolbar gets no support action bar, and so no up arrow.
        if (toolbar == null)
            return;

        this.setSupportActionBar(toolbar);
        ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiUtils.lockLandscape(this);

        // Set up UI
        setContentView(R.layout.activity_info_unauthenticated);
        setupToolbar();

        // Display details
        showVersionInfo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Whatever item was picked, the screen returns to login and reports the event as handled.
        goToLogin();

        return true;
    }
}
