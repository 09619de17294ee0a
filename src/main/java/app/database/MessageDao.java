/*
 * Stores driver messages in the Message table, using AccountInfo objects as the in-memory form.
 * readMessage and insertMessage hold the single mapping between columns and AccountInfo fields,
 * and both directions must be kept in step. Context methods open a helper, delegate to the
 * SQLiteDatabase variants and close the helper in finally.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.DateUtils;

import com.pelterix.common.types.AccountInfo;

import java.util.ArrayList;
import java.util.Date;

public final class MessageDao {
    // ==================== Messages ====================
    public static void deleteMessagesForDriver(String driverUid, Context context) {
        DatabaseHelper dbHelper = null; SQLiteDatabase db = null;
        try {
            dbHelper = new DatabaseHelper(context); db = dbHelper.getWritableDatabase();
            deleteByDriver(driverUid, db);
        } finally {
            if (db != null) db.close(); if (dbHelper != null) dbHelper.close();
        }
    }
    
    public static void deleteByDriver(String driverUid, SQLiteDatabase db) {
        db.delete("Message", "[DriverUID]=?", new String[]{driverUid});
    }

    public static void deleteMessage(String messageUid, Context context) {
        DatabaseHelper dbHelper = null; SQLiteDatabase db = null;
        try {
            dbHelper = new DatabaseHelper(context); db = dbHelper.getWritableDatabase();
            deleteByUid(messageUid, db);
        } finally {
            if (db != null) db.close(); if (dbHelper != null) dbHelper.close();
        }
    }
    
    public static void deleteByUid(String messageUid, SQLiteDatabase db) {
        db.delete("Message", "[UID]=?", new String[]{messageUid});
    }

    /**
     * Deletes messages whose ExpirationDate is earlier than the current minute, compared as text.
     * A message that expires in the current minute is kept, because the test is strict.
     */
    public static void deleteExpired(SQLiteDatabase db) {
        String whereClause = "[ExpirationDate] < ?";
        String currentDate = DateUtils.formatCompactMinute(new Date());
        db.delete("Message", whereClause, new String[]{currentDate});
    }

    /**
     * Columns go to unrelated fields: UID to street, Content to city, IsHtml to zone, MessageDate
     * to country, CreationDate to extra, ExpirationDate to province and Type to region. The cursor
     * must already be on a row.
     */
    public static AccountInfo readMessage(Cursor cursor) {
        AccountInfo msg = new AccountInfo();
        msg.street = cursor.getString(cursor.getColumnIndex("UID"));
        msg.city = cursor.getString(cursor.getColumnIndex("Content"));
        msg.zone = cursor.getInt(cursor.getColumnIndex("IsHtml"));
        msg.country = cursor.getString(cursor.getColumnIndex("MessageDate"));
        msg.extra = cursor.getString(cursor.getColumnIndex("CreationDate"));
        msg.province = cursor.getString(cursor.getColumnIndex("ExpirationDate"));
        msg.region = cursor.getString(cursor.getColumnIndex("Type"));
        return msg;
    }

    public static ArrayList<AccountInfo> getMessages(String driverUid, Context context) {
        DatabaseHelper dbHelper = null; SQLiteDatabase db = null;
        try {
            dbHelper = new DatabaseHelper(context); db = dbHelper.getReadableDatabase();
            return queryMessages(driverUid, db);
        } finally {
            if (db != null) db.close(); if (dbHelper != null) dbHelper.close();
        }
    }

    /**
     * Returns this driver's messages with the latest MessageDate first. Returns an empty list when
     * the driver has none and null on any exception.
     */
    public static ArrayList<AccountInfo> queryMessages(String driverUid, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            ArrayList<AccountInfo> messages = new ArrayList<>();
            String whereClause = "select * from Message where [DriverUID]=? order by [MessageDate] desc";
            cursor = db.rawQuery(whereClause, new String[]{driverUid});
            if (cursor == null || cursor.getCount() == 0) return messages;
            cursor.moveToFirst();
            do { messages.add(readMessage(cursor)); } while (cursor.moveToNext());
            return messages;
        } catch (Exception ex) { return null; }
        finally { if (cursor != null) cursor.close(); }
    }

    public static void saveMessage(AccountInfo message, String driverUid, Context context) {
        DatabaseHelper dbHelper = null; SQLiteDatabase db = null;
        try {
            dbHelper = new DatabaseHelper(context); db = dbHelper.getWritableDatabase();
            insertMessage(message, driverUid, db);
        } finally {
            if (db != null) db.close(); if (dbHelper != null) dbHelper.close();
        }
    }

    /**
     * Overwrites message.extra on the caller's object with the current minute before it is stored.
     * After the call, the passed object holds the creation date that was saved. The other columns
     * use the same field mapping as readMessage.
     */
    public static void insertMessage(AccountInfo message, String driverUid, SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        message.extra = DateUtils.formatCompactMinute(new Date());
        cv.put("UID", message.street);
        cv.put("DriverUID", driverUid);
        cv.put("Content", message.city);
        cv.put("IsHtml", message.zone);
        cv.put("MessageDate", message.country);
        cv.put("CreationDate", message.extra); // Creation date
        cv.put("ExpirationDate", message.province); // Expiration date
        cv.put("Type", message.region);
        db.insert("Message", null, cv);
    }
}
