/*
 * Keeps application settings as text key/value rows in the Settings table. putSetting updates the
 * row for a key or inserts one, then calls AppSettings.reset(); getSetting reads the Value column
 * and turns any failure into null. The typed setters and getters wrap these two, storing booleans
 * as "1"/"0", numbers as decimal text and FeatureFlags as Gson JSON. Each getter chooses its own
 * default when the value is missing or unreadable. initializeSettings seeds the rows, and the
 * Context overloads open and close a DatabaseHelper around the SQLiteDatabase overloads.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import app.config.AppConfig;
import app.core.AppSettings;
import com.google.gson.Gson;

import com.pelterix.common.types.FeatureFlags;

public final class SettingsStore {
	
	/**
	 * Opens a writable database for this single call and closes the database and helper in
	 * finally, even when the write throws.
	 */
	public static void putSetting(final String name, final String value, final Context context) {
		SQLiteDatabase db = null;
		DatabaseHelper helper = null;
		
		try {
			helper = new DatabaseHelper(context);
			db = helper.getWritableDatabase();
			
			putSetting(name, value, db);
		} finally {
			if (db != null)
				db.close();
			if (helper != null)
				helper.close();
		}
	}
	
	/**
	 * Upserts by key: the update's row count decides the path, and any count other than exactly 1
	 * falls through to the insert.
	 */
	public static void putSetting(final String name, final String value, final SQLiteDatabase db) {
		final ContentValues values = new ContentValues();

		values.put("Value", value);

		// Inserts the key when no existing row was updated
		if (db.update("Settings", values, "[Key]=?", new String[] { String.valueOf(name) }) != 1) {
			// Key is added only for the insert; the update needs just Value in its SET list.
			values.put("Key", name);
			db.insert("Settings", null, values);
		}
		
		// Runs after both the update path and the insert path, so every write through this method
		// is followed by the reset.
		AppSettings.reset();
	}
	
	public static String getSetting(final String name, final Context context) {
		SQLiteDatabase db = null;
		DatabaseHelper helper = null;
		
		try {
			helper = new DatabaseHelper(context);
			// This read path opens the writable database, like putSetting, and closes it with the
			// helper when done.
			db = helper.getWritableDatabase();
			
			return getSetting(name, db);
		} finally {
			if (db != null)
				db.close();
			if (helper != null)
				helper.close();
		}
	}
	
	/**
	 * Returns the Value of the first matching row. It returns null when no row matches, and also
	 * when the query or read throws, since the catch maps any exception to null.
	 */
	public static String getSetting(final String name, final SQLiteDatabase db) {
		Cursor cursor = null;
		String value;
		
		try {
			cursor = db.rawQuery(String.format("select [Value] from [%s] where [Key] = ?", "Settings"),
					new String[] { String.valueOf(name) });
			if (cursor == null || cursor.getCount() == 0)
				return null;
			
			cursor.moveToFirst();
			
			// Column 0 is Value, the only column selected; a stored SQL NULL also comes back as
			// null.
			value = cursor.getString(0);
		} catch (Exception e) {
			value = null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return value;
	}
	
	/**
	 * Booleans are stored as "1" or "0"; the matching is* getters treat only "1" as true.
	 */
	public static void setAcceptedAvailableReservationsTerms(final boolean value, final Context context) {
		putSetting("AcceptedAvailableReservationsTerms", value ? "1" : "0", context);
	}

	public static void setAcceptedAvailableReservationsTerms(final boolean value, final SQLiteDatabase db) {
		putSetting("AcceptedAvailableReservationsTerms", value ? "1" : "0", db);
	}

	public static void setAcceptedAvailablePriceRequestsTerms(final boolean value, final Context context) {
		putSetting("AcceptedAvailablePriceRequestsTerms", value ? "1" : "0", context);
	}

	public static void setAcceptedAvailablePriceRequestsTerms(final boolean value, final SQLiteDatabase db) {
		putSetting("AcceptedAvailablePriceRequestsTerms", value ? "1" : "0", db);
	}

	public static void setCurrentVignette(final String value, final Context context) {
		putSetting("CurrentVignette", value, context);
	}

	public static void setCurrentVignette(final String value, final SQLiteDatabase db) {
		putSetting("CurrentVignette", value, db);
	}

	/**
	 * A null Integer is stored as SQL NULL; for example, 5 is stored as "5".
	 */
	public static void setDefaultInvoiceTemplateId(final Integer value, final Context context) {
		putSetting("DefaultInvoiceTemplateId", value != null ? value.toString() : null, context);
	}

	public static void setDefaultInvoiceTemplateId(final Integer value, final SQLiteDatabase db) {
		putSetting("DefaultInvoiceTemplateId", value != null ? value.toString() : null, db);
	}

	/**
	 * Null is stored as an empty string here, so after a null is set, getDeviceUniqueID returns ""
	 * rather than null.
	 */
	public static void setDeviceUniqueID(final String value, final Context context) {
		putSetting("DeviceUniqueID", value != null ? value : "", context);
	}

	public static void setDeviceUniqueID(final String value, final SQLiteDatabase db) {
		putSetting("DeviceUniqueID", value != null ? value : "", db);
	}

	public static void setDriverLocality(final String value, final SQLiteDatabase db) {
		putSetting("DriverLocality", value, db);
	}

	public static void setDeviceLinkedToVignette(final boolean value, final SQLiteDatabase db) {
		putSetting("DeviceLinkedToVignette", value ? "1" : "0", db);
	}

	public static void setLastDriverUID(final String value, final SQLiteDatabase db) {
		putSetting("LastDriverUID", value, db);
	}

	public static void setOfflineValidationParameters(final String value, final SQLiteDatabase db) {
		putSetting("OfflineValidationParaneters", value != null ? value : "", db);
	}

	/**
	 * Uses the same key as the String overload, and the getters read that key too. The object is
	 * written as Gson JSON, and null becomes an empty string, which the Context getter turns back
	 * into null.
	 */
	public static void setOfflineValidationParameters(final FeatureFlags value, final SQLiteDatabase db) {
		putSetting("OfflineValidationParaneters", value != null ? new Gson().toJson(value) : "", db);
	}

	public static void setPayUrl(final String value, final Context context) {
		putSetting("PayUrl", value, context);
	}

	/**
	 * Stored as decimal text, so 7 becomes "7" and -1 becomes "-1".
	 */
	public static void setProfessionID(final int value, final SQLiteDatabase db) {
		putSetting("ProfessionID", "" + value, db);
	}

	public static void setProMenuToExclude(final String value, final SQLiteDatabase db) {
		putSetting("ProMenuToExclude", value, db);
	}

	public static void setServiceUrl(final String value, final Context context) {
		putSetting("ServiceUrl", value, context);
	}

	public static void setServiceUrl(final String serviceUrl, final SQLiteDatabase db) {
		putSetting("ServiceUrl", serviceUrl, db);
	}

	public static void setSevUrl(final String value, final Context context) {
		putSetting("SevUrl", value != null ? value : "", context);
	}

	public static void setShowVoucherPaymentOption(final boolean value, final SQLiteDatabase db) {
		putSetting("ShowVoucherPaymentOption", value ? "1" : "0", db);
	}
	
	public static void setUnseenNotificationCount(final int value, final Context context) {
		putSetting("UnseenNotificationCount", "" + value, context);
	}

	public static void setUnseenNotificationCount(final int value, final SQLiteDatabase db) {
		putSetting("UnseenNotificationCount", "" + value, db);
	}

	public static void setWebUrl(final String value, final Context context) {
		putSetting("WebUrl", value, context);
	}
	
	public static boolean isAcceptedAvailableReservationsTerms(final SQLiteDatabase db) {
		try {
			// A missing row makes getSetting return null; equals then throws NullPointerException,
			// and the catch turns that into false. Any value other than "1" is also false.
			return getSetting("AcceptedAvailableReservationsTerms", db).equals("1");
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isAcceptedAvailablePriceRequestsTerms(final SQLiteDatabase db) {
		try {
			return getSetting("AcceptedAvailablePriceRequestsTerms", db).equals("1");
		} catch (Exception e) {
			return false;
		}
	}

	public static String getCurrentVignette(final SQLiteDatabase db) {
		return getSetting("CurrentVignette", db);
	}

	public static Integer getDefaultInvoiceTemplateId(final Context context) {
		final String value = getSetting("DefaultInvoiceTemplateId", context);

		// Null and "" give null. Other text is parsed, so "12" gives 12, and text that is not a
		// number throws NumberFormatException to the caller.
		return !TextUtils.isEmpty(value) ? Integer.valueOf(Integer.parseInt(value)) : null;
	}

	public static Integer getDefaultInvoiceTemplateId(final SQLiteDatabase db) {
		final String value = getSetting("DefaultInvoiceTemplateId", db);

		return !TextUtils.isEmpty(value) ? Integer.valueOf(Integer.parseInt(value)) : null;
	}

	public static boolean isDeviceLinkedToVignette(final SQLiteDatabase db) {
		try {
			return getSetting("DeviceLinkedToVignette", db).equals("1");
		} catch (Exception e) {
			return false;
		}
	}

	public static String getDeviceUniqueID(final Context context) {
		return getSetting("DeviceUniqueID", context);
	}

	public static String getDeviceUniqueID(final SQLiteDatabase db) {
		return getSetting("DeviceUniqueID", db);
	}

	public static String getDispatchUrl(final SQLiteDatabase db) {
		return getSetting("DispatchUrl", db);
	}

	public static String getDriverLocality(final SQLiteDatabase db) {
		return getSetting("DriverLocality", db);
	}

	public static String getLastDriverUID(final SQLiteDatabase db) {
		return getSetting("LastDriverUID", db);
	}

	public static FeatureFlags getOfflineValidationParameters(final Context context) {
		try {
			final String str = getSetting("OfflineValidationParaneters", context);

			// Null or empty text means no flags were saved, and invalid JSON is caught below, so
			// both cases return null.
			if (str != null && !str.isEmpty())
				return new Gson().fromJson(str, FeatureFlags.class);
		} catch (final Exception e) {
		}
		
		return null;
	}

	/**
	 * Returns the raw stored text rather than a parsed FeatureFlags. The catch returns "", while a
	 * missing row gives null from getSetting.
	 */
	public static String getOfflineValidationParameters(final SQLiteDatabase db) {
		try {
			return getSetting("OfflineValidationParaneters", db);
		} catch (final Exception e) {
			return "";
		}
	}

	public static String getPayUrl(final SQLiteDatabase db) {
		return getSetting("PayUrl", db);
	}

	public static int getProfessionID(final SQLiteDatabase db) {
		try {
			// parseInt rejects null and non-numeric text, so a missing row or a bad value returns
			// -1, the same value initializeSettings seeds.
			return Integer.parseInt(getSetting("ProfessionID", db));
		} catch (final Exception e) {
			return -1;
		}
	}

	public static String getProMenuToExclude(final SQLiteDatabase db) {
		try {
			return getSetting("ProMenuToExclude", db);
		} catch (final Exception e) {
			// Errors are logged under the "HypraPro" tag before null is returned.
			Log.e("HypraPro", null, e);
			return null;
		}
	}

	public static String getServiceUrl(final SQLiteDatabase db) {
		return getSetting("ServiceUrl", db);
	}

	public static String getSevUrl(final SQLiteDatabase db) {
		return getSetting("SevUrl", db);
	}

	public static boolean isShowVoucherPaymentOption(final SQLiteDatabase db) {
		try {
			return getSetting("ShowVoucherPaymentOption", db).equals("1");
		} catch (final Exception e) {
			return false;
		}
	}

	public static int getUnseenNotificationCount(final SQLiteDatabase db) {
		final String value = getSetting("UnseenNotificationCount", db);

		// A missing row gives -1, while a freshly seeded row gives 0.
		return value != null ? Integer.parseInt(value) : -1;
	}

	public static String getWebUrl(final SQLiteDatabase db) {
		return getSetting("WebUrl", db);
	}

	/**
	 * Seeds one row per key, so later updates in putSetting find a row to change. Booleans start
	 * at "0", the count at "0", ProfessionID at "-1", and most text keys at "". DispatchUrl has no
	 * setter here and is seeded only from AppConfig; ServiceUrl and WebUrl start from AppConfig too,
	 * until the login replaces them.
	 */
	public static void initializeSettings(final SQLiteDatabase db) {
		// Uses plain inserts with no existence check. Whether running it on a populated table adds
		// duplicate rows or fails depends on the table's constraints.
		final ContentValues values = new ContentValues();
		
		values.put("Key", "DispatchUrl");
		values.put("Value", AppConfig.getMobileDispatchUrl());
		
		db.insert("Settings", null, values);
		// The single ContentValues is cleared after every insert so that keys from one row do not
		// carry into the next.
		values.clear();

		values.put("Key", "ServiceUrl");
		values.put("Value", AppConfig.getServiceUrl());
		
		db.insert("Settings", null, values);
		values.clear();
		
		values.put("Key", "SevUrl");
		values.put("Value", "");
		
		db.insert("Settings", null, values);
		values.clear();

		values.put("Key", "WebUrl");
		values.put("Value", AppConfig.getWebUrl());
		
		db.insert("Settings", null, values);
		values.clear();
		
		values.put("Key", "PayUrl");
		values.put("Value", "");

		db.insert("Settings", null, values);
		values.clear();
		
		values.put("Key", "LastDriverUID");
		values.put("Value", "");

		db.insert("Settings", null, values);
		values.clear();

		// The two availability sync dates start as SQL NULL and have no accessors in this class.
		values.put("Key", "LastTodayAvailabilitySyncDate");
		values.put("Value", (String)null);
		
		db.insert("Settings", null, values);
		values.clear();

		values.put("Key", "LastTomorrowAvailabilitySyncDate");
		values.put("Value", (String)null);
		
		db.insert("Settings", null, values);
		values.clear();

		values.put("Key", "DriverLocality");
		values.put("Value", "");

		db.insert("Settings", null, values);
		values.clear();

		values.put("Key", "DeviceLinkedToVignette");
		values.put("Value", "0");

		db.insert("Settings", null, values);
		values.clear();

		values.put("Key", "AcceptedAvailableReservationsTerms");
		values.put("Value", "0");

		db.insert("Settings", null, values);
		values.clear();

		values.put("Key", "AcceptedAvailablePriceRequestsTerms");
		values.put("Value", "0");

		db.insert("Settings", null, values);
		values.clear();

		values.put("Key", "ShowVoucherPaymentOption");
		values.put("Value", "0");

		db.insert("Settings", null, values);
		values.clear();

	values.put("Key", "UnseenNotificationCount");
		values.put("Value", "0");

		db.insert("Settings", null, values);
		values.clear();

		values.put("Key", "CurrentVignette");
		values.put("Value", "");

		db.insert("Settings", null, values);
		values.clear();

		values.put("Key", "ProfessionID");
		values.put("Value", "-1");

		db.insert("Settings", null, values);
		values.clear();

		values.put("Key", "ProMenuToExclude");
		values.put("Value", "");

		db.insert("Settings", null, values);
		values.clear();

		values.put("Key", "DeviceUniqueID");
		values.put("Value", "");

		db.insert("Settings", null, values);
		values.clear();

		values.put("key", "DefaultInvoiceTemplateId");
		values.putNull("Value");

		db.insert("Settings", null, values);

		// Called once after all rows are inserted, matching the reset that putSetting performs
		// after each write.
		AppSettings.reset();
	}
}
