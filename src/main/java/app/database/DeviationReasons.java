/*
 * Stores deviation reasons and reads them back as LocalizedItem lists, either one row by Id or all
 * rows of a category ordered by Position. The load methods open and close their own helper and
 * database around the matching query method. The query methods work on an open database the caller
 * supplies and close only their cursor. All reads go through readReasons, so the column-to-field
 * mapping lives in one place and matches the columns written by saveAll.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelterix.common.types.LocalizedItem;

import java.util.ArrayList;

public final class DeviationReasons {
	public static void clear (SQLiteDatabase dbWritable) {
        dbWritable.delete("DeviationReasons", null, null);
    }
	
	/**
	 * Returns an empty list, never null, when the cursor is null or has no rows. RequireNote goes
	 * into order and Position into flags, and saveAll writes them back the same way, so a
	 * save-then-load round trip keeps both values.
	 */
	private static ArrayList<LocalizedItem> readReasons (Cursor cursor) {
		ArrayList<LocalizedItem> _result = new ArrayList<LocalizedItem>();

		if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
			int _idColumn = cursor.getColumnIndex("Id");
			int _categoryColumn = cursor.getColumnIndex("Category");
			int _nameFrColumn = cursor.getColumnIndex("NameFr");
			int _nameEnColumn = cursor.getColumnIndex("NameEn");
			int _requireNoteColumn = cursor.getColumnIndex("RequireNote");
			int _positionColumn = cursor.getColumnIndex("Position");
			do {
				LocalizedItem _item = new LocalizedItem();
				_item.id = cursor.getInt(_idColumn);
				_item.code = cursor.getString(_categoryColumn);
				_item.nameFr = cursor.getString(_nameFrColumn);
				_item.nameEn = cursor.getString(_nameEnColumn);
				_item.order = cursor.getInt(_requireNoteColumn);
				_item.flags = cursor.getInt(_positionColumn);
                _result.add(_item);
			} while (cursor.moveToNext() != false);
		}

		return _result;
	}
	
	public static LocalizedItem loadById (int id, Context context) {
		LocalizedItem _result = null;
		
		SQLiteDatabase _dbReadable = null;
		SQLiteOpenHelper _dbHelper = null;
		try {
			_dbHelper = new DatabaseHelper(context);
			_dbReadable = _dbHelper.getReadableDatabase();
			_result = queryById(id, _dbReadable);
		}
		finally {
			if (_dbReadable != null) _dbReadable.close();
			if (_dbHelper != null) _dbHelper.close();
		}
		
		return _result;
	}
	
	public static LocalizedItem queryById (int id, SQLiteDatabase dbReadable) {
		LocalizedItem _result = null;
		
		Cursor _cursor = null;
		try {
			// The int id is bound as its decimal text, so 42 becomes "42"; LIMIT 1 keeps at most
			// one row, and an Id with no row yields null.
			_cursor = dbReadable.rawQuery("select * from DeviationReasons where [Id]=? order by [Position] asc LIMIT 1", new String[]{ "" + id });
			ArrayList<LocalizedItem> _items = readReasons(_cursor);
			if (_items != null && _items.size() != 0) _result =  _items.get(0);
		}
		finally {
			if (_cursor != null) _cursor.close();
		}
		
		return _result;
	}
	
	public static ArrayList<LocalizedItem> loadByCategory (String category, Context context) {
		ArrayList<LocalizedItem> _result = null;

		SQLiteDatabase _dbReadable = null;
		SQLiteOpenHelper _dbHelper = null;
		try {
			_dbHelper = new DatabaseHelper(context);
			_dbReadable = _dbHelper.getReadableDatabase();
			_result = queryByCategory(category, _dbReadable);
		}
		finally {
			if (_dbReadable != null) _dbReadable.close();
			if (_dbHelper != null) _dbHelper.close();
		}

		return _result;
	}
	
	public static ArrayList<LocalizedItem> queryByCategory (String category, SQLiteDatabase dbReadable) {
		ArrayList<LocalizedItem> _result = null;

		Cursor _cursor = null;
		try {
			// There is no catch here, so query errors propagate to the caller instead of becoming
			// null, unlike the other tables' query methods.
			_cursor = dbReadable.rawQuery("select * from DeviationReasons where [Category] = ? order by [Position] asc", new String[]{ category } );
			_result = readReasons(_cursor);
		}
		finally {
			if (_cursor != null) _cursor.close();
		}

		return _result;
	}
	
	public static void saveAll (ArrayList<LocalizedItem> items, SQLiteDatabase dbWritable) {
		boolean _inTransaction = false;
        try {
			_inTransaction = dbWritable.inTransaction();
            // Only manage the transaction when the caller has not opened one
            if (_inTransaction == false) dbWritable.beginTransaction();

            // One ContentValues is reused across rows, and every key is overwritten on each pass,
            // so nothing carries over; items must be non-null or size() throws.
            ContentValues _values = new ContentValues();
            clear(dbWritable);
            for (int i = 0; i < items.size(); ++i) {
            	LocalizedItem _rec = items.get(i);
				_values.put("Id", _rec.id);
				_values.put("Category", _rec.code);
				_values.put("Position", _rec.flags);
				_values.put("NameFr", _rec.nameFr);
				_values.put("NameEn", _rec.nameEn);
				_values.put("RequireNote", _rec.order);
                dbWritable.insert("DeviationReasons", null, _values);
            }

            // When the caller already holds a transaction, commit or rollback is left to it;
            // otherwise an exception before this line makes endTransaction roll back, keeping the
            // old rows.
            if (_inTransaction == false) dbWritable.setTransactionSuccessful();
        }
        finally {
            if (_inTransaction == false) dbWritable.endTransaction();
        }
	}
}
