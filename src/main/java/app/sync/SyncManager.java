package app.sync;

import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.MyApplication;

import app.base.BaseDrawerActivity;
import app.core.LoginPrefs;

/**
 * Ends the driver's session from the drawer: the server is told (/Logout, sent by the screen's
 * logout sender) and the app goes back to the login screen with the session cleared, showing the
 * given message if any. The request is already queued when the session is cleared, so it leaves
 * even though the screen closes.
 */
public final class SyncManager {

    private SyncManager() {
    }

    public static void create(BaseDrawerActivity activity, String message) {
        Session session = LoginPrefs.getInstance(activity).getLoginResponse();
        if (session == null) {
            MyApplication.logoutToLogin(activity, "invalid_session");
            return;
        }
        activity.submitCode(session.host);
        MyApplication.logoutWithCustomMessage(activity, message);
    }
}
