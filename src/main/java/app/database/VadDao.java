/*
 * Stores and reads Vad rows and their VadFieldValue children in the local SQLite database. Vad
 * columns are mapped onto VehicleInfo for listing and local storage, and onto ServiceDetail for
 * the unsynced export. The Context-taking methods each open a DatabaseHelper, delegate to a method
 * taking an SQLiteDatabase, and close both afterwards; the SQLiteDatabase-taking methods can run
 * inside a connection or transaction the caller already holds. Sync drives the life cycle: inserts
 * write it from VehicleInfo.level, queryUnsynced picks rows with Sync 0, updateSynced sets chosen
 * rows to 1, and deleteSyncedVads purges rows with 1 together with their field values, joined on
 * Date.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.pelterix.common.types.OptionRef;
import com.pelterix.common.types.ServiceDetail;
import com.pelterix.common.types.VehicleInfo;

import java.util.ArrayList;

public final class VadDao {
    // Removes synced records together with their field values
    public static void deleteSyncedVads(SQLiteDatabase database) {
        // began records whether this method opened the transaction, so only in that case is it
        // committed and ended here. Inside a caller's transaction the outcome stays with the
        // caller.
        boolean began = false;
        try {
            if (!database.inTransaction()) {
                database.beginTransaction();
                began = true;
            }
            // Field values are deleted first because their subquery finds the synced Dates in Vad.
            // Deleting the Vad rows first would leave those field values behind with nothing to
            // match them.
            database.execSQL(String.format("delete from [%s] where [Date] in (select [Date] from [%s] where [Sync]=1)", "VadFieldValue", "Vad"));
            database.delete("Vad", "[Sync]=1", null);
            if (began) {
                database.setTransactionSuccessful();
            }
        }
        finally {
            if (began) {
                database.endTransaction();
            }
        }
    }
    
    /**
     * Maps only the first row of the cursor to a VehicleInfo and returns null for a null or empty
     * cursor. Columns pair with fields as follows: Date to firstName, Vignette to lastName,
     * NumIncident to gender, DriverUID to birthDate, Pocket to email, Plate to phone, VehicleUID
     * to code, Sync to level, OwnerEmail to region, OwnerName to city, VehicleSaaqRef to country,
     * AccessoryNumber to postalCode, and Accessible, Electric and HasLanternant to flagA, flagB
     * and flagC.
     */
    public static VehicleInfo readSingle(final Cursor cursor) {
        Object o = null;
        VehicleInfo vehicleInfo2;
        if (cursor == null || cursor.getCount() == 0) {
            final VehicleInfo vehicleInfo = (VehicleInfo)o;
            return vehicleInfo;
        }
        cursor.moveToFirst();
        final VehicleInfo v = new VehicleInfo();
        // Date, NumIncident, DriverUID and Sync use getColumnIndexOrThrow, so a cursor lacking one
        // of them throws IllegalArgumentException, which queryByDate turns into a null result.
        v.firstName = cursor.getString(cursor.getColumnIndexOrThrow("Date"));
        int n;
        // o is still null at this point, so a NULL Vignette leaves lastName null without an else
        // branch. Every later field resets o explicitly.
        if (!cursor.isNull(n = cursor.getColumnIndex("Vignette"))) {
            o = cursor.getString(n);
        }
        v.lastName = (String)o;
        v.gender = cursor.getShort(cursor.getColumnIndexOrThrow("NumIncident"));
        v.birthDate = cursor.getString(cursor.getColumnIndexOrThrow("DriverUID"));
        if (!cursor.isNull(n = cursor.getColumnIndex("Pocket"))) {
            o = cursor.getString(n);
        }
        else {
            o = null;
        }
        v.email = (String)o;
        if (!cursor.isNull(n = cursor.getColumnIndex("Plate"))) {
            o = cursor.getString(n);
        }
        else {
            o = null;
        }
        v.phone = (String)o;
        if (!cursor.isNull(n = cursor.getColumnIndex("VehicleUID"))) {
            o = cursor.getString(n);
        }
        else {
            o = null;
        }
        v.code = (String)o;
        v.level = cursor.getShort(cursor.getColumnIndexOrThrow("Sync"));
        if (!cursor.isNull(n = cursor.getColumnIndex("OwnerEmail"))) {
            o = cursor.getString(n);
        }
        else {
            o = null;
        }
        v.region = (String)o;
        if (!cursor.isNull(n = cursor.getColumnIndex("OwnerName"))) {
            o = cursor.getString(n);
        }
        else {
            o = null;
        }
        v.city = (String)o;
        if (!cursor.isNull(n = cursor.getColumnIndex("VehicleSaaqRef"))) {
            o = cursor.getString(n);
        }
        else {
            o = null;
        }
        v.country = (String)o;
        if (!cursor.isNull(n = cursor.getColumnIndex("AccessoryNumber"))) {
            o = cursor.getString(n);
        }
        else {
            o = null;
        }
        v.postalCode = (String)o;
        // The three flags stay boxed as Short, so a NULL column is kept as null instead of
        // becoming 0.
        if (!cursor.isNull(n = cursor.getColumnIndex("Accessible"))) {
            o = cursor.getShort(n);
        }
        else {
            o = null;
        }
        v.flagA = (Short)o;
        if (!cursor.isNull(n = cursor.getColumnIndex("Electric"))) {
            o = cursor.getShort(n);
        }
        else {
            o = null;
        }
        v.flagB = (Short)o;
        if (!cursor.isNull(n = cursor.getColumnIndex("HasLanternant"))) {
            o = cursor.getShort(n);
        }
        else {
            o = null;
        }
        v.flagC = (Short)o;
        vehicleInfo2 = v;
        return vehicleInfo2;
    }
    
    /**
     * Maps every row of the cursor to a VehicleInfo using the same column pairing as readSingle. A
     * null or empty cursor gives an empty list, never null.
     */
    public static ArrayList<VehicleInfo> readList(final Cursor cursor) {
        final ArrayList<VehicleInfo> list = new ArrayList<VehicleInfo>();
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            // Column indexes are resolved once before the loop. Unlike readSingle, these use
            // getColumnIndex, which yields -1 for a missing column instead of throwing at this
            // point.
            final int columnIndex = cursor.getColumnIndex("Date");
            final int columnIndex2 = cursor.getColumnIndex("Vignette");
            final int columnIndex3 = cursor.getColumnIndex("NumIncident");
            final int columnIndex4 = cursor.getColumnIndex("DriverUID");
            final int columnIndex5 = cursor.getColumnIndex("Pocket");
            final int columnIndex6 = cursor.getColumnIndex("Plate");
            final int columnIndex7 = cursor.getColumnIndex("VehicleUID");
            final int columnIndex8 = cursor.getColumnIndex("Sync");
            final int columnIndex9 = cursor.getColumnIndex("OwnerName");
            final int columnIndex10 = cursor.getColumnIndex("OwnerEmail");
            final int columnIndex11 = cursor.getColumnIndex("VehicleSaaqRef");
            final int columnIndex12 = cursor.getColumnIndex("AccessoryNumber");
            final int columnIndex13 = cursor.getColumnIndex("Accessible");
            final int columnIndex14 = cursor.getColumnIndex("Electric");
            final int columnIndex15 = cursor.getColumnIndex("HasLanternant");
            do {
                final VehicleInfo v = new VehicleInfo();
                v.firstName = cursor.getString(columnIndex);
                Object string;
                if (!cursor.isNull(columnIndex2)) {
                    string = cursor.getString(columnIndex2);
                }
                else {
                    string = null;
                }
                v.lastName = (String)string;
                // Date, NumIncident, DriverUID and Sync are read without an isNull check. The
                // other text columns and the flags get one, so a NULL maps to null.
                v.gender = cursor.getShort(columnIndex3);
                v.birthDate = cursor.getString(columnIndex4);
                Object string2;
                if (!cursor.isNull(columnIndex5)) {
                    string2 = cursor.getString(columnIndex5);
                }
                else {
                    string2 = null;
                }
                v.email = (String)string2;
                Object string3;
                if (!cursor.isNull(columnIndex6)) {
                    string3 = cursor.getString(columnIndex6);
                }
                else {
                    string3 = null;
                }
                v.phone = (String)string3;
                Object string4;
                if (!cursor.isNull(columnIndex7)) {
                    string4 = cursor.getString(columnIndex7);
                }
                else {
                    string4 = null;
                }
                v.code = (String)string4;
                v.level = cursor.getShort(columnIndex8);
                Object string5;
                if (!cursor.isNull(columnIndex9)) {
                    string5 = cursor.getString(columnIndex9);
                }
                else {
                    string5 = null;
                }
                v.city = (String)string5;
                Object string6;
                if (!cursor.isNull(columnIndex10)) {
                    string6 = cursor.getString(columnIndex10);
                }
                else {
                    string6 = null;
                }
                v.region = (String)string6;
                Object string7;
                if (!cursor.isNull(columnIndex11)) {
                    string7 = cursor.getString(columnIndex11);
                }
                else {
                    string7 = null;
                }
                v.country = (String)string7;
                Object string8;
                if (!cursor.isNull(columnIndex12)) {
                    string8 = cursor.getString(columnIndex12);
                }
                else {
                    string8 = null;
                }
                v.postalCode = (String)string8;
                Object value;
                if (!cursor.isNull(columnIndex13)) {
                    value = cursor.getShort(columnIndex13);
                }
                else {
                    value = null;
                }
                v.flagA = (Short)value;
                Object value2;
                if (!cursor.isNull(columnIndex14)) {
                    value2 = cursor.getShort(columnIndex14);
                }
                else {
                    value2 = null;
                }
                v.flagB = (Short)value2;
                Object value3;
                if (!cursor.isNull(columnIndex15)) {
                    value3 = cursor.getShort(columnIndex15);
                }
                else {
                    value3 = null;
                }
                v.flagC = (Short)value3;
                list.add(v);
            } while (cursor.moveToNext());
        }
        return list;
    }
    
    /**
     * Opens and closes its own helper around queryByDriver. A null result means the query failed,
     * while an empty list means the driver has no rows.
     */
    public static ArrayList<VehicleInfo> getVadsByDriver(final String s, final Context context) {
        SQLiteDatabase sqLiteDatabase = null;
        SQLiteOpenHelper sqLiteOpenHelper = null;
        final ArrayList<VehicleInfo> list;
        try {
            sqLiteOpenHelper = new DatabaseHelper(context);
            sqLiteDatabase = sqLiteOpenHelper.getReadableDatabase();
            list = queryByDriver(s, sqLiteDatabase);
        }
        catch (Throwable t) {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
            if (sqLiteOpenHelper != null) {
                sqLiteOpenHelper.close();
            }
            throw t;
        }
        if (sqLiteDatabase != null) {
            sqLiteDatabase.close();
        }
        sqLiteOpenHelper.close();
        return list;
    }
    
    public static ArrayList<VehicleInfo> queryByDriver(final String s, final SQLiteDatabase sqLiteDatabase) {
        Cursor cursor = null;
        try {
            // DriverUID is passed as a bound argument, and only the constant table name is
            // formatted into the SQL. Rows come newest Date first.
            cursor = sqLiteDatabase.rawQuery(String.format("select * from [%s] where [DriverUID]=? order by [Date] desc", "Vad"), new String[] { s });
            return readList(cursor);
        }
        catch (Exception ex) {
            return null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    public static ArrayList<VehicleInfo> queryAllVads(final SQLiteDatabase sqLiteDatabase) {
        Cursor cursor = null;
        try {
            // Works like queryByDriver without the driver filter: it returns every Vad row newest
            // Date first, or null on failure.
            cursor = sqLiteDatabase.rawQuery(String.format("select * from [%s] order by [Date] desc", "Vad"), null);
            return readList(cursor);
        }
        catch (Exception ex) {
            return null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Opens and closes its own helper around queryByDate. It returns null both when no row has
     * this Date and when the query fails.
     */
    public static VehicleInfo getVad(final String s, final Context context) {
        SQLiteDatabase sqLiteDatabase = null;
        SQLiteOpenHelper sqLiteOpenHelper = null;
        final VehicleInfo vehicleInfo;
        try {
            sqLiteOpenHelper = new DatabaseHelper(context);
            sqLiteDatabase = sqLiteOpenHelper.getReadableDatabase();
            vehicleInfo = queryByDate(s, sqLiteDatabase);
        }
        catch (Throwable t) {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
            if (sqLiteOpenHelper != null) {
                sqLiteOpenHelper.close();
            }
            throw t;
        }
        if (sqLiteDatabase != null) {
            sqLiteDatabase.close();
        }
        sqLiteOpenHelper.close();
        return vehicleInfo;
    }
    
    public static VehicleInfo queryByDate(final String s, final SQLiteDatabase sqLiteDatabase) {
        Cursor cursor = null;
        try {
            // When several rows share the Date, readSingle keeps only the first one the query
            // returns.
            cursor = sqLiteDatabase.rawQuery(String.format("select * from [%s] where [Date]=?", "Vad"), new String[] { s });
            return readSingle(cursor);
        }
        catch (Exception ex) {
            return null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Opens and closes its own helper around queryUnsynced, using a readable database since
     * nothing is changed.
     */
    public static ArrayList<ServiceDetail> getUnsyncedVads(final Context context) {
        SQLiteDatabase sqLiteDatabase = null;
        SQLiteOpenHelper sqLiteOpenHelper = null;
        final ArrayList<ServiceDetail> list;
        try {
            sqLiteOpenHelper = new DatabaseHelper(context);
            sqLiteDatabase = sqLiteOpenHelper.getReadableDatabase();
            list = queryUnsynced(sqLiteDatabase);
        }
        catch (Throwable t) {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
            if (sqLiteOpenHelper != null) {
                sqLiteOpenHelper.close();
            }
            throw t;
        }
        if (sqLiteDatabase != null) {
            sqLiteDatabase.close();
        }
        sqLiteOpenHelper.close();
        return list;
    }
    
    /**
     * Builds one ServiceDetail per Vad row with Sync 0, oldest Date first, and attaches that row's
     * VadFieldValue rows as options. Columns pair as follows: Date to code, VehicleUID to
     * description, DriverUID to name, NumIncident to level, Plate to phone, Pocket to email,
     * Vignette to address, OwnerName to city, OwnerEmail to region, VehicleSaaqRef to country,
     * AccessoryNumber to website, and Accessible, Electric and HasLanternant to minRank, maxRank
     * and rankWeight.
     */
    public static ArrayList<ServiceDetail> queryUnsynced(final SQLiteDatabase sqLiteDatabase) {
        final ArrayList<ServiceDetail> list = new ArrayList<ServiceDetail>();
        Cursor cursor = null;
        try {
            // Rows whose Sync is neither 0 nor 1 are never returned here and are never removed by
            // deleteSyncedVads.
            cursor = sqLiteDatabase.rawQuery(String.format("select * from [%s] where [Sync] = 0 order by [Date] asc", "Vad"), null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                final int columnIndex = cursor.getColumnIndex("Date");
                final int columnIndex2 = cursor.getColumnIndex("Pocket");
                final int columnIndex3 = cursor.getColumnIndex("Plate");
                final int columnIndex4 = cursor.getColumnIndex("VehicleUID");
                final int columnIndex5 = cursor.getColumnIndex("NumIncident");
                final int columnIndex6 = cursor.getColumnIndex("DriverUID");
                final int columnIndex7 = cursor.getColumnIndex("Vignette");
                final int columnIndex8 = cursor.getColumnIndex("OwnerName");
                final int columnIndex9 = cursor.getColumnIndex("OwnerEmail");
                final int columnIndex10 = cursor.getColumnIndex("VehicleSaaqRef");
                final int columnIndex11 = cursor.getColumnIndex("AccessoryNumber");
                final int columnIndex12 = cursor.getColumnIndex("Accessible");
                final int columnIndex13 = cursor.getColumnIndex("Electric");
                final int columnIndex14 = cursor.getColumnIndex("HasLanternant");
                do {
                    final ServiceDetail detail = new ServiceDetail();
                    // detail.code holds the row's Date. It is the key for the field-value query
                    // below and the same value that markSynced and updateSynced match on.
                    detail.code = cursor.getString(columnIndex);
                    Object string;
                    if (!cursor.isNull(columnIndex4)) {
                        string = cursor.getString(columnIndex4);
                    }
                    else {
                        string = null;
                    }
                    detail.description = (String)string;
                    detail.name = cursor.getString(columnIndex6);
                    detail.level = cursor.getShort(columnIndex5);
                    // options starts empty for every row, so a Vad without field values is still
                    // returned, with an empty list rather than null.
                    detail.options = new ArrayList<OptionRef>();
                    // Plate and Pocket are read without an isNull check, unlike the other optional
                    // text columns.
                    detail.phone = cursor.getString(columnIndex3);
                    detail.email = cursor.getString(columnIndex2);
                    Object string3;
                    if (!cursor.isNull(columnIndex7)) {
                        string3 = cursor.getString(columnIndex7);
                    }
                    else {
                        string3 = null;
                    }
                    detail.address = (String)string3;
                    Object string4;
                    if (!cursor.isNull(columnIndex8)) {
                        string4 = cursor.getString(columnIndex8);
                    }
                    else {
                        string4 = null;
                    }
                    detail.city = (String)string4;
                    Object string5;
                    if (!cursor.isNull(columnIndex9)) {
                        string5 = cursor.getString(columnIndex9);
                    }
                    else {
                        string5 = null;
                    }
                    detail.region = (String)string5;
                    Object string6;
                    if (!cursor.isNull(columnIndex10)) {
                        string6 = cursor.getString(columnIndex10);
                    }
                    else {
                        string6 = null;
                    }
                    detail.country = (String)string6;
                    Object string7;
                    if (!cursor.isNull(columnIndex11)) {
                        string7 = cursor.getString(columnIndex11);
                    }
                    else {
                        string7 = null;
                    }
                    detail.website = (String)string7;
                    Object value;
                    if (!cursor.isNull(columnIndex12)) {
                        value = cursor.getShort(columnIndex12);
                    }
                    else {
                        value = null;
                    }
                    detail.minRank = (Short)value;
                    Object value2;
                    if (!cursor.isNull(columnIndex13)) {
                        value2 = cursor.getShort(columnIndex13);
                    }
                    else {
                        value2 = null;
                    }
                    detail.maxRank = (Short)value2;
                    Object value3;
                    if (!cursor.isNull(columnIndex14)) {
                        value3 = cursor.getShort(columnIndex14);
                    }
                    else {
                        value3 = null;
                    }
                    detail.rankWeight = (Short)value3;
                    // Runs a second query per Vad row while the outer cursor stays open, keyed by
                    // the same Date that deleteSyncedVads uses to remove these values.
                    final Cursor rawQuery = sqLiteDatabase.rawQuery(String.format("select [VadFieldID], [Value] from [%s] where [Date] = ?", "VadFieldValue"), new String[] { detail.code });
                    if (rawQuery != null && rawQuery.getCount() != 0) {
                        rawQuery.moveToFirst();
                        do {
                            // VadFieldID becomes OptionRef.id and Value becomes label, with a NULL
                            // Value kept as null. No ORDER BY is given, so options follow SQLite's
                            // return order.
                            final int columnIndex15 = rawQuery.getColumnIndex("VadFieldID");
                            final int columnIndex16 = rawQuery.getColumnIndex("Value");
                            final OptionRef option = new OptionRef();
                            option.id = rawQuery.getInt(columnIndex15);
                            Object string8;
                            if (!rawQuery.isNull(columnIndex16)) {
                                string8 = rawQuery.getString(columnIndex16);
                            }
                            else {
                                string8 = null;
                            }
                            option.label = (String)string8;
                            detail.options.add(option);
                        } while (rawQuery.moveToNext());
                    }
                    // The inner cursor is closed before moving to the next Vad row, so only one
                    // field-value cursor is open at a time.
                    rawQuery.close();
                    list.add(detail);
                } while (cursor.moveToNext());
            }
        }
        catch (Exception ex) {
            // Any failure discards the whole list, so the caller gets either every unsynced row or
            // null.
            return null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
    
    /**
     * Writes one VehicleInfo as a Vad row, using the reverse of readSingle's pairing. Empty
     * strings are stored as NULL: for example, email "" becomes Pocket NULL and reads back as
     * email null.
     */
    public static void insertVad(final VehicleInfo vehicleInfo, final SQLiteDatabase sqLiteDatabase) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("Date", vehicleInfo.firstName);
        if (!TextUtils.isEmpty(vehicleInfo.lastName)) {
            contentValues.put("Vignette", vehicleInfo.lastName);
        }
        else {
            contentValues.putNull("Vignette");
        }
        contentValues.put("NumIncident", Short.valueOf(vehicleInfo.gender));
        contentValues.put("DriverUID", vehicleInfo.birthDate);
        if (!TextUtils.isEmpty(vehicleInfo.email)) {
            contentValues.put("Pocket", vehicleInfo.email);
        }
        else {
            contentValues.putNull("Pocket");
        }
        if (!TextUtils.isEmpty(vehicleInfo.phone)) {
            contentValues.put("Plate", vehicleInfo.phone);
        }
        else {
            contentValues.putNull("Plate");
        }
        if (!TextUtils.isEmpty(vehicleInfo.code)) {
            contentValues.put("VehicleUID", vehicleInfo.code);
        }
        else {
            contentValues.putNull("VehicleUID");
        }
        // Sync is taken from level, so inserting with level 0 makes the row visible to
        // queryUnsynced, and level 1 makes it eligible for deleteSyncedVads right away.
        contentValues.put("Sync", Short.valueOf(vehicleInfo.level));
        if (!TextUtils.isEmpty(vehicleInfo.city)) {
            contentValues.put("OwnerName", vehicleInfo.city);
        }
        else {
            contentValues.putNull("OwnerName");
        }
        if (!TextUtils.isEmpty(vehicleInfo.region)) {
            contentValues.put("OwnerEmail", vehicleInfo.region);
        }
        else {
            contentValues.putNull("OwnerEmail");
        }
        if (!TextUtils.isEmpty(vehicleInfo.country)) {
            contentValues.put("VehicleSaaqRef", vehicleInfo.country);
        }
        else {
            contentValues.putNull("VehicleSaaqRef");
        }
        if (!TextUtils.isEmpty(vehicleInfo.postalCode)) {
            contentValues.put("AccessoryNumber", vehicleInfo.postalCode);
        }
        else {
            contentValues.putNull("AccessoryNumber");
        }
        // Flags are checked only for null, not for emptiness, so a stored 0 stays 0.
        if (vehicleInfo.flagA != null) {
            contentValues.put("Accessible", vehicleInfo.flagA);
        }
        else {
            contentValues.putNull("Accessible");
        }
        if (vehicleInfo.flagB != null) {
            contentValues.put("Electric", vehicleInfo.flagB);
        }
        else {
            contentValues.putNull("Electric");
        }
        if (vehicleInfo.flagC != null) {
            contentValues.put("HasLanternant", vehicleInfo.flagC);
        }
        else {
            contentValues.putNull("HasLanternant");
        }
        // insert reports a failure such as a constraint violation by returning -1 rather than
        // throwing, so this method returns normally either way.
        sqLiteDatabase.insert("Vad", null, contentValues);
    }
    
    /**
     * Inserts each VehicleInfo in list order, with the same column rules as insertVad, and does
     * nothing for a null or empty list. It opens no transaction of its own, so atomicity depends
     * on the caller.
     */
    public static void insertVads(final ArrayList<VehicleInfo> list, final SQLiteDatabase sqLiteDatabase) {
        if (list == null || list.size() == 0) {
            return;
        }
        // One ContentValues is reused for all rows. Every column is set with put or putNull on
        // each pass, so nothing carries over from the previous item.
        final ContentValues contentValues = new ContentValues();
        int i = 0;
        while (i < list.size()) {
            final VehicleInfo vehicleInfo = list.get(i);
            contentValues.put("Date", vehicleInfo.firstName);
            if (!TextUtils.isEmpty(vehicleInfo.lastName)) {
                contentValues.put("Vignette", vehicleInfo.lastName);
            }
            else {
                contentValues.putNull("Vignette");
            }
            contentValues.put("NumIncident", Short.valueOf(vehicleInfo.gender));
            contentValues.put("DriverUID", vehicleInfo.birthDate);
            if (!TextUtils.isEmpty(vehicleInfo.email)) {
                contentValues.put("Pocket", vehicleInfo.email);
            }
            else {
                contentValues.putNull("Pocket");
            }
            if (!TextUtils.isEmpty(vehicleInfo.phone)) {
                contentValues.put("Plate", vehicleInfo.phone);
            }
            else {
                contentValues.putNull("Plate");
            }
            if (!TextUtils.isEmpty(vehicleInfo.code)) {
                contentValues.put("VehicleUID", vehicleInfo.code);
            }
            else {
                contentValues.putNull("VehicleUID");
            }
            contentValues.put("Sync", Short.valueOf(vehicleInfo.level));
            if (!TextUtils.isEmpty(vehicleInfo.city)) {
                contentValues.put("OwnerName", vehicleInfo.city);
            }
            else {
                contentValues.putNull("OwnerName");
            }
            if (!TextUtils.isEmpty(vehicleInfo.region)) {
                contentValues.put("OwnerEmail", vehicleInfo.region);
            }
            else {
                contentValues.putNull("OwnerEmail");
            }
            if (!TextUtils.isEmpty(vehicleInfo.country)) {
                contentValues.put("VehicleSaaqRef", vehicleInfo.country);
            }
            else {
                contentValues.putNull("VehicleSaaqRef");
            }
            if (!TextUtils.isEmpty(vehicleInfo.postalCode)) {
                contentValues.put("AccessoryNumber", vehicleInfo.postalCode);
            }
            else {
                contentValues.putNull("AccessoryNumber");
            }
            if (vehicleInfo.flagA != null) {
                contentValues.put("Accessible", vehicleInfo.flagA);
            }
            else {
                contentValues.putNull("Accessible");
            }
            if (vehicleInfo.flagB != null) {
                contentValues.put("Electric", vehicleInfo.flagB);
            }
            else {
                contentValues.putNull("Electric");
            }
            if (vehicleInfo.flagC != null) {
                contentValues.put("HasLanternant", vehicleInfo.flagC);
            }
            else {
                contentValues.putNull("HasLanternant");
            }
            // A failed insert returns -1 rather than throwing, so the loop moves on to the next
            // item.
            sqLiteDatabase.insert("Vad", null, contentValues);
            ++i;
        }
    }
    
    /**
     * Opens a writable database because updateSynced changes rows, then closes the database and
     * its helper, including when the update throws.
     */
    public static void markSynced(final String[] array, final Context context) {
        SQLiteDatabase sqLiteDatabase = null;
        SQLiteOpenHelper sqLiteOpenHelper = null;
        try {
            sqLiteOpenHelper = new DatabaseHelper(context);
            sqLiteDatabase = sqLiteOpenHelper.getWritableDatabase();
            updateSynced(array, sqLiteDatabase);
        }
        catch (Throwable t) {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
            if (sqLiteOpenHelper != null) {
                sqLiteOpenHelper.close();
            }
            throw t;
        }
        if (sqLiteDatabase != null) {
            sqLiteDatabase.close();
        }
        sqLiteOpenHelper.close();
    }
    
    /**
     * Sets Sync = 1 for every Vad row whose Date is in the array. Those rows then drop out of
     * queryUnsynced and become eligible for deleteSyncedVads.
     */
    public static void updateSynced(final String[] array, final SQLiteDatabase sqLiteDatabase) {
        // A null array throws NullPointerException at array.length before anything is written.
        final ContentValues contentValues = new ContentValues();
        contentValues.put("Sync", Integer.valueOf(1));
        // Each date is quoted and escaped before it goes into the IN list
        final String[] quoted = new String[array.length];
        for (int i = 0; i < array.length; i++) {
            // Worked example: {"a", "b'c", null} gives 'a', 'b''c' and NULL, so the clause becomes
            // [Date] in ('a','b''c',NULL). The NULL entry matches no row, because an equality test
            // against NULL is never true.
            quoted[i] = array[i] != null ? DatabaseUtils.sqlEscapeString(array[i]) : "NULL";
        }
        // Dates with no matching Vad row are skipped without error. The count of changed rows that
        // update returns is not passed on.
        sqLiteDatabase.update("Vad", contentValues, String.format("[Date] in (%s)", TextUtils.join(",", quoted)), null);
    }
}
