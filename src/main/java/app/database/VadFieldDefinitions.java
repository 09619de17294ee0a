/*
 * Persists field definitions in the VadFieldDefinition table and reads them back as
 * PassengerRecord lists sorted by the Order column. Every read funnels its cursor through
 * readFieldDefinitions, and loadAll and loadActive wrap queryAll and queryActive with their own
 * helper and database, which they close afterwards. The query methods swallow exceptions and
 * return null, while a table with no matching rows gives an empty list, so callers can tell
 * failure from absence. saveAll replaces the whole table.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.pelterix.common.types.PassengerRecord;

import java.util.ArrayList;

public final class VadFieldDefinitions {
	/**
	 * The nullable text columns Extra, RegularExpression, IncidentRegEx, DefaultValue and
	 * ValidationMessage are checked with isNull so SQL NULL becomes Java null; the other columns
	 * are read directly. A null cursor or zero rows gives an empty list.
	 */
	private static ArrayList<PassengerRecord> readFieldDefinitions (Cursor cursor) {
		ArrayList<PassengerRecord> _result = new ArrayList<PassengerRecord>();
		
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			int _idColumn = cursor.getColumnIndex("ID");
			int _typeColumn = cursor.getColumnIndex("Type");
			int _statusColumn = cursor.getColumnIndex("Status");
			int _labelColumn = cursor.getColumnIndex("Label");
			int _extraColumn = cursor.getColumnIndex("Extra");
			int _regExColumn = cursor.getColumnIndex("RegularExpression");
			int _incidentRegExColumn = cursor.getColumnIndex("IncidentRegEx");
			int _orderColumn = cursor.getColumnIndex("Order");
			int _defaultValueColumn = cursor.getColumnIndex("DefaultValue");
			int _validationMessageColumn = cursor.getColumnIndex("ValidationMessage");
			int _categoryIdColumn = cursor.getColumnIndex("CategoryID");
			do {
				PassengerRecord _field = new PassengerRecord();
				_field.id = cursor.getInt(_idColumn);
				_field.type = cursor.getString(_typeColumn);
				// Status is read as a short; queryActive treats the value 1 as active.
				_field.status = cursor.getShort(_statusColumn);
				_field.label = cursor.getString(_labelColumn);
				_field.extra = (cursor.isNull(_extraColumn) == false) ? cursor.getString(_extraColumn) : null;
				_field.regularExpression = (cursor.isNull(_regExColumn) == false) ? cursor.getString(_regExColumn) : null;
				_field.incidentRegEx = (cursor.isNull(_incidentRegExColumn) == false) ? cursor.getString(_incidentRegExColumn) : null;
				_field.order = cursor.getInt(_orderColumn);
				_field.defaultValue = (cursor.isNull(_defaultValueColumn) == false) ? cursor.getString(_defaultValueColumn) : null;
				_field.validationMessage = (cursor.isNull(_validationMessageColumn) == false) ? cursor.getString(_validationMessageColumn) : null;
				_field.categoryId = cursor.getInt(_categoryIdColumn);
				_result.add(_field);
			} while (cursor.moveToNext() != false);
		}
		
		return _result;
	}

	public static ArrayList<PassengerRecord> loadAll (Context context) {
		ArrayList<PassengerRecord> _result = null;
		
		SQLiteDatabase _dbReadable = null;
		SQLiteOpenHelper _dbHelper = null;
		try {
			_dbHelper = new DatabaseHelper(context);
			_dbReadable = _dbHelper.getReadableDatabase();
			_result = queryAll(_dbReadable);
		}
		finally {
			if (_dbReadable != null) _dbReadable.close();
			if (_dbHelper != null) _dbHelper.close();
		}
		
		return _result;
	}

	public static ArrayList<PassengerRecord> queryAll (SQLiteDatabase dbReadable) {
		ArrayList<PassengerRecord> _result = null;

		Cursor _cursor = null;
		try {
			// The table name is formatted into the SQL, and Order is bracketed because ORDER is a
			// reserved SQL word.
			_cursor = dbReadable.rawQuery(String.format("select * from [%s] order by [Order] asc", "VadFieldDefinition"), null);
			_result = readFieldDefinitions(_cursor);
		}
		catch (Exception e) {
			// Query failures yield null
		}
		finally {
			if (_cursor != null) _cursor.close();
		}
		
		return _result;
	}
	
	public static ArrayList<PassengerRecord> loadActive (boolean isForMisc, Context context) {
		ArrayList<PassengerRecord> _result = null;
		
		SQLiteDatabase _dbReadable = null;
		SQLiteOpenHelper _dbHelper = null;
		try {
			_dbHelper = new DatabaseHelper(context);
			_dbReadable = _dbHelper.getReadableDatabase();
			_result = queryActive(isForMisc, _dbReadable);
		}
		finally {
			if (_dbReadable != null) _dbReadable.close();
			if (_dbHelper != null) _dbHelper.close();
		}
		
		return _result;
	}
	
	public static ArrayList<PassengerRecord> queryActive (boolean isForMisc, SQLiteDatabase dbReadable) {
		ArrayList<PassengerRecord> _result = null;
		
		Cursor _cursor = null;
		try {
			// With isForMisc false the SQL becomes "select * from [VadFieldDefinition] where
			// [Status]=1 and [CategoryID] <> 2 order by [Order] asc"; with true the CategoryID
			// filter is dropped and every status-1 row is returned.
			_cursor = dbReadable.rawQuery(String.format("select * from [%s] where [Status]=1 %s order by [Order] asc", "VadFieldDefinition",
				(isForMisc == false) ? "and [CategoryID] <> 2" : ""), null);
			_result = readFieldDefinitions(_cursor);
		}
		catch (Exception e) {
			// Query failures yield null
		}
		finally {
			if (_cursor != null) _cursor.close();
		}
		
		return _result;
	}

	public static void saveAll (ArrayList<PassengerRecord> fields, SQLiteDatabase dbWritable) {
		// Every row is deleted first, so a null or empty list leaves the table empty; no
		// transaction is opened here, so the delete and inserts are atomic only if the caller
		// wraps them in one.
		dbWritable.delete("VadFieldDefinition", null, null);
		if (fields != null && fields.size() > 0) {
			// Every key is set or nulled on each pass, so the reused ContentValues carries no
			// value over from the previous field.
			ContentValues _values = new ContentValues();
	        for (int i = 0; i < fields.size(); ++i) {
	        	PassengerRecord _field = fields.get(i);
	        	_values.put("ID", _field.id);
	        	_values.put("Type", _field.type);
	        	_values.put("Status", _field.status);
	        	_values.put("Label", _field.label);
	        	// Empty strings are stored as NULL for Extra, RegularExpression, DefaultValue and
	        	// ValidationMessage, so they read back as null; IncidentRegEx maps only null to
	        	// NULL and keeps an empty string as is.
	        	if (TextUtils.isEmpty(_field.extra) == false) _values.put("Extra", _field.extra);
	        	else _values.putNull("Extra");
	        	if (TextUtils.isEmpty(_field.regularExpression) == false) _values.put("RegularExpression", _field.regularExpression);
	        	else _values.putNull("RegularExpression");
	        	if (_field.incidentRegEx != null) _values.put("IncidentRegEx", _field.incidentRegEx);
	        	else _values.putNull("IncidentRegEx");
	        	// The key is bracketed because ORDER is a reserved word; the reader looks the
	        	// column up as plain Order.
	        	_values.put("[Order]", _field.order);
	        	if (TextUtils.isEmpty(_field.defaultValue) == false) _values.put("DefaultValue", _field.defaultValue);
	        	else _values.putNull("DefaultValue");
	        	if (TextUtils.isEmpty(_field.validationMessage) == false) _values.put("ValidationMessage", _field.validationMessage);
	        	else _values.putNull("ValidationMessage");
	        	_values.put("CategoryID", _field.categoryId);
	            dbWritable.insert("VadFieldDefinition", null, _values);
	        }
		}
    }
}
