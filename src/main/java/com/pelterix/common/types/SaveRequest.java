/*
 * Response holding a list of printer templates, which saveAll hands to PrinterTemplateDao for
 * storage.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import android.content.Context;

import java.util.ArrayList;

import app.database.PrinterTemplateDao;

public class SaveRequest extends BaseResponse {

    @SerializedName("a")
    public ArrayList<PrinterTemplate> entries;

    public void saveAll(Context ctx) {
        // Passes the list reference as it is, together with true and the context.
        PrinterTemplateDao.savePrinterTemplates(entries, true, ctx);
    }
}
