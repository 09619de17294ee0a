/*
 * Keeps per-driver message-center records in the MessageCenter table and tracks whether each one
 * has been synced and whether it is still active. An empty SyncDate means the record is not yet
 * synced. A record is active while its ExpirationDate is later than the current time formatted by
 * DateUtils.formatCompactMinute. Dates are compared as text in SQL, so the ordering only holds
 * when stored dates use that same format. Each public operation has a Context form that opens and
 * closes its own DatabaseHelper, plus a form that works on an open SQLiteDatabase.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.DateUtils;

import com.pelterix.common.types.AgentRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public final class MessageCenterItem {
    public String uid;
    public String driverUid;
    public String creationDate;
    public String executionDate;
    public String syncDate;
    public String expirationDate;
    public String notifyUser;
    public String extraData;

    public MessageCenterItem() {}

    /**
     * Stamps the creation and execution dates with the current minute. syncDate starts empty, so
     * the new record counts as pending until updateSyncDate sets it.
     */
    public MessageCenterItem(String uid, String driverUid, String expirationDate) {
        this.uid = uid; this.driverUid = driverUid;
        executionDate = creationDate = DateUtils.formatCompactMinute(new Date());
        syncDate = ""; this.expirationDate = expirationDate;
        notifyUser = ""; extraData = "";
    }

    // Removes synced messages and those expired at the given date
    public static void purgeMessages(String currentDate, SQLiteDatabase db) {
        // The currentDate parameter is the only bound value. With currentDate equal to a record's
        // ExpirationDate, the <= test deletes that record as well.
        String whereClause = "[SyncDate] <> '' or [ExpirationDate] <= ?";
        db.delete("MessageCenter", whereClause, new String[]{ currentDate });
    }

    /**
     * Collects the id of each AgentRecord, in list order, as the message UIDs to look up.
     */
    public static ArrayList<MessageCenterItem> getMessagesForUids(String driverUID,
        ArrayList<AgentRecord> capitals, boolean synced, boolean active, Context context) {
        String[] messageUids = new String[capitals.size()];
        for (int i = 0; i < capitals.size(); i++) messageUids[i] = capitals.get(i).id;
        return getMessagesByUids(driverUID, messageUids, synced, active, context);
    }

    public static ArrayList<MessageCenterItem> getMessagesByUids(String driverUID,
        String[] messageUids, boolean synced, boolean active, Context context) {
        DatabaseHelper db = null; SQLiteDatabase database = null;
        try {
            db = new DatabaseHelper(context); database = db.getReadableDatabase();
            return queryMessagesByUids(driverUID, messageUids, synced, active, database);
        } finally {
            if (database != null) database.close(); if (db != null) db.close();
        }
    }

    /**
     * Returns an empty list when nothing matches and null on any exception. Only rows for the
     * given driver and UIDs are read, and driverUid is not read back, so it stays null in every
     * returned item. synced keeps only rows with a SyncDate. active keeps only rows expiring after
     * the current minute.
     */
    public static ArrayList<MessageCenterItem> queryMessagesByUids(String driverUID,
        String[] messageUids, boolean synced, boolean active, SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            ArrayList<MessageCenterItem> list = new ArrayList<>();
            String vargs = ""; // vargs = variable-arguments
            // Emits one placeholder per UID with commas between them. For three UIDs this gives
            // "?,?,?".
            for (int i = 0; i < messageUids.length; i++) {
                if (i < messageUids.length - 1) vargs += "?,";
                else vargs += "?";
            }
            String whereClause = "select * from MessageCenter where [UID] in (" + vargs + ") and [DriverUID]=?";
            if (synced) whereClause += " and [SyncDate] <> ''";
            if (active)
                whereClause += " and [ExpirationDate] > '" + DateUtils.formatCompactMinute(new Date()) + "'";
            // The copy is one slot longer than the UID array. The driver UID goes in that last
            // slot to match the final [DriverUID]=? in the query.
            String[] args = Arrays.copyOf(messageUids, messageUids.length + 1);
            args[messageUids.length] = String.valueOf(driverUID);
            cursor = database.rawQuery(whereClause, args);
            if (cursor == null || cursor.getCount() == 0) return list;
            cursor.moveToFirst();
            int uidIndex = cursor.getColumnIndex("UID");
            int creationDateIndex = cursor.getColumnIndex("CreationDate");
            int excDateIndex = cursor.getColumnIndex("ExecutionDate");
            int syncDateIndex = cursor.getColumnIndex("SyncDate");
            int expirationDateIndex = cursor.getColumnIndex("ExpirationDate");
            int notifyUserIndex = cursor.getColumnIndex("NotifyUser");
            int extraDataIndex = cursor.getColumnIndex("ExtraData");
            do {
                MessageCenterItem item = new MessageCenterItem();
                item.uid = cursor.getString(uidIndex);
                item.creationDate = cursor.getString(creationDateIndex);
                item.executionDate = cursor.getString(excDateIndex);
                item.syncDate = cursor.getString(syncDateIndex);
                item.expirationDate = cursor.getString(expirationDateIndex);
                item.notifyUser = cursor.getString(notifyUserIndex);
                item.extraData = cursor.getString(extraDataIndex);
                list.add(item);
            } while (cursor.moveToNext());
            return list;
        } catch (Exception ex) { return null; }
        finally { if (cursor != null) cursor.close(); }
    }

    public static ArrayList<MessageCenterItem> getPendingMessages(String driverUID, Context context) {
        DatabaseHelper db = null; SQLiteDatabase database = null;
        try {
            db = new DatabaseHelper(context); database = db.getReadableDatabase();
            return queryPendingMessages(driverUID, database);
        } finally {
            if (database != null) database.close(); if (db != null) db.close();
        }
    }

    /**
     * Pending means not synced and not yet expired for this driver. ExtraData is not selected, so
     * extraData stays null in the returned items. Returns an empty list when nothing matches and
     * null on any exception.
     */
    public static ArrayList<MessageCenterItem> queryPendingMessages(String driverUID, SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            ArrayList<MessageCenterItem> list = new ArrayList<>();
            String[] params = new String[2]; params[0] = driverUID;
            params[1] = DateUtils.formatCompactMinute(new Date());
            String whereClause = "select [UID], [CreationDate], [ExecutionDate], [SyncDate], [ExpirationDate], [NotifyUser] from MessageCenter where [DriverUID] = ? and [SyncDate] = '' and [ExpirationDate] > ?";
            cursor = database.rawQuery(whereClause, params);
            if (cursor == null || cursor.getCount() == 0) return list;
            cursor.moveToFirst();
            int uidIndex = cursor.getColumnIndex("UID");
            int creationDateIndex = cursor.getColumnIndex("CreationDate");
            int excDateIndex = cursor.getColumnIndex("ExecutionDate");
            int syncDateIndex = cursor.getColumnIndex("SyncDate");
            int expirationDateIndex = cursor.getColumnIndex("ExpirationDate");
            int notifyUserIndex = cursor.getColumnIndex("NotifyUser");
            do {
                MessageCenterItem item = new MessageCenterItem();
                item.uid = cursor.getString(uidIndex);
                item.creationDate = cursor.getString(creationDateIndex);
                item.executionDate = cursor.getString(excDateIndex);
                item.syncDate = cursor.getString(syncDateIndex);
                item.expirationDate = cursor.getString(expirationDateIndex);
                item.notifyUser = cursor.getString(notifyUserIndex);
                list.add(item);
            } while (cursor.moveToNext());
            return list;
        } catch (Exception ex) { return null; }
        finally { if (cursor != null) cursor.close(); }
    }

    public static void markSynced(String uid, String syncDate, Context context) {
        DatabaseHelper db = null; SQLiteDatabase database = null;
        try {
            db = new DatabaseHelper(context); database = db.getWritableDatabase();
            updateSyncDate(uid, syncDate, database);
        }
        finally {
            if (database != null) database.close(); if (db != null) db.close();
        }
    }

    // Internal SQLite updater
    public static void updateSyncDate(String uid, String syncDate, SQLiteDatabase database) {
        ContentValues cv = new ContentValues();
        cv.put("SyncDate", syncDate);
        database.update("MessageCenter", cv, "UID=?", new String[]{uid});
    }

    /**
     * Opens its own helper for this single insert and closes it afterwards.
     */
    public void save(Context context) {
        DatabaseHelper db = null; SQLiteDatabase database = null;
        try {
            db = new DatabaseHelper(context); database = db.getWritableDatabase();
            insert(database);
        } finally {
            if (database != null) database.close(); if (db != null) db.close();
        }
    }
    // Internal SQLite inserter
    public void insert(SQLiteDatabase database) {
        ContentValues cv = new ContentValues();
        cv.put("UID", uid);
        cv.put("DriverUID", driverUid);
        cv.put("CreationDate", creationDate);
        cv.put("ExecutionDate", executionDate);
        cv.put("SyncDate", syncDate);
        cv.put("ExpirationDate", expirationDate);
        cv.put("NotifyUser", notifyUser);
        cv.put("ExtraData", extraData);
        database.insert("MessageCenter", null, cv);
    }
}
