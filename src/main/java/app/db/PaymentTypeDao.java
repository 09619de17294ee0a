/*
 * Maps rows of the PaymentType table to ShapeOption objects and writes them back. Each method that
 * takes a Context opens a SevDatabaseHelper and gets a database, passes it to the matching method
 * that takes an SQLiteDatabase, and closes the database and then the helper in finally. Those
 * methods run the SQL and hand the cursor to the read helpers. Callers that already hold an open
 * database can call them directly to reuse it.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.pelterix.common.sev.types.ShapeOption;

import java.util.ArrayList;

public final class PaymentTypeDao {
	
	/**
	 * Returns null for a null or empty cursor. Otherwise it maps only the first row, even if
	 * several rows matched.
	 */
	public static ShapeOption readPaymentType(Cursor cursor) {
		if (cursor == null || cursor.getCount() == 0)
			return null;

		cursor.moveToFirst();

		ShapeOption paymentType = new ShapeOption();
		paymentType.code = cursor.getString(cursor.getColumnIndex("Code"));
		paymentType.order = cursor.getInt(cursor.getColumnIndex("Order"));
		paymentType.name = cursor.getString(cursor.getColumnIndex("Description"));
		
		int idxProcessor = cursor.getColumnIndex("Processor");
		// Processor is optional: a NULL column skips the assignment, leaving the value set by
		// ShapeOption's constructor.
		if (cursor.isNull(idxProcessor) == false)
			paymentType.processor = cursor.getString(idxProcessor);

		return paymentType;
	}

	
	/**
	 * Unlike readPaymentType, a null or empty cursor gives an empty list rather than null. The
	 * count check guarantees that moveToFirst succeeds before the do-while reads its first row.
	 */
	public static ArrayList<ShapeOption> readPaymentTypeList(Cursor cursor) {
		ArrayList<ShapeOption> paymentTypeList = new ArrayList<ShapeOption>();
		if (cursor == null || cursor.getCount() == 0)
			return paymentTypeList;
		
		cursor.moveToFirst();

		int idxCode = cursor.getColumnIndex("Code");
		int idxOrder = cursor.getColumnIndex("Order");
		int idxDescription = cursor.getColumnIndex("Description");
		int idxProcessor = cursor.getColumnIndex("Processor");
		
		ShapeOption paymentType;
		do {
			paymentType = new ShapeOption();
			paymentType.code = cursor.getString(idxCode);
			paymentType.order = cursor.getInt(idxOrder);
			paymentType.name = cursor.getString(idxDescription);
			
			if (cursor.isNull(idxProcessor) == false)
				paymentType.processor = cursor.getString(idxProcessor);

			paymentTypeList.add(paymentType);
		} while (cursor.moveToNext());

		return paymentTypeList;
	}
	
	
	public static ShapeOption findPaymentType(String paymentCode, Context context) {
		SQLiteOpenHelper dbHelper = null;
		SQLiteDatabase db = null;
		try {
			dbHelper = new SevDatabaseHelper(context);
			db = dbHelper.getReadableDatabase();
			return queryPaymentType(paymentCode, db);
		} finally {
			if (db != null)
				db.close();
			if (dbHelper != null)
				dbHelper.close();
		}
	}

	
	/**
	 * Only the fixed table name goes through String.format, and the code is bound as a parameter.
	 * An exception returns null, just as no match does.
	 */
	public static ShapeOption queryPaymentType(String paymentCode, SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			String sqlQuery = String.format("select * from [%s] where [Code]=?", "PaymentType");
			cursor = db.rawQuery(sqlQuery, new String[] { paymentCode });
			return readPaymentType(cursor);
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	
	public static ArrayList<ShapeOption> getAllPaymentTypes(Context context) {
		SQLiteOpenHelper dbHelper = null;
		SQLiteDatabase db = null;

		try {
			dbHelper = new SevDatabaseHelper(context);
			db = dbHelper.getReadableDatabase();
			return queryAllPaymentTypes(db);
		} finally {
			if (db != null)
				db.close();
			if (dbHelper != null)
				dbHelper.close();
		}
	}

	
	public static ArrayList<ShapeOption> queryAllPaymentTypes(SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			// Rows are sorted by Order ascending. On an exception this returns null, but no rows
			// gives an empty list.
			String sql = String.format("select * from [%s] order by [Order] asc", "PaymentType");
			cursor = db.rawQuery(sql, null);
			return readPaymentTypeList(cursor);
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	
	public static void saveAllPaymentTypes(ArrayList<ShapeOption> paymentTyes, Context context) {
		SQLiteOpenHelper dbHelper = null;
		SQLiteDatabase db = null;

		try {
			dbHelper = new SevDatabaseHelper(context);
			db = dbHelper.getWritableDatabase();

			replacePaymentTypes(paymentTyes, db);
		} finally {
			if (db != null)
				db.close();
			if (dbHelper != null)
				dbHelper.close();
		}
	}

	
	/**
	 * Every row is deleted first, so a null or empty list leaves the table empty. One compiled
	 * statement is reused, with all four parameters rebound before each execute.
	 */
	public static void replacePaymentTypes(ArrayList<ShapeOption> paymentTypes, SQLiteDatabase db) {
		SQLiteStatement insertStatement = null;
	
		try {
			db.delete("PaymentType", null, null);
			
			if (paymentTypes == null || paymentTypes.size() <= 0)
				return;
			
			String sqlInsert = String.format("insert into [%s] ([Code], [Order], [Description], [Processor]) values (?, ?, ?, ?)", "PaymentType");
			
			insertStatement = db.compileStatement(sqlInsert);
			for (ShapeOption pType : paymentTypes) {
				insertStatement.bindString(1, pType.code);
				insertStatement.bindLong(2, pType.order);
				insertStatement.bindString(3, pType.name);
				// A null or empty processor is stored as NULL, and reading NULL skips the
				// assignment, so "" does not come back as "".
				if (pType.processor == null || pType.processor.isEmpty())
					insertStatement.bindNull(4);
				else
					insertStatement.bindString(4, pType.processor);
				
				insertStatement.execute();
			}
			
		} finally {
			if (insertStatement != null)
				insertStatement.close();
		}
	}


}
