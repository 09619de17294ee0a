/*
 * Keeps NamedPlace records in the Pastille table. insertPastilles writes one row per place through
 * toValues. getPastilles reads back the rows for one CallSupplierID, sorted by Code, through
 * readPastilles. clearPastilles empties the table. Only getPastilles has a Context overload, which
 * opens a DatabaseHelper, delegates to the SQLiteDatabase form and closes both afterwards.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelterix.common.types.NamedPlace;

import java.util.ArrayList;

public final class PastilleDb {

    /**
     * With null where arguments, delete removes every row for every supplier, not only one
     * supplier's places.
     */
    public static void clearPastilles(SQLiteDatabase db) {
        db.delete("Pastille", null, null);

    }

    /**
     * Returns null for a null or empty cursor, otherwise one NamedPlace per row starting from the
     * first row. Column indexes are resolved by name once, and the coordinates are read as
     * doubles.
     */
    private static ArrayList<NamedPlace> readPastilles(Cursor reader) {
        ArrayList<NamedPlace> pastilles = null;
        if (reader != null && reader.getCount() != 0) {
            reader.moveToFirst();
            pastilles = new ArrayList<NamedPlace>();
            int codeOrdinal = reader.getColumnIndex("Code");
            int descriptionOrdinal = reader.getColumnIndex("Description");
            int supplierOrdinal = reader.getColumnIndex("CallSupplierID");
            int addressOrdinal = reader.getColumnIndex("Address");
            int latitudeOrdinal = reader.getColumnIndex("Latitude");
            int longitudeOrdinal = reader.getColumnIndex("Longitude");

            do {
                NamedPlace pastille = new NamedPlace();
                pastille.code = reader.getString(codeOrdinal);
                pastille.description = reader.getString(descriptionOrdinal);
                pastille.callSupplierId = reader.getString(supplierOrdinal);
                pastille.address = reader.getString(addressOrdinal);
                pastille.latitude = reader.getDouble(latitudeOrdinal);
                pastille.longitude = reader.getDouble(longitudeOrdinal);
                pastilles.add(pastille);
            } while (reader.moveToNext());

        }

        return pastilles;
    }

    /**
     * The list is fully built from the cursor before the finally block closes the database and
     * helper.
     */
    public static ArrayList<NamedPlace> getPastilles(String supplier, Context context) {
        SQLiteDatabase db = null;
        DatabaseHelper helper = null;
        try {
            helper = new DatabaseHelper(context);
            db = helper.getReadableDatabase();
            return getPastilles(supplier, db);

        } finally {
            if (db != null)
                db.close();
            if (helper != null)
                helper.close();
        }
    }

    public static ArrayList<NamedPlace> getPastilles(String supplier, SQLiteDatabase db) {
        Cursor reader = null;
        try {
            // The supplier is bound as the only argument, so only that supplier's rows are read,
            // in ascending Code order. No matching rows gives null from readPastilles, and any
            // exception also gives null.
            reader = db
                    .rawQuery(String.format("select * from [%s] where [%s]=? order by [%s] asc",
                            "Pastille",
                            "CallSupplierID",
                            "Code"),
                            new String[]{supplier});
            return readPastilles(reader);
        } catch (Exception e) {
        } finally {
            if (reader != null)
                reader.close();
        }
        return null;
    }


    /**
     * Inserts each place separately, with no transaction of its own. A null or empty list does
     * nothing. Rows are added next to the existing ones, so call clearPastilles first to replace
     * the whole set.
     */
    public static void insertPastilles(ArrayList<NamedPlace> pastilles, SQLiteDatabase db) {
        if (pastilles == null || pastilles.size() == 0)
            return;
        for (int i = 0; i < pastilles.size(); i++) {
            db.insert("Pastille", null, toValues(pastilles.get(i)));
        }
    }


    /**
     * Copies each field to its column unchanged, with the coordinates stored as doubles.
     */
    private static ContentValues toValues(NamedPlace pastille) {

        ContentValues v = new ContentValues();
        v.put("Code", pastille.code);
        v.put("Description", pastille.description);
        v.put("CallSupplierID", pastille.callSupplierId);
        v.put("Address", pastille.address);
        v.put("Latitude", pastille.latitude);
        v.put("Longitude", pastille.longitude);

        return v;
    }
}
