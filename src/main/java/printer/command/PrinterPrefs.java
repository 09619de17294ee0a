/*
 * Reads and writes printer settings in the private SharedPreferences file "printer". The address
 * and name are stored as plain strings, and GroupEntry and PrinterParams objects as Gson JSON.
 * Each method opens the preferences itself, and the getters return null when a key is absent or
 * empty, or when its JSON fails to parse. Each save method fills one editor and commits it with
 * apply(), which writes to disk asynchronously while later reads in memory see the new values at
 * once.
 */
package printer.command;

import android.content.Context;
import android.content.SharedPreferences;

import printer.model.GroupEntry;
import printer.model.PrinterParams;
import com.google.gson.Gson;

public class PrinterPrefs {
    private final String PREFS_NAME = "printer";
    private final String KEY_ADDR = "addr";
    private final String KEY_NAME = "name";
    private final String KEY_INFO = "info";
    private final String KEY_PARAMS = "params";

    public String getAddress(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_ADDR, null);
    }

    /**
     * Reads the two keys independently, so either slot can be null; index 0 is the address and
     * index 1 the name.
     */
    public String[] getAddressAndName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String address = prefs.getString(KEY_ADDR, null);
        String name = prefs.getString(KEY_NAME, null);
        return new String[]{address, name};
    }

    public GroupEntry getInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String data = prefs.getString(KEY_INFO, null);
        // Treats an empty string like a missing key so that Gson is never handed blank input.
        if (data == null || data.length() == 0) {
            return null;
        }
        // Any parsing failure, such as malformed JSON or a shape that does not fit GroupEntry,
        // returns null rather than throwing.
        try {
            Gson codec = new Gson();
            return codec.fromJson(data, GroupEntry.class);
        } catch (Exception ex) {
            return null;
        }
    }

    public PrinterParams getParams(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String data = prefs.getString(KEY_PARAMS, null);
        if (data == null || data.length() == 0) {
            return null;
        }
        try {
            Gson codec = new Gson();
            return codec.fromJson(data, PrinterParams.class);
        } catch (Exception ex) {
            return null;
        }
    }

    public void saveAddress(Context context, String address, String name) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // A null value removes a stored key; when the key is absent, putString is called with
        // null, which Android also treats as removal.
        if (address == null && prefs.contains(KEY_ADDR)) {
            editor.remove(KEY_ADDR);
        } else {
            editor.putString(KEY_ADDR, address);
        }
        if (name == null && prefs.contains(KEY_NAME)) {
            editor.remove(KEY_NAME);
        } else {
            editor.putString(KEY_NAME, name);
        }
        editor.apply();
    }

    public void saveInfo(GroupEntry info, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // When info is null and no key is stored, Gson serializes null to the text "null", which
        // is then stored; getInfo later parses it back to null.
        if (info == null && prefs.contains(KEY_INFO)) {
            editor.remove(KEY_INFO);
        } else {
            Gson codec = new Gson();
            String value = codec.toJson(info);
            editor.putString(KEY_INFO, value);
        }
        editor.apply();
    }

    public void saveParams(PrinterParams params, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Behaves like saveInfo: a null params with no stored key is written as the JSON text
        // "null".
        if (params == null && prefs.contains(KEY_PARAMS)) {
            editor.remove(KEY_PARAMS);
        } else {
            Gson codec = new Gson();
            String value = codec.toJson(params);
            editor.putString(KEY_PARAMS, value);
        }
        editor.apply();
    }
}
