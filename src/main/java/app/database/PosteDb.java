/*
 * Reads and replaces the whole Postes table as LocationEntry objects. getPostes maps every row,
 * with UID becoming code. replacePostes deletes all rows and then inserts the given list through
 * one compiled statement. It does this inside a transaction that it opens only when the caller has
 * none.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.pelterix.common.types.LocationEntry;

import java.util.ArrayList;

public final class PosteDb {

    /**
     * Returns an empty list when the table has no rows and null only when the query or mapping
     * throws. The cursor is closed either way.
     */
    public static ArrayList<LocationEntry> getPostes(SQLiteDatabase db) {

        Cursor reader = null;
        try {
            ArrayList<LocationEntry> poste_triangle = null;
            poste_triangle = new ArrayList<LocationEntry>();

            reader = db
                    .rawQuery("select * from Postes", null);
            if (reader != null && reader.getCount() != 0) {
                reader.moveToFirst();
                int fieldUid = reader.getColumnIndex("UID");
                int fieldName = reader.getColumnIndex("Name");
                int fieldLongitude = reader.getColumnIndex("Longitude");
                int fieldLatitude = reader.getColumnIndex("Latitude");
                int fieldAddress = reader.getColumnIndex("Address");

                do {
                    LocationEntry poste = new LocationEntry();
                    poste.code = reader.getString(fieldUid);
                    poste.name = reader.getString(fieldName);
                    poste.longitude = reader.getDouble(fieldLongitude);
                    poste.latitude = reader.getDouble(fieldLatitude);
                    poste.address = reader.getString(fieldAddress);
                    poste_triangle.add(poste);
                } while (reader.moveToNext());

            }


            return poste_triangle;
        } catch (Exception e) {

        } finally {
            if (reader != null)
                reader.close();
        }
        return null;
    }

    public static void replacePostes(ArrayList<LocationEntry> posteTriangles, SQLiteDatabase db) {
        SQLiteStatement statement = null;
        boolean isNested = false;
        try {

            // When the caller already holds a transaction, this method neither begins, commits nor
            // ends one, so the delete and the inserts commit or roll back together with the
            // caller's transaction.
            isNested = db.inTransaction();
            if (!isNested)
                db.beginTransaction();
            db.delete("Postes", null, null);

            statement = db
                    .compileStatement("insert into Postes (UID, Name, Longitude, Latitude, Address) values (?, ?, ?, ?, ?)");
            // The statement is compiled once and reused, and all five parameters are rebound for
            // each entry before execute. A failure here skips setTransactionSuccessful. When this
            // method owns the transaction, endTransaction then rolls back the delete too and the
            // old rows remain.
            for (LocationEntry poste : posteTriangles) {

                statement.bindString(1, poste.code);
                statement.bindString(2, poste.name);
                // Coordinates are bound as text by string concatenation, so 2.35 becomes "2.35".
                // bindString rejects null, so a null code, name or address aborts the replacement.
                statement.bindString(3, poste.longitude + "");
                statement.bindString(4, poste.latitude + "");
                statement.bindString(5, poste.address);
                statement.execute();
            }
            if (!isNested)
                db.setTransactionSuccessful();

        } finally {

            if (statement != null)
                statement.close();
            if (!isNested) {
                db.endTransaction();
            }
        }

    }
}
