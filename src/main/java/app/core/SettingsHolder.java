/*
 * Keeps one StatusDao, loaded through StatusDao.loadStatus, in a synchronized, lazily built
 * singleton. clearInstance drops it, so the next getInstance loads the status again from the
 * context passed then.
 */
package app.core;

import android.content.Context;

import app.database.StatusDao;

public class SettingsHolder {
    private static SettingsHolder instance;

    private StatusDao settings;

    private SettingsHolder(Context context) {
        settings = StatusDao.loadStatus(context);
    }

    public static synchronized void clearInstance() {
        instance = null;
    }

    public static synchronized SettingsHolder getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsHolder(context);
        }

        return instance;
    }

    public StatusDao getSettings() {
        return this.settings;
    }
}
