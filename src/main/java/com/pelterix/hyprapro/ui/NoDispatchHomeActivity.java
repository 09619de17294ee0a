/*
 * Runs a one-time post-login sequence driven by static LocationState flags. onCreate acts only
 * when tracking is set and clears that flag at once. With active set, it shows a web note dialog
 * whose close runs afterLoginNote. Otherwise it goes straight to the sync dialog check. Each sync
 * dialog resets counter to 0, so it appears once per pending count.
 */
package com.pelterix.hyprapro.ui;

import android.os.Bundle;

import app.core.OrderService;
import app.core.AppSettings;
import app.core.LocationState;
import app.core.LoginPrefs;
import app.base.BaseDrawerActivity;
import app.dialog.WebNoteDialog;

import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import java.util.Locale;

import ui.dialogs.ServiceDialogs;

public class NoDispatchHomeActivity extends BaseDrawerActivity {


    /**
     * Tells the server the note was dismissed, then shows the sync recommendation only while
     * counter is positive.
     */
    private void afterLoginNote(Session user) {
        String cnm = AppSettings.getInstance(this).getServiceUrl();
        OrderService.dismissNote(this, user.host, cnm);

        if (LocationState.counter > 0) {

            ServiceDialogs.showDismissDialogRes(this, R.string.dlg_title_sev_recomand_sync, R.string.msg_sev_recomand_sync, null);

            LocationState.counter = 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_dispatch_home);
        super.setupNavigationDrawer();

        if (LocationState.tracking) {

            LocationState.tracking = false;
            Session user = LoginPrefs.getInstance(this).getLoginResponse();
            if (user == null) {
                MyApplication.logoutToLogin(this,"invalid_session");
                return;
            }

            if (LocationState.active) {
                // Relative page path, with the session host as suid and the device language as
                // lang.
                String url = String.format("/Partners/Hypra/HypraPro/LoginNote.aspx?suid=%s&lang=%s", user.host, Locale.getDefault().getLanguage());
                WebNoteDialog.show("Note", url, this, () -> afterLoginNote(user));

                // Cleared right after the dialog is shown, not when it closes, so recreating this
                // screen will not show the note again.
                LocationState.active = false;
            }
            else {

                if (LocationState.counter > 0) {

                    ServiceDialogs.showDismissDialogRes(this, R.string.dlg_title_sev_recomand_sync, R.string.msg_sev_recomand_sync, null);

                    LocationState.counter = 0;
                }
            }
        }
    }
}
