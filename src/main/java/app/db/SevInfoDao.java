/*
 * Reads and writes the SevInfo table, which has one row per RevenuAgencyID, converting rows to and
 * from ProductInfo. Most operations come in two forms. The Context form opens a new
 * SevDatabaseHelper, delegates to the SQLiteDatabase form, and closes the database and then the
 * helper in finally. The SQLiteDatabase form works on a connection the caller owns, which is what
 * SevDatabaseHelper uses during an upgrade. Query failures are returned as null rather than
 * thrown.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.pelterix.common.sev.types.ProductInfo;

import java.util.ArrayList;

public final class SevInfoDao {
	/**
	 * Opens a writable connection because detachDevice performs an update.
	 */
	public static void detachDeviceFromContext(String ctx, Context context) {
		SQLiteOpenHelper helper = null;
		SQLiteDatabase db = null;

		try {
			helper = new SevDatabaseHelper(context);
			db = helper.getWritableDatabase();

			detachDevice(ctx, db);
		} finally {
			if (db != null)
				db.close();

			if (helper != null)
				helper.close();
		}
	}

	/**
	 * Sets only AttachedToDevice to 0 for the matching agency. If no row matches, nothing changes;
	 * the row count returned by update is ignored.
	 */
	public static void detachDevice(String ctx, SQLiteDatabase db) {
		ContentValues row = new ContentValues();

		row.put("AttachedToDevice", 0);
		db.update("SevInfo", row, "[RevenuAgencyID]=?", new String[]{ctx});
	}

	/**
	 * A null where clause removes every SevInfo row.
	 */
	public static void deleteAll(SQLiteDatabase db) {
		db.delete("SevInfo", null, null);
	}

	/**
	 * Converts only the first row. Required columns are located with getColumnIndexOrThrow, while
	 * the three optional text columns turn SQL NULL into Java null. A null or empty cursor gives
	 * null.
	 */
	private static ProductInfo readSevInfo(Cursor cursor) {
		if ((cursor == null) || (cursor.getCount() == 0))
			return null;

		cursor.moveToFirst();

		String ctx = cursor.getString(cursor
				.getColumnIndexOrThrow("RevenuAgencyID"));
		String deviceId = cursor.getString(cursor
				.getColumnIndexOrThrow("DeviceID"));
		String url = cursor.getString(cursor.getColumnIndexOrThrow("MevWebUrl"));
		String sevId = cursor.getString(cursor.getColumnIndexOrThrow("SevID"));
		short attachedToDevice = cursor.getShort(cursor
				.getColumnIndexOrThrow("AttachedToDevice"));
		short sendTrxOnCloseOrBack = cursor.getShort(cursor
				.getColumnIndexOrThrow("SendTrxOnCloseOrBack"));

		int idx = cursor.getColumnIndex("SevVersion");
		String sevVersion = (!cursor.isNull(idx)) ? cursor.getString(idx)
				: null;

		idx = cursor.getColumnIndex("Designation");
		String designation = (!cursor.isNull(idx)) ? cursor.getString(idx)
				: null;

		idx = cursor.getColumnIndex("InvoiceDefaultMessage");
		String message = (!cursor.isNull(idx)) ? cursor.getString(idx) : null;

		return new ProductInfo(deviceId, url, sevId, ctx, attachedToDevice,
				sendTrxOnCloseOrBack, message, designation, sevVersion);
	}

	/**
	 * Returns an empty list, never null, for a null or empty cursor. Column indices are resolved
	 * once before the loop instead of once per row.
	 */
	private static ArrayList<ProductInfo> readSevInfoList(Cursor cursor) {
		ArrayList<ProductInfo> list = new ArrayList<ProductInfo>();

		if ((cursor == null) || (cursor.getCount() == 0))
			return list;

		cursor.moveToFirst();

		int idxRevenuAgencyId = cursor.getColumnIndex("RevenuAgencyID");
		int idxDeviceId = cursor.getColumnIndex("DeviceID");
		int idxUrl = cursor.getColumnIndex("MevWebUrl");
		int idxSevId = cursor.getColumnIndex("SevID");
		int idxAttachedToDevice = cursor.getColumnIndex("AttachedToDevice");
		int idxSendTrxOnCloseOrBack = cursor
				.getColumnIndex("SendTrxOnCloseOrBack");
		int idxInvoiceDefaultMessage = cursor
				.getColumnIndex("InvoiceDefaultMessage");
		int idxDesignation = cursor.getColumnIndex("Designation");
		int idxSevVersion = cursor.getColumnIndex("SevVersion");

		String ctx;
		String deviceId;
		String url;
		String sevId;
		short attachedToDevice;
		short sendTrxOnCloseOrBack;
		String invoiceDefaultMessage;
		String sevVersion;
		String designation;

		do {
			ctx = cursor.getString(idxRevenuAgencyId);
			deviceId = cursor.getString(idxDeviceId);
			url = cursor.getString(idxUrl);
			sevId = cursor.getString(idxSevId);
			attachedToDevice = cursor.getShort(idxAttachedToDevice);
			sendTrxOnCloseOrBack = cursor.getShort(idxSendTrxOnCloseOrBack);
			invoiceDefaultMessage = (!cursor.isNull(idxInvoiceDefaultMessage)) ? cursor
					.getString(idxInvoiceDefaultMessage) : null;
			designation = (!cursor.isNull(idxDesignation)) ? cursor
					.getString(idxDesignation) : null;
			sevVersion = (!cursor.isNull(idxSevVersion)) ? cursor
					.getString(idxSevVersion) : null;

			list.add(new ProductInfo(deviceId, url, sevId, ctx,
					attachedToDevice, sendTrxOnCloseOrBack,
					invoiceDefaultMessage, designation, sevVersion));
		} while (cursor.moveToNext());

		return list;
	}

	public static ProductInfo loadSevInfo(String ctx, Context context) {
		SQLiteOpenHelper helper = null;
		SQLiteDatabase db = null;

		try {
			helper = new SevDatabaseHelper(context);
			db = helper.getReadableDatabase();

			return querySevInfo(ctx, db);
		} finally {
			if (db != null)
				db.close();

			if (helper != null)
				helper.close();
		}
	}

	/**
	 * The agency id is bound as a parameter. Any exception returns null, the same result as a
	 * missing row, so callers cannot tell the two apart. The cursor is closed only after
	 * readSevInfo has copied its values.
	 */
	public static ProductInfo querySevInfo(String ctx, SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(String.format(
					"select * from [%s] where [RevenuAgencyID]=?", "SevInfo"),
					new String[]{ctx});
			return readSevInfo(cursor);
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public static ArrayList<ProductInfo> loadAllSevInfos(Context context) {
		SQLiteOpenHelper helper = null;
		SQLiteDatabase db = null;

		try {
			helper = new SevDatabaseHelper(context);
			db = helper.getReadableDatabase();

			return queryAllSevInfos(db);
		} finally {
			if (db != null)
				db.close();

			if (helper != null)
				helper.close();
		}
	}

	/**
	 * Returns null on an exception but an empty list when the table has no rows.
	 * SevDatabaseHelper.loadTables uses this difference to decide whether to snapshot the
	 * dependent tables.
	 */
	public static ArrayList<ProductInfo> queryAllSevInfos(SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(String.format("select * from [%s]", "SevInfo"),
					new String[0]);
			return readSevInfoList(cursor);
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Replaces the table's contents: an empty where clause deletes all rows, then one row is
	 * inserted per element. Columns map to getters by position (RevenuAgencyID from getBrand,
	 * DeviceID from getProductCode, and so on). A duplicate RevenuAgencyID breaks the primary key,
	 * insert returns -1, and that result is ignored, so only the first such entry is kept.
	 */
	public static void saveSevInfos(ArrayList<ProductInfo> sevInfos,
			SQLiteDatabase db) {
		String tableName = "SevInfo";
		db.delete(tableName, "", new String[]{});

		for (int i = 0; i < sevInfos.size(); i++) {
			ProductInfo sevInfo = sevInfos.get(i);

			ContentValues row = new ContentValues();

			row.put("RevenuAgencyID", sevInfo.getBrand());
			row.put("DeviceID", sevInfo.getProductCode());
			row.put("MevWebUrl", sevInfo.getProductName());
			row.put("SevID", sevInfo.getBarcode());
			row.put("AttachedToDevice", sevInfo.getDecimals());
			row.put("SendTrxOnCloseOrBack", sevInfo.isEnabled() ? 1 : 0);

			// Designation is stored as NULL for both null and empty strings. The next two columns
			// become NULL only for null, so an empty string is stored as-is.
			String str = sevInfo.getUnit();
			if (!TextUtils.isEmpty(str))
				row.put("Designation", str);
			else
				row.putNull("Designation");

			str = sevInfo.getCategory();
			if (str != null)
				row.put("InvoiceDefaultMessage", str);
			else
				row.putNull("InvoiceDefaultMessage");

			str = sevInfo.getNotes();
			if (str != null)
				row.put("SevVersion", str);
			else
				row.putNull("SevVersion");

			db.insert(tableName, null, row);
		}
	}

	public static boolean checkAttachedToDevice(String ctx, Context context) {
		SQLiteOpenHelper helper = null;
		SQLiteDatabase db = null;

		try {
			helper = new SevDatabaseHelper(context);
			db = helper.getReadableDatabase();

			return isAttachedToDevice(ctx, db);
		} finally {
			if (db != null)
				db.close();

			if (helper != null)
				helper.close();
		}
	}

	/**
	 * Counts the rows for this agency whose flag is 1. The primary key keeps that count at 0 or 1.
	 * A row with AttachedToDevice 0, or no row for the agency at all, gives a count of 0 and
	 * returns false.
	 */
	public static boolean isAttachedToDevice(String ctx, SQLiteDatabase db) {
		long n = DatabaseUtils.queryNumEntries(db, "SevInfo",
				"[AttachedToDevice]=1 and [RevenuAgencyID]=?",
				new String[]{ctx});

		return (n == 1);
	}
}
