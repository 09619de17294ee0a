/*
 * Singleton cache of registration data in the default SharedPreferences: a registration ID, a step
 * number, general info, a locality and a service URL, all read once by load when the instance is
 * created. Each save runs beginEdit, a put, then commitEdit, which applies and drops the singleton
 * so the next getInstance reloads; fields of an instance already held are not refreshed.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

    public class RegistrationPrefs {
    
        private static RegistrationPrefs instance;
    
        public static synchronized RegistrationPrefs getInstance(Context context) {
            if (instance == null)
                instance = new RegistrationPrefs(context);
            return instance;
        }
    
        public static synchronized void clearInstance() {
            instance = null;
        }
    
        private SharedPreferences prefs = null;
        private SharedPreferences.Editor editor = null;
    
        private final String registrationIdKey = "registration_id";
        private final String stepKey = "regStep";
        private final String genInfoKey = "regGenInfo";
        private final String localityKey = "regLocality";
        private final String serviceUrlKey = "regServiceUrl";
    
        /**
         * Removes all five keys, including the step, in one edit; this instance's getters still
         * return the old values.
         */
        public void clear() {
            beginEdit();
            editor.remove(registrationIdKey);
            editor.remove(stepKey);
            editor.remove(genInfoKey);
            editor.remove(localityKey);
            editor.remove(serviceUrlKey);
            commitEdit();
        }
    
        /**
         * Null when nothing was saved; otherwise the split pieces in save order.
         */
        public String[] getGenInfo() {
            return genInfo;
        }
    
        public String getRegistrationId() {
            return registrationId;
        }
    
        public String getLocality() {
            return locality;
        }
    
        public String getServiceUrl() {
            return serviceUrl;
        }
    
        public void saveGenInfo(String company, String firstName, String lastName, String phone) {
            beginEdit();
            // Joined with #; and split on load: A, B, C, D gives A#;B#;C#;D and four pieces, but
            // an empty phone gives A#;B#;C#; and split drops the trailing empty piece, leaving
            // three; a null argument is stored as the text null.
            editor.putString(genInfoKey, company + "#;" + firstName + "#;" + lastName + "#;" + phone);
            commitEdit();
        }
    
        public void saveRegistrationId(String registrationId) {
            beginEdit();
            editor.putString(registrationIdKey, registrationId);
            commitEdit();
        }
    
        public void saveLocality(String locality) {
            beginEdit();
            editor.putString(localityKey, locality);
            commitEdit();
        }
    
        public void saveServiceUrl(String serviceUrl) {
            beginEdit();
            editor.putString(serviceUrlKey, serviceUrl);
            commitEdit();
        }
    
        private String registrationId;
        private String[] genInfo;
        private String locality;
        private String serviceUrl;
    
        private int regStep;
    
        private RegistrationPrefs(Context context) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            load();
        }
    
        @SuppressLint("CommitPrefEdits")
        private void beginEdit() {
            editor = prefs.edit();
        }
    
        private void load() {
    
            // Missing string values default to an empty string, while genInfo defaults to null.
            registrationId = prefs.getString(registrationIdKey, "");
            regStep = prefs.getInt(stepKey, 0);
            locality = prefs.getString(localityKey, "");
            serviceUrl = prefs.getString(serviceUrlKey, "");
            String genInfoString = prefs.getString(genInfoKey, null);
            if(genInfoString == null)
                genInfo = null;
            else
                genInfo = genInfoString.split("#;");
        }
    
        private void commitEdit() {
            // Applies the change and drops the singleton so the next getInstance reloads it.
            editor.apply();
            editor = null;
            clearInstance();
        }
    
    
    
    }
