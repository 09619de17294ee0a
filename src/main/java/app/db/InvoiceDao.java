/*
 * Stores and reads invoices in a local SQLite database across four tables: Invoice headers,
 * InvoiceDetail lines, InvoiceTaxes rows and InvoiceDetailAudit rows, all tied together by
 * InvoiceID. Many operations come in pairs: a Context overload opens a SevDatabaseHelper, calls
 * the SQLiteDatabase overload and closes the database and then the helper in a finally block,
 * while callers that already hold a database or an open transaction use the second form directly.
 * Row readers map columns onto InvoiceRecord, Product and Line fields whose names do not match the
 * columns, and the insert methods write the same mapping back, so read and write lists must change
 * together. Copy operations read a whole Invoice bundle, give it fresh ids and adjusted amounts,
 * and store it through saveBundle.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import app.billing.sales.SalesTransactions;
import app.core.DateUtils;
import app.core.DeviceUtils;
import app.core.LoginPrefs;

import com.pelterix.common.sev.types.Invoice;
import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.common.sev.types.Line;
import com.pelterix.common.sev.types.Product;
import com.pelterix.common.sev.types.ProductInfo;
import com.pelterix.common.sev.types.SyncCollections;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Has no fields; every method is static and gets its database either from the caller or from a
 * helper it opens and closes itself.
 */
public class InvoiceDao
{	
	/**
	 * Writes the tax scope and the tax id list onto one detail line and onto every line whose
	 * ParentID is that line, within the given invoice. Failures are only logged, so the caller is
	 * not told when nothing was updated. No transaction is opened here, so the change joins any
	 * transaction the caller has open.
	 */
	public static void updateDetailTaxScope(int invoiceId, int detailID, String taxScopeId, String taxIds, SQLiteDatabase db)
	{
		try
		{
			ContentValues values = new ContentValues();
			values.put("TaxScopeCode",taxScopeId);
			values.put("ApplicableTaxIds",taxIds);
			String where = "[InvoiceID]=? and ([ID] = ? or [ParentID]=?)";
			String[] whereParams = {invoiceId + "" , detailID + "" , detailID + ""};
			db.update("InvoiceDetail", values, where, whereParams);
		}
		catch(Exception ex)
		{
			Log.e("HypraPro", null,ex);
		}
	}
	
