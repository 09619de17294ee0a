/*
 * Reads and replaces the rows of the DestinationZone table, mapping each row to a PointRecord.
 * loadAll opens its own helper and database for a one-off read and hands the work to query. query
 * and save work on a database the caller already holds and leave it open.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.pelterix.common.types.PointRecord;

import java.util.ArrayList;

public final class DestinationZones {
	/**
	 * The database is closed before the helper in the finally block, so both are released even
	 * when the read throws; errors while opening the database propagate to the caller.
	 */
	public static ArrayList<PointRecord> loadAll (Context context) {
		ArrayList<PointRecord> _result = null;

		SQLiteDatabase _dbReadable = null;
		SQLiteOpenHelper _dbHelper = null;
		try {
			_dbHelper = new DatabaseHelper(context);
			_dbReadable = _dbHelper.getReadableDatabase();
			_result = query(_dbReadable);
		}
		finally {
			if (_dbReadable != null) _dbReadable.close();
			if (_dbHelper != null) _dbHelper.close();
		}
		return _result;
	}

	public static ArrayList<PointRecord> query (SQLiteDatabase dbReadable) {
		ArrayList<PointRecord> _result = null;

		Cursor _cursor = null;
		try {
			_result = new ArrayList<PointRecord>();
			// An empty table skips the loop and returns an empty list, while any exception is
			// logged and turns the result into null, so callers can tell no rows from a failed
			// read.
			_cursor = dbReadable.rawQuery("select * from DestinationZone", null);
			int _codeColumn = _cursor.getColumnIndex("Code");
			int _latColumn = _cursor.getColumnIndex("Latitude");
			int _lngColumn = _cursor.getColumnIndex("Longitude");
			int _descColumn = _cursor.getColumnIndex("Description");
			if (_cursor.getCount() != 0) {
				_cursor.moveToFirst();
				do {
					PointRecord _rec = new PointRecord();
					// Code fills label and Description fills timeText, Latitude and Longitude are
					// read as floats, and save writes these fields back to the same columns.
					_rec.label = _cursor.getString(_codeColumn);
					_rec.latitude = _cursor.getFloat(_latColumn);
					_rec.longitude = _cursor.getFloat(_lngColumn);
					_rec.timeText = _cursor.getString(_descColumn);
					_result.add(_rec);
				} while (_cursor.moveToNext() != false);
			}
		}
		catch (Exception e) {
			Log.e("DispatchApp", e.getMessage());
			_result = null;
		}
		finally {
			if (_cursor != null) _cursor.close();
		}
		return _result;
	}

	public static void save (ArrayList<PointRecord> points, SQLiteDatabase dbWritable) {
		SQLiteStatement _stmt = null;
		try {
			// The table is emptied first, so a null or empty list leaves it with no rows; no
			// transaction is opened here, so the delete and inserts are atomic only if the caller
			// wraps them in one.
			dbWritable.delete("DestinationZone", null, null);
			if (points != null && points.size() > 0) {
				_stmt = dbWritable.compileStatement("insert into DestinationZone (Code, Latitude, Longitude, Description) values (?, ?, ?, ?)");
	        	for (PointRecord _rec : points) {
	        		_stmt.bindString(1, _rec.label);
	        		_stmt.bindDouble(2, _rec.latitude);
	        		_stmt.bindDouble(3, _rec.longitude);
	        		_stmt.bindString(4, _rec.timeText);
	        		_stmt.execute();
	        	}
			}
		}
		finally {
			if (_stmt != null) _stmt.close();
		}
	}
}
