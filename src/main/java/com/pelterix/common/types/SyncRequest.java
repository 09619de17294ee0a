package com.pelterix.common.types;

import android.content.Context;

import java.util.ArrayList;

import printer.command.PrinterPrefs;
import printer.model.GroupEntry;
import printer.model.PrinterParams;
import printer.model.SlotEntry;

public class SyncRequest extends BaseResponse {
    @j7.c_2("a")
    public GroupEntry header;

    @j7.c_2("b")
    public ArrayList<SlotEntry> rows;

    @j7.c_2("c")
    public String tag;

    @j7.c_2("d")
    public String version;

    /**
     * Does nothing unless header is set. Info is saved first, then params, and null rows are
     * passed on as null params.
     */
    public void persist(Context ctx) {
        final PrinterPrefs prefs = new PrinterPrefs();
        if (header != null) {
            prefs.saveInfo(header, ctx);
            if (rows != null) {
                prefs.saveParams(new PrinterParams(rows), ctx);
            } else {
                prefs.saveParams(null, ctx);
            }
        }
    }
}
