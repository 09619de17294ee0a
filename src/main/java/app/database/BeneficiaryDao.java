/*
 * Stores and reads per-voyage beneficiary rows in the InfoPerceptionBeneficiary table, carrying
 * each row in a RouteStop object. Methods taking a Context open their own DatabaseHelper, call the
 * matching SQLiteDatabase method, and close the database and helper in finally. The SQLiteDatabase
 * variants leave opening, closing and any transaction to the caller. readBeneficiaries, insertAll
 * and writeBeneficiary use the same column-to-field pairs, so a change to one mapping must be made
 * in all three.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelterix.common.types.RouteStop;

import java.util.ArrayList;
import java.util.List;

public final class BeneficiaryDao {

    /**
     * Removes every row whose VoyageUID is in the list; a null or empty list does nothing. The ids
     * are joined into the SQL text instead of being bound, so ["A", "B'C"] becomes [VoyageUID] in
     * ('A','B''C'). A null id becomes the text "null" through String.valueOf.
     */
    public static void deleteByVoyages(ArrayList<String> voyageUIDs, SQLiteDatabase d) {
        if (voyageUIDs != null && voyageUIDs.size() > 0) {
            // escape single quotes so the ids stay literal values inside the IN clause
            ArrayList<String> escaped = new ArrayList<>();
            for (String uid : voyageUIDs) {
                escaped.add(String.valueOf(uid).replace("'", "''"));
            }
            d.delete("InfoPerceptionBeneficiary", String.format("[VoyageUID] in ('%s')", TextUtils.join("','", escaped)), null);
        }
    }

    /**
     * Turns every cursor row into a RouteStop and returns an empty list for a null or empty
     * cursor. Column indexes are looked up once, and the do/while after moveToFirst reads each row
     * once. The caller closes the cursor.
     */
    private static ArrayList<RouteStop> readBeneficiaries(Cursor c) {
        ArrayList<RouteStop> list = new ArrayList<>();;
        if (c == null || c.getCount() == 0)
            return list;

        c.moveToFirst();
        int colId = c.getColumnIndex("Id");
        int colVoyage = c.getColumnIndex("VoyageUID");
        int colName = c.getColumnIndex("Name");
        int colPaymentId = c.getColumnIndex("PaymentId");
        int colArmChairId = c.getColumnIndex("ArmChairId");
        int colNbrPlaces = c.getColumnIndex("NbrPlaces");
        int colPresent = c.getColumnIndex("Present");
        int colMontantAutre = c.getColumnIndex("MontantAutre");
        int colhHowToPayList = c.getColumnIndex("HowToPayList");
        int colMandatory = c.getColumnIndex("Mandatory");

        do {
            RouteStop rs = new RouteStop();
            // Mapping: Id to id, VoyageUID to code, Name to name, PaymentId to currentStopId,
            // ArmChairId to startId, NbrPlaces to endId, Present to sequence, MontantAutre to
            // distance, HowToPayList to stopList, Mandatory to version.
            rs.id = c.getInt(colId);
            rs.code = c.getString(colVoyage);
            rs.name = c.getString(colName);
            rs.currentStopId = c.getInt(colPaymentId);
            rs.startId = c.getInt(colArmChairId);
            rs.endId = c.getInt(colNbrPlaces);
            rs.sequence = c.getInt(colPresent);
            rs.distance = c.getDouble(colMontantAutre);
            rs.stopList = c.getString(colhHowToPayList);
            rs.version = c.getInt(colMandatory);
            list.add(rs);
        } while (c.moveToNext());
        return list;
    }

    /**
     * Collects the Name of each row, or returns an empty list for a null or empty cursor; the
     * caller closes the cursor.
     */
    private static ArrayList<String> readNames(Cursor c) {
        ArrayList<String> list = new ArrayList<>();;
        if (c == null || c.getCount() == 0)
            return list;

        c.moveToFirst();
        int colName = c.getColumnIndex("Name");
        do {
            list.add(c.getString(colName));
        } while (c.moveToNext());
        return list;
    }

    public static ArrayList<RouteStop> loadBeneficiaries(String voyageUID, Context context) {
        DatabaseHelper helper = null;
        SQLiteDatabase d = null;
        try {
            helper = new DatabaseHelper(context);
            d = helper.getReadableDatabase();
            return queryBeneficiaries(voyageUID, d);
        } finally {
            if (d != null)
                d.close();
            if (helper != null)
                helper.close();
        }
    }

    /**
     * The voyage id is bound as an argument, so quotes in it need no escaping, unlike in
     * deleteByVoyages. The cursor is closed even if reading throws, and the database stays open.
     */
    public static ArrayList<RouteStop> queryBeneficiaries(String voyageUID, SQLiteDatabase d) {
        Cursor c = null;
        try {
            c = d.rawQuery("select * from InfoPerceptionBeneficiary where [VoyageUID]=?", new String[]{voyageUID});
            return readBeneficiaries(c);
        } finally {
            if (c != null)
                c.close();
        }
    }

    public static ArrayList<String> loadNames(String voyageUID, Context context) {
        DatabaseHelper helper = null;
        SQLiteDatabase d = null;
        Cursor c = null;
        try {
            helper = new DatabaseHelper(context);
            d = helper.getReadableDatabase();
            c = d.rawQuery("select [Name] from InfoPerceptionBeneficiary where [VoyageUID]=?", new String[]{voyageUID});
            return readNames(c);
        } finally {
            if (c != null)
                c.close();
            if (d != null)
                d.close();
            if (helper != null)
                helper.close();
        }
    }

    /**
     * Inserts one row per RouteStop without a transaction of its own, and a null list does
     * nothing. The single ContentValues is reused, but each pass overwrites all ten keys, so
     * nothing carries over between elements. SQLiteDatabase.insert signals failure by returning
     * -1, and that result is ignored here.
     */
    public static void insertAll(List<RouteStop> beneficiaries, SQLiteDatabase db) {
        if (beneficiaries == null) {
            return;
        }

        ContentValues cv = new ContentValues();
        for (int i = 0; i < beneficiaries.size(); i++) {
            RouteStop rs = beneficiaries.get(i);

            cv.put("Id", rs.id);
            cv.put("VoyageUID", rs.code);
            cv.put("Name", rs.name);
            cv.put("PaymentId", rs.currentStopId);
            cv.put("ArmChairId", rs.startId);
            cv.put("NbrPlaces", rs.endId);
            cv.put("Present", rs.sequence);
            cv.put("MontantAutre", rs.distance);
            cv.put("HowToPayList", rs.stopList);
            cv.put("Mandatory", rs.version);

            db.insert("InfoPerceptionBeneficiary", null, cv);
        }
    }

    /**
     * Sets Present to 0 on every row of the voyage and leaves the other columns unchanged.
     */
    public static void resetPresent(String voyageUID, SQLiteDatabase d) {
        ContentValues cv = new ContentValues();
        cv.put("Present", 0);
        d.update("InfoPerceptionBeneficiary", cv, "[VoyageUID]=?", new String[]{voyageUID});
    }

    public static void saveBeneficiary(RouteStop rs, Context context) {
        DatabaseHelper helper = null;
        SQLiteDatabase d = null;
        try {
            helper = new DatabaseHelper(context);
            d = helper.getWritableDatabase();
            writeBeneficiary(rs, d);
        } finally {
            if (d != null)
                d.close();
            if (helper != null)
                helper.close();
        }
    }

    /**
     * Updates only Present, NbrPlaces, ArmChairId, PaymentId and MontantAutre on the row that
     * matches both Id and VoyageUID. If no row matches, nothing is written and no error is raised.
     * A null RouteStop is ignored.
     */
    public static void writeBeneficiary(RouteStop rs, SQLiteDatabase d) {
        if (rs == null) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("Present", rs.sequence);
        cv.put("NbrPlaces", rs.endId);
        cv.put("ArmChairId", rs.startId);
        cv.put("PaymentId", rs.currentStopId);
        cv.put("MontantAutre", rs.distance);

        d.update("InfoPerceptionBeneficiary", cv, "[Id]=? and [VoyageUID]=?", new String[]{rs.id + "", rs.code});
    }
}
