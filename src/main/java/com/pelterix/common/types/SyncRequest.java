/*
 * Response carrying a printer group header and slot rows. persist writes the header through
 * PrinterPrefs.saveInfo, then wraps the rows in PrinterParams and stores them through saveParams.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import android.content.Context;

import java.util.ArrayList;

import printer.command.PrinterPrefs;
import printer.model.GroupEntry;
import printer.model.PrinterParams;
import printer.model.SlotEntry;

public class SyncRequest extends BaseResponse {
    @SerializedName("a")
    public GroupEntry header;

    @SerializedName("b")
    public ArrayList<SlotEntry> rows;

    @SerializedName("c")
    public String tag;

    @SerializedName("d")
    public String version;

    public void persist(Context ctx) {
        final PrinterPrefs prefs = new PrinterPrefs();
        // With no header, nothing is saved, not even the rows.
        if (header != null) {
            prefs.saveInfo(header, ctx);
            if (rows != null) {
                prefs.saveParams(new PrinterParams(rows), ctx);
            } else {
                // A header that arrives with no rows still calls saveParams, passing null.
                prefs.saveParams(null, ctx);
            }
        }
    }
}
