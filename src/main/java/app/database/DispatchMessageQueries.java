/*
 * Reads and replaces rows of the DriverToDispatchMessage table as ItemRecord objects.
 * loadDispatchMessages creates a per-call DatabaseHelper, runs queryMessages, which maps each row
 * with readMessage, and closes the database and helper in finally. replaceDispatchMessages works
 * on a writable database the caller supplies.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelterix.common.types.ItemRecord;

import java.util.ArrayList;

public final class DispatchMessageQueries
{
    /**
     * Maps the cursor's current row without moving the cursor, so callers must position it first.
     * Code goes to code, Message to label, CodeTransporteur to value, and CommentRequired is read
     * as a short into rank.
     */
    public static ItemRecord readMessage(Cursor cursor)
    {
        ItemRecord itemRecord = new ItemRecord();
        itemRecord.code = cursor.getString(cursor.getColumnIndex("Code"));
        itemRecord.label = cursor.getString(cursor.getColumnIndex("Message"));
        itemRecord.value = cursor.getString(cursor.getColumnIndex("CodeTransporteur"));
        itemRecord.rank = cursor.getShort(cursor.getColumnIndex("CommentRequired"));
        return itemRecord;
    }

    /**
     * Errors opening the database propagate to the caller; query errors come back as null from
     * queryMessages.
     */
    public static ArrayList<ItemRecord> loadDispatchMessages(Context context)
    {
        SQLiteDatabase database = null;
        SQLiteOpenHelper sqLiteOpenHelper  = null;
        ArrayList<ItemRecord> itemRecords = null;

        try
        {
            sqLiteOpenHelper = new DatabaseHelper(context);
            database = sqLiteOpenHelper.getReadableDatabase();
            itemRecords = queryMessages(database);
        }
        finally
        {
            if (database != null) {
                database.close();
            }
            if (sqLiteOpenHelper != null) {
                sqLiteOpenHelper.close();
            }
        }

        return itemRecords;
    }

    // Messages without a carrier code, or for a carrier type present in the reservations.
    public static ArrayList<ItemRecord> queryMessages(SQLiteDatabase database) {
        ArrayList<ItemRecord> arrayList = null;
        Cursor cursor = null;

        try {
            arrayList = new ArrayList<>();
            // A message is kept when its CodeTransporteur is NULL, empty, or equal to some Type in
            // Reservation. Example: with reservations of types A and B, messages for A, for B or
            // with no carrier are returned, and a message for C is not.
            cursor = database.rawQuery(
                    "select * from DriverToDispatchMessage where [CodeTransporteur] is null or [CodeTransporteur] = '' or [CodeTransporteur] in (select distinct [Type] from Reservation)",
                    new String[0]);

            if ((cursor != null) && (cursor.getCount() != 0)) {
                cursor.moveToFirst();
                while (true) {
                    arrayList.add(readMessage(cursor));
                    if (!cursor.moveToNext())
                        break;
                }
            }
        }
        catch(Exception exception)
        {
            // Any failure discards rows already read and returns null, whereas no matching rows
            // gives an empty list.
            arrayList = null;
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return arrayList;
    }

    public static void replaceDispatchMessages(ArrayList<ItemRecord> itemRecords, SQLiteDatabase database) {
        // Deletes every row first, so a null or empty list just clears the table. The
        // ContentValues is not cleared between rows, but each row sets all four keys, so nothing
        // carries over. Exceptions are not caught here.
        database.delete("DriverToDispatchMessage", null, null);

        if (itemRecords != null && itemRecords.size() > 0) {
            ContentValues contentValues = new ContentValues();
            for (int i = 0; i < itemRecords.size(); i++) {
                ItemRecord itemRecord = itemRecords.get(i);
                contentValues.put("Code", itemRecord.code);
                contentValues.put("Message", itemRecord.label);
                contentValues.put("CodeTransporteur", itemRecord.value);
                contentValues.put("CommentRequired", itemRecord.rank);
                database.insert("DriverToDispatchMessage", null, contentValues);
            }
        }
    }
}
