package com.pelterix.common.types;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.annotations.SerializedName;
import app.database.DatabaseHelper;
import app.database.GpsOnOffDao;
import app.database.RoadmapDao;

import java.util.ArrayList;

/**
 * Gson reads the one-letter keys a to g into these lists. Any list may be null when its key is
 * missing.
 */
public class SyncBatch extends BaseResponse {
    @SerializedName("a")
    public DateRecord header;
    @SerializedName("b")
    public ArrayList<Voyage> reservations;
    @SerializedName("c")
    public ArrayList<Leg> voyages;
    @SerializedName("d")
    public ArrayList<AddressDetails> contacts;
    @SerializedName("e")
    public ArrayList<StockItem> stockReservations;
    @SerializedName("f")
    public ArrayList<RoomDetail> stockVoyages;
    @SerializedName("g")
    public ArrayList<RouteStop> stockBeneficiaries;

    /**
     * Deletes the roadmap rows for uid and then rewrites the contacts for uid. This runs without a
     * transaction, so each call commits on its own.
     */
    public static void replaceItems(String uid, ArrayList<AddressDetails> contacts, Context context) {
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbHelper = null;
        try {
            dbHelper = new DatabaseHelper(context);

            db = dbHelper.getWritableDatabase();
            RoadmapDao.deleteRoadmapByUid(uid, db);
            // A null or empty list clears the contacts stored under uid and does not replace them.
            if (contacts == null || contacts.size() == 0) {
                GpsOnOffDao.deleteByPrefix(uid, db);
            } else {
                GpsOnOffDao.replaceAllInDb(contacts, uid, db);
            }
        } finally {

            // The database closes before the helper that opened it.
            if (db != null) db.close();
            if (dbHelper != null) dbHelper.close();
        }
    }


    /**
     * Saves the party and its contacts in one transaction: either both are written or neither is.
     */
    public void saveAll(Context context) {
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbHelper = null;
        try {
            dbHelper = new DatabaseHelper(context);

            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            RoadmapDao.saveSyncBatch(this, db);
            // A null header throws here; the transaction then ends without being marked successful
            // and rolls back.
            String uid = header.dateCode;
            GpsOnOffDao.replaceAllInDb(contacts, uid, db);
            db.setTransactionSuccessful();
        } finally {
            if (db != null) {
                // endTransaction without setTransactionSuccessful rolls back everything since
                // beginTransaction.
                db.endTransaction();
                db.close();
            }
            if (dbHelper != null) dbHelper.close();
        }
    }
}
