/*
 * Stores per-date field values in the VadFieldValue table as Tag objects and reads them back,
 * either all at once or for one date. loadByDate opens and closes its own helper and database
 * around queryByDate. The query methods take an open database and close only their cursor. saveAll
 * only inserts and never deletes, so rows already in the table stay there.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelterix.common.types.Tag;

import java.util.ArrayList;

public final class VadFieldValues {
	/**
	 * Date goes into name, VadFieldID into rank and Value into value, with SQL NULL kept as null,
	 * and saveAll writes the same mapping back. A null cursor or zero rows yields an empty list.
	 */
	public static ArrayList<Tag> readValues (Cursor cursor) {
		ArrayList<Tag> _result = new ArrayList<Tag>();

		if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
			int _dateColumn = cursor.getColumnIndex("Date");
			int _vadFieldIdColumn = cursor.getColumnIndex("VadFieldID");
			int _valueColumn = cursor.getColumnIndex("Value");
			do {
				Tag _item = new Tag();
				_item.name = cursor.getString(_dateColumn);
				_item.rank = cursor.getInt(_vadFieldIdColumn);
				_item.value = (cursor.isNull(_valueColumn) == false) ? cursor.getString(_valueColumn) : null;
                _result.add(_item);
			} while (cursor.moveToNext() != false);
		}

		return _result;
	}
	
	public static ArrayList<Tag> queryAll (SQLiteDatabase dbReadable) {
		ArrayList<Tag> _result = null;

		Cursor _cursor = null;
		try {
			_cursor = dbReadable.rawQuery(String.format("select * from [%s]", "VadFieldValue"), null);
			_result = readValues(_cursor);
		}
		catch (Exception e) {
			// Query failures yield null
		}
		finally {
			if (_cursor != null) _cursor.close();
		}

		return _result;
	}
	
	public static ArrayList<Tag> loadByDate (String date, Context context) {
		ArrayList<Tag> _result = null;
		
		SQLiteDatabase _dbReadable = null;
		SQLiteOpenHelper _dbHelper = null;
		try {
			_dbHelper = new DatabaseHelper(context);
			_dbReadable = _dbHelper.getReadableDatabase();
			_result = queryByDate(date, _dbReadable);
		}
		finally {
			if (_dbReadable != null) _dbReadable.close();
			if (_dbHelper != null) _dbHelper.close();
		}
		
		return _result;
	}
	
	public static ArrayList<Tag> queryByDate (String date, SQLiteDatabase dbReadable) {
		ArrayList<Tag> _result = null;

		Cursor _cursor = null;
		try {
			// The date string is bound as a parameter and must match the stored Date text exactly;
			// failures yield null, while no match gives an empty list.
			_cursor = dbReadable.rawQuery(String.format("select * from [%s] where [Date]=?", "VadFieldValue"), new String[]{date});
			_result = readValues(_cursor);
		}
		catch (Exception e) {
			// Query failures yield null
		}
		finally {
			if (_cursor != null) _cursor.close();
		}

		return _result;
	}
	
	public static void saveAll (ArrayList<Tag> values, SQLiteDatabase dbWritable) {
		// A null or empty list writes nothing, and each Value key is set or nulled per row, so the
		// reused ContentValues carries nothing over.
		if (values != null && values.size() != 0) {
            ContentValues _values = new ContentValues();
            for (int i = 0; i < values.size(); ++i) {
                Tag _rec = values.get(i);
                _values.put("Date", _rec.name);
                _values.put("VadFieldID", _rec.rank);
                if (_rec.value != null) _values.put("Value", _rec.value);
                else _values.putNull("Value");
                dbWritable.insert("VadFieldValue", null, _values);
            }
		}
    }
}
