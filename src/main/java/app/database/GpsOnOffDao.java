/*
 * Keeps GpsOnOff periods, each a row with Start, End and vehicle values, and finds the period that
 * applies at a given moment. findCurrent and replaceAll wrap queryCurrent and replaceAllInDb with
 * their own DatabaseHelper and close it in finally. The replace methods first delete the rows
 * whose Start begins with a prefix and then insert the new entries. They open a transaction only
 * when the caller has none, so the delete and the inserts are committed or rolled back together.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.pelterix.common.types.AddressDetails;
import com.pelterix.common.types.NamePair;

import java.util.ArrayList;

public final class GpsOnOffDao {

    /**
     * Returns null both when no period matches and when anything fails, including opening the
     * database, so callers cannot tell the two cases apart.
     */
    public static NamePair findCurrent(String todayString, Context context) {
        DatabaseHelper helper = null;
        SQLiteDatabase d = null;
        try {
            helper = new DatabaseHelper(context);
            d = helper.getReadableDatabase();
            return queryCurrent(todayString, d);
        }  catch (Exception ex) {
            return null;
        } finally {
            if(d!=null)
                d.close();
            if (helper != null)
                helper.close();
        }
    }

    /**
     * Among the rows whose End compares greater than todayString, picks the one with the smallest
     * Start. SQLite compares the stored End values with the argument directly, so todayString must
     * use the same format as that column for the order to hold. Any exception also yields null.
     */
    public static NamePair queryCurrent(String todayString, SQLiteDatabase d) {
        Cursor c = null;
        try {
            c = d.rawQuery("select [Start], [End] from GpsOnOff where [End] > ? order by [Start] asc limit 1", new String[] {todayString});
            if (c == null || c.getCount() == 0)
                return null;

            c.moveToFirst();
            int startColumn = c.getColumnIndex("Start");
            int endColumn = c.getColumnIndex("End");
            return new NamePair(c.getString(startColumn), c.getString(endColumn));
        }  catch (Exception ex) {
            return null;
        } finally {
            if(c!=null)
                c.close();
        }
    }

    /**
     * LIKE with prefix + "%" matches every Start that begins with the prefix. A % or _ inside the
     * prefix also acts as a wildcard, and SQLite's LIKE ignores ASCII case by default. Unlike the
     * replace methods, this opens no transaction.
     */
    public static void deleteByPrefix(String prefixForDeletion, SQLiteDatabase d) {
        d.delete("GpsOnOff", "[Start] LIKE ?", new String[]{prefixForDeletion + "%"});
    }

    public static void replaceAll(ArrayList<AddressDetails> entries, String prefixForDeletion, Context context) {
        DatabaseHelper helper = null;
        SQLiteDatabase d = null;
        try {
            helper = new DatabaseHelper(context);
            d = helper.getWritableDatabase();
            replaceAllInDb(entries, prefixForDeletion, d);
        } finally {
            if(d!=null)
                d.close();
            if (helper != null)
                helper.close();
        }
    }

    /**
     * When the caller is already in a transaction, this method neither commits nor ends it.
     * Otherwise it begins one and ends it in finally, committing only if setTransactionSuccessful
     * was reached. An exception during any insert therefore rolls back the delete too.
     */
    public static void replaceAllInDb(ArrayList<AddressDetails> entries, String prefixForDeletion, SQLiteDatabase d) {
        SQLiteStatement stmt = null;
        boolean alreadyInTransaction = false;
        try {
            // only manage the transaction when the caller has not opened one
            alreadyInTransaction = d.inTransaction();
            if (!alreadyInTransaction)
                d.beginTransaction();
            d.delete("GpsOnOff", "[Start] LIKE ?", new String[]{prefixForDeletion + "%"});
            // With no entries to insert, the delete is still committed when this method owns
            // the transaction.
            if (entries == null || entries.size() == 0) {
                if (!alreadyInTransaction)
                    d.setTransactionSuccessful();
                return ;
            }
            // The statement is compiled once and rebound for each entry; every index is rebound on
            // each pass, so no value from the previous entry is reused.
            stmt = d.compileStatement("insert into GpsOnOff (UID, Start, [End], VehicleUID, InCompany, VehicleType) " +
                    "VALUES (?, ?, ?, ?, ?, ?)");
            for (AddressDetails entry : entries) {
                // A null field is bound as NULL.
                DatabaseUtils.bindObjectToProgram(stmt, 1, entry.uid);
                DatabaseUtils.bindObjectToProgram(stmt, 2, entry.start);
                DatabaseUtils.bindObjectToProgram(stmt, 3, entry.end);
                DatabaseUtils.bindObjectToProgram(stmt, 4, entry.vehicleUid);
                DatabaseUtils.bindObjectToProgram(stmt, 5, entry.inCompany);
                DatabaseUtils.bindObjectToProgram(stmt, 6, entry.vehicleType);
                stmt.execute();
            }
            if (!alreadyInTransaction)
                d.setTransactionSuccessful();
        } finally {
            if (stmt != null)
                stmt.close();
            if (!alreadyInTransaction)
                d.endTransaction();
        }
    }

    /**
     * Works like replaceAllInDb but runs one delete per prefix before inserting, all in the same
     * transaction. Example: prefixes {"A", "B"} remove the rows whose Start begins with A or B,
     * then every entry is inserted. prefixesForDeletion must be non-null, and an empty array
     * deletes nothing.
     */
    public static void replaceForPrefixes(ArrayList<AddressDetails> entries, String[] prefixesForDeletion, SQLiteDatabase d) {
        SQLiteStatement stmt = null;
        boolean alreadyInTransaction = false;
        try {
            // only manage the transaction when the caller has not opened one
            alreadyInTransaction = d.inTransaction();
            if (!alreadyInTransaction)
                d.beginTransaction();
            for (int i = 0; i < prefixesForDeletion.length; i++) {
                d.delete("GpsOnOff", "[Start] LIKE ?", new String[]{prefixesForDeletion[i] + "%"});
            }
            // When this method owns the transaction, an empty entries list still commits the
            // prefix deletes.
            if (entries == null || entries.size() == 0) {
                if (!alreadyInTransaction)
                    d.setTransactionSuccessful();
                return ;
            }
            // String.format only fills in the table name, giving the same insert as replaceAllInDb
            // with bracketed column names.
            stmt = d.compileStatement(String.format("insert into [%s] ([UID], [Start], [End], [VehicleUID], [InCompany], [VehicleType]) " +
                    "VALUES (?, ?, ?, ?, ?, ?)", "GpsOnOff"));
            for (AddressDetails entry : entries) {
                DatabaseUtils.bindObjectToProgram(stmt, 1, entry.uid);
                DatabaseUtils.bindObjectToProgram(stmt, 2, entry.start);
                DatabaseUtils.bindObjectToProgram(stmt, 3, entry.end);
                DatabaseUtils.bindObjectToProgram(stmt, 4, entry.vehicleUid);
                DatabaseUtils.bindObjectToProgram(stmt, 5, entry.inCompany);
                DatabaseUtils.bindObjectToProgram(stmt, 6, entry.vehicleType);
                stmt.execute();
            }
            if (!alreadyInTransaction)
                d.setTransactionSuccessful();
        } finally {
            if (stmt != null)
                stmt.close();
            if (!alreadyInTransaction)
                d.endTransaction();
        }
    }
}
