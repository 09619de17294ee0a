/*
 * Saves a single invoice received in a response into the local database. The header is marked
 * Zombie, and then the invoice's original number is looked up for the logged-in agency. A match
 * saves the invoice as a modification; otherwise it gets new numbers before it is inserted.
 */
package com.pelterix.common.sev.types;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.LoginPrefs;
import app.db.InvoiceDao;
import app.db.SevDatabaseHelper;

import com.pelterix.common.types.BaseResponse;

import com.google.gson.annotations.SerializedName;

public class InvoiceSubmitter extends BaseResponse{

    @SerializedName("a")
    public Invoice invoice;

    public void submit(Context context){

        if(invoice == null)
            return;

        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;

        InvoiceRecord header = invoice.getHeader();
        // Read before any renumbering, so the lookup uses the number the invoice arrived with.
        long originalNumber = header.number;
        header.status = "Zombie";

        try{
            LoginPrefs session = LoginPrefs.getInstance(context);
            String agencyUid = session.getLoginResponse().path;

            helper = new SevDatabaseHelper(context);
            db = helper.getWritableDatabase();

            if(InvoiceDao.findInvoiceIdByNumber(originalNumber, agencyUid, db) != null){

                //modification
                InvoiceDao.saveBundleInDb(invoice, true, db);
            }else{
                //creation
                invoice.assignNumbers(db);
                InvoiceDao.saveBundleInDb(invoice, false, db);
            }

        }finally{
            // Closed in finally, so a failed lookup or save does not leave the database open.
            if(db != null)
                db.close();

            if(helper != null)
                helper.close();
        }
    }
}
