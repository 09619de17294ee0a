/*
 * Holds one lazily created width, computed from the login Session and settings when first built
 * and recomputed on each computeWidth call; getWidth returns the last result.
 */
package app.core;

import android.content.Context;

import app.database.StatusDao;

import com.pelterix.common.types.Session;

public class PrintWidth {

    private static PrintWidth instance;
    private int width;


    public synchronized static PrintWidth getInstance(Context context) {
        if (instance == null) {
            instance = new PrintWidth(context);
        }
        return instance;
    }

    private PrintWidth(Context context) {
        computeWidth(context, null);
    }

    /**
     * No session gives -1. With acceptCalls off the width is |timeout|; otherwise mode 0 or 1
     * gives |depth|, mode 2 gives |retries| and any other mode -1, so mode 2 with retries -3 gives
     * 3. Null settings fall back to SettingsHolder.
     */
    public int computeWidth(Context context, StatusDao settings) {
        Session response = LoginPrefs.getInstance(context).getLoginResponse();
        if (response != null) {
            if (settings == null) {
                settings = SettingsHolder.getInstance(context).getSettings();
            }
            if (!settings.acceptCalls) {
                width = Math.abs(response.timeout);
            }
            else {
                switch(settings.getMode()) {
                    case 0:
                    case 1:
                        width = Math.abs(response.depth);
                        break;
                    case 2:
                        width = Math.abs(response.retries);
                        break;
                    default:
                        width = -1;
                }
            }
        }
        else {
            width = -1;
        }
        return width;
    }

    public int getWidth() {
        return width;
    }
}
