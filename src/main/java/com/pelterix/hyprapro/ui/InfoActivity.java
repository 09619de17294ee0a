/*
 * Fills the info screen once, during onCreate, with the app and schema versions, the version notes
 * of two product brands, and HTML text read from a raw resource. The brand rows come from
 * SevInfoDao, and each brand label is shown only when its notes are non-empty.
 */
package com.pelterix.hyprapro.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.core.DeviceUtils;
import app.database.DatabaseHelper;
import app.db.SevDatabaseHelper;
import app.db.SevInfoDao;
import app.base.BaseDrawerActivity;

import com.pelterix.common.sev.types.ProductInfo;
import com.pelterix.hyprapro.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class InfoActivity extends BaseDrawerActivity {

    /**
     * Any exception stops filling at that step and is only logged, so the labels not yet reached
     * keep their layout defaults.
     */
    private void showVersionInfo() {
        try {
            TextView label = (TextView) this.findViewById(R.id.lbl_app_version);
            String labelText = this.getResources().getString(R.string.app_version, DeviceUtils.getAppVersion(this).message, DatabaseHelper.getSchemaVersion());
            label.setText(labelText);

            ArrayList<ProductInfo> sevInfo = SevInfoDao.loadAllSevInfos(this);

            String arqSevVersion = null, hyprSevVersion = null;
            // Brand codes match regardless of case. If a brand appears more than once, the last
            // row's notes win, and other brands are ignored.
            for (int index = 0; index < sevInfo.size(); ++index) {
                if (sevInfo.get(index).getBrand().equalsIgnoreCase("ARQ"))
                    arqSevVersion = sevInfo.get(index).getNotes();
                else if (sevInfo.get(index).getBrand().equalsIgnoreCase("HYP"))
                    hyprSevVersion = sevInfo.get(index).getNotes();
            }

            int itemFound = 0;

            TextView arqVersionLabel = (TextView) this.findViewById(R.id.lbl_arq_sev_version);
            if (!TextUtils.isEmpty(arqSevVersion)) {
                labelText = this.getResources().getString(R.string.arq_sev_version, arqSevVersion);
                arqVersionLabel.setText(labelText);
                arqVersionLabel.setVisibility(View.VISIBLE);
                ++itemFound;
            } else
                arqVersionLabel.setVisibility(View.GONE);

            TextView hyprVersionLabel = (TextView) this.findViewById(R.id.lbl_hypra_sev_version);
            if (!TextUtils.isEmpty(hyprSevVersion)) {
                labelText = this.getResources().getString(R.string.hypra_sev_version, hyprSevVersion, SevDatabaseHelper.getDbVersion());
                hyprVersionLabel.setText(labelText);
                hyprVersionLabel.setVisibility(View.VISIBLE);
                ++itemFound;
            } else
                hyprVersionLabel.setVisibility(View.GONE);

            // The panel is made visible only when at least one version label was shown; otherwise
            // its layout visibility stays as it is.
            if (itemFound > 0)
                this.findViewById(R.id.pnl_sev_version).setVisibility(View.VISIBLE);

            TextView infoLabel = (TextView) findViewById(R.id.lbl_app_info);
            InputStream stream = this.getResources().openRawResource(R.raw.app_info);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String readTxt = "";
            String readLine;

            // Lines are joined with no separator, so line breaks in the resource vanish and the
            // HTML markup alone sets the layout.
            while ((readLine = reader.readLine()) != null)
                readTxt += readLine;

            infoLabel.setText(Html.fromHtml(readTxt));
            stream.close();
            reader.close();
        } catch(Exception e) {
            Log.e("HypraPro", null, e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_info);
        super.setupNavigationDrawer();
        this.showVersionInfo();
    }
}
