/*
 * Carries one downloaded trip bundle mapped by Gson and stores it locally in a single SQLite
 * transaction. saveEntries writes the owner, detail, legs, extra and remarks in that order, so
 * either all five writes land or none do.
 */
package com.pelterix.common.types;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.annotations.SerializedName;
import app.database.DatabaseHelper;
import app.database.ReservationDao;
import app.database.ReservationStore;
import app.database.RoadmapDao;
import app.database.VoyageStore;
import app.database.VoyageTable;

import java.util.ArrayList;

public class EntrySaver extends BaseResponse {
    @SerializedName("a")
    public DateRecord owner;
    @SerializedName("b")
    public Voyage detail;
    @SerializedName("c")
    public ArrayList<Leg> legs;
    @SerializedName("d")
    public StockItem extra;
    @SerializedName("e")
    public ArrayList<RoomDetail> remarks;


    public void saveEntries(Context context) {
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbHelper = null;
        try {
            dbHelper = new DatabaseHelper(context);

            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // The owner row is inserted only when its uid is not stored yet, so saving a second
            // bundle for the same owner does not add it twice. owner must be non-null here.
            if (!RoadmapDao.existsByUid(owner.uid, db)) {
                RoadmapDao.insertRoadmap(owner, db);
            }
            ReservationDao.insertReservation(detail, db);
            VoyageTable.insertVoyages(legs, db);
            ReservationStore.insertReservation(extra, db);
            VoyageStore.insertVoyages(remarks, db);
            db.setTransactionSuccessful();
        } finally {
            // If setTransactionSuccessful was not reached, endTransaction rolls every write back;
            // any exception still leaves the method after this cleanup.
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            if (dbHelper != null) dbHelper.close();
        }
    }
}
