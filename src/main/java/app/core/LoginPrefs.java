/*
 * Keeps login data in the default SharedPreferences. Static methods read and write the username
 * and password directly, while a singleton loads the stored session, the sevset status code, the
 * por flag and the login date once when created. Every instance write runs beginEdit, then puts or
 * removes a key, then commitEdit, which applies the change and drops the singleton; the next
 * getInstance therefore builds a new object that reloads from prefs, while an instance already
 * held keeps its old values.
 */
package app.core;

import com.google.gson.Gson;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelterix.common.sev.types.StatusCode;
import com.pelterix.common.types.Session;

import java.util.Date;

public class LoginPrefs {
    
    private static LoginPrefs instance;
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor editor = null;
            
    public static String getPassword(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string, not null, when none is stored or after clearPassword.
        return prefs.getString("password", "");
    }
    
    public static String getUsername(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("username", "");
    }
    
    public static void saveCredentials(final Context context, final String username, final String password) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("username", username);
        editor.putString("password", password);
        editor.apply();
    }
    
    /**
     * Synchronized so concurrent callers share one instance; after any write through an instance
     * this returns a freshly loaded one.
     */
    public static synchronized LoginPrefs getInstance(final Context context) {
        if (LoginPrefs.instance == null)
            LoginPrefs.instance = new LoginPrefs(context);
        return LoginPrefs.instance;
    }
    
    public static synchronized void clearInstance() {
        LoginPrefs.instance = null;
    }
    
    private Session loginResponse;
    
    private Date            loginDate;
    private String          loginDateText;
    private StatusCode      sevSet;
    private boolean         porEnabled;
    
    private LoginPrefs(final Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.load();
    }
    
    public static void clearPassword(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove("password");
        editor.apply();
        
    }
    
    @SuppressLint("CommitPrefEdits")
    private void beginEdit() {
        this.editor = this.prefs.edit();
    }
    
    /**
     * The field is nulled as well, so this instance agrees with prefs even though the singleton is
     * dropped.
     */
    public void clearLoginResponse() {
        this.loginResponse = null;
        this.beginEdit();
        this.editor.remove("loginresponse");
        this.commitEdit();
    }
    
    /**
     * True only when the session has a non-empty tags array containing the payment provider's name
     * tag and the static LocationState.locationEnabled flag is set.
     */
    public boolean hasFeatureEnabled() {
        return loginResponse != null
        && loginResponse.options != null
        && loginResponse.options.tags != null
        && loginResponse.options.tags.length != 0
        && loginResponse.options.hasTag(SquarePayment.providerName)
        && LocationState.locationEnabled;
    }
    
    public Session getLoginResponse() {
        return loginResponse;
    }
    
    public Date getLoginDate() {
        return loginDate;
    }
    
    /**
     * Falls back to 15 when no sevset is stored; otherwise the stored code's value is returned.
     */
    public int getSessionTimeout() {
        if (this.sevSet == null) {
            return 15;
        }
        return this.sevSet.value;
    }
    
    public boolean isPorEnabled() {
        return porEnabled;
    }
    
    public void saveLoginDate() {
        
        this.beginEdit();
            // Written with DateUtils.formatCompactSecond and read back by load with
            // parseCompactSecond, so the two formats must stay matched; this instance's loginDate
            // is not updated.
            editor.putString("login_date", DateUtils.formatCompactSecond(new Date()));
        this.commitEdit();
        
        
    }
    
    public void saveLoginResponse(final Session value) {
        this.beginEdit();
        if (value != null)
            this.editor.putString("loginresponse", new Gson().toJson(value));
        else
            this.editor.remove("loginresponse");
        this.commitEdit();
    }
    
    public void savePor(final boolean enabled) {
        this.beginEdit();
        // Stored as 1 or 0; load treats only 1 as enabled, so a missing key reads as false.
        this.editor.putInt("por", enabled ? 1 : 0);
        this.commitEdit();
    }
    
    public void saveSevSet(final StatusCode value) {
        this.beginEdit();
        if (value != null)
            this.editor.putString("sevset", new Gson().toJson(value));
        else
            this.editor.remove("sevset");
        this.commitEdit();
    }
    
    private void load() {
        // A missing or empty string gives null; malformed stored JSON makes Gson throw from here,
        // and so from getInstance.
        String jdata = this.prefs.getString("loginresponse", null);
        if (jdata == null || jdata.length() == 0)
            this.loginResponse = null;
        else
            this.loginResponse = new Gson().fromJson(jdata, Session.class);
        jdata = this.prefs.getString("sevset", null);
        if (jdata == null || jdata.length() == 0)
            this.sevSet = null;
        else
            this.sevSet = new Gson().fromJson(jdata, StatusCode.class);
        this.porEnabled = (this.prefs.getInt("por", 0) == 1);
        
    
        String ds = this.prefs.getString("login_date", null);
        if (ds == null || ds.isEmpty()) {
            loginDate = null;
            loginDateText = null;
        }
        else {
            loginDateText = ds;
            loginDate = DateUtils.parseCompactSecond(ds);
        }
    }
    
    private void commitEdit() {
        this.editor.apply();
        this.editor = null;
        clearInstance();
    }
    
}
