/*
 * Singleton cache of eight notification sound choices kept in the default SharedPreferences. load
 * reads them all once when getInstance creates the instance, and the getters and getSoundName read
 * those cached fields. Each setter runs beginEdit, puts the value or removes the key when it is
 * null, then commitEdit, which applies the change and drops the singleton, so only the next
 * getInstance sees the new value. The vehicle-asked sound has no getter of its own and is read
 * only through getSoundName(8).
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SoundPrefs {
    
    /**
     * Null until the first getInstance and again after every setter call.
     */
    private static SoundPrefs instance;
    
    public static synchronized SoundPrefs getInstance(final Context context) {
        if (SoundPrefs.instance == null)
            SoundPrefs.instance = new SoundPrefs(context);
        return SoundPrefs.instance;
    }
    
    public static synchronized void clearInstance() {
        SoundPrefs.instance = null;
    }
    
    private SharedPreferences prefs  = null;
    private SharedPreferences.Editor editor = null;
    
    /**
     * The setters and load repeat these key strings as literals instead of using the fields, so
     * changing a key means changing every copy.
     */
    private final String      newCallKey           = "sound_new_call";
    private final String      notifKey             = "sound_notif";
    private final String      calledCancelKey      = "sound_called_cancel";
    private final String      notifAlertKey        = "sound_notif_alert";
    private final String      noGpsKey             = "sound_no_gps";
    private final String      callsAvailableKey    = "sound_calls_available";
    private final String      actionsAvailableKey  = "sound_actions_available";
    private final String      vehicleAskedKey      = "sound_vehicle_asked";
    
    /**
     * Each stays null when its key was never saved or was removed by passing null to its setter.
     */
    private String            newCallSound         = null;
    private String            notifSound           = null;
    private String            notifAlertSound      = null;
    private String            calledCancelSound    = null;
    private String            noGpsSound           = null;
    private String            callsAvailableSound  = null;
    private String            actionsAvailableSound= null;
    private String            vehicleAskedSound    = null;
    
    
    
    /**
     * Private so instances come only from getInstance; all eight values are loaded here.
     */
    private SoundPrefs(final Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.load();
    }
    
    @SuppressLint("CommitPrefEdits")
    private void beginEdit() {
        this.editor = this.prefs.edit();
    }
    
    public String getActionsAvailableSound() {
        return actionsAvailableSound;
    }
    
    public String getCalledCancelSound() {
        return calledCancelSound;
    }
    
    public String getCallsAvailableSound() {
        return callsAvailableSound;
    }
    
    public String getNewCallSound() {
        return newCallSound;
    }
    
    public String getNoGpsSound() {
        return noGpsSound;
    }
    
    public String getNotifSound() {
        return notifSound;
    }
    
    public String getNotifAlertSound() {
        return notifAlertSound;
    }
    
    /**
     * Maps ids 1 to 8 to new call, notification, notification alert, called cancel, calls
     * available, actions available, no GPS and vehicle asked; any other id gives the empty string.
     */
    public String getSoundName(final int soundId) {
        String value = null;
        switch (soundId) {
        case 1:
            value = newCallSound;
            break;
        case 2:
            value = notifSound;
            break;
        case 3:
            value = notifAlertSound;
            break;
        case 4:
            value = calledCancelSound;
            break;
        case 5:
            value = callsAvailableSound;
            break;
        case 6:
            value = actionsAvailableSound;
            break;
        case 7:
            value = noGpsSound;
            break;
            
        case 8:
            value = vehicleAskedSound;
            break;
        default:
            value = null;
        }
        if (value != null && !value.isEmpty()) {
            // Keeps only the text after the last slash: a/b/ring.ogg gives ring.ogg, and a value
            // with no slash is returned whole because lastIndexOf yields -1 and substring starts
            // at 0.
            int index = value.lastIndexOf("/");
            return value.substring(index + 1);
        }
        // Unknown ids and unset or empty values all give an empty string, never null.
        return "";
    }
    
    /**
     * A null value removes the key so the getter returns null after reload, while an empty string
     * is stored and getSoundName turns it into an empty name.
     */
    public void setActionsAvailableSound(final String value) {
        this.beginEdit();
        if (value != null)
            this.editor.putString("sound_actions_available", value);
        else
            this.editor.remove("sound_actions_available");
              
        this.commitEdit();
    }
    
    public void setCalledCancelSound(final String value) {
        this.beginEdit();
        if (value != null)
            this.editor.putString("sound_called_cancel", value);
        else
            this.editor.remove("sound_called_cancel");
              
        this.commitEdit();
    }
    
    public void setCallsAvailableSound(final String value) {
        this.beginEdit();
        if (value != null)
            this.editor.putString("sound_calls_available", value);
        else
            this.editor.remove("sound_calls_available");
              
        this.commitEdit();
    }
    
    public void setNewCallSound(final String value) {
        this.beginEdit();
        if (value != null)
            this.editor.putString("sound_new_call", value);
        else
            this.editor.remove("sound_new_call");
              
        this.commitEdit();
    }
    
    public void setNoGpsSound(final String value) {
        this.beginEdit();
        if (value != null)
            this.editor.putString("sound_no_gps", value);
        else
            this.editor.remove("sound_no_gps");
              
        this.commitEdit();
    }
    
    public void setNotifSound(final String value) {
        this.beginEdit();
        if (value != null)
            this.editor.putString("sound_notif", value);
        else
            this.editor.remove("sound_notif");
              
        this.commitEdit();
    }
    
    public void setNotifAlertSound(final String value) {
        this.beginEdit();
        if (value != null)
            this.editor.putString("sound_notif_alert", value);
        else
            this.editor.remove("sound_notif_alert");
              
        this.commitEdit();
    }
    
    /**
     * Readers see this value only through getSoundName(8) on a fresh instance.
     */
    public void setVehicleAskedSound(final String value) {
        this.beginEdit();
        if (value != null)
            this.editor.putString("sound_vehicle_asked", value);
        else
            this.editor.remove("sound_vehicle_asked");
              
        this.commitEdit();
    }
    
    /**
     * Each value defaults to null when its key is absent.
     */
    private void load() {
        this.newCallSound = this.prefs.getString("sound_new_call", (String)null);
        this.notifSound = this.prefs.getString("sound_notif", (String)null);
        this.notifAlertSound = this.prefs.getString("sound_notif_alert", (String)null);
        this.calledCancelSound = this.prefs.getString("sound_called_cancel", (String)null);
        this.noGpsSound = this.prefs.getString("sound_no_gps", (String)null);
        this.callsAvailableSound = this.prefs.getString("sound_calls_available", (String)null);
        this.actionsAvailableSound = this.prefs.getString("sound_actions_available", (String)null);
        this.vehicleAskedSound = this.prefs.getString("sound_vehicle_asked", (String)null);
    }
    
    /**
     * apply updates the preferences, then the editor is dropped and clearInstance forces the next
     * getInstance to reload.
     */
    private void commitEdit() {
        this.editor.apply();
        this.editor = null;
        clearInstance();
    }
    
}
