/*
 * Picks the home screen class from the stored login session: a session with its enabled flag set
 * selects NoDispatchHomeActivity, and anything else selects HomeActivity.
 */
package app.audio;

import android.content.Context;

import app.core.LoginPrefs;

import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.ui.HomeActivity;
import com.pelterix.hyprapro.ui.NoDispatchHomeActivity;

public class ActivityResolver {

    private static final Class homeActivityClass = HomeActivity.class;
    private static final Class noDispatchActivityClass = NoDispatchHomeActivity.class;

    public static final Class resolveActivity(Context context) {
        Session loginResponse = LoginPrefs.getInstance(context).getLoginResponse();
        // A null session, meaning no stored login, falls through to HomeActivity instead of
        // throwing.
        if (loginResponse != null && loginResponse.enabled) {
            return noDispatchActivityClass;
        }
        return homeActivityClass;
    }
}