	public static void updateDetailTaxes(int invoiceId, int detailId, String taxScopeCode, String taxIds, Context context)
	{
		SQLiteOpenHelper helper = null;
		SQLiteDatabase db = null;
		try
		{
			helper = new SevDatabaseHelper(context);
			db = helper.getWritableDatabase();
			updateDetailTaxScope(invoiceId,detailId,taxScopeCode,taxIds, db);
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}
		}
	}
	
	/**
	 * Removes a line with its children and then clears the invoice's tax amounts if no line is
	 * left. Both statements are plain execSQL calls, so they are atomic together only inside a
	 * caller's transaction, and errors reach the caller.
	 */
	public static void deleteDetailAndZeroTaxes(int invoiceID, int detailID,  SQLiteDatabase db)
	{		
		
		// Matches the row whose ID is detailID and the rows whose ParentID is detailID, restricted
		// to this invoice.
		db.execSQL(String.format(Locale.US,"delete from [%s] where [InvoiceID]=%d and ([ID] = %d or [ParentID]= %d)",
				"InvoiceDetail",invoiceID,detailID, detailID),new String[]{});
		
		// Runs after the delete so the count subquery sees the lines that remain: the tax amounts
		// become 0 only when the invoice has no detail line left, and are untouched otherwise.
		db.execSQL(String.format(Locale.US,"update [%s] set [Amount] = 0 where " +
				"[InvoiceID]=%d and (0 = (select count(*) from [%s] where [InvoiceID]=%d))",
				"InvoiceTaxes",invoiceID,
				"InvoiceDetail",invoiceID),new String[]{});
	}

	/**
	 * Returns the value computed by nextInvoiceDetailId, one above the highest InvoiceDetail ID,
	 * read through a database opened and closed here.
	 */
	public static int getNextInvoiceId(Context context)
	{		
		SQLiteOpenHelper helper = null;
		SQLiteDatabase db = null;
		try
		{
			helper = new SevDatabaseHelper(context);
			db = helper.getReadableDatabase();
			return nextInvoiceDetailId(db);
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}
		}
	}
	
	public static int getMaxOrderOfInvoice(int invoiceID, Context context)
	{
		SQLiteOpenHelper helper = null;
		SQLiteDatabase db = null;
		try
		{
			helper = new SevDatabaseHelper(context);
			db = helper.getReadableDatabase();
			return queryMaxRootOrder(invoiceID,db);
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}
		}
		
	}
	
	/**
	 * Gives one more than the highest Invoice ID, for example 42 when the largest ID is 41; -1
	 * reports a query error and must be checked before the value is used as a key. The value is
	 * read, not reserved, so two writers computing it before either inserts get the same number.
	 */
	public static int nextInvoiceId(SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{
			String selectQuery = String.format("select max([ID]) from [%s]", "Invoice");
			cursor = db.rawQuery(selectQuery, null);
			// An aggregate max() without GROUP BY yields exactly one row even on an empty table,
			// where that row holds SQL NULL.
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				int id = cursor.getInt(0);
				return ++id;
			}
		}
		catch(Exception ex)
		{
			Log.e("HypraPro", null,ex);
			return -1;
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return 1;
	}
	
	/**
	 * Same scheme as nextInvoiceId applied to InvoiceDetail: the highest line ID plus one, or -1
	 * on a query error. duplicateInvoice and createCreditNote number the copied lines upward from
	 * this value.
	 */
	public static int nextInvoiceDetailId(SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{
			String selectQuery = String.format("select max([ID]) from [%s]", "InvoiceDetail");
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				int id = cursor.getInt(0);
				return ++id;
			}
		}
		catch(Exception ex)
		{
			Log.e("HypraPro", null,ex);
			return -1;
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return 1;
	}
	
	/**
	 * Computes the Order for a new top-level line: the highest Order among lines with ParentID <=
	 * 0, plus 30. With root orders 30 and 60 it returns 90, leaving room between roots for child
	 * lines, which queryNextOrder numbers one above the largest order in their group. Returns -1
	 * on a query error.
	 */
	public static int queryMaxRootOrder(int invoiceID, SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{
			String query = String.format(Locale.US,"select max([Order]) from [%s] where [InvoiceID]=%d and [ParentID] <= 0", "InvoiceDetail", invoiceID);
			cursor = db.rawQuery(query, null);
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				int order = cursor.getInt(0);
				return order + 30;
			}
		}
		catch(Exception ex)
		{
			Log.e("HypraPro", null,ex);
			return -1;
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return 1;
	}
	
	public static int getNextOrder(int parentOrder, int invoiceID, Context context)
	{
		SQLiteOpenHelper helper = null;
		SQLiteDatabase db = null;
		try
		{
			helper = new SevDatabaseHelper(context);
			db = helper.getReadableDatabase();
			return queryNextOrder(parentOrder,invoiceID,db);
		}		
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}
		}
	}
	
	/**
	 * parentOrder is matched against both [ID] and [ParentID], so it selects the line with that ID
	 * together with its children, and the result is their highest Order plus one. A parent at
	 * order 60 with children at 61 and 62 gives 63. -1 means the query failed.
	 */
	public static int queryNextOrder(int parentOrder, int invoiceId, SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{
			String selectQuery = String.format(Locale.US,"select max([Order]) from [%s] where ([ID]=%d or [ParentID]=%d) and [InvoiceID]=%d",
					"InvoiceDetail", parentOrder, parentOrder,invoiceId);
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				int order = cursor.getInt(0);
				return order + 1;
			}
		}
		catch(Exception ex)
		{
			Log.e("HypraPro", null,ex);
			return -1;
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return 1;
	}

	/**
	 * Returns the result of queryUnconfirmedExists, which is true only when no matching
	 * unconfirmed, non-draft invoice is found.
	 */
	public static boolean hasUnconfirmedInvoices(String revenueAgencyId, String mandataireUid, String[] partnersids,
			Context context)
	{
		SQLiteOpenHelper helper = null;
		SQLiteDatabase db = null;
		try 
		{
			helper = new SevDatabaseHelper(context);
			db = helper.getReadableDatabase();
			return queryUnconfirmedExists(revenueAgencyId,mandataireUid, partnersids ,db);
		} 
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}
		}
	}

	/**
	 * Looks for one invoice of the agency and mandataire that has no ServerConfirmationDate (NULL
	 * or empty) and whose Status is not Draft. Returns false when such a row exists and also when
	 * anything throws, including a null partnersids array; returns true when the query finds
	 * nothing.
	 */
	public static boolean queryUnconfirmedExists(String revenueAgencyId, String mandataireUid, String[] partnersids,
			SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{
			String query =null;
			String[] args = null;
			// An empty partner list, or one whose first entry equals the fixed id compared here,
			// drops the PersonelUID filter so invoices of every personnel of the mandataire are
			// checked.
			if(partnersids.length == 0 || partnersids[0].equalsIgnoreCase("00000000-0000-0000-0000-000000000000"))
			{
				query  = String.format("select 1 from [%s] where [RevenuAgencyID]=? and [MandataireUID]=? and ([ServerConfirmationDate] is null or [ServerConfirmationDate] = '') and [Status] <> ? LIMIT 1", "Invoice");
				args = new String[] {revenueAgencyId,mandataireUid,"Draft"};
			}
			else 
			{
				query = String.format("select 1 from [%s] where [RevenuAgencyID]=? and [MandataireUID]=? and [PersonelUID] in (%s) and ([ServerConfirmationDate] is null or [ServerConfirmationDate] = '') and [Status] <> ? LIMIT 1", "Invoice",buildPlaceholders(partnersids.length));
				// Arguments follow the placeholder order: agency, mandataire, one value per
				// partner id, then Draft for the Status test. With two partners the array is
				// [agency, mandataire, p1, p2, Draft].
				args = new String[partnersids.length + 3];
				args[0] = revenueAgencyId;
				args[1] = mandataireUid;
				System.arraycopy(partnersids, 0, args, 2, partnersids.length);
				args[args.length - 1] = "Draft";
			}
			
			cursor = db.rawQuery(query, args);
			if(cursor != null)
			{
				int count = cursor.getCount();
				if(count > 0)
				{
					// LIMIT 1 keeps the count at 0 or 1; any found row yields false.
					return false;
				}
			}
		}
		catch(Exception ex)
		{
			Log.e("HypraPro", null,ex);
			return false;
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return true;
	}
	
	// Builds the comma separated bind markers of an SQL "in" clause
	private static String buildPlaceholders(int count)
	{
		// A count of 3 gives ?,?,? for an IN list. Both callers reach this only with a non-empty
		// array, so the list is never empty.
		String[] marks = new String[count];
		for(int i = 0; i < count; ++i)
		{
			marks[i] = "?";
		}
		return TextUtils.join(",", marks);
	}
	
	/**
	 * Maps invoice Number to ID for the given personnel and the listed numbers. The numbers go
	 * straight into the SQL text as long literals while userId is bound. An empty list makes
	 * setLength receive -1 and throw; like any other exception it is logged and the method returns
	 * null rather than an empty table.
	 */
	public static Hashtable<Long,Integer> queryIdsByNumbers(ArrayList<Long> numbers, String userId, SQLiteDatabase sqlDb)
	{
		Hashtable<Long,Integer> result = new Hashtable<Long,Integer>();
		Cursor cursor = null;
		try
		{
			StringBuilder b = new StringBuilder();
			for(Long number : numbers)
			{
				b.append(number.longValue());
				b.append(",");
			}
			// Drops the comma written after the last number: 5,8, becomes 5,8.
			b.setLength(b.length() - 1);
			String query = String.format("select [ID], [Number] from [%s] where [PersonelUID] = ? and [Number] in (%s) order by [Number] asc", "Invoice", b);
			cursor = sqlDb.rawQuery(query, new String[] {userId});
			if(cursor != null && cursor.getCount() != 0)
			{
				cursor.moveToFirst();
				do
				{
					int id = cursor.getInt(cursor.getColumnIndex("ID"));
					long number = cursor.getLong(cursor.getColumnIndex("Number"));
					// Keyed by Number, so if two rows share a Number the ID of the row read last
					// is kept.
					result.put(number, id);
				}
				while(cursor.moveToNext());				
			}
			return result;
		}
		catch(Exception ex)
		{
			Log.e("HypraPro", null,ex);
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return null;
	}
	
	public static InvoiceRecord getInvoiceByNumber(long invoiceNumber, String userId, Context context)
	{
		SQLiteDatabase db = null;
		SQLiteOpenHelper helper = null;
		try
		{
			helper = new SevDatabaseHelper(context);
			db = helper.getReadableDatabase();
			return queryInvoiceByNumber(invoiceNumber,userId,db);
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}
		}
	}

	/**
	 * Returns the first row for this Number and personnel, or null when none matches or the query
	 * throws. The number is formatted with Locale.US so the SQL gets plain ASCII digits.
	 */
	public static InvoiceRecord queryInvoiceByNumber(long number, String userId, SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{
			String query = String.format(Locale.US,"select * from [%s] where [Number]=%d and [PersonelUID]=?", "Invoice",number);
			cursor = db.rawQuery(query, new String[] {userId});
			return readInvoice(cursor);
		}
		catch(Exception ex)
		{
			Log.e("HypraPro", null,ex);
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Stores destDisplay in ReplacedByInvoiceNumber. A non-empty value there keeps the invoice out
	 * of the RFER list built by queryFilteredInvoices and out of queryRefundableInvoices. Errors
	 * reach the caller.
	 */
	public static void markReplaced(int invoiceID, String destDisplay, SQLiteDatabase db)
	{
		ContentValues values = new ContentValues();
		values.put("ReplacedByInvoiceNumber", destDisplay);
		String where = "[ID] = ?";
		db.update("Invoice", values,where, new String[] {"" + invoiceID});
	}
	
	public static void addRefundAmount(int invoiceId, double amount, Context context)
	{
		SQLiteOpenHelper helper = null;
		SQLiteDatabase db = null;
		try
		{
			helper = new SevDatabaseHelper(context);
			db = helper.getWritableDatabase();
			incrementTotalRefundAmount(invoiceId, amount, db);
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}
		}
	}
	
	/**
	 * Adds the absolute amount to TotalRefundAmount, treating a NULL column as 0: a stored NULL
	 * and amount -12.5 give 12.5, and a stored 12.5 with amount 4 gives 16.5. Nothing is caught,
	 * so SQL errors reach the caller.
	 */
	public static void incrementTotalRefundAmount(int invoiceId, double amount, SQLiteDatabase db)
	{
		db.execSQL(String.format("update [%s] set [TotalRefundAmount] = ifnull([TotalRefundAmount], 0) + ? where [ID]=?", "Invoice"),
				new String[] {"" + Math.abs(amount), "" + invoiceId});
	}
	
	/**
	 * Returns the ID of one invoice with this personnel and Number, or null when none matches or
	 * the query throws; the number is bound as text.
	 */
	public static Integer findInvoiceIdByNumber(Long invoiceNumber, String personelUID, SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{
			String query = String.format("select [ID] from [%s] where [PersonelUID] = ? and [Number] = ? LIMIT 1", "Invoice");
			cursor = db.rawQuery(query, new String[] {personelUID, "" + invoiceNumber});
			if(cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				int id = cursor.getInt(cursor.getColumnIndex("ID"));
				return id;
			}
		}
		catch(Exception ex)
		{
			Log.e("HypraPro", null,ex);
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		
		return null;
	}

	public static ArrayList<InvoiceRecord> loadSubmittedInvoices(String mandataireUID, String userUID, String txap2000A, Context context)
	{
		SQLiteOpenHelper helper = null;
		SQLiteDatabase db = null;
		try
		{
			helper = new SevDatabaseHelper(context);
			db = helper.getReadableDatabase();
			return querySubmittedInvoices(mandataireUID,userUID,txap2000A,db);
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}
		}
	}

	/**
	 * Lists Submitted invoices of type ADDI or RFER for the mandataire whose PrintMode is neither
	 * DUP nor RPR, newest SubmitDate first. A non-null txap2000A adds a TransactionMode filter
	 * bound to that value. Exceptions are not caught here.
	 */
	public static ArrayList<InvoiceRecord> querySubmittedInvoices(String mandataireUID,String userUID, String txap2000A, SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{
			String query = null;
			String[] params = null;
			String status = "Submitted";
			if(txap2000A == null)
			{
				// The (?=?) test is bound to mandataireUID and userUID: when the user is the
				// mandataire it is true and every personnel's invoices match; otherwise only rows
				// whose PersonelUID is the user match. queryFilteredInvoices uses the same test.
				query = String.format("select * from [%s] where [TransactionType] in (?, ?) "
						+ "and [Status] = ? and [MandataireUID]=? and (?=? or [PersonelUID]=?) and [PrintMode] not in (?, ?) order by [SubmitDate] desc" , "Invoice");
				// Values line up with the placeholders from left to right; moving a clause in the
				// SQL means moving its value here too.
				params = new String[] {"ADDI","RFER",status, mandataireUID,mandataireUID,userUID,userUID,"DUP","RPR"};
			}
			else
			{
				query = String.format("select * from [%s] where [TransactionType] in (?, ?) "
						+ "and [Status] = ? and [MandataireUID]=? and (?=? or [PersonelUID]=?) and [PrintMode] not in (?, ?) and [TransactionMode] = ? order by [SubmitDate] desc" 
						,"Invoice");
				params = new String[] {"ADDI","RFER",status, mandataireUID,mandataireUID,userUID,userUID,"DUP","RPR",txap2000A};
			}
			
			cursor = db.rawQuery(query,params);
			return readInvoices(cursor);
		}		
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
	}
	
	/**
	 * Ignores every argument and returns a new empty list.
	 */
	public static ArrayList<InvoiceRecord> emptyInvoiceList(String mandataireUID,String userUID, String txap2000A, String transmitMode, Context context)
	{
		return new ArrayList<InvoiceRecord>();
	}
	
	public static ArrayList<InvoiceRecord> loadRefundInvoices(String mandataireUID, String userUID, String txap2000A, String transmitMode, Context context)
	{
		return queryInvoicesOfType("RFER",mandataireUID,userUID,txap2000A,transmitMode,context);
	}
	
	public static ArrayList<InvoiceRecord> loadEstimates(String mandataireUID, String userUID, String txap2000A, String transmitMode, Context context)
	{
		return queryInvoicesOfType("ESTM",mandataireUID,userUID,txap2000A,transmitMode,context);
	}
	
	public static ArrayList<InvoiceRecord>loadAddedInvoices(String mandataireUID, String userUID, String txap2000A,  String transmitMode, Context context)
	{
		return queryInvoicesOfType("ADDI",mandataireUID,userUID,txap2000A,transmitMode,context);
	}
	public static ArrayList<InvoiceRecord>loadSoumissionInvoices(String mandataireUID, String userUID,String txap2000A,  String transmitMode,Context context)
	{
		return queryInvoicesOfType("SOUM",mandataireUID,userUID,txap2000A,transmitMode,context);
	}
	
	/**
	 * Shared Context wrapper for the four typed loaders above; only the TransactionType passed in
	 * differs between them.
	 */
	private static ArrayList<InvoiceRecord>queryInvoicesOfType(String invoiceType, String mandataireUID, String userUID, String txap2000A, String transmitMode, Context context)
	{
		SQLiteOpenHelper helper = null;
		SQLiteDatabase db = null;
		try
		{
			helper = new SevDatabaseHelper(context);
			db = helper.getReadableDatabase();			
			return queryFilteredInvoices(invoiceType ,mandataireUID, userUID,txap2000A,transmitMode, db);
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}
		}
	}
	
	/**
	 * Builds one query for a single TransactionType, appending optional clauses and collecting the
	 * bound values in the order their placeholders appear. For RFER it also keeps only rows with
	 * Total >= 0 and no ReplacedByInvoiceNumber. Exceptions are not caught.
	 */
	private static ArrayList<InvoiceRecord> queryFilteredInvoices(String invoiceType, String mandataireUID, String userUID, String txap2000A, String transactionMode, SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{			
			String query = null;
			boolean creditNote = invoiceType.equalsIgnoreCase("RFER");
			String filter = "";
			if(creditNote)
			{
				filter += " and [Total] >= 0 and ([ReplacedByInvoiceNumber] is null or [ReplacedByInvoiceNumber] = '')";
			}
			// The TransactionMode placeholder is at the end of the filter text, so its value is
			// appended last to params.
			if(transactionMode != null)
			{
				filter += " and [TransactionMode] = ? ";
			}
			ArrayList<String> params = new ArrayList<String>();
			params.add(invoiceType);
			// With a non-empty txap2000A the query carries a [Status] = ? clause and txap2000A is
			// the value bound to it, right after the type; with null or empty txap2000A there is
			// no Status test at all.
			if (!TextUtils.isEmpty(txap2000A)) 
			{
				query = String.format("select * from [%s] where [TransactionType] = ? and [Status] = ? and [MandataireUID]=? and "
						+ "(?=? or [PersonelUID]=?) and [PrintMode] not in (?, ?) %s order by [SubmitDate] desc" , "Invoice", filter);
				params.add(txap2000A);
			}
			else
			{
				query = String.format("select * from [%s] where [TransactionType] = ? "
						+ "and [MandataireUID]=? and (?=? or [PersonelUID]=?) and [PrintMode] not in (?, ?) %s order by [SubmitDate] desc" , "Invoice", filter);
			}
			params.add(mandataireUID);
			params.add(mandataireUID);
			params.add(userUID);
			params.add(userUID);
			params.add("DUP");
			params.add("RPR");
			if(transactionMode != null)
			{
				params.add(transactionMode);
			}
			// For RFER with txap2000A set and transactionMode T the bound values are RFER,
			// txap2000A, mandataire, mandataire, user, user, DUP, RPR, T.
			cursor = db.rawQuery(query,params.toArray(new String[0]));
			return readInvoices(cursor);
		}		
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
	}
	
	public static Invoice[] getInvoiceBundles(int skipId, int count, Context context)
	{
		SQLiteOpenHelper helper = null;
		SQLiteDatabase db = null;
		try
		{
			helper = new SevDatabaseHelper(context);
			db = helper.getReadableDatabase();
			return queryInvoiceBundles(skipId,count,db);
		}		
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}
		}
	}
	
	public static void deleteInvoicesForAgency(String revenueAgencyId, String mandataireUid, String [] partnersIds, Context context)
	{
		SQLiteOpenHelper helper = null;
		SQLiteDatabase db = null;
		try
		{
			helper = new SevDatabaseHelper(context);
			db = helper.getWritableDatabase();
			deleteInvoicesForAgencyInDb(revenueAgencyId, mandataireUid, partnersIds, db);
		}		
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}
		}
	}

	/**
	 * Deletes every invoice of the agency and mandataire, optionally limited to a list of
	 * personnel ids, together with its detail, tax and audit rows in one transaction. Child tables
	 * are cleared first because their deletes find the invoice ids through a subquery on Invoice;
	 * removing Invoice rows first would leave those subqueries matching nothing. An exception is
	 * logged, rolled back by endTransaction and rethrown.
	 */
	public static void deleteInvoicesForAgencyInDb(String revenueAgencyId, String mandataireId, String[] partnersIds,  SQLiteDatabase db)
	{
		try 
		{
			String where = null;
			String[] whereParams = null;
			db.beginTransaction();
			// The personnel filter applies only to a non-empty array whose first entry is not the
			// fixed id compared here; a null array takes the unfiltered branch.
			if(partnersIds != null && partnersIds.length > 0 && !partnersIds[0].equalsIgnoreCase("00000000-0000-0000-0000-000000000000"))
			{
				// One array serves all four statements because each has the same placeholders:
				// agency, mandataire, then one per personnel id.
				whereParams = new String[partnersIds.length + 2];
				whereParams[0] = revenueAgencyId;
				whereParams[1] = mandataireId;
				System.arraycopy(partnersIds, 0, whereParams, 2, partnersIds.length);
				String partnerList = buildPlaceholders(partnersIds.length);												
				String q = String.format("delete from [%s] where [InvoiceID] in (Select [ID] from [%s] where [RevenuAgencyID]=? and [MandataireUID]=? and [PersonelUID] in (%s))",
						"InvoiceDetail","Invoice",partnerList);
				db.execSQL(q,whereParams);
				q = String.format("delete from [%s] where [InvoiceID] in (Select [ID] from [%s] where [RevenuAgencyID]=? and [MandataireUID]=? and [PersonelUID] in (%s))",
						"InvoiceTaxes","Invoice",partnerList);
				db.execSQL(q,whereParams);
				q = String.format("delete from [%s] where [InvoiceID] in (Select [ID] from [%s] where [RevenuAgencyID]=? and [MandataireUID]=? and [PersonelUID] in (%s))",
						"InvoiceDetailAudit","Invoice",partnerList);
				db.execSQL(q,whereParams);
				where = String.format("[RevenuAgencyID]=? and [MandataireUID]=? and [PersonelUID] in (%s)",partnerList);
				db.delete("Invoice", where, whereParams);
			}
			else
			{
				whereParams = new String[] {revenueAgencyId,mandataireId};
				String q = String.format("delete from [%s] where [InvoiceID] in (Select [ID] from [%s] where [RevenuAgencyID]=? and [MandataireUID]=?)",
						"InvoiceDetail","Invoice");
				db.execSQL(q,whereParams);
				q = String.format("delete from [%s] where [InvoiceID] in (Select [ID] from [%s] where [RevenuAgencyID]=? and [MandataireUID]=?)",
						"InvoiceTaxes","Invoice");
				db.execSQL(q,whereParams);
				q = String.format("delete from [%s] where [InvoiceID] in (Select [ID] from [%s] where [RevenuAgencyID]=? and [MandataireUID]=?)",
						"InvoiceDetailAudit","Invoice");
				db.execSQL(q,whereParams);
				where = "[RevenuAgencyID]=? and [MandataireUID]=?";
				db.delete("Invoice", where, whereParams);
			}

			db.setTransactionSuccessful();			
		}
		catch (Exception e) 
		{
			Log.e("HypraPro", null,e);
			throw e;
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Loads unconfirmed Submitted or Zombie invoices, excluding the one whose ID is skipId and
	 * capped at count when count > 0, then attaches their lines and taxes with two IN queries
	 * instead of one query per invoice. Returns null when no invoice qualifies or anything throws.
	 */
	public static Invoice[] queryInvoiceBundles(int skipId, int count, SQLiteDatabase db)
	{
		try
		{
			ArrayList<InvoiceRecord> invoices = queryUnconfirmedInvoices(skipId,count,db);
			if(invoices == null || invoices.size() == 0)
			{
				return null;
			}
			int size = invoices.size();
			String[]ids = new String[size];
			// Keyed by invoice ID, which the record holds in its type field; insertion order keeps
			// the oldest-SubmitDate-first order of queryUnconfirmedInvoices in the returned array.
			LinkedHashMap<Integer, Invoice> bundleMap = new LinkedHashMap<Integer, Invoice>(size);
			for(int i=0;i < size;++i)
			{								
				InvoiceRecord invoice = invoices.get(i);
				// The IDs as text, joined unquoted into the IN lists of queryDetailsForInvoices
				// and queryTaxRowsForInvoices.
				ids[i] = "" + invoice.type;
				Invoice bundle = new Invoice(invoice, new ArrayList<Line>(), new ArrayList<Product>());
				bundleMap.put(invoice.type, bundle);
			}
			
			ArrayList<Product> lines = queryDetailsForInvoices(ids,db);
			ArrayList<Line> taxes = queryTaxRowsForInvoices(ids,db);
			for(int i = 0; i < taxes.size(); ++i)
			{
				Line tax = taxes.get(i);
				// A tax row's id field holds its InvoiceID, which selects the bundle it belongs
				// to.
				Invoice bundle = bundleMap.get(tax.id);
				bundle.addTax(tax);
			}
			
			for (int i = 0; i < lines.size(); i++)
			{
				Product line = lines.get(i);
				// A detail line's level field holds its InvoiceID; lines arrive ordered by Region
				// then Order and are added to their bundle in that order.
				Invoice bundle = bundleMap.get(line.level);
				bundle.addLine(line);				
			}
			
			Invoice[] bundles = bundleMap.values().toArray(new Invoice[size]);
			return bundles;
		}
		catch(Exception ex)
		{
			Log.e("HypraPro", null,ex);
		}
		return null;
	}

	public static InvoiceRecord getInvoice(long invoiceId, Context context)
	{
		SQLiteDatabase db = null;
		SQLiteOpenHelper helper = null;
		try
		{
			helper = new SevDatabaseHelper(context);
			db = helper.getReadableDatabase();
			return queryInvoiceById(invoiceId,db);
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}
		}
	}
	
	public static boolean hasTemplateLines(int invoiceId, Context context)
	{
		SQLiteDatabase db = null;
		SQLiteOpenHelper helper  = null;
		try
		{
			helper = new SevDatabaseHelper(context);
			db = helper.getReadableDatabase();
			return queryHasTemplateLines(invoiceId,db);
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}
		}
	}
	
	/**
	 * True when the invoice has at least one detail line whose TemplateID is one of the two fixed
	 * values in the query; for an unknown invoice the inner join yields no row and the result is
	 * false. Exceptions are not caught.
	 */
	public static boolean queryHasTemplateLines(int invoiceId, SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{
			String selectQuery = String.format(Locale.US, "select 1 from [%s] I inner join [%s] ID on I.[ID]=ID.[InvoiceID] where I.[ID] = ? and ID.[TemplateID] in (%d, %d)", 
					"Invoice","InvoiceDetail",
					99, 999);
			cursor = db.rawQuery(selectQuery, new String[]{"" + invoiceId});
			return (cursor != null && cursor.getCount() != 0);
		}		
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
	}
	
	public static Invoice getInvoiceBundle(int invoiceID, Context context)
	{
		SQLiteDatabase db = null;
		SQLiteOpenHelper helper = null;
		try
		{
			helper = new SevDatabaseHelper(context);
			db = helper.getReadableDatabase();
			return readInvoiceBundle(invoiceID,db);
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}
		}	
	}
	
	public static boolean hasInvoiceAudit(int invoiceId, Context context)
	{
		SQLiteDatabase db = null;
		SQLiteOpenHelper helper = null;
		try
		{
			helper = new SevDatabaseHelper(context);
			db = helper.getReadableDatabase();
			return queryHasInvoiceAudit(invoiceId, db);
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}
		}
	}
	
	public static boolean queryHasInvoiceAudit(int invoiceId, SQLiteDatabase db)
	{
		// One or more audit rows for the invoice gives true.
		long count = DatabaseUtils.queryNumEntries(db, "InvoiceDetailAudit", "[InvoiceID]=?", new String[]{"" + invoiceId});
		return count > 0;
	}
	
	public static Product getInvoiceDetail(int invoiceId,int detailId, Context context)
	{
		SQLiteDatabase db = null;
		SQLiteOpenHelper helper = null;
		try
		{
			helper = new SevDatabaseHelper(context);
			db = helper.getReadableDatabase();
			return queryInvoiceDetail(invoiceId,detailId,db);
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}
		}
	}

	/**
	 * Reads one line by invoice ID and line ID; readDetail maps only the first row returned. Gives
	 * null when the line is missing or the query throws.
	 */
	public static Product queryInvoiceDetail(int invoiceId, int detailId, SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{
			String selectQuery = String.format(Locale.US, "select * from [%s] where [InvoiceID]=%d and [ID]=%d order by [Region] asc, [Order] asc",
																"InvoiceDetail", invoiceId,detailId);
			cursor = db.rawQuery(selectQuery, null);
			return readDetail(cursor);
		}
		catch(Exception ex)
		{
			Log.e("HypraPro", null,ex);
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Builds an Invoice from the header, its detail lines ordered by Region then Order, and its
	 * tax rows, all read through the same db. Returns null when the header is missing or anything
	 * throws. A failing line or tax query hands a null list to the Invoice constructor instead of
	 * stopping here.
	 */
	public static Invoice readInvoiceBundle(int invoiceID, SQLiteDatabase db)
	{
		try
		{
			long id = invoiceID;
			Invoice bundle = null;			
			InvoiceRecord invoice = queryInvoiceById(id,db);
			if(invoice != null)
			{
				ArrayList<Product> lines = queryDetailsOfInvoice(invoiceID,db);
				ArrayList<Line> taxes = queryTaxRowsOfInvoice(invoiceID,db);
				bundle = new Invoice(invoice,taxes,lines);
			}
			return  bundle;
		}
		catch(Exception ex)
		{
			Log.e("HypraPro", null,ex);
		}
		return null;
	}
	
	/**
	 * Returns the first Invoice row with this ID, or null when it is absent or the query throws.
	 */
	public static InvoiceRecord queryInvoiceById(long invoiceID, SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{
			String selectQuery = String.format(Locale.US, "select * from [%s] where [ID]=%d", "Invoice", invoiceID);
			cursor = db.rawQuery(selectQuery, null);
			return readInvoice(cursor);
		}
		catch(Exception ex)
		{
			Log.e("HypraPro", null,ex);
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return null;
	}
	
	public static ArrayList<Product> queryDetailsOfInvoice(int invoiceID, SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{
			String selectQuery = String.format(Locale.US, "select * from [%s] where [InvoiceID]=%d order by [Region] asc, [Order] asc", "InvoiceDetail", invoiceID);
			cursor = db.rawQuery(selectQuery, null);
			return readDetails(cursor);
		}
		catch(Exception ex)
		{
			Log.e("HypraPro", null,ex);
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Reads the same rows as queryTaxRowsOfInvoice, but binds the invoice ID as a parameter
	 * instead of formatting it into the SQL.
	 */
	public static ArrayList<Line> queryTaxesOfInvoice(int invoiceID, SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{
			String selectQuery = String.format(Locale.US, "select * from [%s] where [InvoiceID]=?", "InvoiceTaxes");
			cursor = db.rawQuery(selectQuery, new String[]{"" + invoiceID});
			return readTaxes(cursor);
		}
		catch(Exception ex)
		{
			Log.e("HypraPro", null,ex);
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return null;
	}
	
	public static ArrayList<InvoiceRecord> getLastInvoices(String revenuAgencyId, String mandataireUid, Context context)
	{
		SQLiteDatabase db = null;
		SQLiteOpenHelper helper = null;
		try
		{
			helper = new SevDatabaseHelper(context);
			db = helper.getReadableDatabase();
			return queryLastInvoices(revenuAgencyId, mandataireUid,db);
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}
		}
	}
	
	public static ArrayList<InvoiceRecord> getRefundableInvoices(String mandataireUID, String userUID, String txap2000A, Context context)
	{
		SQLiteOpenHelper helper = null;
		SQLiteDatabase db = null;
		try
		{
			helper = new SevDatabaseHelper(context);
			db = helper.getReadableDatabase();
			return queryRefundableInvoices(mandataireUID,userUID,txap2000A,db);
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}
		}
	}

	/**
	 * Lists the user's own Submitted RFER invoices that can still be refunded: PrintMode neither
	 * DUP nor RPR, no ReplacedByInvoiceNumber, and a Sold value above 0, newest SubmitDate first.
	 * Unlike querySubmittedInvoices it always filters on PersonelUID, even when the user is the
	 * mandataire. A non-null txap2000A adds a TransactionMode filter.
	 */
	public static ArrayList<InvoiceRecord> queryRefundableInvoices(String mandataireUID, String userUID, String txap2000A, SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{
			String query = null;
			String[] params = null;
			if(txap2000A == null)
			{
				query = String.format("select * from [%s] where [TransactionType] = ? and [Status] = ? and [MandataireUID]=? and [PersonelUID]=? and [PrintMode] "
						+"not in (?, ?) and ([ReplacedByInvoiceNumber] is null or [ReplacedByInvoiceNumber] = '') and ([Sold] is not null and [Sold] > 0) order by [SubmitDate] desc" , "Invoice");
				params = new String[]{"RFER","Submitted",mandataireUID,userUID, "DUP","RPR"};
			}
			else
			{
				query = String.format("select * from [%s] where [TransactionType] = ? and [Status] = ? and [MandataireUID]=? and [PersonelUID]=? and [PrintMode] not in (?, ?)"
				+" and ([ReplacedByInvoiceNumber] is null or [ReplacedByInvoiceNumber] = '') and ([Sold] is not null and [Sold] > 0) and [TransactionMode] = ? order by [SubmitDate] desc"
				,"Invoice");
				params = new String[]{"RFER","Submitted",mandataireUID,userUID, "DUP","RPR",txap2000A};
			}
			cursor = db.rawQuery(query, params);
			return readInvoices(cursor);
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Returns up to two invoices of the agency and mandataire with the highest IDs, highest first;
	 * an empty list when there are none and null only when the query throws.
	 */
	public static ArrayList<InvoiceRecord> queryLastInvoices(String revenuAgencyId, String mandataireUid, SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{
			String selectQuery = String.format("select * from [%s] where [RevenuAgencyID]=? and [MandataireUID]=? order by [ID] desc limit 2", "Invoice");
			cursor = db.rawQuery(selectQuery, new String[] {revenuAgencyId,mandataireUid});
			return readInvoices(cursor);
		}
		catch(Exception ex)
		{
			Log.e("HypraPro", null,ex);
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Returns the Submitted invoice with the largest Number for this mandataire and agency, or
	 * null when there is none. The mandataire comes first, matching the placeholder order;
	 * exceptions reach the caller.
	 */
	public static InvoiceRecord queryLastSubmittedInvoice(String mandataireId,String revenuAgencyId, SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{
			String query = String.format("select * from [%s] where [MandataireUID] = ? and [RevenuAgencyID]= ? and [Status]='Submitted' order by [Number] desc Limit 1", "Invoice");
			String[] params = { mandataireId,revenuAgencyId};
			cursor = db.rawQuery(query,params);
			return readInvoice(cursor);
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Copies an existing invoice into a new Draft and returns the new ID, or -1 when the source is
	 * not found; invoiceNumber is used as the source invoice ID. New ids are computed first, the
	 * read connection is closed, the bundle is rewritten in memory and saveBundle opens its own
	 * writable connection to insert it. A non-null creditNoteNote negates every amount so the copy
	 * becomes a refund.
	 */
	public static int duplicateInvoice(int invoiceNumber, String mode, String printMode, String creditNoteNote, boolean override, ProductInfo productInfo, Context context)
	{
		SQLiteDatabase db = null;
		SQLiteOpenHelper helper = null;
		try
		{
			helper = new SevDatabaseHelper(context);
			db = helper.getReadableDatabase();
			int newId = nextInvoiceId(db);
			int newDetailId = nextInvoiceDetailId(db);
			Invoice bundle = readInvoiceBundle(invoiceNumber,db);
			// Closing and nulling the read connection here lets saveBundle open a writable one,
			// and the null keeps the finally block from closing the database a second time.
			if(db != null)
			{
				db.close();
				db = null;
			}
			if(helper != null)
			{
				helper.close();
			}			
			if(bundle == null)
			{
				return -1;
			}
			InvoiceRecord header = bundle.getHeader();
			// Snapshot of the source header; the switch below restores some of its values after
			// the shared resets.
			InvoiceRecord oldHeader = header.copy();
			header.type = newId;
			Hashtable<Integer, Integer> lineKeys = new Hashtable<Integer, Integer>();
			for(int i = 0;i < bundle.getLines().size();++ i)
			{
				Product line = bundle.getLines().get(i);
				lineKeys.put(line.id, newDetailId);
				line.id = newDetailId;				
				line.level = newId;
				// remaining holds ParentID; 0 or below marks a top-level line and is kept as is.
				int parentId = line.remaining;
				if(parentId > 0)
				{
					line.remaining = lineKeys.get(parentId);
				}
				if(creditNoteNote !=null)
				{
					// For a refund the line total, unit amount and quantity all change sign.
					line.ratio *= -1;
					line.price *= -1;
					line.weight *= -1;
				}
				newDetailId++;
			}
			for(int i = 0;i < bundle.getTaxes().size();++ i)
			{
				Line tax = bundle.getTaxes().get(i);
				// Tax rows carry their InvoiceID in id, so this moves them to the new invoice; a
				// refund also flips their amount.
				tax.id = newId;
				if(creditNoteNote !=null)
				{
					tax.value *= -1;
				}
			}
			// code is written as PersonelUID, so the copy belongs to the logged-in user.
			header.code = LoginPrefs.getInstance(context).getLoginResponse().path;
			if(mode!=null)
			{
				header.customerName = mode;
			}
			header.printMode =  printMode;
			// Status and the per-issue fields are reset so the copy starts as a fresh Draft;
			// unitCode and deliveryDate are written as ServerConfirmationDate and
			// PartnerConfirmationDate, so both confirmations are cleared.
			header.status = "Draft";
			header.unitCode = "";
			header.deliveryDate = "";
			header.shippingAddress = "";
			header.transactionId = "";
			header.paymentMethod ="";
			header.note = "";
			header.endDate = "";
			header.terms = "";
			header.flag = 0;
			// comment is written as ReplacedByInvoiceNumber, so the copy is not marked as
			// replaced.
			header.comment = null;
			header.setIssueDate(new Date());
			header.sequence = DeviceUtils.getAppVersion(context).code;
			// level is written as AutoCancel. It becomes 1 when SalesTransactions.canSendType
			// accepts the type and print mode, and deleteDraftInvoices removes only Drafts whose
			// AutoCancel is 0.
			header.level = SalesTransactions.canSendType(productInfo, header.transactionType, header.printMode, creditNoteNote != null, override) ? (short)1 : (short)0;
			// A null rounding makes insertInvoice leave TotalRefundAmount out of the row.
			header.rounding = null;
			header.rank = (short)0;
			header.remarks = null;
			
			// printMode must not be null, because a switch on a null String throws
			// NullPointerException. DUP and RPR keep the source's dates, references, display
			// number and number; FAC, ANN and SOB clear them and put the source's display number
			// in signature, written as [References]; PSP clears them all. Any other mode keeps
			// what the copy already holds.
			switch(printMode)
			{
			case "RPR":
			case "DUP":
				header.startDate = oldHeader.startDate;
				header.secondaryReference = oldHeader.secondaryReference;
				header.signature = oldHeader.signature;
				header.formattedNumber = oldHeader.formattedNumber;
				header.number = oldHeader.number;				
				break;
			case "FAC":
			case "ANN":
			case "SOB":
				header.startDate = "";
				header.secondaryReference = "";
				header.signature = oldHeader.formattedNumber;
				header.formattedNumber = "";
				header.number = 0;
				header.source = null;
				break;
			case "PSP":
				header.startDate = "";
				header.secondaryReference = "";
				header.signature = "";
				header.formattedNumber = "";
				header.number = 0;
				header.source = null;
				break;		
			}			
			// Header amounts are negated as well; an exchangeRate of 0.0 makes insertInvoice skip
			// the Arrondissement column.
			if(creditNoteNote !=null)// Refund
			{
				header.discount *= -1;
				header.subtotal *= -1;
				header.tax *= -1;
				header.exchangeRate = 0.0;
			}					
			if(override == true)
			{
				header.exchangeRate = 0.0;
			}
			// A null channel leaves PaymentUID out of the insert.
			header.channel = null;
			// deleteFirst is false because the new ID has no rows yet.
			saveBundle(bundle, false, context);
			return newId;
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}	
		}
	}
	
	/**
	 * Returns the largest Number among the mandataire's invoices, or 0 when it has none;
	 * exceptions reach the caller.
	 */
	public static long queryLastNumber(String mandataireId , SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{
			String query = String.format("select [Number] from [%s] where [MandataireUID]=? order by [Number] desc Limit 1", 
					"Invoice");
			String[] params = { mandataireId};
			cursor = db.rawQuery(query,params);
			if(cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				long number = cursor.getLong(cursor.getColumnIndex("Number"));
				return number;
			}
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return 0;
	}
	
	/**
	 * Builds one FAC Draft from an existing invoice, with invoiceNumber used as the source ID, for
	 * the copy at currentIndex out of copyCount, and returns its ID or -1 when the source is
	 * missing. Lines with TemplateID 107 keep their amounts, lines with 999 keep theirs apart from
	 * a cent correction on the last copy, and every other line becomes quantity 1 with zero
	 * amounts. Taxes and header totals are zeroed, totals are recomputed by the bundle and the
	 * result is saved.
	 */
	public static int createCreditNote(int invoiceNumber, String destDisplay, int currentIndex, int copyCount, ProductInfo productInfo, Context context)
	{
		SQLiteDatabase db = null;
		SQLiteOpenHelper helper = null;
		try
		{
			helper = new SevDatabaseHelper(context);
			db = helper.getReadableDatabase();
			int newId = nextInvoiceId(db);
			int newDetailId = nextInvoiceDetailId(db);
			Invoice bundle = readInvoiceBundle(invoiceNumber,db);
			if(db != null)
			{
				db.close();
				db = null;
			}
			if(helper != null)
			{
				helper.close();
			}
			if(bundle == null)
			{
				return -1;
			}
			InvoiceRecord header = bundle.getHeader();			
			header.type = newId;
			// Same ID remapping as in duplicateInvoice: consecutive new line IDs, with ParentID
			// rewritten through this table.
			Hashtable<Integer, Integer> lineKeys = new Hashtable<Integer, Integer>();
			for(int i = 0;i < bundle.getLines().size();++ i)
			{
				Product line = bundle.getLines().get(i);
				lineKeys.put(line.id, newDetailId);
				line.id = newDetailId;				
				line.level = newId;
				int parentId = line.remaining;
				if(parentId > 0)
				{
					line.remaining = lineKeys.get(parentId);
				}
				if(line.sortOrder == 107)
				{
					// these lines keep their amounts
				}
				else if(line.sortOrder == 999)
				{
					// Only the last copy absorbs the cents that cannot be split evenly. The
					// template price for the parent line is turned into cents and reduced modulo
					// copyCount: a price of 10.00 over 3 copies gives 1000 % 3 = 1, so this line's
					// price drops by 0.01.
					if(currentIndex == (copyCount-1))
					{
						for(int parentIndex = 0;parentIndex < bundle.getLines().size();++ parentIndex)
						{
							// line.remaining already holds the parent's new ID, and the parent's
							// id was updated earlier in the loop, so the two match.
							if(bundle.getLines().get(parentIndex).id == line.remaining)
							{
								double tip = InvoiceDetailTemplateDao.findParameter(header.paymentStatus,bundle.getLines().get(parentIndex).sortOrder, 999, context).price;
								int tip2 = (int)(Math.round(tip * 100) % copyCount);
								if(tip2 > 0)
								{
									line.price -= tip2/100.0;
									// The description is rebuilt from TemplateCode and the new
									// price in the French locale, so a title T with price 3.33
									// gives T@3,33$.
									line.name = String.format(Locale.FRENCH, "%s@%.2f$", line.title,line.price);
								}
								break;
							}
						}						
					}
				}
				else
				{
					line.weight = 1;
					line.ratio = 0;
					line.price = 0;
				}
				newDetailId++;
			}
			for(int i = 0;i < bundle.getTaxes().size();++ i)
			{
				Line tax = bundle.getTaxes().get(i);
				tax.id = newId;
				// Every tax row moves to the new invoice with amount 0.
				tax.value =  0;
			}
			header.printMode = "FAC";
			header.status = "Draft";
			// signature is written as the [References] column, so destDisplay is stored there.
			header.signature = destDisplay;
			header.unitCode = "";
			header.deliveryDate = "";
			header.shippingAddress = "";
			header.transactionId = "";
			header.paymentMethod ="";
			header.note = "";
			header.endDate = "";
			header.terms = "";
			header.flag = 0;
			header.comment = null;
			header.setIssueDate(new Date());
			header.sequence = DeviceUtils.getAppVersion(context).code;
			// canSendType is asked with the refund and override flags both false.
			header.level = SalesTransactions.canSendType(productInfo, header.transactionType, header.printMode, false, false) ? (short)1 : (short)0;
			header.rounding = null;
			header.rank = (short)0;
			header.remarks = null;
			
			header.discount = 0;
			header.subtotal = 0;
			header.tax = 0;
			
			// Called after every line and tax amount for this copy is set and the header totals
			// are cleared, and before the save.
			bundle.computeTotals(context);			
			saveBundle(bundle, false, context);
			return newId;	
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}
		}
	}
	
	/**
	 * Maps every invoice ID to its ServiceId; returns null when the table is empty. Errors are
	 * logged and rethrown.
	 */
	public static Hashtable<Integer, Integer> queryServiceIdsByInvoice(SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{
			String query = String.format("select [ID], [ServiceId] from [%s]", 
					"Invoice");
			cursor = db.rawQuery(query, null);
			if(cursor != null && cursor.getCount() != 0)
			{
				cursor.moveToFirst();
				int iIndex = cursor.getColumnIndex("ID");
				int sIndex = cursor.getColumnIndex("ServiceId");
				Hashtable<Integer, Integer> ids = new Hashtable<Integer, Integer>();
				do
				{
					int id = cursor.getInt(iIndex);
					int serviceId = cursor.getInt(sIndex);
					ids.put(id, serviceId);
				}
				while(cursor.moveToNext());
				return ids;
				
			}
		}
		catch(Exception ex)
		{
			Log.e("HypraPro", null,ex);
			throw ex;
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Deletes invoices confirmed by the server (non-empty ServerConfirmationDate) whose
	 * BillingDate is at or before now minus purgeInterval hours, with their tax, detail and audit
	 * rows, in one transaction. With purgeInterval 48 the cutoff is two days before the call.
	 * Errors are only logged and endTransaction rolls everything back.
	 */
	public static void purgeOldConfirmed(int purgeInterval, SQLiteDatabase db)
	{
		try 
		{
			db.beginTransaction();
			Calendar now = Calendar.getInstance();
			now.add(Calendar.HOUR, purgeInterval * -1);
			// The comparison below is textual, so it orders by time only when BillingDate is
			// stored in the format formatCompactSecond produces.
			String date = DateUtils.formatCompactSecond(now.getTime());
			String[] whereArgs = {date};
			// Child rows go first because each child delete finds its invoices through a subquery
			// on Invoice; once the Invoice rows are gone those subqueries match nothing.
			db.execSQL(String.format("delete from [%s] where [InvoiceID] in (select [ID] from [%s] where [BillingDate] <= ?"
					+ " and [ServerConfirmationDate] is not null and [ServerConfirmationDate] <> '')"
					, "InvoiceTaxes","Invoice"), whereArgs);
			db.execSQL(String.format("delete from [%s] where [InvoiceID] in (select [ID] from [%s] where [BillingDate] <= ?"
					+ " and [ServerConfirmationDate] is not null and [ServerConfirmationDate] <> '')"
					, "InvoiceDetail","Invoice"), whereArgs);
			db.execSQL(String.format("delete from [%s] where [InvoiceID] in (select [ID] from [%s] where [BillingDate] <= ?"
					+ " and [ServerConfirmationDate] is not null and [ServerConfirmationDate] <> '')"
					,"InvoiceDetailAudit","Invoice"), whereArgs);
			db.delete("Invoice", "[BillingDate] <= ? and [ServerConfirmationDate] is not null and [ServerConfirmationDate] <> ''", whereArgs);
			db.setTransactionSuccessful();
		}
		catch(Exception ex)
		{
			Log.e("HypraPro", null,ex);
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	public static int purgeDrafts(Context context)
	{
		SQLiteDatabase db = null;
		SQLiteOpenHelper helper  = null;
		try
		{
			helper = new SevDatabaseHelper(context);
			db = helper.getWritableDatabase();
			return deleteDraftInvoices(db);
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}
		}
	}

	/**
	 * Removes Draft invoices whose AutoCancel is 0, children first for the same subquery reason as
	 * purgeOldConfirmed, and returns the number of Invoice rows deleted or -1 on error. No
	 * transaction is opened here, so a failure part way through keeps the deletes already done
	 * unless the caller has a transaction open.
	 */
	public static int deleteDraftInvoices(SQLiteDatabase db)
	{
		String[] whereArgs = {"Draft"};
		try 
		{						
			db.execSQL(String.format("delete from [%s] where [InvoiceID] in (select [ID] from [%s] where [Status] = ? and [AutoCancel] = 0)", 
					"InvoiceTaxes","Invoice"), whereArgs);
			db.execSQL(String.format("delete from [%s] where [InvoiceID] in (select [ID] from [%s] where [Status] = ? and [AutoCancel] = 0)", 
					"InvoiceDetail","Invoice"), whereArgs);
			db.execSQL(String.format("delete from [%s] where [InvoiceID] in (select [ID] from [%s] where [Status] = ? and [AutoCancel] = 0)", 
					"InvoiceDetailAudit","Invoice"), whereArgs);
			return db.delete("Invoice", "[Status] = ? and [AutoCancel] = 0", whereArgs);	
		}
		catch(Exception ex)
		{
			Log.e("HypraPro", null,ex);
		}
		return -1;
	}
	
	public static int purgeZombies(Context context)
	{
		SQLiteDatabase db = null;
		SQLiteOpenHelper helper  = null;
		try
		{
			helper = new SevDatabaseHelper(context);
			db = helper.getWritableDatabase();
			return deleteDraftsAndZombies(db);
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}
		}
	}

	/**
	 * Like deleteDraftInvoices, but also removes Zombie invoices that have a
	 * ServerConfirmationDate; whereArgs binds Draft and then Zombie, in placeholder order. Returns
	 * the Invoice rows deleted or -1.
	 */
	public static int deleteDraftsAndZombies(SQLiteDatabase db)
	{
		String[] whereArgs = {"Draft","Zombie"};
		try 
		{
			
			db.execSQL(String.format("delete from [%s] where [InvoiceID] in (select [ID] from [%s] where ([Status] = ? and [AutoCancel] = 0)"
					+ " or ([Status] = ? and [ServerConfirmationDate] is not null and [ServerConfirmationDate] <> ''))"
					, "InvoiceTaxes","Invoice"), whereArgs);
			db.execSQL(String.format("delete from [%s] where [InvoiceID] in (select [ID] from [%s] where ([Status] = ? and [AutoCancel] = 0)"
					+ " or ([Status] = ? and [ServerConfirmationDate] is not null and [ServerConfirmationDate] <> ''))"
					, "InvoiceDetail","Invoice"), whereArgs);
			db.execSQL(String.format("delete from [%s] where [InvoiceID] in (select [ID] from [%s] where ([Status] = ? and [AutoCancel] = 0)"
					+ " or ([Status] = ? and [ServerConfirmationDate] is not null and [ServerConfirmationDate] <> ''))"
					, "InvoiceDetailAudit","Invoice"), whereArgs);
			return db.delete("Invoice", "([Status] = ? and [AutoCancel] = 0)"
					+ " or ([Status] = ? and [ServerConfirmationDate] is not null  and [ServerConfirmationDate] <> '')", whereArgs);	
		}
		catch(Exception ex)
		{
			Log.e("HypraPro", null,ex);
		}
		return -1;
	}
	
	/**
	 * Packs every invoice with its tax rows in the partners slot and its detail lines in the
	 * receipts slot. The joins return only child rows that have an invoice. When there are no
	 * invoices or the invoice query fails, the set comes back with none of the three lists set.
	 */
	public static SyncCollections getAllInvoiceSet(SQLiteDatabase db)
	{
		SyncCollections set = new SyncCollections();			
		ArrayList<InvoiceRecord> invoices = queryAllInvoices(db);
		if(invoices != null)
		{
			if(invoices.size() > 0)
			{
				set.setInvoices(invoices);
				set.setPartners(queryJoinedTaxes(db));
				set.setReceipts(queryJoinedDetails(db));
			}
		}
		return set;
	}
	
	/**
	 * Inserts the invoices, tax rows and detail lines of a set shaped like the one
	 * getAllInvoiceSet builds, reading taxes from the partners slot and lines from the receipts
	 * slot. A null or empty invoice list counts as success with nothing written.
	 */
	public static boolean saveInvoiceSet(SyncCollections set, SQLiteDatabase db)
	{
		if(set.getInvoices() == null || set.getInvoices().size() == 0)
		{
			return true;
		}
		// Joins the caller's transaction when one is already open
		boolean inTransaction = db.inTransaction();
		try
		{
			if(!inTransaction)
			{
				db.beginTransaction();
			}
			insertInvoiceRows(set.getInvoices(), db);
			// Taxes and lines are inserted after their invoices; individual insert results are not
			// checked here.
			insertTaxRows(set.getPartners(), db);
			insertDetailRows(set.getReceipts(), db);
			if(!inTransaction)
			{
				db.setTransactionSuccessful();
			}
		}
		catch (Exception e)
		{
			// Returns false without marking success: in its own transaction everything is rolled
			// back, while in a caller's transaction the caller decides whether to commit.
			Log.e("HypraPro", null,e);
			return false;
		}
		finally
		{
			if(!inTransaction)
			{
				db.endTransaction();
			}
		}
		return true;
	}
	
	/**
	 * Reads the tax rows of several invoices at once; the ids are joined unquoted into the IN
	 * list, so they must be numeric text. Null on error.
	 */
	public static ArrayList<Line> queryTaxRowsForInvoices(String[]ids, SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{
			String taxQuery = String.format("select * from [%s] where [InvoiceID] in (%s)", "InvoiceTaxes", TextUtils.join(",",ids));
			cursor = db.rawQuery(taxQuery, null);
			return readTaxes(cursor);			
		}
		catch(Exception ex)
		{
			Log.e("HypraPro", null,ex);
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return null;
	}
	
	public static long deleteInvoices(ArrayList<InvoiceRecord> invoices, Context context)
	{
		SQLiteDatabase db = null;
		SQLiteOpenHelper helper  = null;
		try
		{			
			helper = new SevDatabaseHelper(context);
			db = helper.getWritableDatabase();
			return deleteInvoicesInDb(invoices,db);
		}		
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}	
		}
	}
	
	public static long deleteInvoice(int pId, Context context)
	{
		SQLiteDatabase db = null;
		SQLiteOpenHelper helper  = null;
		try
		{			
			helper = new SevDatabaseHelper(context);
			db = helper.getWritableDatabase();
			return deleteInvoiceRows(pId,db);
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}	
		}
	}
	
	/**
	 * Deletes a detail row by ID alone, whatever invoice it belongs to; its child lines are not
	 * touched.
	 */
	public static void deleteDetail(int receiptId, SQLiteDatabase db)
	{
		String where = "[ID]=?";
		db.delete("InvoiceDetail",where, new String[] {"" + receiptId});
	}
	
	/**
	 * Deletes one line of one invoice and returns the number of rows removed.
	 */
	public static long deleteInvoiceDetail(int invoiceID,int receiptID, SQLiteDatabase db)
	{		
		String where = "[InvoiceID]=? and [ID]=?";
		return db.delete("InvoiceDetail",where, new String[] {"" + invoiceID, "" + receiptID});		
	}
	
	/**
	 * Deletes the listed invoices with their tax, detail and audit rows in one transaction and
	 * returns the number of Invoice rows removed: 0 for a null or empty list, -1 on error. Invoice
	 * rows can go first here because the children are matched by the explicit ID list, not by a
	 * subquery.
	 */
	public static long deleteInvoicesInDb(ArrayList<InvoiceRecord> invoices, SQLiteDatabase db)
	{
		long countDeleted = 0;
		if(invoices == null || invoices.size() == 0)
		{
			return 0;
		}
		try 
		{
			// Each record holds its invoice ID in the type field.
			Integer[] ids = new Integer[invoices.size()];
			for(int i = 0;i < invoices.size(); ++i)
			{
				ids[i] = invoices.get(i).type;
			}
			
			// Joined inside outer quotes this gives a quoted list: IDs 3 and 8 become ('3','8').
			String invoiceList = TextUtils.join("','", ids);			
			db.beginTransaction();
			countDeleted = db.delete("Invoice", String.format("[ID] in ('%s')", invoiceList), null);
			db.delete("InvoiceTaxes", String.format("[InvoiceID] in ('%s')", invoiceList), null);
			db.delete("InvoiceDetail", String.format("[InvoiceID] in ('%s')", invoiceList), null);				
			db.delete("InvoiceDetailAudit", String.format("[InvoiceID] in ('%s')", invoiceList), null);
			db.setTransactionSuccessful();			
		}
		catch (Exception e) 
		{
			Log.e("HypraPro", null,e);
			countDeleted = -1;
		}
		finally
		{
			db.endTransaction();
		}
		return countDeleted;
	}
	
	
	/**
	 * Deletes the Invoice row with its tax and detail rows and returns the number of Invoice rows
	 * removed, or -1. When called from saveBundleInDb this transaction nests inside the outer one;
	 * on Android an inner transaction that ends unmarked makes the outer one roll back as well.
	 */
	public static long deleteInvoiceRows(int invoiceId,SQLiteDatabase db)
	{
		long countDeleted = 0;
		try 
		{
			db.beginTransaction();
			String[] whereArgs = {"" + invoiceId};
			countDeleted = db.delete("Invoice", "[ID]=?", whereArgs);
			db.delete("InvoiceTaxes", "[InvoiceID]=?", whereArgs);
			db.delete("InvoiceDetail", "[InvoiceID]=?", whereArgs);				
			db.setTransactionSuccessful();			
		}
		catch (Exception e) 
		{
			Log.e("HypraPro", null,e);
			countDeleted = -1;
		}
		finally
		{
			db.endTransaction();
		}
		return countDeleted;
	}	
	
	public static int updateInvoiceFields(int invoiceId, HashMap<String, String> updateFields, Context context)
	{
		SQLiteDatabase db = null;
		SQLiteOpenHelper helper = null;
		try
		{
			helper = new SevDatabaseHelper(context);
			db = helper.getWritableDatabase();
			return updateInvoiceRow(invoiceId,updateFields,db);				 
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}
		}
	}
	
	/**
	 * Writes each map entry as a column of the Invoice row, using the key unchanged as the column
	 * name; a null value sets the column to NULL. A null or empty map writes nothing and gives 0,
	 * otherwise the number of updated rows.
	 */
	public static int updateInvoiceRow(int invoiceId, HashMap<String, String> updateFields ,SQLiteDatabase db)
	{
		int result = 0;
		if(updateFields != null && updateFields.size() > 0)
		{
			ContentValues values = new ContentValues();
			Iterator<Map.Entry<String, String>> iterator = updateFields.entrySet().iterator();				
			while (iterator.hasNext()) 
			{
				Map.Entry<String, String> field = iterator.next();
				String val = field.getValue(); 
				String key = field.getKey();
				if(val != null)
				{
					values.put(key, val);
				}
				else
				{
					values.putNull(key);
				}				
			}
			String where = "[ID] = ?";
			result = db.update("Invoice", values, where, new String[] {"" + invoiceId});
		}
		return result;
	}
	
	public static long addInvoiceDetails(ArrayList<Product>details, Context context)
	{
		SQLiteDatabase db = null;
		SQLiteOpenHelper helper  = null;
		try
		{
			helper = new SevDatabaseHelper(context);
			db = helper.getWritableDatabase();
			return saveDetails(details,db);
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}	
		}
	}
	
	/**
	 * Accepts null or an empty list and then inserts nothing, giving 0.
	 */
	public static long saveDetails(ArrayList<Product>details, SQLiteDatabase db)
	{
		if(details == null || details.size() == 0)
		{
			return 0l;
		}
		return insertDetailRows(details, db);
	}
	
	/**
	 * Writes each Product with the mapping readDetails reads back: id to ID, level to InvoiceID,
	 * remaining to ParentID, total to Region, used to Order, weight to Quantity, price to
	 * UnitAmount, ratio to Total, sortOrder to TemplateID, title to TemplateCode. It has to stay
	 * in step with insertInvoiceDetail, which writes a single line the same way.
	 */
	private static long insertDetailRows(ArrayList<Product> details, SQLiteDatabase db)
	{
		if(details == null || details.size() == 0)
		{
			return 0l;
		}
		int count = 0;
		for(int i =  0; i < details.size() ; ++i)
		{
			ContentValues values = new ContentValues();
			Product line = details.get(i);
			values.put("ID", line.id);
			values.put("InvoiceID", line.level);
			values.put("ParentID", line.remaining);
			values.put("Region", line.total);
			// Order is an SQL keyword, so the column name is bracketed.
			values.put("[Order]", line.used);
			values.put("Quantity", line.weight);
			values.put("TaxScopeCode", line.code);
			values.put("ApplicableTaxIds", line.summary);
			values.put("UnitAmount", line.price);
			values.put("Total", line.ratio);
			values.put("TemplateID", line.sortOrder);
			values.put("TemplateCode", line.title);
			// A null or empty Description or ExtraData is left out of the insert; readDetails
			// turns a NULL column back into null.
			if(line.name != null && !line.name.isEmpty())
			{
				values.put("Description", line.name);
			}							
			if(line.altName != null && !line.altName.isEmpty())
			{
				values.put("ExtraData", line.altName);
			}			
			values.put("Billable", line.flag);
			count += db.insert("InvoiceDetail", null, values);
		}
		return count;
	}
	
	public static boolean saveNewBundle(Invoice bundle, Context context)
	{
		SQLiteDatabase db = null;
		SQLiteOpenHelper helper  = null;
		try
		{
			helper = new SevDatabaseHelper(context);
			db = helper.getWritableDatabase();
			return saveNewBundleInDb(bundle,db);
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}	
		}
	}
	
	public static boolean saveBundle(Invoice bundle, boolean deleteFirst,  Context context)
	{
		SQLiteDatabase db = null;
		SQLiteOpenHelper helper  = null;
		try
		{
			helper = new SevDatabaseHelper(context);
			db = helper.getWritableDatabase();
			return saveBundleInDb(bundle, deleteFirst, db);
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}
		}
	}

	/**
	 * Inserts the header, its taxes and its lines in one transaction; with deleteFirst and a
	 * positive header ID the existing rows for that ID are removed first, so the save replaces
	 * them. An insert result of 0 or less, or any exception, gives false.
	 */
	public static boolean saveBundleInDb(Invoice bundle, boolean deleteFirst, SQLiteDatabase db)
	{
		if(bundle == null)
		{
			return false;
		}
		
		try
		{
			// Opens a transaction even if the caller already has one; on Android it then nests.
			db.beginTransaction();
			if(deleteFirst)
			{
				if(bundle.getHeader().type > 0)
				{
					deleteInvoiceRows(bundle.getHeader().type, db);
				}
			}
			long countInsert = insertInvoice(bundle.getHeader(),bundle.getTaxes(),db);
			// Returning here leaves the transaction unmarked, so endTransaction in the finally
			// block discards the delete done above as well.
			if(countInsert <= 0)
			{
				return false;
			}
			saveDetails(bundle.getLines(),db);
			db.setTransactionSuccessful();
		}
		catch (Exception e) 
		{
			Log.e("HypraPro", null,e);
			return false;
		}
		finally
		{
			db.endTransaction();
		}
		return true;
	}
	
	/**
	 * Behaves like saveBundleInDb with deleteFirst always true.
	 */
	public static boolean saveNewBundleInDb(Invoice bundle, SQLiteDatabase db)
	{
		if(bundle == null)
		{
			return false;
		}
		
		try
		{
			db.beginTransaction();
			if(bundle.getHeader().type > 0)
			{
				deleteInvoiceRows(bundle.getHeader().type, db);
			}
			long countInsert = insertInvoice(bundle.getHeader(),bundle.getTaxes(),db);
			if(countInsert <= 0)
			{
				return false;
			}
			saveDetails(bundle.getLines(),db);
			db.setTransactionSuccessful();
		}
		catch (Exception e) 
		{
			Log.e("HypraPro", null,e);
			return false;
		}
		finally
		{
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Writes the header row and, only when that insert succeeds, its tax rows; returns the row id
	 * from db.insert, -1 when it fails and 0 for a null header. Field names differ from columns,
	 * for example type is ID, code is PersonelUID, discount is Total and unitCode is
	 * ServerConfirmationDate; readInvoice reads the same mapping back.
	 */
	public static long insertInvoice(InvoiceRecord invoice, ArrayList<Line> taxes, SQLiteDatabase db)
	{
		if(invoice == null)
		{
			return 0l;
		}
		
		ContentValues values = new ContentValues();
		values.put("ID", 			invoice.type);
		values.put("PersonelUID",	invoice.code);
		values.put("MandataireUID"	,invoice.owner);
		values.put("Type"			,invoice.name);
		values.put("RelatedItem"	,invoice.description);
				
		values.put("NonTaxableAmount", invoice.subtotal);
		values.put("TaxableAmount", invoice.tax);
		values.put("Total", invoice.discount);
				
		values.put("Status"			,invoice.status);		
		values.put("CreateDate"		,invoice.issueDate);
		
		// String concatenation stores a null startDate or endDate as the text null rather than SQL
		// NULL.
		values.put("BillingDate"	,""+invoice.startDate);
		values.put("SubmitDate"		,""+invoice.endDate);		
		values.put("Number"			,invoice.number);		
		values.put("DisplayNumber"	,invoice.formattedNumber);			
		values.put("Mandataire"		,invoice.customerCode);
		values.put("User"			,invoice.customerName);
		values.put("HeaderLine1"	,invoice.customerAddress);
		values.put("HeaderLine2"	,invoice.customerPhone);
		values.put("HeaderLine3"	,invoice.customerEmail);
		values.put("HeaderLine4"	,invoice.customerTaxId);
		values.put("HeaderLine5"	,invoice.customerCity);
		values.put("TransactionID"	,invoice.transactionId);
		values.put("TransactionType",invoice.transactionType);
		values.put("TransactionMode",invoice.transactionMode);
		values.put("PrintMode"		,invoice.printMode);
		values.put("PrintForm"		,invoice.shippingMethod);
		values.put("Signature"		,invoice.shippingAddress);
		
		values.put("ServerConfirmationDate"		,invoice.unitCode);		
		values.put("PartnerConfirmationDate"	,invoice.deliveryDate);
		
		// References is an SQL keyword, hence the brackets; the readers look the column up by the
		// bare name.
		values.put("[References]"		,invoice.signature);
		values.put("SevTemplateId"	,invoice.paymentStatus);
		values.put("Thumbprint"		,invoice.paymentMethod);
		values.put("Payments"		,invoice.reference);
		values.put("UTC"			,invoice.secondaryReference);
		values.put("Email",	invoice.note);
		values.put("QrCode",	invoice.terms);
		values.put("RefundForModif",	invoice.flag);
		values.put("ReplacedByInvoiceNumber",	invoice.comment);
		values.put("RevenuAgencyID", invoice.payload);
		values.put("AppVersionInt", 	invoice.sequence);
		values.put("ECommerce", 	invoice.currency);
		if(invoice.paidAmount !=null)
		{
			values.put("VersementAnterieur", 	invoice.paidAmount);
		}
		if(invoice.amountDue !=null)
		{
			values.put("VersementActuel", 	invoice.amountDue);
		}
		if(invoice.shipping !=null)
		{
			values.put("Sold", 	invoice.shipping);
		}
		
		if(invoice.priority !=null)
		{
			values.put("CopyIndex", 	invoice.priority);
		}
		// A zero exchangeRate is treated like null and not written, which duplicateInvoice relies
		// on to leave Arrondissement out.
		if(invoice.exchangeRate !=null && invoice.exchangeRate.doubleValue() != 0)
		{
			values.put("Arrondissement",invoice.exchangeRate);
		}
		if(invoice.rounding != null)
		{
			values.put("TotalRefundAmount",invoice.rounding);
		}
		
		
		values.put("AutoCancel",invoice.level);
		// A null rank is written as 0.
		values.put("Cancelled",invoice.rank != null ? invoice.rank : (short)0);
		if(invoice.remarks != null)
		{
			values.put("CancelledOn",invoice.remarks);
		}		
		if(invoice.source != null)
		{
			values.put("DocAdr",invoice.source);
		}
		// Only a non-empty channel is written, so both null and empty leave PaymentUID out.
		if(!TextUtils.isEmpty(invoice.channel))
		{
			values.put("PaymentUID", invoice.channel);
		}
		long invoiceResults = db.insert("Invoice", null, values);
		if(invoiceResults > 0)
		{
			insertTaxRows(taxes, db);
		}
		return invoiceResults;
	}
	
	/**
	 * Bulk form used by saveInvoiceSet. It writes the same columns as insertInvoice apart from
	 * AutoCancel, TotalRefundAmount, CancelledOn and DocAdr, and inserts no tax rows, which
	 * saveInvoiceSet writes separately.
	 */
	private static long insertInvoiceRows(ArrayList<InvoiceRecord> invoices, SQLiteDatabase db)
	{
		if(invoices == null || invoices.size() == 0)
		{
			return 0l;
		}
		int count = 0;
		for(int i =  0; i < invoices.size() ; ++i)
		{
			InvoiceRecord invoice = invoices.get(i);
			ContentValues values = new ContentValues();
			values.put("ID", 			invoice.type);
			values.put("PersonelUID",	invoice.code);
			values.put("MandataireUID"	,invoice.owner);
			values.put("Type"			,invoice.name);
			values.put("RelatedItem"	,invoice.description);
			values.put("NonTaxableAmount", invoice.subtotal);
			values.put("TaxableAmount", invoice.tax);
			values.put("Total", invoice.discount);
			values.put("Status"			,invoice.status);		
			values.put("CreateDate"		,invoice.issueDate);
			values.put("BillingDate"	,""+invoice.startDate);
			values.put("SubmitDate"		,""+invoice.endDate);		
			values.put("Number"			,invoice.number);		
			values.put("DisplayNumber"	,invoice.formattedNumber);			
			values.put("Mandataire"		,invoice.customerCode);
			values.put("User"			,invoice.customerName);
			values.put("HeaderLine1"	,invoice.customerAddress);
			values.put("HeaderLine2"	,invoice.customerPhone);
			values.put("HeaderLine3"	,invoice.customerEmail);
			values.put("HeaderLine4"	,invoice.customerTaxId);
			values.put("HeaderLine5"	,invoice.customerCity);
			values.put("TransactionID"	,invoice.transactionId);
			values.put("TransactionType",invoice.transactionType);
			values.put("TransactionMode",invoice.transactionMode);
			values.put("PrintMode"		,invoice.printMode);
			values.put("PrintForm"		,invoice.shippingMethod);
			values.put("Signature"		,invoice.shippingAddress);
			values.put("ServerConfirmationDate"		,invoice.unitCode);		
			values.put("PartnerConfirmationDate"	,invoice.deliveryDate);
			values.put("[References]"		,invoice.signature);
			values.put("SevTemplateId"	,invoice.paymentStatus);
			values.put("Thumbprint"		,invoice.paymentMethod);
			values.put("Payments"		,invoice.reference);
			values.put("UTC"			,invoice.secondaryReference);
			values.put("Email",	invoice.note);
			values.put("QrCode",	invoice.terms);
			values.put("RefundForModif",	invoice.flag);
			values.put("ReplacedByInvoiceNumber",	invoice.comment);
			values.put("RevenuAgencyID", invoice.payload);
			values.put("AppVersionInt", 	invoice.sequence);
			values.put("ECommerce", 	invoice.currency);
			if(invoice.paidAmount !=null)
			{
				values.put("VersementAnterieur", 	invoice.paidAmount);
			}
			if(invoice.amountDue !=null)
			{
				values.put("VersementActuel", 	invoice.amountDue);
			}
			if(invoice.shipping !=null)
			{
				values.put("Sold", 	invoice.shipping);
			}
			if(invoice.priority !=null)
			{
				values.put("CopyIndex", 	invoice.priority);
			}
			if(invoice.exchangeRate !=null && invoice.exchangeRate.doubleValue() != 0)
			{
				values.put("Arrondissement",invoice.exchangeRate);
			}
			values.put("Cancelled",invoice.rank != null ? invoice.rank : (short)0);
			if(!TextUtils.isEmpty(invoice.channel))
			{
				values.put("PaymentUID", invoice.channel);
			}
			count += db.insert("Invoice", null, values);
		}
		return count;
	}
		
	/**
	 * Writes each Line as id to InvoiceID, code to TaxID, weight to Rate, value to Amount, unit to
	 * TaxReference and name to TaxLabel.
	 */
	private static long insertTaxRows(ArrayList<Line> taxes, SQLiteDatabase db)
	{
		if(taxes == null || taxes.size() == 0)
		{
			return 0l;
		}
		int count = 0;
		for(int i =  0; i < taxes.size() ; ++i)
		{
			ContentValues values = new ContentValues();
			Line tax = taxes.get(i);
			values.put("InvoiceID", tax.id);
			values.put("TaxID", tax.code);
			values.put("Rate", tax.weight);
			values.put("Amount", tax.value);
			values.put("TaxReference", tax.unit);
			values.put("TaxLabel", tax.name);
			count += db.insert("InvoiceTaxes", null, values);
		}
		return count;
	}	
	
	public static long addInvoiceDetail(Product line, Context context)
	{
		SQLiteDatabase db = null;
		SQLiteOpenHelper helper  = null;
		try
		{
			helper = new SevDatabaseHelper(context);
			db = helper.getWritableDatabase();
			return insertInvoiceDetail(line,db);
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}	
		}
	}
	
	/**
	 * Deletes the line by its InvoiceID and ID and inserts it again, so every column takes the
	 * Product's current values. Without a surrounding transaction the two steps are separate; true
	 * means only that no exception was thrown.
	 */
	public static boolean replaceInvoiceDetail(Product line, SQLiteDatabase db)
	{
		try
		{
			deleteInvoiceDetail(line.level,line.id,db);
			insertInvoiceDetail(line,db);
			return true;
		}
		catch (Exception e)
		{
			Log.e("HypraPro", null,e);		
		}		
		return false;
	}
	
	/**
	 * Single-line form of insertDetailRows; returns the new row id, -1 when the insert fails and 0
	 * for a null line.
	 */
	public static long insertInvoiceDetail(Product line, SQLiteDatabase db)
	{
		if(line == null)
		{
			return 0l;
		}
		ContentValues values = new ContentValues();
		values.put("ID", line.id);
		values.put("InvoiceID", line.level);
		values.put("ParentID", line.remaining);
		values.put("Region", line.total);
		values.put("[Order]", line.used);
		values.put("Quantity", line.weight);
		values.put("TaxScopeCode", line.code);
		values.put("ApplicableTaxIds", line.summary);
		values.put("UnitAmount", line.price);
		values.put("Total", line.ratio);
		values.put("TemplateID", line.sortOrder);
		values.put("TemplateCode", line.title);	
		if(line.name != null && !line.name.isEmpty())
		{
			values.put("Description", line.name);
		}							
		if(line.altName != null && !line.altName.isEmpty())
		{
			values.put("ExtraData", line.altName);
		}			
		values.put("Billable", line.flag);
		
		return db.insert("InvoiceDetail", null, values);
	}	
	
	/**
	 * All detail lines that belong to an existing invoice, in no set order; null on error.
	 */
	private static ArrayList<Product> queryJoinedDetails(SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{
			String linesQuery = String.format("select ID.* from [%s] ID inner join [%s] I on ID.[InvoiceID] = I.[ID]", "InvoiceDetail","Invoice");
			cursor = db.rawQuery(linesQuery, null);
			return readDetails(cursor);			
		}
		catch(Exception ex)
		{
			Log.e("HypraPro", null,ex);
			
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return null;
		
	}
	
	/**
	 * Detail lines of several invoices, ordered by Region then Order across all of them; the ids
	 * go unquoted into the IN list. Null on error.
	 */
	public static ArrayList<Product> queryDetailsForInvoices(String[]invoiceIds, SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{
			String linesQuery = String.format("select * from [%s] where [InvoiceID] in (%s) order by [Region] asc, [Order] asc", 
					"InvoiceDetail",TextUtils.join(",",invoiceIds));
			cursor = db.rawQuery(linesQuery, null);
			return readDetails(cursor);			
		}
		catch(Exception ex)
		{
			Log.e("HypraPro", null,ex);
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return null;
	}		
	
	private static ArrayList<Line> queryJoinedTaxes(SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{
			String taxQuery = String.format("select IT.* from [%s] IT inner join [%s] I on IT.[InvoiceID] = I.[ID]", "InvoiceTaxes","Invoice");
			cursor = db.rawQuery(taxQuery, null);
			return readTaxes(cursor);			
		}
		catch(Exception ex)
		{
			Log.e("HypraPro", null,ex);
			
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return null;
	}
	
	
	/**
	 * Tax rows of one invoice: an empty list when it has none, null on error.
	 */
	public static ArrayList<Line> queryTaxRowsOfInvoice(int invoiceId, SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{
			String partnerQuery = String.format(Locale.US, "select * from [%s] where [InvoiceID]=%d", "InvoiceTaxes", invoiceId);
			cursor = db.rawQuery(partnerQuery, null);
			return readTaxes(cursor);			
		}
		catch(Exception ex)
		{
			Log.e("HypraPro", null,ex);
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return null;		
	}

	
	/**
	 * Every Invoice row, unfiltered; null on error.
	 */
	private static ArrayList<InvoiceRecord> queryAllInvoices(SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{
			String invoiceQuery = String.format("select * from [%s]", "Invoice");
			cursor = db.rawQuery(invoiceQuery, null);
			return readInvoices(cursor);
		}
		catch(Exception ex)
		{
			Log.e("HypraPro", null,ex);
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Submitted or Zombie invoices without a ServerConfirmationDate, oldest SubmitDate first. skip
	 * > 0 excludes the invoice with that ID and limit > 0 caps the count: skip 42 and limit 10
	 * give where [ID] <> 42 and (...) ... limit 10. Both are ints, so only digits are appended to
	 * the SQL. Null on error.
	 */
	public static ArrayList<InvoiceRecord> queryUnconfirmedInvoices(int skip, int limit, SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{
			String selectQuery = String.format("select * from [%s] where %s ([ServerConfirmationDate] is null or [ServerConfirmationDate] = '') "
					+ "and [Status] in (?, ?) order by [SubmitDate] asc", "Invoice", skip > 0 ? "[ID] <> " + skip + " and" : "");
			if(limit > 0)
			{
				selectQuery += " limit " + limit;
			}
			// Submitted and Zombie fill the two Status placeholders.
			cursor = db.rawQuery(selectQuery, new String[]{"Submitted", "Zombie"});
			return readInvoices(cursor);
		}
		catch(Exception ex)
		{
			Log.e("HypraPro", null,ex);
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return null;
		
	}
	
	public static ArrayList<InvoiceRecord> loadInvoicesByIds(String mandataireId, String userId, ArrayList<Integer> invoiceIds, Context context)
	{
		SQLiteOpenHelper helper = null;
		SQLiteDatabase db = null;
		try
		{
			helper = new SevDatabaseHelper(context);
			db = helper.getReadableDatabase();
			return queryInvoicesByIds(mandataireId,userId, invoiceIds, db);
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
			if(helper != null)
			{
				helper.close();
			}	
		}
	}	
	
	/**
	 * Returns the invoices with the given IDs that belong to this mandataire and personnel,
	 * binding every ID as a parameter. A null or empty list gives null rather than an empty list;
	 * exceptions reach the caller.
	 */
	public static ArrayList<InvoiceRecord> queryInvoicesByIds(String mandataireId, String userId, ArrayList<Integer> invoiceId, SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{
			if(invoiceId == null || invoiceId.size() == 0)
			{
				return null;
			}
			int size = invoiceId.size();
			int argsCount = size + 2;
			String[] ids = new String[size];
			String[] args = new String[argsCount];
			args[0] = mandataireId;
			args[1] = userId;
			for(int i =  0; i< size; ++i)
			{
				// With three IDs the clause becomes [ID] in (?,?,?) and args is [mandataire, user,
				// id1, id2, id3].
				ids[i] = "?";
				args[i + 2] = invoiceId.get(i).toString();
			}
			
			String where = String.format("[MandataireUID]=? and [PersonelUID]=? and [ID] in (%s)", TextUtils.join(",", ids));
			String selectQuery = String.format("select * from [%s] where %s", "Invoice", where);
			cursor = db.rawQuery(selectQuery, args);
			return readInvoices(cursor);
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		
	}	
	
	/**
	 * Maps only the first row of the cursor onto a new InvoiceRecord; null for a null or empty
	 * cursor. Nullable columns are read through isNull so they come back as null instead of 0,
	 * while the rest use the plain getters. The column list must match insertInvoice field by
	 * field.
	 */
	private static InvoiceRecord readInvoice(Cursor c)
	{		
		if(c == null || c.getCount() == 0)
		{
			return null;
		}
		c.moveToFirst();
		
		int index = 0;
		InvoiceRecord invoice = new InvoiceRecord(null);
		
		index = c.getColumnIndex("RevenuAgencyID");			
		invoice.payload = c.getString(index);
		index = c.getColumnIndex("ID");			
		invoice.type = c.getInt(index);
		index = c.getColumnIndex("PersonelUID");			
		invoice.code = c.getString(index);
		index = c.getColumnIndex("MandataireUID");			
		invoice.owner = c.getString(index);
		index = c.getColumnIndex("Type");			
		invoice.name = c.getString(index);
		index = c.getColumnIndex("RelatedItem");			
		invoice.description = c.getString(index);
		index = c.getColumnIndex("CreateDate");			
		invoice.issueDate = c.getString(index);
		index = c.getColumnIndex("NonTaxableAmount");
		invoice.subtotal = c.getDouble(index);
		index = c.getColumnIndex("TaxableAmount");
		invoice.tax = c.getDouble(index);
		index = c.getColumnIndex("Total");
		invoice.discount = c.getDouble(index);
		index = c.getColumnIndex("Status");
		invoice.status = c.getString(index);
		index = c.getColumnIndex("BillingDate");
		invoice.startDate = c.getString(index);
		index = c.getColumnIndex("SubmitDate");
		invoice.endDate = c.getString(index);
		index = c.getColumnIndex("Number");
		invoice.number = c.getLong(index);
        index = c.getColumnIndex("DisplayNumber");
        invoice.formattedNumber = c.getString(index);
		index = c.getColumnIndex("Mandataire");
		invoice.customerCode = c.getString(index);
		index = c.getColumnIndex("User");
		invoice.customerName = c.getString(index);
		index = c.getColumnIndex("HeaderLine1");
		invoice.customerAddress = c.getString(index);
		index = c.getColumnIndex("HeaderLine2");
		invoice.customerPhone = c.getString(index);
		index = c.getColumnIndex("HeaderLine3");
		invoice.customerEmail = c.getString(index);
		index = c.getColumnIndex("HeaderLine4");
		invoice.customerTaxId = c.getString(index);
		index = c.getColumnIndex("HeaderLine5");
		invoice.customerCity = c.getString(index);
		index = c.getColumnIndex("TransactionID");
		invoice.transactionId = c.getString(index);
		index = c.getColumnIndex("TransactionType");
		invoice.transactionType = c.getString(index);
		index = c.getColumnIndex("TransactionMode");
		invoice.transactionMode = c.getString(index);
		index = c.getColumnIndex("PrintMode");
		invoice.printMode = c.getString(index);
		index = c.getColumnIndex("PrintForm");
		invoice.shippingMethod = c.getString(index);
		index = c.getColumnIndex("Signature");
		invoice.shippingAddress = c.getString(index);
		index = c.getColumnIndex("ServerConfirmationDate");
		invoice.unitCode = c.getString(index);
		index = c.getColumnIndex("PartnerConfirmationDate");
		invoice.deliveryDate = c.getString(index);
		// Inserted as [References], but the result column is named References.
		index = c.getColumnIndex("References");
		invoice.signature = c.getString(index);
		index = c.getColumnIndex("SevTemplateId");
		invoice.paymentStatus = c.getInt(index);
		index = c.getColumnIndex("Thumbprint");
		invoice.paymentMethod = c.getString(index);
		index = c.getColumnIndex("Payments");
		invoice.reference = c.getString(index);
		index = c.getColumnIndex("UTC");
		invoice.secondaryReference = c.getString(index);
		index = c.getColumnIndex("Email");
		invoice.note = c.getString(index);
		index = c.getColumnIndex("QrCode");
		invoice.terms = c.getString(index);
		index = c.getColumnIndex("RefundForModif");
		invoice.flag = c.getInt(index);
		index = c.getColumnIndex("ReplacedByInvoiceNumber");
		invoice.comment = c.getString(index);
		index = c.getColumnIndex("AppVersionInt");
		invoice.sequence = c.getInt(index);
		index = c.getColumnIndex("ECommerce");
		invoice.currency = c.getString(index);
		index = c.getColumnIndex("VersementAnterieur");
		// Read through isNull so a missing payment stays null rather than becoming 0.0.
		invoice.paidAmount = c.isNull(index) ?  null : c.getDouble(index);
		index = c.getColumnIndex("VersementActuel");
		invoice.amountDue = c.isNull(index) ?  null : c.getDouble(index);
		index = c.getColumnIndex("Sold");
		invoice.shipping = c.isNull(index) ?  null : c.getDouble(index);
		index = c.getColumnIndex("CopyIndex");
		invoice.priority = c.isNull(index) ?  null : c.getInt(index);
		index = c.getColumnIndex("Arrondissement");
		invoice.exchangeRate = c.isNull(index) ?  null : c.getDouble(index);
		
		index = c.getColumnIndex("TotalRefundAmount");
		invoice.rounding = c.isNull(index) ?  null : c.getDouble(index);
	
		index = c.getColumnIndex("AutoCancel");
		invoice.level = c.getShort(index);
		index = c.getColumnIndex("Cancelled");
		invoice.rank = c.getShort(index);
		index = c.getColumnIndex("CancelledOn");
		invoice.remarks = c.isNull(index) ?  null : c.getString(index);
		index = c.getColumnIndex("DocAdr");
		invoice.source = c.isNull(index) ?  null : c.getString(index);
		index = c.getColumnIndex("PaymentUID");
		invoice.channel = c.isNull(index) ?  null : c.getString(index);
		return invoice;
	}
	
	/**
	 * Same mapping as readInvoice applied to every row, with the column indexes looked up once
	 * before the loop. A null or empty cursor gives an empty list, so this method never returns
	 * null.
	 */
	private static ArrayList<InvoiceRecord> readInvoices(Cursor c)
	{		
		ArrayList<InvoiceRecord> invoices = new ArrayList<InvoiceRecord>();
		if(c == null || c.getCount() == 0)
		{
			return invoices;
		}
		c.moveToFirst();
		
		int index = 0;
		index = c.getColumnIndex("RevenuAgencyID");
		int revenuAgencyIdIDIndex = index;
		index = c.getColumnIndex("ID");			
		int idIndex = index;
		index = c.getColumnIndex("PersonelUID");
		int userIndex = index;
		index = c.getColumnIndex("MandataireUID");
		int mandataireIndex = index;
		index = c.getColumnIndex("Type");	
		int typeIndex = index;
		index = c.getColumnIndex("RelatedItem");			
		int relatedIndex = index;
		index = c.getColumnIndex("CreateDate");
		int createDateIndex = index;
		index = c.getColumnIndex("NonTaxableAmount");
		int nonTaxableIndex = index;
		index = c.getColumnIndex("TaxableAmount");
		int taxableIndex = index;
		index = c.getColumnIndex("Total");
		int totalIndex = index;
		index = c.getColumnIndex("Status");
		int statusIndex = index;
		index = c.getColumnIndex("BillingDate");
		int billingDateIndex = index;
		index = c.getColumnIndex("SubmitDate");
		int submitDateIndex = index;
		index = c.getColumnIndex("Number");
		int numberIndex = index;
		index = c.getColumnIndex("DisplayNumber");
		int displayNumberIndex = index;
		index = c.getColumnIndex("Mandataire");
		int mandataireNameIndex = index;
		index = c.getColumnIndex("User");
		int userNameIndex = index;
		index = c.getColumnIndex("HeaderLine1");
		int header1Index = index;
		index = c.getColumnIndex("HeaderLine2");
		int header2Index = index;
		index = c.getColumnIndex("HeaderLine3");
		int header3Index = index;
		index = c.getColumnIndex("HeaderLine4");
		int header4Index = index;		
		index = c.getColumnIndex("HeaderLine5");
		int header5Index = index;
		index = c.getColumnIndex("TransactionID");
		int txIDIndex = index;
		index = c.getColumnIndex("TransactionType");
		int txTypeIndex = index;
		index = c.getColumnIndex("TransactionMode");
		int txModeIndex = index;
		index = c.getColumnIndex("PrintMode");
		int printModeIndex = index;
		index = c.getColumnIndex("PrintForm");
		int printFormIndex = index;
		index = c.getColumnIndex("Signature");
		int signatureIndex = index;		
		index = c.getColumnIndex("ServerConfirmationDate");
		int serverDateIndex = index;
		index = c.getColumnIndex("PartnerConfirmationDate");
		int partnerDateIndex = index;
		index = c.getColumnIndex("References");
		int referencesIndex = index;
		index = c.getColumnIndex("SevTemplateId");
		int templateIdIndex = index;
		index = c.getColumnIndex("Thumbprint");
		int thumbPrintIndex = index;		
		index = c.getColumnIndex("Payments");
		int paymentsIndex = index;
		index = c.getColumnIndex("UTC");
		int utcIndex = index;
		index = c.getColumnIndex("Email");
		int partnerEmailIndex = index;
		index = c.getColumnIndex("QrCode");
		int qrCodeIndex = index;	
		index = c.getColumnIndex("RefundForModif");
		int refundModifieIndex = index;
		index = c.getColumnIndex("ReplacedByInvoiceNumber");
		int replacedIndex = index;
		index = c.getColumnIndex("AppVersionInt");
		int versionIndex = index;
		index = c.getColumnIndex("ECommerce");
		int ecIndex = index;
		index = c.getColumnIndex("VersementAnterieur");
		int initialPaymentIndex = index;
		index = c.getColumnIndex("VersementActuel");
		int paymentAmountIndex = index;
		index = c.getColumnIndex("Sold");
		int soldIndex = index;
		index = c.getColumnIndex("CopyIndex");
		int copyIndex = index;
		index = c.getColumnIndex("Arrondissement");
		int exchangeIndex = index;

		index = c.getColumnIndex("TotalRefundAmount");
		int refundAmountIndex = index;
		
		index = c.getColumnIndex("AutoCancel");
		int autoCancelIndex = index;
		index = c.getColumnIndex("Cancelled");
		int cancelledIndex = index;
		index = c.getColumnIndex("CancelledOn");
		int cancelledOnIndex = index;
		
		index = c.getColumnIndex("DocAdr");
		int docAdrIndex = index;
		
		index = c.getColumnIndex("PaymentUID");
		int paymentUidIndex = index;	
		
		do
		{
			InvoiceRecord invoice = new InvoiceRecord(null);
			invoice.payload = c.getString(revenuAgencyIdIDIndex);
			invoice.type = c.getInt(idIndex);
			invoice.code = c.getString(userIndex);
			invoice.owner = c.getString(mandataireIndex);
			invoice.name = c.getString(typeIndex);
			invoice.description = c.getString(relatedIndex);
			invoice.issueDate = c.getString(createDateIndex);
			invoice.subtotal = c.getDouble(nonTaxableIndex);
			invoice.tax = c.getDouble(taxableIndex);
			invoice.discount = c.getDouble(totalIndex);
		
			invoice.status = c.getString(statusIndex);
			invoice.startDate = c.getString(billingDateIndex);
			invoice.endDate = c.getString(submitDateIndex);
			invoice.number = c.getLong(numberIndex);
            invoice.formattedNumber = c.getString(displayNumberIndex);
			invoice.customerCode = c.getString(mandataireNameIndex);
			invoice.customerName = c.getString(userNameIndex);
			invoice.customerAddress = c.getString(header1Index);
			invoice.customerPhone = c.getString(header2Index);
			invoice.customerEmail = c.getString(header3Index);
			invoice.customerTaxId = c.getString(header4Index);
			invoice.customerCity = c.getString(header5Index);
			invoice.transactionId = c.getString(txIDIndex);
			invoice.transactionType = c.getString(txTypeIndex);
			invoice.transactionMode = c.getString(txModeIndex);
			invoice.printMode = c.getString(printModeIndex);
			invoice.shippingMethod = c.getString(printFormIndex);
			invoice.shippingAddress = c.getString(signatureIndex); 
			invoice.unitCode = c.getString(serverDateIndex);
			invoice.deliveryDate = c.getString(partnerDateIndex);
			invoice.signature = c.getString(referencesIndex);
			invoice.paymentStatus = c.getInt(templateIdIndex);
			invoice.paymentMethod = c.getString(thumbPrintIndex);
			invoice.reference = c.getString(paymentsIndex);
			invoice.secondaryReference = c.getString(utcIndex);
			invoice.note = c.getString(partnerEmailIndex);
			invoice.terms = c.getString(qrCodeIndex);
			invoice.flag = c.getInt(refundModifieIndex);
			invoice.comment = c.getString(replacedIndex);
			invoice.sequence = c.getInt(versionIndex);		
			invoice.currency = c.getString(ecIndex);
			invoice.paidAmount = c.isNull(initialPaymentIndex) ?  null : c.getDouble(initialPaymentIndex);
			invoice.amountDue = c.isNull(paymentAmountIndex) ?  null : c.getDouble(paymentAmountIndex);
			invoice.shipping = c.isNull(soldIndex) ?  null : c.getDouble(soldIndex);
			invoice.priority = c.isNull(copyIndex) ?  null : c.getInt(copyIndex);	
			invoice.exchangeRate = c.isNull(exchangeIndex) ?  null : c.getDouble(exchangeIndex);
		
			invoice.rounding = c.isNull(refundAmountIndex) ?  null : c.getDouble(refundAmountIndex);

			invoice.level = c.getShort(autoCancelIndex);
			invoice.rank = c.getShort(cancelledIndex);
			invoice.remarks = c.isNull(cancelledOnIndex) ?  null : c.getString(cancelledOnIndex);
			invoice.source = c.isNull(docAdrIndex) ?  null : c.getString(docAdrIndex);
			invoice.channel = c.isNull(paymentUidIndex) ?  null : c.getString(paymentUidIndex);			
			invoices.add(invoice);
		} 
		while (c.moveToNext());
		return invoices;
	}
	
	/**
	 * Line is built as (invoiceId, taxId, rate, amount, label, reference), the way insertTaxRows
	 * writes them. An empty cursor gives an empty list.
	 */
	private static ArrayList<Line> readTaxes(Cursor c)
	{		
		ArrayList<Line> taxes = new ArrayList<Line>();
		if(c == null || c.getCount() == 0)
		{
			return taxes;
		}
		c.moveToFirst();
		
		int index = 0;					
		index = c.getColumnIndex("InvoiceID");			
		int id1 = index;
		index = c.getColumnIndex("TaxID");			
		int id2 = index;
		index = c.getColumnIndex("Rate");			
		int rateIndex = index;
		index = c.getColumnIndex("Amount");			
		int amIndex = index;
		index = c.getColumnIndex("TaxReference");			
		int taxRefIndex = index;
		index = c.getColumnIndex("TaxLabel");			
		int taxLabelInex = index;
		
		do
		{
			int id11 = c.getInt(id1);		
			int id22 = c.getInt(id2);
			double rt = c.getDouble(rateIndex);
			double am = c.getDouble(amIndex);
			String taxRef = c.getString(taxRefIndex);
			String label = c.getString(taxLabelInex);
			Line tax = new Line(id11, id22, rt, am, label, taxRef);
			taxes.add(tax);
		} 
		while (c.moveToNext());
		return taxes;
	}
	
	/**
	 * Reads only the first row, using the same mapping as readDetails; null when there are no
	 * rows.
	 */
	private static Product readDetail(Cursor c)
	{
		if(c == null || c.getCount() == 0)
		{
			return null;
		}
		
		c.moveToFirst();
		
		int index = 0;
		Product line = new Product();
					
		index = c.getColumnIndex("ID");			
		line.id = c.getInt(index);
		index = c.getColumnIndex("InvoiceID");			
		line.level = c.getInt(index);
		index = c.getColumnIndex("ParentID");			
		line.remaining = c.getInt(index);
		index = c.getColumnIndex("Region");			
		line.total = c.getInt(index);
		// The result column is named Order, though inserts bracket it as [Order].
		index = c.getColumnIndex("Order");			
		line.used = c.getInt(index);		
		index = c.getColumnIndex("Quantity");			
		line.weight = c.getDouble(index);
		index = c.getColumnIndex("TaxScopeCode");			
		line.code = c.getString(index);
		index = c.getColumnIndex("ApplicableTaxIds");			
		line.summary = c.getString(index);
		index = c.getColumnIndex("UnitAmount");			
		line.price = c.getDouble(index);
		index = c.getColumnIndex("Total");			
		line.ratio = c.getDouble(index);
		index = c.getColumnIndex("TemplateID");			
		line.sortOrder = c.getInt(index);
		index = c.getColumnIndex("TemplateCode");			
		line.title = c.getString(index);
		index = c.getColumnIndex("Description");			
		line.name = c.isNull(index) ?  null : c.getString(index);
		index = c.getColumnIndex("ExtraData");			
		line.altName = c.isNull(index) ?  null : c.getString(index);
		index = c.getColumnIndex("Billable");			
		line.flag = c.getShort(index);		
		return line;
	}
	
	/**
	 * Turns each InvoiceDetail row into a Product, reversing insertDetailRows, with column indexes
	 * looked up once. Description and ExtraData come back as null when NULL; every other column
	 * goes through the plain getters. A null or empty cursor gives an empty list, never null.
	 */
	private static ArrayList<Product> readDetails(Cursor c)
	{
		ArrayList<Product> lines = new ArrayList<Product>();
		if(c == null || c.getCount() == 0)
		{
			return lines;
		}
		c.moveToFirst();
		
		int index = 0;					
		index = c.getColumnIndex("ID");			
		int id1 = index;
		index = c.getColumnIndex("InvoiceID");			
		int id2 = index;
		index = c.getColumnIndex("ParentID");			
		int parentIndex = index;
		index = c.getColumnIndex("Region");			
		int regionIndex = index;
		index = c.getColumnIndex("Order");			
		int orderIndex = index;		
		index = c.getColumnIndex("Quantity");			
		int qtyIndex = index;
		index = c.getColumnIndex("TaxScopeCode");			
		int taxScopeCode = index;
		index = c.getColumnIndex("ApplicableTaxIds");			
		int taxIdsIdx = index;
		index = c.getColumnIndex("UnitAmount");			
		int unitAmIndex = index;
		index = c.getColumnIndex("Total");			
		int totalIndex = index;
		index = c.getColumnIndex("TemplateID");			
		int tIdIndex = index;
		index = c.getColumnIndex("TemplateCode");			
		int tCodeIndex = index;
		index = c.getColumnIndex("Description");			
		int descIndex = index;
		index = c.getColumnIndex("ExtraData");			
		int extraDataIndex = index;
		index = c.getColumnIndex("Billable");			
		int billableIndex = index;
		
		do
		{
			Product line = new Product();
			line.id = c.getInt(id1);
			line.level = c.getInt(id2);
			line.remaining = c.getInt(parentIndex);
			line.total = c.getInt(regionIndex);
			line.used = c.getInt(orderIndex);
			line.weight = c.getDouble(qtyIndex);
			line.code = c.getString(taxScopeCode);
			line.summary = c.getString(taxIdsIdx);
			line.price = c.getDouble(unitAmIndex);
			line.ratio = c.getDouble(totalIndex);
			line.sortOrder = c.getInt(tIdIndex);
			line.title = c.getString(tCodeIndex);
			line.name = c.isNull(descIndex) ?  null : c.getString(descIndex);
			line.altName = c.isNull(extraDataIndex) ?  null : c.getString(extraDataIndex);
			line.flag = c.getShort(billableIndex);
			lines.add(line);
		} 
		while (c.moveToNext());
		return lines;
	}

}
