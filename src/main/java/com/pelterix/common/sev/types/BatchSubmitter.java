/*
 * Stores a batch of invoices received in a response into the local SQLite database. submitBatch
 * first collects each header's number and marks each header Submitted. It then opens a writable
 * database, removes drafts and zombie rows, and purges old confirmed rows when batchKind is
 * positive. Next it looks up which numbers already exist for the logged-in agency. Invoices that
 * already exist take their stored key and are saved as modifications, while new ones get fresh
 * numbers and are inserted.
 */
package com.pelterix.common.sev.types;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.LoginPrefs;
import app.db.InvoiceDao;
import app.db.SevDatabaseHelper;

import com.pelterix.common.types.BaseResponse;

import java.util.ArrayList;
import java.util.Hashtable;

import com.google.gson.annotations.SerializedName;

public class BatchSubmitter extends BaseResponse {

    @SerializedName("a")
    public ArrayList<Invoice> invoices;

    @SerializedName("b")
    public int batchKind;

    @SerializedName("c")
    public int revision;

    public void submitBatch(Context context) {
        // A null or empty list returns at once, before any header is changed or the database is
        // opened.
        if (!(invoices != null && invoices.size() > 0))
            return;

        ArrayList<Long> invoiceNumbers = new ArrayList<Long>();
        for (int i = 0; i < invoices.size(); ++i) {
            Invoice invoice = invoices.get(i);
            InvoiceRecord header = invoice.getHeader();
            invoiceNumbers.add(header.number);
            header.status = "Submitted";
        }

        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;
        try {
            LoginPrefs session = LoginPrefs.getInstance(context);
            String agencyUid = session.getLoginResponse().path;

            helper = new SevDatabaseHelper(context);
            db = helper.getWritableDatabase();

            // Runs before the existence lookup below, so that lookup sees the table after this
            // cleanup.
            InvoiceDao.deleteDraftsAndZombies(db);

            // A batchKind of zero or less skips the purge; a positive value is passed on as the
            // purge argument.
            if (this.batchKind > 0)
                InvoiceDao.purgeOldConfirmed(batchKind, db);

            //This query will give us the invoice numbers that already exist in the db
            Hashtable<Long, Integer> alreadyExisting = InvoiceDao.queryIdsByNumbers(invoiceNumbers, agencyUid, db);
            for (int i = 0; i < invoices.size(); ++i) {
                Invoice invoice = invoices.get(i);
                long invoiceNumber = invoice.getHeader().number;

                //We need to check if the invoice already exists, so we either update or insert it in the db
                boolean isModification = false;
                if (alreadyExisting.containsKey(invoiceNumber)) {
                    // The stored key for this number goes to renumber before the save, which is
                    // then flagged as a modification, so the existing row is updated.
                    int primaryKey = alreadyExisting.get(invoiceNumber);
                    invoice.renumber(primaryKey);
                    isModification = true;
                } else {
                    invoice.assignNumbers(db);
                }

                InvoiceDao.saveBundleInDb(invoice, isModification, db);
            }
        } finally {
            // The database and helper are closed even when a step throws, and the exception still
            // reaches the caller.
            if (db != null)
                db.close();

            if (helper != null)
                helper.close();
        }
    }
}
